package com.melretia.modelretailer.oossku;

import java.util.List;

/**
 * Stock details of an outlet: the products out of stock.
 */
public class StockDetailModel {

    private List<OutOfStockModel> outOfStock;

    public List<OutOfStockModel> getOutOfStock() {
        return outOfStock;
    }
}
