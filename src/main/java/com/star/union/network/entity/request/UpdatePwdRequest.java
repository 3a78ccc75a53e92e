/*
 * Sets a new password for the account behind an auth token, with the common request fields.
 */
package com.star.union.network.entity.request;

public class UpdatePwdRequest extends BaseRequest {
    public String auth_token;
    public String password;

    public static UpdatePwdRequest create(String authToken, String newPassWord) {
        UpdatePwdRequest req = new UpdatePwdRequest();
        req.auth_token = authToken;
        req.password = newPassWord;
        return req;
    }
}
