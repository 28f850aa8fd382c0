/*
 * Holds one product. The same class serves the orderable catalogue in ProductModel, the cart in
 * AddToCartModel and an order's lines in OrderDetailsModel, so a change to its fields reaches all
 * three.
 */
package com.melretia.modelretailer.order;

/**
 * One product of the catalogue, the cart or an order.
 */
public class Product {

    /**
     * Several fields (locationProductId, locationId, productCategoryId, productCategoryColor,
     * productCategoryThumbnailUrl) have setters but no getters, so they can be stored but not read
     * back through this API.
     */
    private int locationProductId;
    private int locationId;
    private int productId;
    private String productName;
    private int productCategoryId;
    private String productCategory;
    private String productCategoryColor;
    /**
     * Price and quantity are ints that default to 0; a product from the catalogue has quantity 0
     * until something sets it.
     */
    private int price;
    private int quantity;
    private String productCategoryThumbnailUrl;
    private String thumbnailUrl;

    public void setLocationProductId(int locationProductId) {
        this.locationProductId = locationProductId;
    }

    public void setLocationId(int locationId) {
        this.locationId = locationId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductCategoryId(int productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }

    public void setProductCategoryColor(String productCategoryColor) {
        this.productCategoryColor = productCategoryColor;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    /**
     * Gives how many of this product are picked when the object sits in the cart or an order; it
     * is 0 when unset.
     */
    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setProductCategoryThumbnailUrl(String productCategoryThumbnailUrl) {
        this.productCategoryThumbnailUrl = productCategoryThumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }
}
