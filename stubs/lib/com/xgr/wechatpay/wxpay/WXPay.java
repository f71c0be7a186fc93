// Stand-in for EasyPay's WeChat Pay module (com.xgr.wechatpay), which no registry serves.
// Billing stand-in: WeChat is not installed here, so every payment answers failed (unpaid) on the
// main thread, as the real module does when WeChat is missing.
package com.xgr.wechatpay.wxpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xgr.easypay.base.IPayInfo;
import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public class WXPay implements IPayStrategy {
    public static final int WECHAT_NOT_INSTALLED = -3;

    private static WXPay sInstance;

    protected WXPay() {
    }

    public static synchronized WXPay getInstance() {
        if (sInstance == null) {
            sInstance = new WXPay();
        }
        return sInstance;
    }

    @Override
    public void pay(Activity activity, IPayInfo payInfo, IPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.failed(WECHAT_NOT_INSTALLED, "WeChat is not installed");
            }
        });
    }
}
