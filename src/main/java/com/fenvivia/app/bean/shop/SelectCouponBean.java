/*
 * Holds the two amounts that follow a coupon choice, the coupon's value and the sum left to pay,
 * both as doubles with plain accessors.
 */
package com.fenvivia.app.bean.shop;

public class SelectCouponBean {
    private double couponAmount;
    private double payAmount;

    public double getCouponAmount() {
        return couponAmount;
    }

    public void setCouponAmount(double couponAmount) {
        this.couponAmount = couponAmount;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }
}
