/*
 * Holds the list of products the outlet can order, using the same Product class as the cart and
 * the order details.
 */
package com.melretia.modelretailer.order;

import java.util.List;

/**
 * The products the outlet can order.
 */
public class ProductModel {

    private List<Product> productList;

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }
}
