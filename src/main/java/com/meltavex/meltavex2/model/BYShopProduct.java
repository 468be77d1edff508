package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * A product of the shop as the server sends it; the product id is the store's SKU.
 */
public class BYShopProduct implements Serializable {

    private String productId;
    private String name;
    private String imageUrl = "";

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
