/*
 * Holds one out-of-stock entry, wrapping a nested Product that has only a name and a thumbnail.
 */
package com.melretia.modelretailer.oossku;

/**
 * One product out of stock in the cooler.
 */
public class OutOfStockModel {

    private Product product;

    public Product getProduct() {
        return product;
    }

    /**
     * This Product is separate from the order package's Product and has only these two getter-only
     * fields.
     */
    public static class Product {

        private String name;
        private String thumbnail;

        public String getName() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
