package com.star.union.network.entity.request;

public class BindThirdRequest extends BaseRequest {
    public long account_id;
    public String open_id;
    public String platform_id;
    public String nick_name;
    public String platform_name;
    public String picture_url;

    public static BindThirdRequest create(long accountId, String openId, String platFormId, String nickName, String platFormName, int channelId, String pictureURL) {
        BindThirdRequest req = new BindThirdRequest();
        req.account_id = accountId;
        req.open_id = openId;
        req.platform_id = platFormId;
        req.nick_name = nickName;
        req.platform_name = platFormName;
        req.channel_id = channelId;
        req.picture_url = pictureURL;
        return req;
    }
}
