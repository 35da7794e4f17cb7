package objects;

/** An application build offered by the portal. */
public class Software {
    public String url;
    public int version;
}
