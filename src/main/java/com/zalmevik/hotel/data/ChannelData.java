package com.zalmevik.hotel.data;

/**
 * One row of the TV's channel table. source is 257 (ATV) or 513 (DTV); tunerMode 400 (DVB-C) or
 * 600 (DTMB). Exported to USB as JSON of these fields.
 */
public class ChannelData {
    /** The columns ChannelManager reads. */
    public static String[] projection = {"_id", "cloud_id", "name", "local_name", "number", "channel_index",
            "logo_url", "is_favorite", "analog", "tuner_mode", "is_hidden", "lcn"};

    private int channelId;
    private int cloudId;
    private String name;
    private String localName;
    private int number;
    private int index;
    private String logoUrl;
    private int isFavorite;
    private int isHidden;
    private int lcn;
    private int source;
    private int tunerMode;

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getCloudId() {
        return cloudId;
    }

    public void setCloudId(int cloudId) {
        this.cloudId = cloudId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public int getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(int isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isHidden() {
        return isHidden != 0;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public int getLcn() {
        return lcn;
    }

    public void setLcn(int lcn) {
        this.lcn = lcn;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getTunerMode() {
        return tunerMode;
    }

    public void setTunerMode(int tunerMode) {
        this.tunerMode = tunerMode;
    }
}
