/*
 * Shows one course order, passed in as an OrderBean extra, and adapts the screen to the order's
 * state. newInstance starts the screen for a result and stores the bean under "bundle_bean".
 * initView hides every optional section, then reveals the ones that match the order flag and wires
 * up the cancel, pay-again, refund and invoice actions. initData observes the view model's
 * cancelOrder and refundDetail results. Successful cancel, pay or refund outcomes end the screen
 * with RESULT_OK, which goes back to the fragment that opened it.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.OrderBean
import com.fenvivia.app.ui.shop.viewmodel.OrderViewModel
import com.fenvivia.app.widget.OrderDialog
import kotlinx.android.synthetic.main.activity_course_order_detail.*

class CourseOrderDetailActivity : BaseActivity() {

    // These request codes tell onActivityResult whether a result came from PayAgainActivity or
    // RefundActivity.
    companion object {
        private const val REQUEST_CODE_PAY = 2

        private const val REQUEST_CODE_REFUND = 3

        /**
         * The screen is started from the fragment, so its result goes to that fragment's
         * onActivityResult under the given requestCode.
         */
        fun newInstance(fragment: Fragment, orderBean: OrderBean, requestCode: Int) {
            val intent = Intent(fragment.context, CourseOrderDetailActivity::class.java)
            intent.putExtra("bundle_bean", orderBean)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    // Built on first use. The id given to onPositiveClick is whatever was passed to show, which is
    // the orderNo in setUnpaid. The loading dialog shown here is dismissed by the cancelOrder
    // observer in initData.
    private val mCancelOrderDialog by lazy {
        OrderDialog().apply {
            isCancelable = true
            initDialog(
                this@CourseOrderDetailActivity.getString(R.string.cancel_order),
                this@CourseOrderDetailActivity.getString(R.string.confirm_cancel_order)
            )
            setClickListener(object : OrderDialog.ClickListener {
                override fun onNegativeClick() {
                    dismiss()
                }

                override fun onPositiveClick(id: String) {
                    dismiss()
                    mLoadingDialog.show()
                    mOrderViewModel.cancelOrder(id)
                }
            })
        }
    }

    private val mOrderViewModel by lazy {
        createViewModel(OrderViewModel::class)
    }

    // Read lazily from the extra set in newInstance; the cast throws if the extra is absent.
    private val mOrderBean: OrderBean by lazy {
        intent.getSerializableExtra("bundle_bean") as OrderBean
    }

    override fun bindLayout(): Int {
        return R.layout.activity_course_order_detail
    }

    // Sections are hidden first so that each flag branch only has to make its own sections
    // visible.
    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.updateBottomDivider(0, 0, 0, R.color.color_transparent)
        ll_handle_order.visibility = View.GONE
        tv_apply_after_sales.visibility = View.GONE
        ll_order_pay.visibility = View.GONE
        ll_refund_class.visibility = View.GONE
        ll_refund_price.visibility = View.GONE
        initCourseOrder()
        tv_apply_after_sales.setOnClickListener {
            RefundActivity.newInstance(this, RefundActivity.TYPE_COURSE, mOrderBean, REQUEST_CODE_REFUND)
        }
        // From the inline notes: 0 means unpaid, 1 paid, 2 unpaid then cancelled, 3 paid then
        // refunded. Any other flag shows only the common course and payment details.
        when (mOrderBean.order.flag) {
            0 -> {
                // 未支付
                setUnpaid()
            }
            1 -> {
                // 已支付
                setPaid()
            }
            2 -> {
                // 未支付并取消
                tv_order_flag.text = getString(R.string.cancelled)
                ImageLoadUtil.loadImage(mContext, R.drawable.ic_order_cancel, img_order_flag)

                setPayType()
            }
            3 -> {
                // 已支付并退款
                tv_order_flag.text = getString(R.string.refund_successfully)
                ImageLoadUtil.loadImage(mContext, R.drawable.ic_order_refund, img_order_flag)
                tv_refund_hint.visibility = View.VISIBLE
                ll_refund_class.visibility = View.VISIBLE
                ll_refund_price.visibility = View.VISIBLE
                // The refund figures arrive asynchronously and are filled in by the refundDetail
                // observer.
                mOrderViewModel.getRefundDetail(mOrderBean.order.id)
            }
        }
        setPayType()
    }

    override fun initData() {
        // The loading dialog is dismissed on every emission, but the screen closes only when the
        // result is non-null.
        mOrderViewModel.cancelOrder.observe(this, Observer {
            mLoadingDialog.dismiss()
            if (it != null) {
                ToastUtil.show(R.string.order_cancelled_successfully)
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
        mOrderViewModel.refundDetail.observe(this, Observer {
            if (it != null) {
                // Both refund fields stay at their layout defaults until a non-null detail
                // arrives.
                tv_refund_class.text = it.drawback.notSeenNum.toString()
                tv_refund_price.text = RegexUtil.convertRate2Decimal(it.drawback.amount)
            }
        })
    }

    private fun initCourseOrder() {
        ll_course_info.visibility = View.VISIBLE
        tv_course_name.text = mOrderBean.lecture.name
        // Lesson count plus duration in minutes. For example, 12 lectures and second = 5400 show
        // 12, the hours label, 90 and the minute label.
        tv_course_lesson.text = mOrderBean.lecture.lectures.toString() + getString(R.string.total_class_hours) +
                mOrderBean.lecture.second / 60 + getString(R.string.minute)
        tv_course_teacher.text = mOrderBean.lecture.teacherName
        tv_course_price.text = RegexUtil.convertRate2Decimal(mOrderBean.lecture.price)
        tv_order_no.text = mOrderBean.order.orderNo
        tv_order_time.text = mOrderBean.order.createTime
        // A zero discount is shown as the literal "0" and skips convertRate2Decimal.
        if (mOrderBean.order.preAmount == 0.0) {
            tv_coupon_price.text = "0"
        } else {
            tv_coupon_price.text = RegexUtil.convertRate2Decimal(mOrderBean.order.preAmount)
        }
    }

    private fun setUnpaid() {
        ll_handle_order.visibility = View.VISIBLE
        tv_order_flag.text = getString(R.string.unpaid)
        ImageLoadUtil.loadImage(mContext, R.drawable.ic_order_unpaid, img_order_flag)
        btn_order_cancel.setOnClickListener {
            // The order number becomes the id handed back to onPositiveClick, which then passes it
            // to cancelOrder.
            mCancelOrderDialog.show(supportFragmentManager, TAG, mOrderBean.order.orderNo)
        }
        btn_order_continue_pay.setOnClickListener {
            PayAgainActivity.newInstance(this, mOrderBean, REQUEST_CODE_PAY)
        }
    }

    private fun setPaid() {
        ll_order_pay.visibility = View.VISIBLE
        tv_apply_after_sales.visibility = View.VISIBLE
        // The invoicing button is added to the top bar only for paid orders.
        val invoicingButton = topBar.addRightTextButton(getString(R.string.invoicing), 0)
        invoicingButton.setTextColor(getColor(R.color.color_text_999))
        invoicingButton.textSize= 14f
        invoicingButton.setOnClickListener({
            InvoiceActivity . newInstance (this)
        })
        tv_order_flag.text = getString(R.string.paid)
        ImageLoadUtil.loadImage(mContext, R.drawable.ic_order_paid, img_order_flag)
    }

    private fun setPayType() {
        // Pay types 0, 1 and 2 map to the in-app currency, Alipay and WeChat. Other values leave
        // the icon and text at their layout defaults.
        when (mOrderBean.order.payType) {
            0 -> {
                ImageLoadUtil.loadImage(mContext, R.drawable.ic_pay_fenvivia, img_order_pay)
                tv_order_pay.text = getString(R.string.fenvivia_currency)
            }
            1 -> {
                ImageLoadUtil.loadImage(mContext, R.drawable.ic_pay_alipay, img_order_pay)
                tv_order_pay.text = getString(R.string.alipay)
            }
            2 -> {
                ImageLoadUtil.loadImage(mContext, R.drawable.ic_pay_wechat, img_order_pay)
                tv_order_pay.text = getString(R.string.wecaht)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful payment or refund closes this screen with RESULT_OK too. A cancelled or
        // failed child screen leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_PAY -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                REQUEST_CODE_REFUND -> {
                    setResult(Activity.RESULT_OK)
                    finish()
                }
            }
        }
    }

}
