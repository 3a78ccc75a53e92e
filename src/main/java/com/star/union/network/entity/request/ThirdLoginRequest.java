/*
 * A third-party login: the channel's open id and nick name, the platform, the country and the
 * union id.
 */
package com.star.union.network.entity.request;

public class ThirdLoginRequest extends BaseRequest {
    public String open_id;
    public String platform_id;
    public String nick_name;
    public String country;
    public String union_id;

    public static ThirdLoginRequest create(String openId, String platFormId, String nickName, String country, String unionId, int channelId) {
        ThirdLoginRequest req = new ThirdLoginRequest();
        req.open_id = openId;
        req.platform_id = platFormId;
        req.nick_name = nickName;
        req.country = country;
        req.union_id = unionId;
        // Replaces the channel_id that BaseRequest took from SdkParams with the one passed in.
        req.channel_id = channelId;
        return req;
    }
}
