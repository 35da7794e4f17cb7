package objects;

import java.util.List;

/** A twitter ticker, parsed from a media's attr_1: the account and the posts it runs. */
public class Twitter {
    public String account;
    public int speed;
    public List<String> tweets;
}
