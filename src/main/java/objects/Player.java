package objects;

/** This player as the portal knows it; cmd carries the portal's pending command. */
public class Player {
    public String id;
    public boolean registered;
    public String cmd;
}
