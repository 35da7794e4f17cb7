package roomdb;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "media_stats")
public class MediaStat
{
    /**
     * The constructor leaves this at 0, which Room treats as unset for an autoGenerate key, so an
     * id is assigned on insert.
     */
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String media_id;
    private String media_name;
    private String tags;
    private String media_type;
    /**
     * view_timestamp is a long set by the constructor, while view_datetime is a separate string
     * that only its setter fills; setting one never updates the other.
     */
    private long view_timestamp;
    private String view_datetime;
    private long duration_secs;
    private String playlist_id;
    private String playlist_name;
    private int playback_quote_limit;
    private int playback_daily_limit;
    private int play_count;
    private boolean playback_quota;
    private transient long exit_timestamp;  // Transient: not persisted or serialized
    // Nullable engagement metrics.
    private Integer faces_count;
    /**
     * Like faces_count above, dwell_secs and attention_secs are boxed Integer rather than int, so
     * a missing measurement is stored as SQL NULL instead of 0; a caller that unboxes them must
     * check for null first.
     */
    private Integer dwell_secs;
    private Integer attention_secs;

    /**
     * The argument order differs from the field order: play_count comes before the two limits, and
     * playback_quota is last. Room also needs these parameter names to match the column names.
     */
    public MediaStat(String media_id, String media_name, String tags, String media_type, long view_timestamp, long duration_secs, String playlist_id, String playlist_name, int play_count, int playback_quote_limit, int playback_daily_limit, boolean playback_quota) {
        this.media_id = media_id;
        this.media_name = media_name;
        this.tags = tags;
        this.media_type = media_type;
        this.view_timestamp = view_timestamp;
        this.duration_secs = duration_secs;
        this.playlist_id = playlist_id;
        this.playlist_name = playlist_name;
        this.play_count = play_count;
        this.playback_quota = playback_quota;
        this.playback_quote_limit = playback_quote_limit;
        this.playback_daily_limit = playback_daily_limit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMedia_id() {
        return media_id;
    }

    public void setMedia_id(String media_id) {
        this.media_id = media_id;
    }

    public String getMedia_name() {
        return media_name;
    }

    public void setMedia_name(String media_name) {
        this.media_name = media_name;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getMedia_type() {
        return media_type;
    }

    public void setMedia_type(String media_type) {
        this.media_type = media_type;
    }

    public long getView_timestamp() {
        return view_timestamp;
    }

    public void setView_timestamp(long view_timestamp) {
        this.view_timestamp = view_timestamp;
    }

    public String getView_datetime() {
        return view_datetime;
    }

    public void setView_datetime(String view_datetime) {
        this.view_datetime = view_datetime;
    }

    public long getDuration_secs() {
        return duration_secs;
    }

    public void setDuration_secs(long duration_secs) {
        this.duration_secs = duration_secs;
    }

    public String getPlaylist_id() {
        return playlist_id;
    }

    public void setPlaylist_id(String playlist_id) {
        this.playlist_id = playlist_id;
    }

    public String getPlaylist_name() {
        return playlist_name;
    }

    public void setPlaylist_name(String playlist_name) {
        this.playlist_name = playlist_name;
    }

    public int getPlay_count() {
        return play_count;
    }

    public void setPlay_count(int play_count) {
        this.play_count = play_count;
    }

    public int getPlayback_quote_limit() {
        return playback_quote_limit;
    }

    public int getPlayback_daily_limit() {
        return playback_daily_limit;
    }

    public boolean isPlayback_quota() {
        return playback_quota;
    }

    public long getExit_timestamp() {
        return exit_timestamp;
    }

    public void setExit_timestamp(long exit_timestamp) {
        this.exit_timestamp = exit_timestamp;
    }

    /**
     * Returns null when no count was ever set, as happens for any row built only through the
     * constructor.
     */
    public Integer getFaces_count() {
        return faces_count;
    }

    public void setFaces_count(Integer faces_count) {
        this.faces_count = faces_count;
    }

    public Integer getDwell_secs() {
        return dwell_secs;
    }

    public void setDwell_secs(Integer dwell_secs) {
        this.dwell_secs = dwell_secs;
    }

    public Integer getAttention_secs() {
        return attention_secs;
    }

    public void setAttention_secs(Integer attention_secs) {
        this.attention_secs = attention_secs;
    }
}
