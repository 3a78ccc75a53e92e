/*
 * Asks whether the account behind an auth token has an email bound.
 */
package com.star.union.network.entity.request;

public class CheckisBindEmail extends BaseRequest {
    public String auth_token;

    public static CheckisBindEmail create(String authToken) {
        CheckisBindEmail req = new CheckisBindEmail();
        req.auth_token = authToken;
        return req;
    }
}
