package com.star.union.network;

/**
 * What init was given, and the device's advertising id.
 */
public class SdkParams {
    private final int appId;
    private final int channelId;
    private final String adID;

    SdkParams(int appId, int channelId, String adID) {
        this.appId = appId;
        this.channelId = channelId;
        this.adID = adID;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }

    /** The game's id on the platform. */
    public String getGameName() {
        return String.valueOf(appId);
    }

    public String getAdID() {
        return adID;
    }
}
