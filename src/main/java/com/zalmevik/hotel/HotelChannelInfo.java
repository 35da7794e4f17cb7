package com.zalmevik.hotel;

/** A channel as the hotel interface lists it: its number and name. */
public class HotelChannelInfo {
    private int channelNumber;
    private String channelName;

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }
}
