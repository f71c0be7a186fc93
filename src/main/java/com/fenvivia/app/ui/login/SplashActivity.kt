/*
 * Decides how the app starts. If the stored agreement flag is set, it requests storage permissions
 * and then moves on to MainActivity; otherwise it shows a privacy-policy dialog, and refusing that
 * dialog leads to a second one. Accepting either dialog stores the flag and moves on directly,
 * skipping the permission request, while refusing the second dialog finishes this screen. Every
 * path to MainActivity goes through startLogin's one-second Timer delay, which onDestroy cancels.
 */
package com.fenvivia.app.ui.login

import android.Manifest
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.PermissionUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.fenvivia.app.MyApplication
import com.fenvivia.app.R
import com.fenvivia.app.ui.MainActivity
import com.fenvivia.app.ui.WebViewActivity
import com.fenvivia.app.utils.CrashHandler
import com.fenvivia.app.widget.PrivacyPolicy2Dialog
import com.fenvivia.app.widget.PrivacyPolicyDialog
import java.util.Timer
import java.util.TimerTask

/**
 * @desc: 屏保
 */
class SplashActivity: BaseActivity() {

    override fun bindLayout(): Int = R.layout.activity_splash

    override fun initView() {

    }

    companion object {
        /**
         * SharedPreferences key for the accepted flag; initData reads it, and only a positive
         * click in either dialog writes it.
         */
        private const val AGREEMENT = "agreement" // 用户协议
    }

    private val mFirstDialog: PrivacyPolicy2Dialog by lazy {
        val dialog = PrivacyPolicy2Dialog()
        // Not cancelable, so a back press or an outside tap cannot dismiss it; the user has to
        // pick one of the listener's choices.
        dialog.isCancelable = false
        dialog.setClickListener(object : PrivacyPolicy2Dialog.ClickListener {

            override fun onNegativeClick() {
                dialog.dismiss()
                // Refusing here is not final: the second dialog offers another choice, and only
                // its negative button finishes the screen.
                mSecondDialog.show(supportFragmentManager, TAG)
            }

            override fun onPositiveClick() {
                SharedPreferencesUtil.put(AGREEMENT, true)
                dialog.dismiss()
                startLogin()
            }

            override fun onUserAgreementClick() {
                WebViewActivity.newInstance(mContext, "https://www.sample-app.example/agreementMobile")
            }

            override fun onPrivacyClick() {
                WebViewActivity.newInstance(mContext, "https://www.sample-app.example/Aprivacy")
            }

        })
        dialog
    }

    private val mSecondDialog: PrivacyPolicyDialog by lazy {
        val dialog = PrivacyPolicyDialog()
        dialog.isCancelable = false
        dialog.setClickListener(object : PrivacyPolicyDialog.ClickListener {

            override fun onNegativeClick() {
                dialog.dismiss()
                finish()
            }

            override fun onPositiveClick() {
                SharedPreferencesUtil.put(AGREEMENT, true)
                dialog.dismiss()
                startLogin()
            }

            override fun onPrivacyClick() {
                WebViewActivity.newInstance(mContext, "https://www.sample-app.example/Aprivacy")
            }

        })
        dialog
    }

    override fun initData() {
        val agreement = SharedPreferencesUtil.get(AGREEMENT, false)
        if (agreement) {
            // 判断是否授权
            PermissionUtil.getPermission(
                this,
                object : PermissionUtil.PermissionsResultListener {
                    override fun onSuccessful() {
                        CrashHandler.getInstance().init(MyApplication.context) // 抓取奔溃日志
                        startLogin()
                    }

                    // A denied permission still continues to MainActivity, only without the crash
                    // handler.
                    override fun onFailure() {
                        startLogin()
                    }
                },
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            mFirstDialog.show(supportFragmentManager, TAG)
        }
    }

    private val timer = Timer()

    /**
     * Schedules the launch of MainActivity and the finish of this screen 1000 ms later, on the
     * Timer's own thread.
     */
    internal fun startLogin() {
        // 停顿1秒
        timer.schedule(object : TimerTask() {
            override fun run() {
                MainActivity.newClearTaskInstance(mContext)
                finish()
            }
        }, 1000)
    }

    override fun onDestroy() {
        // Cancelling drops any pending launch, so a splash closed within that second does not open
        // MainActivity.
        timer.cancel()
        super.onDestroy()
    }
}
