/*
 * Adds a product, its price and its currency to a third-party bind, for building a gateway order.
 */
package com.star.union.network.entity.request;

public class BindOrderRequest extends BindThirdRequest {
    public String product_id;
    public long price;
    public String currency;

    /**
     * create fills the inherited bind fields through setThird first. StarUnionSDK.createOrder
     * passes the price from PidResponse, in micros.
     */
    public static BindOrderRequest create(long accountId, String openId, String platFormId, String nickName, String platFormName, int channelId, String pictureURL, String product_id,
                                          long price, String currency) {
        BindOrderRequest req = new BindOrderRequest();
        req.setThird(accountId, openId, platFormId, nickName, platFormName, channelId, pictureURL);
        req.product_id = product_id;
        req.price = price;
        req.currency = currency;
        return req;
    }
}
