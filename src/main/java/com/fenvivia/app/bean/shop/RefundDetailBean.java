/*
 * Wraps the refund detail in one drawback object that holds its state flag, amount and notSeenNum.
 * Callers reach these through getDrawback, which returns null until it is set.
 */
package com.fenvivia.app.bean.shop;

public class RefundDetailBean {
    private DrawbackBean drawback;

    public DrawbackBean getDrawback() {
        return drawback;
    }

    public void setDrawback(DrawbackBean drawback) {
        this.drawback = drawback;
    }

    /**
     * flag 1 means the refund is being processed.
     */
    public static class DrawbackBean {
        /**
         * An int that stays 0 until set, so an unset flag never reads as 1.
         */
        private int flag;
        private double amount;
        private String notSeenNum;

        public int getFlag() {
            return flag;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public String getNotSeenNum() {
            return notSeenNum;
        }

        public void setNotSeenNum(String notSeenNum) {
            this.notSeenNum = notSeenNum;
        }
    }
}
