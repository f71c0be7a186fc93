/*
 * Runs one-tap phone-number login through the gateway auth SDK and hands the resulting token to
 * LoginViewModel. initView calls sdkInit first, because BaseUIConfig.init reads
 * mPhoneNumberAuthHelper; it then requests a token with a 5000 ms timeout. Token callbacks either
 * pass the token to getResultWithToken, close the screen, or switch to VerificationPhoneActivity.
 * initData watches userBean and, once a user arrives, either posts event 1 or starts MainActivity.
 * EventBus messages can also close the screen or trigger WeChat login.
 */
package com.fenvivia.app.ui.login

import android.content.Context
import android.content.Intent
import android.util.Log
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper
import com.mobile.auth.gatewayauth.TokenResultListener
import com.mobile.auth.gatewayauth.model.TokenRet
import com.seldato.common.base.BaseActivity
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.ActivityStackManager
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.LogUtil
import com.fenvivia.app.Constants
import com.fenvivia.app.R
import com.fenvivia.app.ui.MainActivity
import com.fenvivia.app.ui.login.config.BaseUIConfig
import com.fenvivia.app.ui.login.config.ExecutorManager
import com.fenvivia.app.ui.login.config.MockRequest
import com.fenvivia.app.ui.login.viewmodel.LoginViewModel

class OneKeyLoginActivity : BaseActivity() {
    /**
     * Stays null until initView; onResume forwards to it only when it is set.
     */
    private var mUIConfig: BaseUIConfig? = null
    private var mPhoneNumberAuthHelper: PhoneNumberAuthHelper? = null
    private var mTokenResultListener: TokenResultListener? = null
    /**
     * Lazy, so the view model is created on first use, whether that comes from initData or from an
     * incoming event.
     */
    val mViewModel: LoginViewModel by lazy { createViewModel(LoginViewModel::class) }

    override fun bindLayout(): Int {
        return R.layout.activity_one_key_login
    }

    override fun initView() {
        // 初始化
        sdkInit(Constants.AUTH_SECRET)
        // 配置授权登录页面
        mUIConfig = BaseUIConfig.init(this, mPhoneNumberAuthHelper)
        //进行授权
        oneKeyLogin()

    }

    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    /**
     * Code 1 quits the SDK page and finishes the activity. Code 3 casts its data to String, so any
     * other payload type throws ClassCastException. All other codes are ignored.
     */
    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        when (event.code) {
            1 -> {
                mPhoneNumberAuthHelper?.quitLoginPage()
                finish()
            }
            3 -> {
                val tag = event.data as String
                mViewModel.loginByWeChat(tag)
            }
        }
    }

    override fun initData() {
        //登录结果
        mViewModel.userBean.observe(this) {
            // The dialog is dismissed on every emission, but only a non-null user closes the page
            // and the activity.
            mLoadingDialog.dismiss()
            it?.let {
                mPhoneNumberAuthHelper?.quitLoginPage()
                // If MainActivity is already on the stack, event code 1 is broadcast instead of
                // stacking a second instance. The fresh start uses no transition animation.
                if (ActivityStackManager.getInstance().isExistActivity(this, MainActivity::class.java)) {
                    EventBusUtil.post(1, null)
                } else {
                    MainActivity.newInstance(this)
                    overridePendingTransition(0, 0)
                }
                finish()
            }
        }
    }

    /**
     * @param secretInfo 密钥
     */
    private fun sdkInit(secretInfo: String) {
        // Both getInstance calls share this listener. Each outcome detaches it with
        // setAuthListener(null) so later SDK callbacks are not handled here, except when parsing
        // on the success path throws.
        mTokenResultListener = object : TokenResultListener {
            override fun onTokenSuccess(s: String) {
                mPhoneNumberAuthHelper?.hideLoginLoading()
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    // Code 600001 is only logged. Code 600000 carries the token that is passed on
                    // for login.
                    if ("600001" == tokenRet.code) {
                        Log.i("TAG", "唤起授权页成功：$s")
                    }
                    if ("600000" == tokenRet.code) {
                        Log.i("TAG", "获取token成功")
                        getResultWithToken(tokenRet.token)
                        mPhoneNumberAuthHelper?.setAuthListener(null)
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun onTokenFailed(s: String) {
                Log.e(TAG, "获取token失败：$s")
                mPhoneNumberAuthHelper?.hideLoginLoading()
                try {
                    val tokenRet = TokenRet.fromJson(s)
                    // Code 700000 closes the page and finishes with no fallback. Any other code
                    // swaps to VerificationPhoneActivity. If parsing throws, neither branch runs
                    // and the activity stays open.
                    if ("700000" == tokenRet.code) {
                        mPhoneNumberAuthHelper?.quitLoginPage()
                        finish()
                    } else {
                        VerificationPhoneActivity.newInstance(mContext)
                        overridePendingTransition(0, 0)
                        finish()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                mPhoneNumberAuthHelper?.setAuthListener(null)
            }
        }
        // The helper is first obtained with the activity context. oneKeyLogin obtains it again
        // with the application context and the same listener.
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(this, mTokenResultListener)
        mPhoneNumberAuthHelper?.reporter?.setLoggerEnable(true) //开启日志输出
        mPhoneNumberAuthHelper?.setAuthSDKInfo(secretInfo)
    }

    /**
     * Applies the page configuration before requesting the token, so the page opens with it. A
     * 5000 ms timeout is used for opening the page.
     */
    private fun oneKeyLogin() {
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(applicationContext, mTokenResultListener)
        mUIConfig?.configAuthPage()
        // 拉起授权页面
        getLoginToken(5000)
    }

    /**
     * start login   获取登录 token
     *
     * @param timeOut the time of open login page timeout, in milliseconds
     */
    private fun getLoginToken(timeOut: Int) {
        mPhoneNumberAuthHelper?.getLoginToken(this, timeOut)
    }

    /**
     * get token with success get number result
     *
     * @param token login token
     */
    fun getResultWithToken(token: String) {
        // The request runs off the main thread. The view model and SDK UI calls are posted back to
        // the UI thread.
        ExecutorManager.run {
            // result is not used; the login request is made with the token itself
            MockRequest.getPhoneNumber(token)
            runOnUiThread {
                mViewModel.loginByClick(token)
                mPhoneNumberAuthHelper?.hideLoginLoading()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // For request 1002, result 1 logs the "result" extra, which prints "null" when data or the
        // extra is missing. Any other result code finishes the activity.
        if (requestCode == 1002) {
            if (resultCode == 1) {
                LogUtil.d(data?.getStringExtra("result").toString())
            } else {
                finish()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        mUIConfig?.onResume()
    }

    companion object {
        /**
         * Starts the activity with a plain explicit intent and no extras or flags.
         */
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, OneKeyLoginActivity::class.java))
        }
    }
}
