/*
 * Asks for a code sent to the number in Constants.mobile and moves on once the view model accepts
 * it. Tapping get-code or next shows the loading dialog and calls the view model. The observers
 * registered in initData then hide the dialog and do one of three things: start a countdown on the
 * get-code text, continue according to the "bundle_type" extra, or show an error that hides
 * itself. The next button is enabled only while the entered code has exactly six characters. Both
 * timers are added to mCompositeDisposable, and event code 2 closes the screen.
 */
package com.fenvivia.app.ui.personal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.lifecycle.Observer
import com.seldato.common.base.BaseActivity
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.RegexUtil
import com.fenvivia.app.Constants
import com.fenvivia.app.R
import com.fenvivia.app.ui.personal.viewmodel.VerificationCheckViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.activity_verification_check.*
import java.util.concurrent.TimeUnit

/**
 * 验证码
 */
class VerificationCheckActivity : BaseActivity() {

    companion object {
        //修改手机号
        const val TYPE_CHANGE_PHONE = 1
        //注销
        const val TYPE_CANCELLATION = 2

        fun newInstance(context: Context, type: Int) {
            val intent = Intent(context, VerificationCheckActivity::class.java)
            intent.putExtra("bundle_type", type)
            context.startActivity(intent)
        }

        /**
         * Use this overload for TYPE_CANCELLATION, since that branch reports success only through
         * setResult(RESULT_OK), which only a caller that started this screen for a result
         * receives.
         */
        fun newInstance(context: Activity, type: Int, requestCode: Int) {
            val intent = Intent(context, VerificationCheckActivity::class.java)
            intent.putExtra("bundle_type", type)
            context.startActivityForResult(intent, requestCode)
        }
    }

    private val mViewModel: VerificationCheckViewModel by lazy { createViewModel(VerificationCheckViewModel::class) }
    private var mDisposable: Disposable? = null
    /**
     * This defaults to 0 when the extra is missing, and 0 matches neither branch in the checkPhone
     * observer. A successful check then only dismisses the loading dialog.
     */
    private val mType: Int by lazy { intent.getIntExtra("bundle_type", 0) }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.updateBottomDivider(0, 0, 0, R.color.color_transparent)
        tv_current_phone.text = getString(R.string.hint_code_verification) + RegexUtil.safePhoneNumber(Constants.mobile)
        edit_code.addTextChangedListener(getTextWatcher())
        tv_get_code.setOnClickListener {
            mLoadingDialog.show()
            Constants.mobile?.let { mobile -> mViewModel.sendChangePhoneCode(mobile) }
        }
        btn_next.setOnClickListener {
            mLoadingDialog.show()
            Constants.mobile?.let { mobile -> mViewModel.checkPhone(mobile, edit_code.text.toString()) }
        }
    }

    override fun initData() {
        // Only a non-null value starts the countdown. A null value just dismisses the dialog,
        // leaving get-code enabled for another try.
        mViewModel.verificationCode.observe(this, Observer<Int> {
            mLoadingDialog.dismiss()
            if (it != null) {
                startCountTime()
            }
        })
        mViewModel.checkPhone.observe(this, Observer {
            mLoadingDialog.dismiss()
            if (it != null) {
                when (mType) {
                    // The change-phone case opens the next screen without finishing this one, so
                    // it stays on the back stack.
                    TYPE_CHANGE_PHONE -> ChangePhoneActivity.newInstance(this)
                    TYPE_CANCELLATION -> {
                        setResult(Activity.RESULT_OK)
                        finish()

                    }
                }
            }
        })
        mViewModel.errorMessage.observe(this, Observer {
            it?.let { message -> showError(message) }
        })
    }

    private fun showError(message: String) {
        tv_error.visibility = View.VISIBLE
        tv_error.text = message
        // A newer error cancels the previous hide timer, so the older timer cannot hide the new
        // message early.
        mDisposable?.dispose()
        // Hide the error message after a few seconds
        mDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS).take(5).observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(object : DisposableSubscriber<Long>() {
                    override fun onComplete() {
                        tv_error.visibility = View.INVISIBLE
                    }

                    override fun onError(t: Throwable) {
                    }

                    override fun onNext(aLong: Long?) {
                    }
                })

        // Adding this timer to mCompositeDisposable groups it with the countdown subscription.
        mDisposable?.let { mCompositeDisposable.add(it) }
    }

    private fun getTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This reads the field directly rather than s. For example, 5 characters leave the
                // button dimmed to 0.3 and disabled, and 6 enable it at full opacity.
                if (edit_code.text.length == 6) {
                    btn_next.alpha = 1F
                    btn_next.isEnabled = true
                } else {
                    btn_next.alpha = 0.3F
                    btn_next.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        }
    }

    /**
     * The countdown takes totalTime + 1 = 60 ticks, numbered 0 to 59.
     */
    private val totalTime = 59
    private fun startCountTime() {
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(getColor(R.color.color_text_999))
        // The first tick fires at once. Tick 0 shows 59 and tick 59 shows 0, and then onComplete
        // restores the get-code label, colour and click.
        mCompositeDisposable.add(Flowable.interval(0, 1, TimeUnit.SECONDS).take((totalTime + 1).toLong()).
                observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(object : DisposableSubscriber<Long>() {
                    override fun onNext(aLong: Long?) {
                        // The label is the remaining seconds, totalTime minus the tick index,
                        // followed by the countdown suffix.
                        tv_get_code.text = (totalTime - aLong!!).toString() + getString(R.string.countdown)
                    }

                    override fun onComplete() {
                        tv_get_code.text = getString(R.string.get_code_again)
                        tv_get_code.setTextColor(getColor(R.color.color_theme))
                        tv_get_code.isEnabled = true
                    }

                    override fun onError(t: Throwable) {
                    }
                }))
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Code 2 is the value the settings screen posts on logout, so this screen closes as well.
        if (event.code == 2) {
            finish()
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_verification_check
    }

    override fun isRegisteredEventBus(): Boolean {
        return true
    }
}
