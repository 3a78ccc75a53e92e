package com.star.union.network.entity.request;

import com.star.union.network.StarUnionSDK;
import com.star.union.network.utils.DeviceUtils;

/**
 * Fields every gateway request carries: the game, its channel and the device.
 */
public class BaseRequest {
    public int app_id;
    public int channel_id;
    public String device_id;
    public long timestamp = System.currentTimeMillis() / 1000;

    BaseRequest() {
        StarUnionSDK sdk = StarUnionSDK.getInstance();
        if (sdk.getSdkParams() != null) {
            app_id = sdk.getSdkParams().getAppId();
            channel_id = sdk.getSdkParams().getChannelId();
        }
        if (sdk.getApplication() != null) {
            device_id = DeviceUtils.getDeviceId(sdk.getApplication());
        }
    }

    /** The current account's id, 0 when no one is logged in. */
    static long currentAccountId() {
        return StarUnionSDK.getInstance().getAccountInfo() == null ? 0 : StarUnionSDK.getInstance().getAccountInfo().getAccount_id();
    }
}
