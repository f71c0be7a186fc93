// Stand-in for the EasyPay payment library (com.xgr.easypay), which no registry serves:
// one way of paying (WeChat, Alipay).
package com.xgr.easypay.base;

import android.app.Activity;

import com.xgr.easypay.callback.IPayCallback;

public interface IPayStrategy {
    void pay(Activity activity, IPayInfo payInfo, IPayCallback callback);
}
