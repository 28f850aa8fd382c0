package com.melretia.modelretailer.order;

import java.util.ArrayList;
import java.util.List;

/**
 * The cart: the products picked with their quantities, stored as JSON.
 */
public class AddToCartModel {

    private List<Product> cartList = new ArrayList<>();

    public List<Product> getCartList() {
        return cartList;
    }

    public void setCartList(List<Product> cartList) {
        this.cartList = cartList;
    }
}
