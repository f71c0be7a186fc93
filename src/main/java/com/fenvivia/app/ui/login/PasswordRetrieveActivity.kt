/*
 * Drives a reset-password screen: the user enters a phone number, a verification code and a new
 * password twice. Four text watchers keep the complete button faded and disabled until every field
 * has text. The click handler then runs stricter checks before calling ChangePasswordViewModel.
 * Observers set up in initData react to the view model: a sent code locks the get-code button for
 * a 59-second countdown, a non-null change result closes the screen, and error messages appear in
 * an inline hint that hides itself after a few seconds.
 */
package com.fenvivia.app.ui.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer

import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.ui.personal.viewmodel.ChangePasswordViewModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_password_retrieve.*

/**
 * @desc: 修改密码／忘记密码
 */
class PasswordRetrieveActivity: BaseActivity() {

    companion object {
        fun newInstance(context: Context) {
            val intent = Intent(context, PasswordRetrieveActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val mViewModel by lazy {
        createViewModel(ChangePasswordViewModel::class)
    }

    // Holds the current auto-hide timer for the error hint, so a newer error can cancel it before
    // starting its own.
    private var mDisposable: Disposable? = null

    // Countdown start in seconds; startCountTime takes totalTime + 1 ticks, so the label runs from
    // 59 down to 0.
    private val totalTime = 59

    override fun bindLayout(): Int = R.layout.activity_password_retrieve

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.updateBottomDivider(0, 0, 0, R.color.color_transparent)
        // Each field gets its own watcher instance, but every watcher re-checks all four fields,
        // so editing any one of them can enable or disable the button.
        edit_phone.addTextChangedListener(getTextWatcher())
        edit_code.addTextChangedListener(getTextWatcher())
        edit_new_password.addTextChangedListener(getTextWatcher())
        edit_confirm_new_password.addTextChangedListener(getTextWatcher())

        // The code request goes out only for a number that passes RegexUtil; the countdown starts
        // later, when the view model posts verificationCode.
        tv_get_code.setOnClickListener {
            if (RegexUtil.isPhoneNumber(edit_phone.text.toString())) {
                mViewModel.sendVerificationCode(edit_phone.text.toString())
            } else {
                showError(getString(R.string.hint_phone_error))
            }
        }

        // Checks stop at the first failure, so only one message shows, in this order: phone
        // format, matching passwords, code of at least 6 characters, password of at least 8. For
        // example, a valid phone with mismatched passwords and a short code reports only the
        // mismatch.
        btn_complete.setOnClickListener {
            if (!RegexUtil.isPhoneNumber(edit_phone.text.toString())) {
                showError(getString(R.string.hint_phone_error))
                return@setOnClickListener
            }
            if (edit_new_password.text.toString() != edit_confirm_new_password.text.toString()) {
                showError(getString(R.string.inconsistent_passwords))
                return@setOnClickListener
            }
            if (edit_code.text.length < 6) {
                showError(getString(R.string.hint_verification_code_error))
                return@setOnClickListener
            }
            if (edit_new_password.text.length < 8) {
                showError(getString(R.string.hint_passwored_to_short))
                return@setOnClickListener
            }
            mLoadingDialog.show()
            mViewModel.changePassword(edit_phone.text.toString(), edit_new_password.text.toString(), edit_code.text.toString())
        }
    }

    override fun initData() {
        mViewModel.changePassword.observe(this, Observer {
            mLoadingDialog.dismiss()
            // Only a non-null result counts as success; a null result just dismisses the dialog
            // and leaves the form open for another try.
            it?.let {
                ToastUtil.show(getString(R.string.password_change_complete))
                finish()
            }
        })

        mViewModel.verificationCode.observe(this, Observer {
            startCountTime()
        })

        mViewModel.errorMessage.observe(this, Observer {
            it?.let { showError(it) }
        })

    }

    private fun getTextWatcher(): TextWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Any edit hides a visible error at once, although its auto-hide timer keeps running
            // until it completes or showError replaces it.
            hint_error.visibility = View.INVISIBLE
            if (checkInput()) {
                btn_complete.alpha = 1f
                btn_complete.isEnabled = true
            } else {
                btn_complete.alpha = 0.3f
                btn_complete.isEnabled = false
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private fun checkInput(): Boolean {
        if (TextUtils.isEmpty(edit_phone.text)
            || TextUtils.isEmpty(edit_code.text)
            || TextUtils.isEmpty(edit_new_password.text)
            || TextUtils.isEmpty(edit_confirm_new_password.text)) {
            return false
        }
        return true
    }

    private fun startCountTime() {
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(getColor(R.color.color_text_999))
        // interval(0, 1) emits 0 at once and then one value per second; take(60) yields t = 0..59,
        // shown as 59..0, and completes right after the last tick, about 59 seconds in, which
        // re-enables the button.
        mCompositeDisposable.add(Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take((totalTime + 1).toLong())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<Long>() {
                override fun onComplete() {
                    tv_get_code.text = getString(R.string.get_code_again)
                    tv_get_code.setTextColor(getColor(R.color.color_theme))
                    tv_get_code.isEnabled = true
                }

                override fun onNext(t: Long?) {
                    tv_get_code.text = (totalTime - t!!).toString() + getString(R.string.countdown)
                }

                override fun onError(t: Throwable) {

                }
            }))
    }

    private fun showError(errorMessage: String) {
        hint_error.visibility = View.VISIBLE
        hint_error.text = errorMessage
        // Disposing the previous timer restarts the hide delay, so each new error stays visible
        // for the full period.
        mDisposable?.dispose()
        // take(5) receives ticks at 0, 1, 2, 3 and 4 seconds and completes on the fifth, so the
        // hint disappears about 4 seconds after it is shown.
        mDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(5)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<Long>() {
                override fun onComplete() {
                    hint_error.visibility = View.INVISIBLE
                }

                override fun onNext(t: Long?) {

                }

                override fun onError(t: Throwable) {

                }
            })
        mDisposable?.let { mCompositeDisposable.add(it) }
    }
}
