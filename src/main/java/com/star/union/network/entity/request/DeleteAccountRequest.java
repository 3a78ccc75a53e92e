/*
 * Asks the gateway to delete the current account.
 */
package com.star.union.network.entity.request;

import com.star.union.network.StarUnionSDK;

public class DeleteAccountRequest extends BaseRequest {
    public long account_id;
    public String token;

    public static DeleteAccountRequest create() {
        DeleteAccountRequest req = new DeleteAccountRequest();
        // Both values are read when create runs; with no one logged in, the id is 0 and the token
        // stays null.
        req.account_id = currentAccountId();
        if (StarUnionSDK.getInstance().getAccountInfo() != null) {
            req.token = StarUnionSDK.getInstance().getAccountInfo().token;
        }
        return req;
    }
}
