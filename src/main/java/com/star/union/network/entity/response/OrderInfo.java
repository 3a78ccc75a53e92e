package com.star.union.network.entity.response;

public class OrderInfo {
    /** The gateway's order number for this purchase. */
    public String order_id;
}
