/*
 * Asks the gateway to mail a verify code to an address; scene is passed through as given.
 */
package com.star.union.network.entity.request;

public class EmailCodeRequest extends BaseRequest {
    public String email;
    public String scene;

    public static EmailCodeRequest create(String email, String scene) {
        EmailCodeRequest req = new EmailCodeRequest();
        req.email = email;
        req.scene = scene;
        return req;
    }
}
