/*
 * Holds one coupon: its id, name and amount, whether it can be used, and whether it is picked.
 * Each field sits behind a plain getter and setter, with no checks.
 */
package com.fenvivia.app.bean.shop;

/**
 * isUsable is 1 for a coupon that can be used; selected is set on the app side only.
 */
public class CouponBean {
    private int id;
    private String name;
    private double amount;
    private int isUsable;
    /**
     * Starts false on each new instance, so no coupon is picked until the app sets it.
     */
    private boolean selected;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public int getIsUsable() {
        return isUsable;
    }

    public void setIsUsable(int isUsable) {
        this.isUsable = isUsable;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
