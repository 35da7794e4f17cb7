package objects;

import java.util.List;

/** An RSS or custom-text ticker, parsed from a media's attr_1: its title and the lines it runs. */
public class Feed {
    public String name;
    public int speed;
    public List<String> items;
}
