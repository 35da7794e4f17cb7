/*
 * Holds player settings as public fields, with defaults that apply whenever a value is not given
 * otherwise.
 */
package objects;

public class Settings {
    /** null: the settings dialog takes the device's own password (the settings_password preference). */
    public String password = null;
    /**
     * Width and height are kept as strings rather than numbers, so callers must parse them; the
     * defaults describe a 1920 by 1080 frame.
     */
    public String width_scale = "1920";
    public String height_scale = "1080";
    public boolean daily_reboot = false;
    public String daily_reboot_at = "";
    public boolean refresh_player = false;
    public int refresh_player_interval = 60;
    public String timezone = "";
    public boolean ga_enabled = false;
    public boolean proof_of_play = true;
    public boolean screen_notification = true;
    public boolean limited_download = false;
    public boolean local_sync = false;
    public String local_sync_ip = "224.001.001.001:1234";
    public boolean auto_location_update = false;
    public boolean lite_ai_analytics = false;
    public String video_engine = "auto";
}
