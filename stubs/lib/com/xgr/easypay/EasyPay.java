// Stand-in for the EasyPay payment library (com.xgr.easypay), which no registry serves:
// hands the order to the chosen strategy. Billing stand-in: the strategies here never take money
// and answer unpaid.
package com.xgr.easypay;

import android.app.Activity;

import com.xgr.easypay.base.IPayInfo;
import com.xgr.easypay.base.IPayStrategy;
import com.xgr.easypay.callback.IPayCallback;

public final class EasyPay {
    private EasyPay() {
    }

    public static void pay(IPayStrategy strategy, Activity activity, IPayInfo payInfo, IPayCallback callback) {
        strategy.pay(activity, payInfo, callback);
    }
}
