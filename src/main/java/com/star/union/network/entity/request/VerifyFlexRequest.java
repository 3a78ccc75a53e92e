/*
 * Carries a store purchase for the gateway to verify: product, token, order and transaction ids,
 * the app's package, user and rule ids, and the price with its currency.
 */
package com.star.union.network.entity.request;

public class VerifyFlexRequest extends BaseRequest {
    public String product_id;
    public String product_token;
    public String order_id;
    public String transaction_id;
    public String package_name;
    public String user_id;
    public String rule_id;
    public double discount_price;
    public String currency;

    /**
     * Every field is copied as given; discountPrice is a double, unlike the long micros that
     * BindOrderRequest carries.
     */
    public static VerifyFlexRequest create(String productId, String productToken, String orderId, String transactionId, String packageName, String userId, String ruleId, double discountPrice, String currency) {
        VerifyFlexRequest req = new VerifyFlexRequest();
        req.product_id = productId;
        req.product_token = productToken;
        req.order_id = orderId;
        req.transaction_id = transactionId;
        req.package_name = packageName;
        req.user_id = userId;
        req.rule_id = ruleId;
        req.discount_price = discountPrice;
        req.currency = currency;
        return req;
    }
}
