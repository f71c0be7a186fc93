/*
 * Runs a password-change screen for the number in Constants.mobile, which is shown masked. The
 * user asks for a verification code, types the code and a new password twice, and submits through
 * ChangePasswordViewModel. Text watchers enable the complete button only while all three fields
 * are non-empty, and the click handler runs the stricter checks before calling the view model.
 * initData observes the view model's results: on success it drops the stored Authorization, opens
 * OneKeyLoginActivity, posts event 2 and finishes. The code countdown and the error-hint timer are
 * RxJava interval streams added to mCompositeDisposable.
 */
package com.fenvivia.app.ui.personal

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View

import androidx.lifecycle.Observer

import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.Constants
import com.fenvivia.app.R
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.ui.personal.viewmodel.ChangePasswordViewModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_change_password.*

class ChangePasswordActivity : BaseActivity() {

    private val mViewModel: ChangePasswordViewModel by lazy { createViewModel(ChangePasswordViewModel::class) }

    // Holds only the error-hint timer, so a newer error can cancel the timer started for an older
    // one.
    private var mDisposable: Disposable? = null

    // The countdown label runs from this value down to 0, so the code button stays disabled for
    // about 60 seconds.
    private val totalTime = 59

    override fun bindLayout(): Int {
        return R.layout.activity_change_password
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.updateBottomDivider(0, 0, 0, R.color.color_transparent)
        edit_phone.setText(RegexUtil.safePhoneNumber(Constants.mobile))
        tv_get_code.setOnClickListener {
            // The code is requested only when a mobile number is set, but the countdown starts
            // either way.
            Constants.mobile?.let { mobile -> mViewModel.sendVerificationCode(mobile) }
            startCountTime()
        }

        // A watcher is attached to each of the three fields, so an edit in any of them rechecks
        // all three.
        edit_code.addTextChangedListener(getTextWatcher())
        edit_password.addTextChangedListener(getTextWatcher())
        edit_confirm_password.addTextChangedListener(getTextWatcher())

        btn_complete.setOnClickListener {
            // Checks run in order and only the first failure is shown. For example, password "abc"
            // with confirmation "abc" and code "123456" passes the first two checks and fails on
            // length.
            if (edit_password.text.toString() != edit_confirm_password.text.toString()) {
                showError(getString(R.string.inconsistent_passwords))
                return@setOnClickListener
            }
            if (edit_code.text.length < 6) {
                showError(getString(R.string.hint_verification_code_error))
                return@setOnClickListener
            }
            if (edit_password.text.length < 8) {
                showError(getString(R.string.hint_passwored_to_short))
                return@setOnClickListener
            }
            mLoadingDialog.show()
            mViewModel.changePassword(Constants.mobile.toString(), edit_password.text.toString(), edit_code.text.toString())
        }
    }

    override fun initData() {
        // The loading dialog is dismissed on any emission, but the logout and redirect steps run
        // only for a non-null result.
        mViewModel.changePassword.observe(this, Observer {
            mLoadingDialog.dismiss()
            it?.let {
                ToastUtil.show(getString(R.string.password_change_complete))
                SharedPreferencesUtil.remove("Authorization")
                OneKeyLoginActivity.newInstance(this)
                EventBusUtil.post(2, null)
                finish()
            }
        })
        mViewModel.errorMessage.observe(this, Observer {
            it?.let { showError(it) }
        })
    }

    private fun getTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Any edit clears the current error hint before the button state is recomputed.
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
    }

    private fun checkInput(): Boolean {
        // Checks only that each field is non-empty; lengths and matching are left to the click
        // handler.
        if (!TextUtils.isEmpty(edit_code.text) && !TextUtils.isEmpty(edit_password.text) && !TextUtils.isEmpty(edit_confirm_password.text)) {
            return true
        }
        return false
    }

    // Shows the error hint and hides it again after about four seconds
    private fun showError(message: String) {
        hint_error.visibility = View.VISIBLE
        hint_error.text = message

        // Disposing the previous timer stops its onComplete from hiding a newer message early.
        if (mDisposable != null) mDisposable?.dispose()

        // An interval starting at 0 with take(5) emits at seconds 0 through 4 and then completes,
        // so the hint hides about four seconds after it appears.
        mDisposable = Flowable
                .interval(0L, 1L, TimeUnit.SECONDS)
                .take((5).toLong())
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

    // Disables the code button and counts down until it can be used again
    private fun startCountTime() {
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(getColor(R.color.color_text_999))
        // The countdown stream is not stored separately, so a second click while counting cannot
        // happen because the button is disabled at this point.
        mCompositeDisposable.add(
                Flowable
                        .interval(0L, 1L, TimeUnit.SECONDS)
                        .take((totalTime + 1).toLong())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(object : DisposableSubscriber<Long>() {
                            override fun onNext(t: Long?) {
                                // t runs from 0 to totalTime, so the label reads 59, 58 and so on
                                // down to 0, followed by the countdown suffix.
                                tv_get_code.text = "${totalTime - t!!}" + getString(R.string.countdown)
                            }

                            override fun onComplete() {
                                // Runs after the last tick and restores the button's text, colour
                                // and click handling.
                                tv_get_code.text = getString(R.string.get_code_again)
                                tv_get_code.setTextColor(getColor(R.color.color_theme))
                                tv_get_code.isEnabled = true
                            }

                            override fun onError(t: Throwable) {

                            }

                        }))
    }

    companion object {
        /**
         * Starts the screen from any Context and returns nothing.
         */
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, ChangePasswordActivity::class.java))
        }
    }
}
