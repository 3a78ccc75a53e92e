/*
 * A list of product ids, read through its getter.
 */
package com.star.union.network.entity.response;

import java.util.List;

public class GoodIds {
    private List<String> productIdList;

    public List<String> getProductIdList() {
        return productIdList;
    }
}
