/*
 * Carries an email binding for an account: the address, its mailed verify code and the password,
 * with the game, channel and device fields of every request.
 */
package com.star.union.network.entity.request;

public class BindEmailRequest extends BaseRequest {
    public long account_id;
    public String email;
    public String verify_code;
    public String password;

    public static BindEmailRequest create(long accountId, String email, String verify_code, String pwd) {
        BindEmailRequest req = new BindEmailRequest();
        req.account_id = accountId;
        req.email = email;
        req.verify_code = verify_code;
        req.password = pwd;
        return req;
    }
}
