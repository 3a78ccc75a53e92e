/*
 * Asks which channels are bound to the given account, with the common request fields.
 */
package com.star.union.network.entity.request;

public class BindInfoRequest extends BaseRequest {
    public long account_id;

    public static BindInfoRequest create(long accountId) {
        BindInfoRequest req = new BindInfoRequest();
        req.account_id = accountId;
        return req;
    }
}
