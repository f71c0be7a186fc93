// Stand-in for EasyPay's Alipay module (com.xgr.alipay), which no registry serves.
// Billing stand-in: there is no Alipay cashier here, so every payment answers cancel (unpaid) on
// the main thread, as when the user leaves the cashier without paying.
package com.xgr.alipay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.xgr.easypay.base.IPayInfo;
import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public class AliPay implements IPayStrategy {
    @Override
    public void pay(Activity activity, IPayInfo payInfo, IPayCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.cancel();
            }
        });
    }
}
