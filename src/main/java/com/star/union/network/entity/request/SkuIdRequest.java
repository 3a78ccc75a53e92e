/*
 * Asks the gateway to price one product. StarUnionSDK always sends can_pre_order 0, with an empty
 * cp_ext when listing and the extra info when ordering.
 */
package com.star.union.network.entity.request;

public class SkuIdRequest extends BaseRequest {
    public int can_pre_order;
    public String product_id;
    public String cp_ext;

    public static SkuIdRequest create(int can_pre_order, String productId, String cp_ext) {
        SkuIdRequest req = new SkuIdRequest();
        req.can_pre_order = can_pre_order;
        req.product_id = productId;
        req.cp_ext = cp_ext;
        return req;
    }
}
