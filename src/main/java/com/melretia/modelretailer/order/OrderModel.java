/*
 * Holds the outlet's list of Order entries; the list is null until setOrderList runs.
 */
package com.melretia.modelretailer.order;

import java.util.List;

/**
 * The outlet's orders.
 */
public class OrderModel {

    private List<Order> orderList;

    public List<Order> getOrderList() {
        return orderList;
    }

    public void setOrderList(List<Order> orderList) {
        this.orderList = orderList;
    }
}
