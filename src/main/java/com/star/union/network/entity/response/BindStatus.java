package com.star.union.network.entity.response;

/**
 * status 1: bound, 0: not bound.
 */
public class BindStatus {
    public int status;

    public int getStatus() {
        return status;
    }
}
