package objects;

/** An RSS or custom-text ticker, parsed from a media's attr_1. */
public class Feed {
    public String name;
    public int speed;
}
