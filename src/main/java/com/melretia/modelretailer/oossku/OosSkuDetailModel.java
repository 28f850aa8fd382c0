/*
 * Holds the out-of-stock detail reply: a success flag, a message and a StockDetailModel listing
 * the missing products.
 */
package com.melretia.modelretailer.oossku;

/**
 * Reply of oosSku/detail: the outlet's stock details.
 */
public class OosSkuDetailModel {

    private boolean success;
    private String message;
    /**
     * Has no setter, so it stays null unless filled from outside; check it before reading the
     * outOfStock list.
     */
    private StockDetailModel stockDetail;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public StockDetailModel getStockDetail() {
        return stockDetail;
    }
}
