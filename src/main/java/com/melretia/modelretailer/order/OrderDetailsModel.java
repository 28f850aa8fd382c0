/*
 * Holds the product lines of a single order, using the same Product class as the catalogue and the
 * cart.
 */
package com.melretia.modelretailer.order;

import java.util.List;

/**
 * The products of one order.
 */
public class OrderDetailsModel {

    private List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }
}
