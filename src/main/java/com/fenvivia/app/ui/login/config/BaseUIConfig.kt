/*
 * Base for auth page setups: subclasses get the activity, its application context and the auth
 * helper, and must build the page in configAuthPage.
 */
package com.fenvivia.app.ui.login.config

import android.app.Activity
import android.content.Context
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper

/**
 * 授权页配置基类
 */
abstract class BaseUIConfig(activity: Activity, authHelper: PhoneNumberAuthHelper) {
    protected val mActivity: Activity = activity
    /**
     * The application context is kept so that it can outlive the activity.
     */
    protected val mContext: Context = activity.applicationContext
    protected val mAuthHelper: PhoneNumberAuthHelper = authHelper

    abstract fun configAuthPage()

    open fun onResume() {
    }

    companion object {
        /**
         * Returns a CustomXmlConfig for the helper, or null when the helper is null, so callers
         * must check the result.
         */
        @JvmStatic
        fun init(activity: Activity, authHelper: PhoneNumberAuthHelper?): CustomXmlConfig? {
            return authHelper?.let { CustomXmlConfig(activity, it) }
        }
    }
}
