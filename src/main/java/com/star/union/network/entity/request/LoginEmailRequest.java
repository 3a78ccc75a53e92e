/*
 * An email and password login, sent with the common game, channel and device fields.
 */
package com.star.union.network.entity.request;

public class LoginEmailRequest extends BaseRequest {
    public String password;
    public String email;

    public static LoginEmailRequest create(String pwd, String email) {
        LoginEmailRequest req = new LoginEmailRequest();
        req.password = pwd;
        req.email = email;
        return req;
    }
}
