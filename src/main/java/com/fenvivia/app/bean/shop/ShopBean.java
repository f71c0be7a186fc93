/*
 * Holds what a pay request names: the product, the delivery address, the coupon history entry and
 * the kind of item. Every field is a string, so the ids and the type travel as text.
 */
package com.fenvivia.app.bean.shop;

/**
 * Request body of the pay calls, sent as JSON. type "1" is a course, "2" a product.
 */
public class ShopBean {
    private String productId;
    private String addressId;
    private String couponHistoryId;
    /**
     * Kept as text, so it must hold the strings "1" or "2", not the numbers.
     */
    private String type;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public String getCouponHistoryId() {
        return couponHistoryId;
    }

    public void setCouponHistoryId(String couponHistoryId) {
        this.couponHistoryId = couponHistoryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
