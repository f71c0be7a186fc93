package com.fenvivia.app.bean.personal;

/**
 * The answer of getOrderDetail. No caller reads a field of it yet.
 */
public class OrderDetailBean {
}
