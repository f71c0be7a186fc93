/*
 * Runs account cancellation in steps. Ticking the agreement checkbox enables the next button,
 * which starts phone verification with a request code. A RESULT_OK for that code shows a
 * confirmation dialog, and its positive button asks AccountViewModel to cancel the account. A
 * non-null LiveData result then clears the stored Authorization value, swaps the pre-cancellation
 * layout for the completion layout and posts event code 2 so AccountActivity closes. A separate
 * button starts one-key login and finishes this screen with RESULT_OK.
 */
package com.fenvivia.app.ui.personal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.qmuiteam.qmui.widget.QMUITopBar
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.fenvivia.app.R
import com.fenvivia.app.ui.WebViewActivity
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.ui.personal.viewmodel.AccountViewModel
import com.fenvivia.app.widget.ConfirmDialog

/**
 * @description 账号注销
 */
class CancellationActivity : BaseActivity() {

    companion object {
        /**
         * Passed to VerificationCheckActivity and checked in onActivityResult. Only a RESULT_OK
         * for this code opens the confirmation dialog.
         */
        private const val REQUEST_CODE_CANCELLATION = 1

        fun newInstance(context: Context) {
            context.startActivity(Intent(context, CancellationActivity::class.java))
        }
    }

    /**
     * 账号ViewModel
     */
    private val mAccountViewModel by lazy {
        createViewModel(AccountViewModel::class)
    }

    /**
     * 确认注销
     */
    private val mConfirmDialog by lazy {
        // Built lazily on its first show, which happens after verification succeeds. It is
        // cancelable, so a back press closes it without cancelling the account.
        ConfirmDialog().apply {
            setCancelable(true)
            initDialog(this@CancellationActivity.getString(R.string.cancellation_account),
                this@CancellationActivity.getString(R.string.hint_cancellation_account),
                object : ConfirmDialog.ClickListener {
                    override fun onNegativeClick() {
                        this@apply.dismiss()
                    }

                    override fun onPositiveClick() {
                        this@apply.dismiss()
                        //注销账户
                        mAccountViewModel.cancellationAccount()
                    }
                })
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_cancellation
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<QMUITopBar>(R.id.topBar).setTitle(getString(R.string.cancellation_account))
        //用户注销协议
        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        setSpannableString(tvAgreement)
        //复选框监听
        findViewById<CheckBox>(R.id.checkbox_protocol)
            .setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    // Alpha and enabled state change together, so unchecking dims the button to
                    // 0.3 and disables it. The next step is reachable only while the agreement is
                    // ticked.
                    findViewById<Button>(R.id.btn_next).alpha = 1.0f
                    findViewById<Button>(R.id.btn_next).isEnabled = true
                } else {
                    findViewById<Button>(R.id.btn_next).alpha = 0.3f
                    findViewById<Button>(R.id.btn_next).isEnabled = false
                }
            }
        //下一步
        findViewById<Button>(R.id.btn_next).setOnClickListener {
            VerificationCheckActivity.newInstance(this, VerificationCheckActivity.TYPE_CANCELLATION, REQUEST_CODE_CANCELLATION)
        }
        //重新登录
        findViewById<Button>(R.id.btn_login_again).setOnClickListener {
            OneKeyLoginActivity.newInstance(this)
            // The result is set before finish so that it is delivered when this activity closes.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun initData() {
        mAccountViewModel.cancellationAccount.observe(this, Observer {
            // The loading dialog is dismissed on every emission, null or not. A null result
            // changes nothing else, so the pre-cancellation layout stays and the user can try
            // again. A non-null result also posts code 2, which closes AccountActivity.
            mLoadingDialog.dismiss()
            if (it != null) {
                //注销账户，移除Authorization
                SharedPreferencesUtil.remove("Authorization")
                //注销前布局消失
                findViewById<LinearLayout>(R.id.ll_pre_cancellation).visibility = View.GONE
                //注销完成布局显示
                findViewById<LinearLayout>(R.id.ll_cancellation_complete).visibility = View.VISIBLE
                //关闭账号管理
                EventBusUtil.post(2, null)
            }
        })
    }

    /**
     * 设置富文本
     * @param textView TextView
     */
    private fun setSpannableString(textView: TextView) {
        val totalCancellationString = getString(R.string.cancellation_agreement)
        val cancellationString = getString(R.string.cancellation_agreement_privacy)
        // The link text must appear inside the full agreement text. If it does not, indexOf
        // returns -1 and setSpan throws on the negative start. For example, a 30-character text
        // with a 6-character link at index 20 gives start 20 and end 26, with the end excluded
        // from the span.
        val start = totalCancellationString.indexOf(cancellationString)
        val end = start + cancellationString.length
        val builder = SpannableStringBuilder()
        builder.append(totalCancellationString)
        //用户注销协议
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.newInstance(this@CancellationActivity.mContext,
                    "https://www.vendor.example/Acancellation")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Keeps ClickableSpan's default link styling and turns off only the underline.
                ds.isUnderlineText = false
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        //设置颜色
        builder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_theme)),
            start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A transparent highlight hides the background drawn while the span is pressed.
        textView.highlightColor = getColor(R.color.color_transparent)
        textView.text = builder
        // Without LinkMovementMethod, the ClickableSpan never receives taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled verification and other request codes, so the dialog appears only after
        // verification has succeeded.
        if (requestCode == REQUEST_CODE_CANCELLATION && resultCode == Activity.RESULT_OK) {
            //二次确认注销
            mConfirmDialog.show(supportFragmentManager, TAG)
        }
    }
}
