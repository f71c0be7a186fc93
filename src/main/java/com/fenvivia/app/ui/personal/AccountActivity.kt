/*
 * Serves as the account security hub, where the rows open the phone-change verification, password
 * change and account cancellation screens. The screen also listens on the event bus and closes
 * itself once cancellation completes, so the user never returns to a management page for an
 * account that is gone.
 */
package com.fenvivia.app.ui.personal

import android.content.Context
import android.content.Intent
import android.widget.LinearLayout

import com.qmuiteam.qmui.widget.QMUITopBar
import com.seldato.common.base.BaseActivity
import com.seldato.common.base.EventMessage
import com.fenvivia.app.R

/**
 * @description 账号管理
 */
class AccountActivity : BaseActivity() {

    companion object {
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, AccountActivity::class.java))
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_account
    }

    /**
     * Opting in to the event bus lets onReceiveEvent below receive the close signal.
     */
    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBar>(R.id.topBar).setTitle(getString(R.string.account_security_management))
        //手机号
        findViewById<LinearLayout>(R.id.ll_change_phone).setOnClickListener {
            // Passes TYPE_CHANGE_PHONE; the cancellation flow passes TYPE_CANCELLATION to the same
            // screen.
            VerificationCheckActivity.newInstance(this, VerificationCheckActivity.TYPE_CHANGE_PHONE)
        }
        //密码
        findViewById<LinearLayout>(R.id.ll_change_password).setOnClickListener {
            ChangePasswordActivity.newInstance(this)
        }
        //注销
        findViewById<LinearLayout>(R.id.ll_account_cancellation).setOnClickListener {
            CancellationActivity.newInstance(this)
        }
    }

    //接受事件
    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Code 2 is the value CancellationActivity posts through EventBusUtil after a non-null
        // cancellation result. Any other code reaches only the base handler.
        if (event.code == 2) {
            //销毁账号管理
            finish()
        }
    }

    override fun initData() {
    }
}
