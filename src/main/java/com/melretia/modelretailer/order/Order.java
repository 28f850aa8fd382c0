/*
 * Holds one order of an outlet: ids, raw and formatted dates, order number, amount and status.
 * OrderModel keeps a list of these. Because the class implements Serializable, an instance can be
 * written whole by Java serialization, for example into a Bundle.
 */
package com.melretia.modelretailer.order;

import java.io.Serializable;

/**
 * One order of the outlet.
 */
public class Order implements Serializable {

    /**
     * Each int field defaults to 0 when never set, so 0 cannot be told apart from a missing value.
     */
    private int consumerOrderId;
    /**
     * locationId, consumerId and orderDate have setters but no getters here, so code outside this
     * class cannot read them back through this API.
     */
    private int locationId;
    private int consumerId;
    private String orderDate;
    /**
     * Kept apart from orderDate: the formatted text is what has a getter, while the raw orderDate
     * has none.
     */
    private String formatedOrderDate;
    private String orderNumber;
    /**
     * A whole number, so any fractional part of an amount cannot be held here.
     */
    private int amount;
    private String status;

    public int getConsumerOrderId() {
        return consumerOrderId;
    }

    public void setConsumerOrderId(int consumerOrderId) {
        this.consumerOrderId = consumerOrderId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public void setConsumerId(int consumerId) {
        this.consumerId = consumerId;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getFormatedOrderDate() {
        return formatedOrderDate;
    }

    public void setFormatedOrderDate(String formatedOrderDate) {
        this.formatedOrderDate = formatedOrderDate;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
