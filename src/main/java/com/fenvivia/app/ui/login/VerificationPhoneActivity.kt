/*
 * Runs the phone-number step of login. Typing toggles the login button by input length. A click
 * then checks the number's format and the protocol checkbox before asking `LoginViewModel` to send
 * a code and opening `VerificationCodeActivity`. Invalid input shows a message in `tv_code_error`
 * that a short Rx timer hides again. The agreement line gets two clickable coloured spans that
 * open `WebViewActivity`. An event-bus message with code 1 closes the screen.
 */
package com.fenvivia.app.ui.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.qmuiteam.qmui.skin.QMUISkinHelper
import com.qmuiteam.qmui.skin.QMUISkinValueBuilder
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.popup.QMUIPopup
import com.qmuiteam.qmui.widget.popup.QMUIPopups
import com.seldato.common.base.BaseActivity
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.RegexUtil
import com.fenvivia.app.R
import com.fenvivia.app.ui.WebViewActivity
import com.fenvivia.app.ui.login.viewmodel.LoginViewModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber

import kotlinx.android.synthetic.main.activity_verification_phone.*

import java.util.concurrent.TimeUnit

class VerificationPhoneActivity : BaseActivity() {

    companion object {
        /**
         * Starts the screen from the caller's context with no extras, so the phone number is
         * always entered here.
         */
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, VerificationPhoneActivity::class.java))
        }
    }

    /**
     * Created lazily on first access, from the login click or `initData`.
     */
    private val mViewModel by lazy { createViewModel(LoginViewModel::class) }

    /**
     * Holds the pending hide-error timer so a newer error can cancel it.
     */
    private var mDisposable: Disposable? = null

    /**
     * Assigned only after the format and checkbox checks pass, so reading it earlier throws
     * `UninitializedPropertyAccessException`.
     */
    private lateinit var phone: String

    override fun bindLayout(): Int = R.layout.activity_verification_phone

    override fun isRegisteredEventBus(): Boolean = true

    override fun initView() {

        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.updateBottomDivider(0, 0, 0, R.color.color_transparent)

        edit_phone.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only the length is checked here: exactly 11 characters enables the button, and
                // 10 or 12 dim it to 0.3 and disable it. The format is checked on click.
                if (edit_phone.length() == 11) {
                    btn_login.alpha = 1.0f
                    btn_login.isEnabled = true
                }else{
                    btn_login.alpha = 0.3f
                    btn_login.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        btn_login.setOnClickListener {
            // The checks run in order: format first, then agreement. An unchecked box with a bad
            // number still shows the format error.
            if (RegexUtil.isPhoneNumber(edit_phone.text.toString())) {
                if (checkbox_protocol.isChecked) {
                    phone = edit_phone.text.toString()
                    mViewModel.sendVerificationCode(phone)
                    // Opened right after the request is issued; the code result is not awaited
                    // here.
                    VerificationCodeActivity.newInstance(this, phone)
                } else {
                    // Anchors the agreement hint popup above the checkbox.
                    showPopups(checkbox_protocol)
                }
            } else {
                showError(getString(R.string.hint_phone_error))
            }
        }

        tv_password_login.setOnClickListener {
            PasswordLoginActivity.newInstance(this)

        }
        setSpannableString(tv_agreement)
    }

    override fun initData() {
        mViewModel.code.observe(this, Observer {
        })
    }

    private fun showPopups(view: View) {
        val textView: TextView = TextView(mContext)
        textView.text = mContext.getString(R.string.hint_agreement)
        val padding = QMUIDisplayHelper.dp2px(mContext, 8)
        textView.setPadding(padding, padding, padding, padding)
        textView.setTextColor(mContext.getColor(R.color.color_white))

        // The builder comes from a pool and is released right after it is applied, so it must not
        // be used past this point.
        val builder = QMUISkinValueBuilder.acquire()
            QMUISkinHelper.setSkinValue(textView, builder)
            builder.release()

        QMUIPopups.popup(mContext)
            .preferredDirection(QMUIPopup.DIRECTION_TOP)
            .view(textView)
            .bgColor(mContext.getColor(R.color.bg_dialog))
            .edgeProtection(QMUIDisplayHelper.dp2px(mContext, 20))
            .offsetX(QMUIDisplayHelper.dp2px(mContext, 20))
            .offsetYIfTop(QMUIDisplayHelper.dp2px(mContext, 4))
            .shadow(true)
            .arrow(true)
            .animStyle(QMUIPopup.ANIM_GROW_FROM_CENTER)
            .show(view)
    }

    /**
     * 显示错误
     */
    private fun showError(message: String) {
        tv_code_error.visibility = View.VISIBLE
        tv_code_error.text = message
        // Cancels any earlier timer. Otherwise that timer could hide this new message early.
        mDisposable?.dispose()
        // Emits at 0, 1, 2, 3 and 4 seconds and then completes on the fifth item. The message
        // therefore stays visible about 4 seconds.
        mDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(5)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<Long>() {
                override fun onNext(t: Long?) {

                }
                override fun onComplete() {
                    // `INVISIBLE` rather than `GONE` keeps the row's space, so the layout does not
                    // jump.
                    tv_code_error.visibility = View.INVISIBLE
                }
                override fun onError(t: Throwable) {

                }
            })
        // Also tracked in the base class's `mCompositeDisposable`, alongside `mDisposable`.
        mDisposable?.let { mCompositeDisposable.add(it) }
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Only code 1 is acted on; other codes fall through after the base handling.
        when (event.code) {
            1 -> {
                finish()
            }
        }
    }

    private fun setSpannableString(textView: TextView) {
        val allString = getString(R.string.login_content2)
        val userAgreement = getString(R.string.user_agreement)
        val privacyPolicy = getString(R.string.privacy_policy)
        // Both phrases must occur inside `login_content2`. If one is missing, `indexOf` returns -1
        // and the `setSpan` calls throw. For example, a phrase found at index 5 with length 4
        // gives the span [5, 9).
        val startIndex = allString.indexOf(userAgreement)
        // 用户协议
        val endIndex = startIndex + userAgreement.length
        // 隐私政策
        val privacyStartIndex = allString.indexOf(privacyPolicy)
        val privacyEndIndex = privacyStartIndex + privacyPolicy.length
        val spannableStringBuilder = SpannableStringBuilder()
        spannableStringBuilder.append(allString)
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.newInstance(mContext, "https://www.app.example/agreementMobile")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                // Drops the underline `ClickableSpan` draws by default, leaving only the theme
                // colour.
                ds.isUnderlineText = false
            }

        }
        // With `EXCLUSIVE_EXCLUSIVE`, text inserted at either edge does not join the span.
        spannableStringBuilder.setSpan(clickableSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_theme)), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.newInstance(mContext, "https://www.app.example/Aprivacy")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }
        spannableStringBuilder.setSpan(clickableSpan1, privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannableStringBuilder.setSpan(ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_theme)), privacyStartIndex, privacyEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A transparent highlight hides the default tint drawn while a span is pressed.
        textView.highlightColor = getColor(R.color.color_transparent)
        textView.text = spannableStringBuilder
        // Without `LinkMovementMethod` the `TextView` does not route touches to the spans, so
        // `onClick` would never run.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

}
