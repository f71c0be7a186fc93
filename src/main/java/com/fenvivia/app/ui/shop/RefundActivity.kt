/*
 * Shows the details of one order and lets the user ask for a refund on it, either for a course or
 * for a commodity. newInstance puts a type and an OrderBean into the intent, and the lazy
 * properties read them back when first used. initView fills the section for that type and links
 * the apply button to a confirmation dialog. Confirming the dialog shows the loading dialog and
 * calls the matching RefundViewModel request. initData observes that request's LiveData result,
 * dismisses the loading dialog and shows the outcome.
 */
package com.fenvivia.app.ui.shop

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.qmuiteam.qmui.widget.QMUITopBar
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.EventBusUtil
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.OrderBean
import com.fenvivia.app.bean.shop.AddressBean
import com.fenvivia.app.ui.shop.viewmodel.RefundViewModel
import com.fenvivia.app.widget.ConfirmDialog

@SuppressLint("SetTextI18n")
class RefundActivity : BaseActivity() {

    /**
     * Falls back to 0 when the extra is missing. 0 matches neither TYPE_COURSE nor TYPE_COMMODITY,
     * so initView fills no type section, and confirming the dialog sends no request because the
     * when below has no else branch.
     */
    private val mType: Int by lazy {
        intent.getIntExtra("bundle_type", 0)
    }

    private val mViewModel: RefundViewModel by lazy {
        createViewModel(RefundViewModel::class)
    }

    /**
     * The cast needs the "bundle_bean" extra to be present. Because the property is lazy, nothing
     * is read until initView first uses it.
     */
    private val mOrderBean: OrderBean by lazy {
        intent.getSerializableExtra("bundle_bean") as OrderBean
    }

    /**
     * Built once, on the first apply click, and reused for every later click. Being cancelable, it
     * can be closed without choosing either button.
     */
    private val mConfirmDialog: ConfirmDialog by lazy {
        val dialog = ConfirmDialog()
        dialog.isCancelable = true
        val title = getString(R.string.confirm_refund)
        val content = getString(R.string.is_confirm_refund)
        dialog.initDialog(title, content, object : ConfirmDialog.ClickListener {
            override fun onNegativeClick() {
                dialog.dismiss()
            }

            override fun onPositiveClick() {
                dialog.dismiss()
                // Only the two initData observers dismiss this loading dialog, once the view model
                // posts a result.
                mLoadingDialog.show()
                when (mType) {
                    TYPE_COURSE -> {
                        // A course refund sends the order number, the total amount, the refund
                        // amount and the unseen lesson count, all exactly as the bean holds them.
                        mViewModel.courseRefund(
                            mOrderBean.order.orderNo,
                            mOrderBean.order.totalAmount,
                            mOrderBean.refundAmount,
                            mOrderBean.notSeenNum
                        )
                    }
                    TYPE_COMMODITY -> {
                        // A commodity refund needs nothing but the order number.
                        mViewModel.commodityRefund(
                            mOrderBean.order.orderNo
                        )
                    }
                }
            }

        })
        dialog
    }

    companion object {

        /**
         * These constants are the values that callers pass as "bundle_type" to newInstance.
         */
        const val TYPE_COURSE = 1
        const val TYPE_COMMODITY = 2

        /**
         * Starts the screen for a result. The caller gets RESULT_OK under requestCode only when a
         * refund request returns code 200.
         */
        fun newInstance(
            activity: Activity,
            type: Int,
            orderBean: OrderBean,
            requestCode: Int
        ) {
            val intent = Intent(activity, RefundActivity::class.java)
            intent.putExtra("bundle_type", type)
            intent.putExtra("bundle_bean", orderBean)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun initView() {
        findViewById<QMUITopBar>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { finish() }
        // Gives the top bar's bottom divider a transparent color.
        findViewById<QMUITopBar>(R.id.topBar).updateBottomDivider(
            0, 0, 0, R.color.color_transparent
        )

        // Only one of the two sections is filled. The other type's views keep whatever state the
        // layout gives them.
        if (mType == TYPE_COURSE) {
            setCourse()
        } else if (mType == TYPE_COMMODITY) {
            setCommodity()
        }

        // Pay type: 0 in-app currency, 1 Alipay, 2 WeChat
        when (mOrderBean.order.payType) {
            // A payType outside 0, 1 and 2 matches no branch, so the pay icon and label stay as
            // the layout defines them.
            0 -> {
                ImageLoadUtil.loadImage(
                    mContext,
                    R.drawable.ic_pay_fenvivia,
                    findViewById(R.id.img_order_pay)
                )
                findViewById<TextView>(R.id.tv_order_pay).text =
                    getString(R.string.fenvivia_currency)
            }
            1 -> {
                ImageLoadUtil.loadImage(
                    mContext,
                    R.drawable.ic_pay_alipay,
                    findViewById(R.id.img_order_pay)
                )
                findViewById<TextView>(R.id.tv_order_pay).text =
                    getString(R.string.alipay)
            }
            2 -> {
                ImageLoadUtil.loadImage(
                    mContext,
                    R.drawable.ic_pay_wechat,
                    findViewById(R.id.img_order_pay)
                )
                findViewById<TextView>(R.id.tv_order_pay).text =
                    getString(R.string.wecaht)
            }
        }

        findViewById<TextView>(R.id.tv_order_no).text = mOrderBean.order.orderNo
        findViewById<TextView>(R.id.tv_order_time).text = mOrderBean.order.createTime

        findViewById<TextView>(R.id.tv_apply_refund).setOnClickListener {
            // Every click shows the same dialog instance under TAG.
            mConfirmDialog.show(supportFragmentManager, TAG)
        }
    }

    private fun setCourse() {
        // Hides the address, commodity and delivery rows and shows the course, coupon and refund
        // class rows, the reverse of setCommodity.
        findViewById<LinearLayout>(R.id.ll_address).visibility = View.GONE
        findViewById<FrameLayout>(R.id.fl_commodity_info).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_course_info).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_order_coupon).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_refund_class).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_delivery).visibility = View.GONE


        findViewById<TextView>(R.id.tv_course_name).text = mOrderBean.lecture.name
        // The text joins the lesson count, the class hours label, the duration in minutes and the
        // minute label. For example, lectures 12 and second 5400 give "12", the label, "90" and
        // the minute label.
        findViewById<TextView>(R.id.tv_course_lesson).text = "${mOrderBean.lecture.lectures}" +
                "${getString(R.string.total_class_hours)}${mOrderBean.lecture.second / 60}" +
                "${getString(R.string.minute)}"
        findViewById<TextView>(R.id.tv_course_teacher).text = mOrderBean.lecture.teacherName
        findViewById<TextView>(R.id.tv_course_price).text =
            RegexUtil.convertRate2Decimal(mOrderBean.lecture.price)

        findViewById<TextView>(R.id.tv_coupon_price).text =
            RegexUtil.convertRate2Decimal(mOrderBean.order.preAmount)

        // TextUtils.isEmpty is true for both null and "", and either case shows "0". courseRefund
        // still receives the raw notSeenNum value.
        if (!TextUtils.isEmpty(mOrderBean.notSeenNum)) {
            findViewById<TextView>(R.id.tv_refund_class).text = mOrderBean.notSeenNum
        } else {
            findViewById<TextView>(R.id.tv_refund_class).text = "0"
        }

        findViewById<TextView>(R.id.tv_refund_price).text =
            RegexUtil.convertRate2Decimal(mOrderBean.refundAmount)
    }

    private fun setCommodity() {
        findViewById<LinearLayout>(R.id.ll_delivery).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.fl_commodity_info).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.ll_course_info).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_order_coupon).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_refund_class).visibility = View.GONE

        // Only commodity orders show an address, taken from userAddress through setAddress.
        findViewById<LinearLayout>(R.id.ll_address).visibility = View.VISIBLE
        setAddress(mOrderBean.userAddress)
        findViewById<TextView>(R.id.tv_commodity_name).text = mOrderBean.goodsSku.name
        findViewById<TextView>(R.id.tv_commodity_price).text =
            RegexUtil.convertRate2Decimal(mOrderBean.goodsSku.price)

        // The commodity refund shows order.amount, while the course refund shows refundAmount.
        findViewById<TextView>(R.id.tv_refund_price).text =
            RegexUtil.convertRate2Decimal(mOrderBean.order.amount)

        // The copy button is shown and given a listener only when a tracking number exists.
        // Otherwise it keeps its layout visibility.
        if (!TextUtils.isEmpty(mOrderBean.order.number)) {
            findViewById<TextView>(R.id.tv_delivery).text = mOrderBean.order.number
            findViewById<QMUIRoundButton>(R.id.btn_copy_delivery).visibility = View.VISIBLE
            findViewById<QMUIRoundButton>(R.id.btn_copy_delivery).setOnClickListener {
                val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                // Copies the text currently displayed in tv_delivery, which is the order number
                // set above, as plain text labelled "Label".
                val clipData = ClipData.newPlainText("Label", findViewById<TextView>(R.id.tv_delivery).text)
                clipboard.setPrimaryClip(clipData)
                ToastUtil.show(R.string.copied_to_clip)
            }
        }

    }

    override fun initData() {
        // Uses the activity as lifecycle owner, so results are delivered to this screen only while
        // it is active.
        mViewModel.courseRefund.observe(this, Observer {
            mLoadingDialog.dismiss()
            // The apply button is hidden after any result code, not just 200 or 0, so the request
            // cannot be sent again from this screen.
            findViewById<TextView>(R.id.tv_apply_refund).visibility = View.INVISIBLE
            when (it) {
                200 -> {
                    findViewById<TextView>(R.id.tv_order_flag).text =
                        getString(R.string.refund_successfully)
                    ImageLoadUtil.loadImage(
                        mContext, R.drawable.ic_refund_success, findViewById(R.id.img_order_flag)
                    )
                    findViewById<TextView>(R.id.tv_refund_hint).text =
                        getString(R.string.hint_refund)
                    // RESULT_OK is set only on code 200. Event 260 is posted only after a
                    // successful course refund.
                    setResult(Activity.RESULT_OK)
                    EventBusUtil.post(260, null)
                }
                0 -> {
                    findViewById<TextView>(R.id.tv_order_flag).text =
                        getString(R.string.refund_failed)
                    ImageLoadUtil.loadImage(
                        mContext, R.drawable.ic_refund_failure, findViewById(R.id.img_order_flag)
                    )
                    findViewById<TextView>(R.id.tv_refund_hint).text =
                        getString(R.string.hint_refund_failed)
                }
            }
        })

        mViewModel.commodityRefund.observe(this, Observer {
            mLoadingDialog.dismiss()
            findViewById<TextView>(R.id.tv_apply_refund).visibility = View.INVISIBLE
            when (it) {
                // Code 200 for a commodity refund shows an "applying" state instead of a completed
                // refund, but it still sets RESULT_OK.
                200 -> {
                    findViewById<TextView>(R.id.tv_order_flag).text =
                        getString(R.string.applying)
                    ImageLoadUtil.loadImage(
                        mContext, R.drawable.ic_refund_applying, findViewById(R.id.img_order_flag)
                    )
                    findViewById<TextView>(R.id.tv_refund_hint).text =
                        getString(R.string.hint_applying_refund)
                    setResult(Activity.RESULT_OK)
                }
                0 -> {
                    findViewById<TextView>(R.id.tv_order_flag).text =
                        getString(R.string.refund_failed)
                    ImageLoadUtil.loadImage(
                        mContext, R.drawable.ic_refund_failure, findViewById(R.id.img_order_flag)
                    )
                    findViewById<TextView>(R.id.tv_refund_hint).text =
                        getString(R.string.hint_refund_failed)
                }
            }
        })
    }

    /**
     * Fills the name, mobile and address text views from the order's user address.
     */
    private fun setAddress(addressBean: AddressBean) {
        findViewById<TextView>(R.id.tv_address_name).text = addressBean.name
        findViewById<TextView>(R.id.tv_address_phone).text = addressBean.mobile
        findViewById<TextView>(R.id.tv_address).text = addressBean.address
    }

    override fun bindLayout(): Int = R.layout.activity_refund
}
