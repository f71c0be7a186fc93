/*
 * Sets up the one-tap phone-number sign-in page that PhoneNumberAuthHelper shows, and starts
 * WeChat sign-in from a button on that page. configAuthPage first registers a click listener for
 * page events. It then clears any earlier XML and view configs, registers the custom_full_port
 * layout with back, switch and WeChat handlers, and applies the page styling. The WeChat handler
 * runs startWeChatLogin, which uses the lazily created IWXAPI and a random state string from
 * newAuthState. mAuthHelper, mActivity and mContext come from BaseUIConfig.
 */
package com.fenvivia.app.ui.login.config

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.os.Build
import android.view.View
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig
import com.mobile.auth.gatewayauth.AuthUIConfig
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate
import com.seldato.common.utils.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.fenvivia.app.MyApplication
import com.fenvivia.app.R
import com.fenvivia.app.ui.login.VerificationPhoneActivity
import org.json.JSONException
import org.json.JSONObject
import java.security.SecureRandom

class CustomXmlConfig(activity: Activity, authHelper: PhoneNumberAuthHelper) :
    BaseUIConfig(
        activity,
        authHelper
    ) {
    private val TAG = "CustomXmlConfig"
    /**
     * The instance is built from the constructor's activity on first access, and every later call
     * reuses it.
     */
    private val mIWXAPI: IWXAPI by lazy {
        WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false)
    }

    override fun configAuthPage() {
        //The callback event for the authorization page control
        mAuthHelper.setUIClickListener { code, context, jsonObj ->
            try {
                // A malformed payload, or a missing "isChecked" key, throws JSONException, and the
                // empty catch makes that click a no-op.
                val jsonObject = JSONObject(jsonObj)
                // Only event code "700002" is acted on, and every other code falls through
                // silently.
                when (code) {
                    "700002" -> {
                        //Remind the user to accept the agreement first
                        val isChecked = jsonObject.getBoolean("isChecked")
                        // The toast is shown only when the agreement box is unchecked, so a
                        // checked box gives no feedback here.
                        if (!isChecked) {
                            ToastUtil.show(R.string.hint_agreement)
                        }
                    }
                }
            } catch (e: JSONException) {
            }
        }
        //Remove the default configuration and re-customise it
        mAuthHelper.removeAuthRegisterXmlConfig()
        // Both config kinds are removed before adding, so calling configAuthPage again replaces
        // the previous layout instead of stacking a second one.
        mAuthHelper.removeAuthRegisterViewConfig()
        // Sensor portrait is the default, and only on API 26 exactly is it replaced by
        // SCREEN_ORIENTATION_BEHIND, which follows the activity underneath.
        var orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND
        }
        mAuthHelper.addAuthRegisterXmlConfig(
            AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_full_port, object : AbstractPnsViewDelegate() {
                    override fun onViewCreated(view: View) {
                        // This findViewById belongs to the delegate, so it searches the inflated
                        // custom_full_port layout rather than mActivity.
                        findViewById<View>(R.id.btn_back)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    //Close Authorisation Page
                                    mAuthHelper.quitLoginPage()
                                    // quitLoginPage only closes the auth page, so mActivity is
                                    // also finished to leave no empty host screen behind.
                                    mActivity.finish()
                                }
                            })
                        findViewById<View>(R.id.tv_switch)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    // Unlike the back button, this opens the verification screen
                                    // without quitting the auth page.
                                    VerificationPhoneActivity.newInstance(mActivity)
                                }
                            })
                        findViewById<View>(R.id.img_login_weChat)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    startWeChatLogin()
                                }
                            })
                    }
                })
                .build()
        )
        mAuthHelper.setAuthUIConfig(
            AuthUIConfig.Builder()
                .setAppPrivacyOne(
                    MyApplication.context.getString(R.string.privacy_policy),
                    "https://www.app.example/Aprivacy"
                )
                .setAppPrivacyTwo(
                    MyApplication.context.getString(R.string.user_agreement),
                    "https://www.app.example/agreementMobile"
                )
                .setLogBtnText(MyApplication.context.getString(R.string.login_by_phone))
                .setAppPrivacyColor(Color.GRAY, Color.parseColor("#265D48"))
                .setNavHidden(true)//导航栏隐藏
                .setLogoHidden(true)//Hide Icon
                .setSwitchAccHidden(true)//Hide "Switch to other way"
                .setPrivacyState(false)
                .setPrivacyState(true)
                .setLogBtnToastHidden(true)
                .setCheckedImgPath("checkbox_checked")//Checkbox images
                .setUncheckedImgPath("checkbox_uncheck")
                .setPrivacyOffsetY_B(61)
                .setCheckboxHidden(false)//Hide/Show Selection Box
                .setLightColor(true)
                .setStatusBarColor(mContext.getColor(R.color.color_white))
                .setWebNavTextSize(20)
                .setNumberSize(28)
                .setNumFieldOffsetY(150)//Vertical offset of the phone number
                .setSloganOffsetY(190)
                .setLogBtnTextSize(17)
                .setSloganTextSize(13)
                .setLogBtnOffsetY(240)
                .setNumberColor(Color.BLACK)
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPageBackgroundPath("page_background_color")
                .setLogBtnBackgroundPath("login_btn_bg")
                .setScreenOrientation(orientation)
                .create()
        )
    }

    /**
     * WeChat authorized login
     */
    internal fun startWeChatLogin() {
        mIWXAPI.registerApp("YOUR_WECHAT_APP_ID")
        // If WeChat is missing, the user gets a toast and no auth request is sent.
        if (!mIWXAPI.isWXAppInstalled) {
            ToastUtil.show(R.string.please_install_wechat)
            return;
        }
        val req = SendAuth.Req()
        // snsapi_userinfo asks for profile access, and WeChat returns the state value unchanged
        // with its auth response.
        req.scope = "snsapi_userinfo"
        req.state = newAuthState()
        mIWXAPI.sendReq(req)
    }

    private fun newAuthState(): String {
        // 16 random bytes become 32 lowercase hex characters, two per byte, because %02x pads
        // small values and maps negative bytes to their unsigned form (-1 gives "ff").
        val bytes = ByteArray(16)
        SecureRandom().nextBytes(bytes)
        return bytes.joinToString("") { "%02x".format(it) }
    }
}
