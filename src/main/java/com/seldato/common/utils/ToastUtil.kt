/*
 * Shows short toasts from the application context, so callers need no activity. It accepts either
 * a String or a string resource id.
 */
package com.seldato.common.utils

import android.widget.Toast
import androidx.annotation.StringRes
import com.fenvivia.app.MyApplication

object ToastUtil {

    fun show(msg: String?) {
        Toast.makeText(MyApplication.context, msg, Toast.LENGTH_SHORT).show()
    }

    fun show(@StringRes resId: Int) {
        Toast.makeText(MyApplication.context, resId, Toast.LENGTH_SHORT).show()
    }
}
