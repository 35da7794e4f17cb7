/*
 * Room entity for the media table, one row per media item, keyed by a non-null string id. Nearly
 * every String getter turns a null field into an empty string, so callers can compare without null
 * checks; getAudienceTargetingKey is the exception. For html_zip items, hasValidHtmlZipMd5,
 * getExtractDirName and getLocalFilename chain together to name the local archive after the
 * decoded md5, and otherwise fall back to filename. Two @Ignore fields hold data that exists only
 * on the instance it was set on.
 */
package roomdb;

import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import valbetro.easysignage.shared;

import util.MD5;

@Entity(tableName = "media")
public class Media
{
    @PrimaryKey
    @NonNull
    private String id;
    private String src;
    private String srcNoCache;
    private String filename;
    private String media_name;
    private String javascript;
    private String tags;
    private String md5;
    private String type;
    private String dataType;
    private long duration;
    /**
     * sort is the first ordering key in the MediaDao queries, and filename breaks ties between
     * equal values.
     */
    private long sort;
    private boolean stretchToFit;
    private boolean enable_proof_of_play;
    private int playback_quote_limit;
    private int playback_daily_limit;
    private boolean playback_quota;
    private String layer_id;
    private String layout_id;
    private String playlist_id;
    private String playlist_name;
    private boolean ttl;
    private String ttl_start_date;
    private String ttl_start_time;
    private String ttl_end_date;
    private String ttl_end_time;
    private String attr_1;
    private String attr_2;
    private boolean attr_3;
    private String attr_4;
    private String attr_5;
    private String attr_6;
    private String attr_7;
    private String unit;
    private boolean mute;
    private int refresh;
    private int zoom_factor;
    private String audienceTargetingKey;
    private boolean audience_targeting;

    /**
     * Because Room skips these fields, a Media loaded by any query starts with them null, so the
     * getters return empty strings until setPlayerQuery or setAppPayload is called.
     */
    @Ignore
    private String playerQuery;  // Not persisted in Room database.

    @Ignore
    private String appPayload;   // Not persisted in Room database.

    /**
     * This is the only constructor, so Room builds rows through it, and its parameter names must
     * match the field names. The argument order differs from the field order: playback_quota comes
     * before the two limits, and the attr fields come before unit and ttl.
     */
    public Media(@NonNull String id, String src, String srcNoCache, String filename, String media_name,
                 String javascript, String tags, String md5, String type, String dataType, long duration, long sort,
                 boolean stretchToFit, boolean enable_proof_of_play, boolean playback_quota,
                 int playback_quote_limit, int playback_daily_limit, String layer_id, String layout_id,
                 String playlist_id, String playlist_name, String attr_1, String attr_2, boolean attr_3, String attr_4, String attr_5,
                 String attr_6, String attr_7, String unit, boolean ttl, String ttl_start_date, String ttl_start_time, String ttl_end_date,
                 String ttl_end_time, boolean mute, int refresh, int zoom_factor, String audienceTargetingKey, boolean audience_targeting) {
        this.id = id;
        this.src = src;
        this.srcNoCache = srcNoCache;
        this.filename = filename;
        this.media_name = media_name;
        this.javascript = javascript;
        this.tags = tags;
        this.md5 = md5;
        this.type = type;
        this.dataType = dataType;
        this.duration = duration;
        this.sort = sort;
        this.stretchToFit = stretchToFit;
        this.enable_proof_of_play = enable_proof_of_play;
        this.playback_quote_limit = playback_quote_limit;
        this.playback_daily_limit = playback_daily_limit;
        this.playback_quota = playback_quota;
        this.layer_id = layer_id;
        this.layout_id = layout_id;
        this.playlist_id = playlist_id;
        this.playlist_name = playlist_name;
        this.ttl = ttl;
        this.ttl_start_date = ttl_start_date;
        this.ttl_start_time = ttl_start_time;
        this.ttl_end_date = ttl_end_date;
        this.ttl_end_time = ttl_end_time;
        this.attr_1 = attr_1;
        this.attr_2 = attr_2;
        this.attr_3 = attr_3;
        this.attr_4 = attr_4;
        this.attr_5 = attr_5;
        this.attr_6 = attr_6;
        this.attr_7 = attr_7;
        this.unit = unit;
        this.mute = mute;
        this.refresh = refresh;
        this.zoom_factor = zoom_factor;
        this.audienceTargetingKey = audienceTargetingKey;
        this.audience_targeting = audience_targeting;
    }

    public String getId() {
        return id == null ? "" : id;
    }

    public String getSrc() {
        return src == null ? "" : src;
    }

    public String getSrcNoCache(){
        return srcNoCache == null ? "" : srcNoCache;
    }

    public String getFilename() {
        return filename == null ? "" : filename;
    }

    public String getMedia_name() {
        return media_name == null ? "" : media_name;
    }

    public String getJavascript() {
        return javascript == null ? "" : javascript;
    }

    public String getTags() {
        return tags == null ? "" : tags;
    }

    public String getMd5() {
        return md5 == null ? "" : md5;
    }

    public String getType() {
        return type == null ? "" : type;
    }

    public String getDataType() { return dataType == null ? "" : dataType; }

    public long getDuration() {
        return duration;
    }

    public long getSort() {
        return sort;
    }

    public boolean getStretchToFit(){
        return stretchToFit;
    }

    public String getTtl_start_date() {
        return ttl_start_date == null ? "" : ttl_start_date;
    }

    public String getTtl_start_time() {
        return ttl_start_time == null ? "" : ttl_start_time;
    }

    public boolean getTtl() {
        return ttl;
    }

    public String getTtl_end_date() {
        return ttl_end_date == null ? "" : ttl_end_date;
    }

    public String getTtl_end_time() {
        return ttl_end_time == null ? "" : ttl_end_time;
    }

    public boolean isEnable_proof_of_play() {
        return enable_proof_of_play;
    }

    public String getLayer_id() {
        return layer_id == null ? "" : layer_id;
    }

    public String getLayout_id() {
        return layout_id == null ? "" : layout_id;
    }

    public String getPlaylist_id() {
        return playlist_id == null ? "" : playlist_id;
    }

    public String getPlaylist_name() {
        return playlist_name == null ? "" : playlist_name;
    }

    /**
     * Joins the shared local storage path with getFilename, not getLocalFilename, so for an
     * html_zip item with a valid md5 the result differs from the .zip name; no separator is
     * inserted between the two parts.
     */
    public String getFullPath(){
        return shared.main.localStorage + getFilename();
    }

    /**
     * Returns true if {@code type == html_zip} and {@code md5} is a valid
     * base64-encoded MD5 (16 bytes once decoded).
     */
    public boolean hasValidHtmlZipMd5() {
        // Any other type returns false at once, so the md5 is only decoded for html_zip rows.
        if (!getType().equals("html_zip")) return false;
        String md = getMd5().trim();
        // An empty value and the literal not_found both count as missing. Base64.decode throws
        // IllegalArgumentException on malformed input, and the catch turns that into false.
        if (md.length() == 0 || md.equals("not_found")) return false;
        try {
            byte[] decoded = Base64.decode(md, Base64.DEFAULT);
            // An MD5 digest is 16 bytes, so a 24-character padded base64 string passes. A
            // 32-character hex digest also decodes as base64, but to 24 bytes, and fails.
            return decoded != null && decoded.length == 16;
        } catch (Exception e) {
            return false;
        }
    }

    /** 32-char hex folder basename derived from the md5 ({@link util.MD5#base64ToHex}), or null. */
    public String getExtractDirName() {
        // Returns null for any non-html_zip row and for any md5 that fails the check above.
        if (!hasValidHtmlZipMd5()) return null;
        return MD5.base64ToHex(getMd5());
    }

    public String getLocalFilename(){
        // Example: an html_zip row whose md5 decodes to 16 bytes gets its 32-character hex name
        // plus .zip. An html_zip row with md5 not_found, or a row of any other type, keeps its
        // stored filename, which may be empty.
        if (getType().equals("html_zip")) {
            String dirName = getExtractDirName();     // non-null only when hasValidHtmlZipMd5()
            if (dirName != null) return dirName + ".zip";
        }
        return getFilename();
    }

    public String getPlayerQuery() {
        return playerQuery == null ? "" : playerQuery;
    }

    public void setPlayerQuery(String query) {
        this.playerQuery = query;
    }

    public String getAppPayload() {
        return appPayload == null ? "" : appPayload;
    }

    public void setAppPayload(String payload) {
        this.appPayload = payload;
    }

    public String getAttr_1() {
        return attr_1 == null ? "" : attr_1;
    }

    public String getAttr_2() {
        return attr_2 == null ? "" : attr_2;
    }

    public boolean getAttr_3() {
        return attr_3;
    }

    public String getAttr_4() {
        return attr_4 == null ? "" : attr_4;
    }

    public String getAttr_5() {
        return attr_5 == null ? "" : attr_5;
    }

    public String getAttr_6() {
        return attr_6 == null ? "" : attr_6;
    }

    public String getAttr_7() {
        return attr_7 == null ? "" : attr_7;
    }

    public String getUnit() {
        return unit == null ? "": unit;
    }

    public boolean getMute(){
        return mute;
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

    public int getRefresh() {
        return refresh;
    }

    public int getZoom_factor() {
        return zoom_factor;
    }

    /**
     * Unlike the other String getters, this one returns null when the field is null.
     */
    public String getAudienceTargetingKey() {
        return audienceTargetingKey;
    }

    public boolean isAudience_targeting() {
        return audience_targeting;
    }


}
