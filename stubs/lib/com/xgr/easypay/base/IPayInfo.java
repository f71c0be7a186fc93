// Stand-in for the EasyPay payment library (com.xgr.easypay), which no registry serves:
// the order data handed to a payment strategy.
package com.xgr.easypay.base;

public interface IPayInfo {
}
