/*
 * Shows the order confirmation screen for a course passed in as an intent extra, lets the user
 * pick a payment option and optionally a coupon, then asks PayViewModel for a payment order and
 * hands it to WeChat Pay or Alipay through EasyPay. initView sets the labels and click handlers,
 * and initData registers the observers that receive the view model's results and close the loading
 * dialog. A coupon id comes back from CouponActivity through onActivityResult, and the view model
 * then returns a recalculated price that replaces mPrice. SDK callbacks end in paySuccess or
 * payComplete, and both close this screen.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.ToastUtil
import com.xgr.alipay.alipay.AliPay
import com.xgr.alipay.alipay.AlipayInfoImpli
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import com.fenvivia.app.R
import com.fenvivia.app.bean.course.ClassesBean
import com.fenvivia.app.bean.shop.PayInfoBean
import com.fenvivia.app.bean.shop.ShopBean
import com.fenvivia.app.ui.shop.viewmodel.PayViewModel
import kotlinx.android.synthetic.main.activity_course_order.*

/**
 *@description 授课订单页
 */
class CourseOrderActivity : BaseActivity() {
    companion object {
        private const val REQUEST_CODE_COUPON = 3
        /**
         * Starts the screen without expecting a result, so the RESULT_OK set in paySuccess goes
         * nowhere.
         */
        fun newInstance(context: Context, classesBean: ClassesBean) {
            val intent = Intent(context, CourseOrderActivity::class.java)
            intent.putExtra("bundle_bean", classesBean)
            context.startActivity(intent)
        }
        /**
         * Use this overload when the caller needs to learn that payment succeeded; paySuccess sets
         * RESULT_OK before finishing.
         */
        fun newInstance(context: Activity, classesBean: ClassesBean, requestCode: Int) {
            val intent = Intent(context, CourseOrderActivity::class.java)
            intent.putExtra("bundle_bean", classesBean)
            context.startActivityForResult(intent, requestCode)
        }
    }

    private val mPayViewModel: PayViewModel by lazy { createViewModel(PayViewModel::class) }
    private val mClassesBean: ClassesBean by lazy {
        // Read on first access, so the screen must be started with a ClassesBean under
        // "bundle_bean", or the cast throws.
        intent.getSerializableExtra("bundle_bean") as ClassesBean
    }
    // Price string shown in the labels, first from the course price and later from the coupon's
    // payAmount; it is also passed to PaySuccessActivity.
    private var mPrice = "0"
    // Null means no coupon, and it is sent as couponHistoryId in the order request.
    private var mCouponId: String? = null
    override fun bindLayout(): Int  = R.layout.activity_course_order

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(getString(R.string.confirm_order))
        tv_order_name.text = mClassesBean.name
        // Duration is shown in minutes, so a second value of 5400 displays 90.
        tv_order_lesson.text = mClassesBean.lectures.toString() + getString(R.string.total_class_hours) + (mClassesBean.second / 60) + getString(R.string.minute)
        tv_order_teacher.text = mClassesBean.teacherName
        mPrice = RegexUtil.convertRate2Decimal(mClassesBean.price)
        tv_order_price.text = mPrice
        // Initial label uses the WeChat wording before any option is tapped.
        btn_pay.text = getString(R.string.wechat_pay) + " $mPrice" + getString(R.string.yuan)
        // Each option handler clears all four checkboxes first, so exactly one stays checked after
        // a tap.
        ll_pay_wechat.setOnClickListener {
            clearCheckBox()
            cb_pay_wechat.isChecked = true
            btn_pay.text = getString(R.string.wechat_pay) + " $mPrice" + getString(R.string.yuan)
        }
        ll_pay_alipay.setOnClickListener {
            clearCheckBox()
            cb_pay_alipay.isChecked = true
            btn_pay.text = getString(R.string.alipay_pay) + " $mPrice" + getString(R.string.yuan)
        }
        ll_pay_xuke.setOnClickListener {
            clearCheckBox()
            cb_pay_xuke.isChecked = true
            // This option shows the fenvivia currency unit instead of yuan.
            btn_pay.text = getString(R.string.pay) + " $mPrice" + getString(R.string.fenvivia_currency)
        }
        ll_pay_friend.setOnClickListener {
            clearCheckBox()
            cb_pay_friend.isChecked = true
            btn_pay.text = getString(R.string.wechat_friend_pay) + " $mPrice" + getString(R.string.yuan)
        }
        rl_coupon.setOnClickListener {
            CouponActivity.newInstance(this@CourseOrderActivity, mClassesBean.id.toString(), REQUEST_CODE_COUPON)
        }
        // Only the WeChat and Alipay options request an order; any other selection just closes the
        // dialog again.
        btn_pay.setOnClickListener {

            // Stays open until one of the observers in initData receives its result and dismisses
            // it, or is dismissed below when no order is requested.
            mLoadingDialog.show()

            val shopBean = ShopBean()
            shopBean.productId = mClassesBean.id.toString()
            shopBean.couponHistoryId = mCouponId
            shopBean.type = "1"
            if (cb_pay_wechat.isChecked) {
                mPayViewModel.getWeChatPayOrder(shopBean)
            } else if (cb_pay_alipay.isChecked) {
                mPayViewModel.getAliPayOrder(shopBean)
            } else {
                mLoadingDialog.dismiss()
            }
        }
    }

    override fun initData() {
        mPayViewModel.weChatPay.observe(this, Observer {
            mLoadingDialog.dismiss()
            // A null order leaves the dialog closed and starts no payment.
            startWeChatPay(it ?: return@Observer)
        })
        mPayViewModel.aliPay.observe(this, Observer {
            mLoadingDialog.dismiss()
            alipay(it ?: return@Observer)
        })
        // Coupon result from selectCoupon; it updates mPrice so later labels and the success
        // screen use the discounted amount.
        mPayViewModel.selectCouponBean.observe(this, Observer {
            mLoadingDialog.dismiss()
            it ?: return@Observer
            tv_coupon_price.text = resources.getString(R.string.reduced) + RegexUtil.convertRate2Decimal(it.couponAmount)
            mPrice = RegexUtil.convertRate2Decimal(it.payAmount)
            // Only the WeChat and Alipay labels are rewritten here; the other options pick up the
            // new mPrice when tapped.
            if (cb_pay_wechat.isChecked) {
                btn_pay.text = getString(R.string.wechat_pay) + " $mPrice "+ getString(R.string.yuan)
            } else if (cb_pay_alipay.isChecked) {
                btn_pay.text = getString(R.string.alipay_pay) + " $mPrice "+ getString(R.string.yuan)
            }
        })
    }

    private fun clearCheckBox() {
        cb_pay_wechat.isChecked = false
        cb_pay_alipay.isChecked = false
        cb_pay_xuke.isChecked = false
        cb_pay_friend.isChecked = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reacts only to a confirmed return from CouponActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_COUPON) {
            mLoadingDialog.show()
            mCouponId = data?.getStringExtra("bundle_id")
            // When no id comes back, the dialog is closed at once and mCouponId becomes null,
            // which drops any earlier coupon.
            mCouponId?.let {
                mPayViewModel.selectCoupon(mClassesBean.id.toString(), it)
            } ?: mLoadingDialog.dismiss()
        }
    }

    private fun startWeChatPay(payInfoBean: PayInfoBean) {
        // run copies the server's payment fields into a WXPayInfoImpli and returns that object as
        // the pay info.
        EasyPay.pay(WXPay.getInstance(), this, WXPayInfoImpli().run {
            this.timestamp = payInfoBean.timestamp.toString()
            this.sign = payInfoBean.sign.toString()
            this.prepayId = payInfoBean.prepayid
            this.partnerid = payInfoBean.partnerid
            this.appid = payInfoBean.appid
            this.nonceStr = payInfoBean.noncestr
            this.packageValue = payInfoBean.packageX
            this
        }, object : IPayCallback {
            override fun success() {
                paySuccess()
            }

            override fun failed(code: Int, msg: String?) {
                payComplete(getString(R.string.payment_failed))
            }

            override fun cancel() {
                payComplete(getString(R.string.payment_cancellation))
            }

        })

    }

    // orderInfo is the string delivered by the aliPay LiveData and is passed to the SDK unchanged.
    private fun alipay(orderInfo: String) {
        val payInfo = AlipayInfoImpli().apply {
            this.orderInfo = orderInfo
        }
        EasyPay.pay(AliPay(), this, payInfo, object : IPayCallback{
            override fun success() {
                paySuccess()
            }

            override fun failed(code: Int, msg: String?) {
                payComplete(getString(R.string.payment_failed))
            }

            override fun cancel() {
                payComplete(getString(R.string.payment_cancellation))
            }

        })
    }

    private fun paySuccess() {
        // Posts the event before leaving, so listeners are told even though this screen finishes.
        EventBusUtil.post(260, null)
        PaySuccessActivity.newInstance(mContext, PaySuccessActivity.TYPE_COURSE, mClassesBean.id.toString(), mPrice)
        setResult(Activity.RESULT_OK)
        finish()
    }

    // Called on failure or cancel; it shows the message if one is given, opens OrderActivity and
    // closes this screen.
    private fun payComplete(msg: String?) {
        msg?.let {
            ToastUtil.show(msg)
        }
        OrderActivity.newInstance(mContext)
        finish()
    }
}
