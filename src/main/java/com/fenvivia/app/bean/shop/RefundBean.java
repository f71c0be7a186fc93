/*
 * Holds the fields of one refund request: the order number, the refund number, the reason and two
 * amounts. Each field has a plain getter and setter.
 */
package com.fenvivia.app.bean.shop;

/**
 * Request body of the refund calls, sent as JSON.
 */
public class RefundBean {
    private String orderNo;
    private String outRefundNo;
    private String reason;
    /**
     * The amounts are doubles, so a value such as 0.1 is held as a binary fraction, not as exact
     * cents.
     */
    private double totalAmount;
    private double refundFee;
    /**
     * Kept as a string, not a number, and sent exactly as given.
     */
    private String notSeenNum;

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public String getOutRefundNo() {
        return outRefundNo;
    }

    public void setOutRefundNo(String outRefundNo) {
        this.outRefundNo = outRefundNo;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getRefundFee() {
        return refundFee;
    }

    public void setRefundFee(double refundFee) {
        this.refundFee = refundFee;
    }

    public String getNotSeenNum() {
        return notSeenNum;
    }

    public void setNotSeenNum(String notSeenNum) {
        this.notSeenNum = notSeenNum;
    }
}
