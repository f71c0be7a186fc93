// Stand-in for QQ's open SDK (com.tencent.tauth.Tencent), which no registry serves. A plain
// stand-in for a host that is not here: QQ is never installed, so every share reports an error to
// the app's listener and no QQ screen opens. Written from the app's callers only.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    /** Code reported when the QQ app is missing. */
    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportNotInstalled(listener);
    }

    /**
     * Routes a QQ screen's result to the listener: anything but RESULT_OK is a cancel. Returns
     * whether a listener took the result.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null) {
            listener.onComplete(data.getExtras() != null ? data.getExtras() : new Bundle());
        } else {
            listener.onCancel();
        }
        return true;
    }

    private static void reportNotInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "未安装QQ"));
        }
    }
}
