/*
 * Implements the phone verification-code login screen; the phone number arrives as an intent extra
 * and is shown masked. When the code view is complete, the activity asks LoginViewModel to log in;
 * the resend button asks it for a new code and restarts the countdown. initData observes the
 * ViewModel: a user result routes to MainActivity and closes this screen, while an error message
 * is shown briefly. Both timers are RxJava Flowables on the main thread, added to
 * mCompositeDisposable.
 */
package com.fenvivia.app.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.jyn.vcview.VerificationCodeView
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.ActivityStackManager
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.RegexUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.login.UserBean
import com.fenvivia.app.ui.MainActivity
import com.fenvivia.app.ui.login.viewmodel.LoginViewModel
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber
import kotlinx.android.synthetic.main.activity_verification_code.*
import java.util.concurrent.TimeUnit

/**
 * 验证码界面
 */
class VerificationCodeActivity : BaseActivity() {
    companion object {
        /**
         * Stores the phone under "bundle_value", the key mPhone reads back.
         */
        fun newInstance(context: Context, phone: String) {
            val intent = Intent(context, VerificationCodeActivity::class.java)
            intent.putExtra("bundle_value", phone)
            context.startActivity(intent)
        }
    }
    /**
     * Holds only the error-hiding timer, so a new error can cancel the pending hide before
     * scheduling its own.
     */
    private var mDisposable:Disposable?=null
    private val mViewModel:LoginViewModel by lazy {
        createViewModel(LoginViewModel::class)
    }

    /**
     * The countdown shows values from this number down to zero, so it spans totalTime + 1 ticks.
     */
    private val totalTime=59
    /**
     * Resolved lazily from the launching intent; when the extra is absent no login or resend
     * request is made.
     */
    private val mPhone: String? by lazy{
        intent?.getStringExtra("bundle_value")
    }


    @SuppressLint("SetTextI18n")
    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.updateBottomDivider(0,0,0, R.color.color_transparent)
        tv_phone.text = getString(R.string.verification_code_is_send_to)+RegexUtil.safePhoneNumber(mPhone)
        verificationCode.setOnCodeFinishListener(object : VerificationCodeView.OnCodeFinishListener {
            override fun onTextChange(v: View?, content: String?) {
                // Any edit clears a previously shown error.
                tv_code_error.visibility = View.INVISIBLE
            }
            override fun onComplete(v: View?, content: String?) {
                // The dialog is dismissed by the userBean observer in initData.
                mLoadingDialog.show()
                if (mPhone != null && content != null) {
                    mViewModel.loginByCode(mPhone!!,content)
                }
            }
        })
        tv_get_code_again.setOnClickListener {
            tv_get_code_again.visibility=View.INVISIBLE
            tv_countdown.visibility=View.VISIBLE
            tv_countdown.setTextColor(getColor(R.color.color_text_999))
            if (mPhone != null ) {
                mViewModel.sendVerificationCode(mPhone!!)
            }
            // The resend button stays hidden until this countdown's onComplete shows it again.
            startCountTime()
        }
        startCountTime()
    }

    override fun initData() {
        mViewModel.userBean.observe(this,object:Observer<UserBean?>{
            override fun onChanged(bean: UserBean?) {
                mLoadingDialog.dismiss()
                bean?.run {
                    // If MainActivity is already on the stack, event 1 is posted to it rather than
                    // starting a second copy; otherwise MainActivity is started with no transition
                    // animation.
                    if (ActivityStackManager.getInstance().isExistActivity(this@VerificationCodeActivity,MainActivity::class.java)){
                        EventBusUtil.post(1,null)
                    }else{
                        MainActivity.newInstance(this@VerificationCodeActivity)
                        overridePendingTransition(0,0)
                    }
                    // Runs in both branches, so the screen closes once a non-null user arrives.
                    finish()
                }
            }
        })
        mViewModel.errorMessage.observe(this,object:Observer<String?>{
            override fun onChanged(t: String?) {
                // Null messages are ignored.
                t?.run {
                    showError(t)
                }
            }
        })
    }

    private fun showError(message: String) {
        tv_code_error.visibility = View.VISIBLE
        tv_code_error.text = message
        mDisposable?.dispose()
        // Emits at 0, 1, 2, 3 and 4 seconds, then take(5) completes, so the error hides about four
        // seconds after it appears.
        mDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(5)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<Long>() {
                override fun onNext(t: Long?) {
                    //do noting
                }
                override fun onComplete() {
                    tv_code_error.visibility = View.INVISIBLE
                }
                override fun onError(t: Throwable) {
                }
            })
        // Also tracked in the shared composite alongside the countdown subscriptions.
        mDisposable?.let { mCompositeDisposable.add(it) }
    }

    /**
     * 开启倒计时
     */
    @SuppressLint("SetTextI18n")
    private fun startCountTime() {
        // With totalTime 59, take(60) emits t = 0..59, showing 59 down to 0; onComplete then swaps
        // the countdown for the resend button.
        mCompositeDisposable.add(
            Flowable.interval(0, 1, TimeUnit.SECONDS)
                .take((totalTime + 1).toLong())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(object : DisposableSubscriber<Long>() {
                    override fun onNext(t: Long?) {
                        tv_countdown.text = (totalTime - t!!).toString()+getString(R.string.countdown)
                    }
                    override fun onComplete() {
                        tv_get_code_again.visibility=View.VISIBLE
                        tv_countdown.visibility=View.INVISIBLE
                    }
                    override fun onError(t: Throwable) {
                    }
                })
        )
    }

    /**
     * Supplies the layout whose synthetic views this class uses.
     */
    override fun bindLayout(): Int{
        return R.layout.activity_verification_code
    }

}
