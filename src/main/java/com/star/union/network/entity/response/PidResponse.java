package com.star.union.network.entity.response;

/**
 * A product as the gateway prices it: the game's product id, the store's sku and the price.
 */
public class PidResponse {
    public String cp_product_id;
    public String product_id;
    /** In micros of the currency. */
    public long price;
    public String currency;
    public String price_text;
}
