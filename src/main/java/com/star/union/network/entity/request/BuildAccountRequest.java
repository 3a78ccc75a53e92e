/*
 * Asks for a guest account; it carries only the common request fields.
 */
package com.star.union.network.entity.request;

public class BuildAccountRequest extends BaseRequest {
    public static BuildAccountRequest create() {
        BuildAccountRequest req = new BuildAccountRequest();
        return req;
    }
}
