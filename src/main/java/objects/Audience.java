/*
 * Plain holder of six public string fields, with no behaviour or defaults.
 */
package objects;

public class Audience {
    public String key;
    public String account;
    public String brand_id;
    public String age;
    public String gender;
    public String ai_player;
}
