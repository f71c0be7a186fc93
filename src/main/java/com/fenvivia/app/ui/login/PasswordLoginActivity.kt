/*
 * Drives a phone-and-password sign-in screen: it checks the input, sends the login through
 * LoginViewModel and reacts to the LiveData it publishes. initView wires the clickable agreement
 * text, the input watchers and the login button, and initData requests the first verification
 * image and observes the user, verification image and error streams. A successful login either
 * posts event code 1 to an existing MainActivity or starts a new one, and then closes this screen.
 * Error text shares one timer, mDisposable, which hides the message again after a few seconds.
 */
package com.fenvivia.app.ui.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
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
import com.seldato.common.utils.ActivityStackManager
import com.seldato.common.utils.BitmapUtil
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.RegexUtil
import com.fenvivia.app.R
import com.fenvivia.app.ui.MainActivity
import com.fenvivia.app.ui.WebViewActivity
import com.fenvivia.app.ui.login.viewmodel.LoginViewModel

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subscribers.DisposableSubscriber

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_password_login.*

class PasswordLoginActivity : BaseActivity() {

    // Created lazily on first access, which happens in initData or in a click handler, both of
    // which run after the base class sets up the activity.
    private val mViewModel by lazy { createViewModel(LoginViewModel::class) }

    // Holds the current error-hide timer so that showError can cancel it before starting a new
    // one.
    private var mDisposable: Disposable? = null
    override fun bindLayout(): Int {
        return R.layout.activity_password_login
    }

    // Must return true for onReceiveEvent to receive the code 1 event.
    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        //隐藏顶部栏的底部分割线
        topBar.updateBottomDivider(0, 0, 0, R.color.color_transparent)

        //绑定协议spannable
        val tvAgreement = findViewById<TextView>(R.id.tv_agreement)
        setSpannableString(tvAgreement)

        // Opens the retrieve screen on top of this one, which stays in the stack.
        tv_retrieve_password.setOnClickListener {
            PasswordRetrieveActivity.newInstance(this)
        }

        tv_code_login.setOnClickListener {
            finish()
        }

        // Tapping the image asks for a new verification image, which arrives through the loginCode
        // observer.
        img_refresh_code.setOnClickListener {
            mViewModel.getPasswordVerificationCode()
        }

        edit_phone.addTextChangedListener(getTextWatcher())
        edit_password.addTextChangedListener(getTextWatcher())

        // Checks run in a fixed order and stop at the first failure: phone format, then the
        // protocol checkbox, then a non-empty verification code. Only then is the request sent.
        btn_login.setOnClickListener {
            val phone = edit_phone.text.toString()
            if (!RegexUtil.isPhoneNumber(phone)) {
                showError(getString(R.string.hint_phone_error))
                return@setOnClickListener
            }
            //协议未勾选时弹出提示
            if (!checkbox_protocol.isChecked) {
                showPopups(checkbox_protocol)
                return@setOnClickListener
            }
            //验证码
            if (TextUtils.isEmpty(edit_verification_code.text)) {
                showError(getString(R.string.please_enter_verification_code))
                return@setOnClickListener
            }

            // The loading dialog is dismissed by the userBean observer.
            mLoadingDialog.show()
            mViewModel.loginByPassword(edit_phone.text.toString(),
                edit_password.text.toString(),
                edit_verification_code.text.toString())
            // The field is cleared because each userBean emission triggers a fresh verification
            // image, so the old code cannot be reused.
            edit_verification_code.text.clear()
        }
    }

    // Builds a padded white TextView and shows it in a popup with an arrow, placed above the
    // target where it fits. The 20dp edge protection keeps the popup away from the screen edges.
    private fun showPopups(targetView: View) {
        val textView = TextView(mContext)
        textView.text = mContext.getString(R.string.hint_agreement)
        val paddingValue = QMUIDisplayHelper.dp2px(mContext, 8)
        textView.setPadding(paddingValue, paddingValue, paddingValue, paddingValue)
        textView.setTextColor(mContext.getColor(R.color.color_white))
        val skinValueBuilder = QMUISkinValueBuilder.acquire()
        QMUISkinHelper.setSkinValue(textView, skinValueBuilder)
        skinValueBuilder.release()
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
            .show(targetView)
    }

    override fun initData() {

        mViewModel.getPasswordVerificationCode()

        // Every emission, null or not, dismisses the loading dialog and loads a new verification
        // image. Only a non-null user leads to navigation.
        mViewModel.userBean.observe(this, Observer { userBean ->
            mLoadingDialog.dismiss()
            mViewModel.getPasswordVerificationCode()
            if (userBean != null) {
                mLoadingDialog.dismiss()
                // If MainActivity is already in the stack, event code 1 is posted instead of
                // starting a second copy. This activity also closes on that code in
                // onReceiveEvent.
                if (ActivityStackManager.getInstance().isExistActivity(this, MainActivity::class.java)) {
                    EventBusUtil.post(1, null)
                } else {
                    MainActivity.newInstance(this)
                    // Passing zero for both animations shows no transition animation.
                    overridePendingTransition(0, 0)
                }
                finish()
            }

        })

        // A null value shows the refresh icon in place of the image. A Base64 string that does not
        // decode to a bitmap leaves the current image unchanged.
        mViewModel.loginCode.observe(this, androidx.lifecycle.Observer { loginCodeBean ->
            if (loginCodeBean == null) {
                ImageLoadUtil.loadImage(this, R.drawable.ic_refresh_code, img_refresh_code)
                return@Observer
            }
            val codeBitmap = BitmapUtil.getBitmapByBase64(loginCodeBean.img)
            if (codeBitmap != null) {
                ImageLoadUtil.loadImage(this, codeBitmap, img_refresh_code)
            }
        })
        mViewModel.errorMessage.observe(this, Observer {
            if (it != null) {
                showError(it)
            }
        })
    }

    // interval(0, 1s).take(5) emits 0 to 4 at 0, 1, 2, 3 and 4 seconds and completes after the
    // fifth value. The message is therefore hidden about 4 seconds after the latest call, because
    // each call disposes the previous timer and restarts the countdown.
    private fun showError(message: String) {
        tv_error.visibility = View.VISIBLE
        tv_error.text = message
        mDisposable?.let {
            it.dispose()
        }
        mDisposable = Flowable.interval(0, 1, TimeUnit.SECONDS) //每秒发送数字
            .take(5)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<Long>() {

                override fun onNext(aLong: Long) {

                }

                override fun onError(t: Throwable) {

                }

                override fun onComplete() {
                    tv_error.visibility = View.INVISIBLE
                }
            })
        // Registered with the base class's composite disposable, in addition to mDisposable.
        mDisposable?.let {
            mCompositeDisposable.add(it)
        }
    }

    // Both the phone and password fields use a fresh instance. Any edit hides the error text and
    // re-evaluates whether the button is enabled.
    private fun getTextWatcher(): TextWatcher {
        return object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                tv_error.visibility = View.INVISIBLE
                if (checkInput()) {
                    btn_login.alpha = 1f
                    btn_login.isEnabled = true
                } else {
                    // The disabled state is shown as 30% opacity.
                    btn_login.alpha = 0.3f
                    btn_login.isEnabled = false
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        }
    }

    // Only checks that the phone and password are non-empty. The phone format and verification
    // code are checked later, in the button's click handler.
    private fun checkInput(): Boolean {
        return (!TextUtils.isEmpty(edit_phone.text)
                && !TextUtils.isEmpty(edit_password.text))
    }

    // Finds the first occurrence of each linked phrase in the full text and marks the range from
    // its start up to, but not including, start plus length. For example, a phrase of length 4
    // found at index 5 covers indices 5 to 8.
    private fun setSpannableString(textView: TextView) {
        val content = getString(R.string.login_content2)
        val userAgreement = getString(R.string.user_agreement)
        val privacyPolicy = getString(R.string.privacy_policy)
        val startIndex1 = content.indexOf(userAgreement)
        val endIndex1 = startIndex1 + userAgreement.length

        val builder = SpannableStringBuilder()
        builder.append(content)
        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.newInstance(mContext, "https://www.legal-site.example/agreementMobile")
            }

            // Removes the default link underline while keeping the other link styling. The theme
            // colour comes from the separate ForegroundColorSpan.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_theme)),
            startIndex1, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val startIndex2 = content.indexOf(privacyPolicy)


        val endIndex2 = startIndex2 + privacyPolicy.length

        builder.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.newInstance(mContext, "https://www.legal-site.example/Aprivacy")
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = false
            }
        }, startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        builder.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(this, R.color.color_theme)),
            startIndex2, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // A transparent highlight stops a coloured block from flashing over the link when it is
        // tapped.
        textView.highlightColor = getColor(R.color.color_transparent)
        textView.text = builder
        // Without LinkMovementMethod, a ClickableSpan does not receive taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Code 1 is the same code posted after a successful login, so this screen also closes when
        // that event reaches it.
        if (event.code == 1) {
            finish()
        }
    }

    companion object {
        /**
         * Starts the activity with the given context and no extras.
         */
        fun newInstance(context: Context) {
            val intent = Intent(context, PasswordLoginActivity::class.java)
            context.startActivity(intent)
        }
    }
}
