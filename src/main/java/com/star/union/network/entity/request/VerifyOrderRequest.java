/*
 * Carries a store purchase result for the gateway to verify against an account.
 */
package com.star.union.network.entity.request;

public class VerifyOrderRequest extends BaseRequest {
    public long account_id;
    public String product_sku;
    public String order_id;
    public String verify_platform;
    public String verify_result;
    public String package_name;

    /**
     * Every field is set as given, and the inherited fields come from BaseRequest's constructor;
     * StarUnionSDK.verifyOrder passes account id 0 when no one is logged in.
     */
    public static VerifyOrderRequest create(long accountId, String product_sku, String order_id, String verify_platform, String verify_result, String packageName) {
        VerifyOrderRequest req = new VerifyOrderRequest();
        req.account_id = accountId;
        req.product_sku = product_sku;
        req.order_id = order_id;
        req.verify_platform = verify_platform;
        req.verify_result = verify_result;
        req.package_name = packageName;
        return req;
    }
}
