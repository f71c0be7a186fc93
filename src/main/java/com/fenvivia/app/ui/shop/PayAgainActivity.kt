/*
 * Lets a user pay again for an existing order, through either WeChat Pay or Alipay. The OrderBean
 * comes from the launching intent. It decides whether course details or goods-plus-address details
 * are shown, and which payment method starts out selected. Pressing pay shows the loading dialog
 * and asks PayViewModel for payment data. The observer registered in initData dismisses the dialog
 * and passes that data to the SDK matching the checkbox checked at that moment. On SDK success the
 * activity returns RESULT_OK to its caller and finishes.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.google.gson.Gson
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
import com.fenvivia.app.bean.personal.OrderBean
import com.fenvivia.app.bean.shop.PayInfoBean
import com.fenvivia.app.ui.shop.viewmodel.PayViewModel
import kotlinx.android.synthetic.main.activity_pay_again.*

/**
 * @description 订单重新付款
 */
class PayAgainActivity : BaseActivity() {

    private val mPayViewModel: PayViewModel by lazy { createViewModel(PayViewModel::class) }
    // Read on first access, which is initView; the extra must have been put by newInstance,
    // because casting a missing extra to the non-null OrderBean throws.
    private val mOrderBean: OrderBean by lazy { intent.getSerializableExtra("bundle_bean") as OrderBean }

    override fun bindLayout() = R.layout.activity_pay_again

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(getString(R.string.confirm_order))

        // A null goodsSku marks a course order; the success callbacks use the same test to decide
        // whether to post the course event.
        if (mOrderBean.goodsSku == null) {
            initCourseInfo()
        } else {
            initCommodityInfo()
        }

        // 设置默认支付方式
        when (mOrderBean.order.payType) {
            // payType 1 preselects Alipay and 2 preselects WeChat; any other value leaves the
            // checkboxes and button text as the layout sets them.
            1 -> selectAliPay()
            2 -> selectWeChatPay()
        }

        // 选择支付方式
        ll_pay_wechat.setOnClickListener { selectWeChatPay() }
        ll_pay_alipay.setOnClickListener { selectAliPay() }

        // 支付
        btn_pay.setOnClickListener {
            mLoadingDialog.show()

            if (cb_pay_wechat.isChecked) {
                // The channel code sent here is 3 for WeChat and 1 for Alipay, which differs from
                // payType, where WeChat is 2.
                mPayViewModel.payAgain(mOrderBean.order.orderNo, 3)
            } else if (cb_pay_alipay.isChecked) {
                mPayViewModel.payAgain(mOrderBean.order.orderNo, 1)
            } else {
                // No method chosen: nothing is sent, so nothing would dismiss the dialog.
                mLoadingDialog.dismiss()
            }
        }
    }

    override fun initData() {
        // The checkboxes are read again when the result arrives, so the SDK used follows the
        // selection at that time. A null result only dismisses the dialog. The WeChat path parses
        // the string as JSON, while Alipay receives it unchanged.
        mPayViewModel.payAgain.observe(this, Observer {
            mLoadingDialog.dismiss()
            it?.let {
                if (cb_pay_wechat.isChecked) {
                    // 微信订单签名
                    startWeChatPay(Gson().fromJson(it, PayInfoBean::class.java))
                } else if (cb_pay_alipay.isChecked) {
                    // 支付宝订单签名
                    alipay(it)
                }
            }
        })
    }

    private fun initCourseInfo() {
        // 收货详情
        ll_current_address.visibility = View.GONE
        // 商品详情
        ll_commodity_info.visibility = View.GONE
        // 课程详情
        ll_course_info.visibility = View.VISIBLE
        tv_course_name.text = mOrderBean.lecture.name
        // Example: lectures 12 and second 5400 give "12", the total-hours text, "90" and the
        // minute text, joined with no spaces.
        tv_order_lesson.text =
            mOrderBean.lecture.lectures.toString() + getString(R.string.total_class_hours) + mOrderBean.lecture.second / 60 + getString(
                R.string.minute
            )

        tv_order_teacher.text = mOrderBean.lecture.teacherName

        tv_course_price.text = RegexUtil.convertRate2Decimal(mOrderBean.lecture.price)
    }

    private fun initCommodityInfo() {
        // 收货详情
        ll_current_address.visibility = View.VISIBLE
        // 商品详情
        ll_commodity_info.visibility = View.VISIBLE
        // 课程详情
        ll_course_info.visibility = View.GONE
        tv_commodity_name.text = mOrderBean.goodsSku.name

        tv_address_name.text = mOrderBean.userAddress.name
        tv_address_phone.text = mOrderBean.userAddress.mobile

        // Address and street are joined directly, with no separator between them.
        tv_address.text =
            mOrderBean.userAddress.address + mOrderBean.userAddress.street

        tv_commodity_price.text = RegexUtil.convertRate2Decimal(mOrderBean.goodsSku.price)
    }

    // Sets the button label to the order amount, and keeps the two checkboxes mutually exclusive
    // so the pay handler and the observer see only one choice.
    private fun selectWeChatPay() {
        btn_pay.text = String.format(
            getString(R.string.wechat_pay_format),
            RegexUtil.convertRate2Decimal(mOrderBean.order.amount)
        )

        cb_pay_wechat.isChecked = true
        cb_pay_alipay.isChecked = false
    }

    private fun selectAliPay() {
        btn_pay.text = String.format(
            getString(R.string.alipay_pay_format),
            RegexUtil.convertRate2Decimal(mOrderBean.order.amount)
        )

        cb_pay_alipay.isChecked = true
        cb_pay_wechat.isChecked = false
    }

    /**
     * 微信支付
     */
    private fun startWeChatPay(payInfoBean: PayInfoBean) {
        // 微信支付
        EasyPay.pay(
            WXPay.getInstance(),
            this,
            WXPayInfoImpli().apply {
                // timestamp and sign are converted with toString, while the remaining fields are
                // copied as they are.
                timestamp = payInfoBean.timestamp.toString()
                sign = payInfoBean.sign.toString()
                prepayId = payInfoBean.prepayid
                partnerid = payInfoBean.partnerid
                appid = payInfoBean.appid
                nonceStr = payInfoBean.noncestr
                packageValue = payInfoBean.packageX
            },
            object : IPayCallback {
                override fun success() {
                    ToastUtil.show(R.string.payment_successful)

                    // 课程订单支付成功后发送事件
                    if (mOrderBean.goodsSku == null) {
                        // Posted with a null payload, only for course orders; goods orders post
                        // nothing here.
                        EventBusUtil.post(260, null)
                    }

                    // setResult comes before finish, so the caller's result handler receives
                    // RESULT_OK under the request code given to newInstance.
                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun failed(code: Int, msg: String?) {
                    // Failure and cancel only show a toast; the activity stays open, so the user
                    // can press pay again and request fresh payment data.
                    ToastUtil.show(R.string.payment_failed)
                }

                override fun cancel() {
                    ToastUtil.show(R.string.payment_cancellation)
                }
            })
    }

    /**
     * 阿里支付
     */
    private fun alipay(orderInfo: String) {
        // 阿里支付
        EasyPay.pay(
            AliPay(),
            this,
            AlipayInfoImpli().apply {
                this.orderInfo = orderInfo
            },
            object : IPayCallback {
                // Same success path as WeChat: toast, course event when goodsSku is null,
                // RESULT_OK, then finish.
                override fun success() {
                    ToastUtil.show(R.string.payment_successful)

                    // 课程订单支付成功后发送事件
                    if (mOrderBean.goodsSku == null) {
                        EventBusUtil.post(260, null)
                    }

                    setResult(Activity.RESULT_OK)
                    finish()
                }

                override fun failed(code: Int, msg: String?) {
                    ToastUtil.show(R.string.payment_failed)
                }

                override fun cancel() {
                    ToastUtil.show(R.string.payment_cancellation)
                }
            })
    }

    companion object {

        /**
         * Starts this screen for a result. The OrderBean goes in as a Serializable extra under
         * "bundle_bean", the key mOrderBean reads back.
         */
        fun newInstance(context: Activity, orderBean: OrderBean, requestCode: Int) {
            val intent = Intent(context, PayAgainActivity::class.java)
            intent.putExtra("bundle_bean", orderBean)
            context.startActivityForResult(intent, requestCode)
        }

        /**
         * The fragment variant delivers the result to the fragment rather than to its host
         * activity.
         */
        fun newInstance(fragment: Fragment, orderBean: OrderBean, requestCode: Int) {
            val intent = Intent(fragment.context, PayAgainActivity::class.java)
            intent.putExtra("bundle_bean", orderBean)
            fragment.startActivityForResult(intent, requestCode)
        }
    }
}
