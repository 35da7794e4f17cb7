package objects;

/** A twitter ticker, parsed from a media's attr_1. */
public class Twitter {
    public String account;
    public int speed;
}
