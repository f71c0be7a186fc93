/*
 * Replaces the account's bound phone number: the user types a new number, requests a verification
 * code for it, then submits the number and code together. Click handlers check the number with
 * RegexUtil before calling ChangePhoneViewModel. initData observes the view model's getCode,
 * changePhone and errorMessage LiveData to start a resend countdown, log the user out after a
 * successful change, or show an inline error. Both Rx timers are added to mCompositeDisposable
 * from BaseActivity, so they are tracked with the activity's other subscriptions.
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
import com.fenvivia.app.Constants
import com.fenvivia.app.R
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.ui.personal.viewmodel.ChangePhoneViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.activity_change_phone.*
import java.util.concurrent.TimeUnit

class ChangePhoneActivity: BaseActivity() {

    companion object{
        fun newInstance(context: Context) {
            context.startActivity(Intent(context, ChangePhoneActivity::class.java))
        }
    }

    private val mViewModel: ChangePhoneViewModel by lazy {
        createViewModel(ChangePhoneViewModel::class)
    }

    private var mDisposable: Disposable? = null

    /**
     * Countdown length: startCountTime takes totalTime + 1 = 60 ticks, so the label runs from 59
     * down to 0 before the button is re-enabled.
     */
    private val totalTime = 59

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        topBar.updateBottomDivider(0, 0, 0, R.color.color_transparent)


        // The title and masked current number are set only when Constants.mobile is non-null;
        // inside apply, this is that mobile string.
        Constants.mobile?.apply {
            tv_title.text = getString(R.string.bind_new_phone)
            tv_current_phone.text = getString(R.string.phone_is_bound) + RegexUtil.safePhoneNumber(this)
        }


        tv_get_code.setOnClickListener {
            // A malformed number shows the inline error and no code request is sent.
            if (RegexUtil.isPhoneNumber(edit_phone.text.toString())) {
                // The getCode observer in initData dismisses this dialog.
                mLoadingDialog.show()
                mViewModel.sendVerificationCode(edit_phone.text.toString())
            } else {
                showError(getString(R.string.hint_phone_error))
            }
        }
        // Both fields share one watcher factory, so the complete button's state is recomputed
        // whenever either field changes.
        edit_phone.addTextChangedListener(getTextWatcher())
        edit_code.addTextChangedListener(getTextWatcher())

        btn_complete.setOnClickListener {
            if (RegexUtil.isPhoneNumber(edit_phone.text.toString())) {
                mLoadingDialog.show()
                // The currently bound Constants.mobile is sent as the old number; it may be null
                // here.
                mViewModel.changePhone(Constants.mobile, edit_phone.text.toString(), edit_code.text.toString())
            } else {
                showError(getString(R.string.hint_phone_error))
            }
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_change_phone
    }

    override fun initData() {
        // Any emission dismisses the loader; only a non-null value starts the resend countdown.
        mViewModel.getCode.observe(this, Observer {
            mLoadingDialog.dismiss()
            it?.apply {
                startCountTime()
            }
        })

        mViewModel.changePhone.observe(this, Observer {
            mLoadingDialog.dismiss()
            // On a non-null result the stored Authorization is removed, OneKeyLoginActivity is
            // opened, event 2 is posted and this screen finishes, so the user must log in again.
            it?.apply {
                SharedPreferencesUtil.remove("Authorization")
                OneKeyLoginActivity.newInstance(this@ChangePhoneActivity)
                EventBusUtil.post(2, null)
                finish()
            }
        })

        mViewModel.errorMessage.observe(this, Observer {
            it?.apply {
                showError(this)
            }
        })
    }

    private fun showError(message: String) {
        tv_error.visibility = View.VISIBLE
        tv_error.text = message
        // Disposing the previous timer stops an older message's timer from hiding a newer message
        // early.
        mDisposable?.dispose()
        // hide the error text again after a few seconds
        mDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(5)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<Long>() {
                override fun onNext(aLong: Long?) {

                }

                override fun onError(t: Throwable?) {

                }

                override fun onComplete() {
                    tv_error.visibility = View.INVISIBLE
                }
            })
        // Registering the timer with mCompositeDisposable tracks it with the activity's other
        // subscriptions.
        mDisposable?.apply {
            mCompositeDisposable.add(this)
        }
    }

    private fun getTextWatcher(): TextWatcher {
        return object: TextWatcher {
            /**
             * The button gets full alpha and is enabled only when both fields have text. For
             * example, a phone number with an empty code gives 0.3 alpha and a disabled button.
             */
            override fun afterTextChanged(s: Editable?) {
                if (checkInput()) {
                    btn_complete.alpha = 1.0f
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

    /**
     * Only checks that both fields are non-empty; the phone format is checked later in the click
     * handlers.
     */
    private fun checkInput(): Boolean {
        return !TextUtils.isEmpty(edit_phone.text) && !TextUtils.isEmpty(edit_code.text)
    }

    /**
     * Disables and greys out tv_get_code so no new code can be requested until the countdown
     * completes.
     */
    private fun startCountTime() {
        tv_get_code.isEnabled = false
        tv_get_code.setTextColor(getColor(R.color.color_text_999))
        mCompositeDisposable.add(
            Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take((totalTime+1).toLong())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSubscriber<Long>(){
                    override fun onComplete() {
                        tv_get_code.text = getString(R.string.get_code_again)
                        tv_get_code.setTextColor(getColor(R.color.color_theme))
                        tv_get_code.isEnabled = true
                    }

                    override fun onNext(aLong: Long?) {
                        // The label is totalTime minus the tick index: tick 0 shows 59, tick 59
                        // shows 0, then onComplete runs.
                        tv_get_code.text = "${totalTime - aLong!!}" + getString(R.string.countdown)
                    }

                    override fun onError(t: Throwable?) {

                    }

                })
        )
    }
}
