/*
 * Checks a mailed verify code against the address it was sent to, with the common request fields.
 */
package com.star.union.network.entity.request;

public class VerifyEcRequest extends BaseRequest {
    public String email;
    public String verify_code;

    public static VerifyEcRequest create(String email, String verify_code) {
        VerifyEcRequest req = new VerifyEcRequest();
        req.email = email;
        req.verify_code = verify_code;
        return req;
    }
}
