/*
 * Asks whether an email address is bound, with the common request fields.
 */
package com.star.union.network.entity.request;

public class CheckBindEmail extends BaseRequest {
    public String email;

    public static CheckBindEmail create(String email) {
        CheckBindEmail req = new CheckBindEmail();
        req.email = email;
        return req;
    }
}
