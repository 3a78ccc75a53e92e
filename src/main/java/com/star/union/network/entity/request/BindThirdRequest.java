/*
 * Carries an account's third-party identity for binding or unbinding a channel.
 */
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
        req.setThird(accountId, openId, platFormId, nickName, platFormName, channelId, pictureURL);
        return req;
    }

    /**
     * Shared with BindOrderRequest so both fill the same fields. It overwrites the channel_id that
     * the BaseRequest constructor took from SdkParams with the given channelId.
     */
    void setThird(long accountId, String openId, String platFormId, String nickName, String platFormName, int channelId, String pictureURL) {
        account_id = accountId;
        open_id = openId;
        platform_id = platFormId;
        nick_name = nickName;
        platform_name = platFormName;
        channel_id = channelId;
        picture_url = pictureURL;
    }
}
