/*
 * Describes the device to the gateway: its maker, model, language and os string.
 */
package com.star.union.network.entity.request;


import com.star.union.network.StarUnionSDK;
import com.star.union.network.utils.DeviceUtils;

public class DeviceRequest extends BaseRequest {
    public String manufacturer;
    public String model;
    public String language;
    public String os;

    public static DeviceRequest create() {
        DeviceRequest req = new DeviceRequest();
        req.manufacturer = DeviceUtils.getDeviceManuf();
        req.model = DeviceUtils.getDeviceModel();
        // Reads the application from StarUnionSDK, so init must have stored it first; os is
        // "android " plus the release string.
        req.language = DeviceUtils.getDeviceLanguage(StarUnionSDK.getInstance().getApplication());
        req.os = StarUnionSDK.getInstance().getDeviceInfo();
        return req;
    }
}
