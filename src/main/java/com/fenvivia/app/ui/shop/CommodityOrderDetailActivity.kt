/*
 * Shows one commodity order passed in the launching intent: it fills in the address, order number,
 * time, item name, price, delivery number and payment method, then switches the status area by the
 * order's flag. For flag 1 it asks the view model for refund details, and the observer registered
 * in initData picks the paid or refund-applying layout from the reply. Flag 0 exposes the address
 * edit, cancel and continue-pay actions, and cancelling goes through a confirmation dialog into
 * the view model. Results from the address, pay and refund screens come back through
 * onActivityResult, which either refreshes the address or closes this screen with RESULT_OK.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.OrderBean
import com.fenvivia.app.bean.shop.AddressBean
import com.fenvivia.app.ui.shop.viewmodel.OrderViewModel
import com.fenvivia.app.widget.OrderDialog
import kotlinx.android.synthetic.main.activity_commodity_order_detail.*

class CommodityOrderDetailActivity : BaseActivity() {

    // Read from the "bundle_bean" extra that newInstance puts in; the cast throws if the extra is
    // absent or of another type. Its userAddress is replaced after an address edit, so later reads
    // see the new address.
    private val mOrderBean: OrderBean by lazy {
        intent.getSerializableExtra("bundle_bean") as OrderBean
    }

    override fun bindLayout(): Int {
        return R.layout.activity_commodity_order_detail
    }

    // Built on first use. The positive button hands an id to cancelOrder, and the loading dialog
    // shown here is dismissed by the cancelOrder observer in initData.
    private val mCancelOrderDialog: OrderDialog by lazy {
        val dialog = OrderDialog()
        dialog.isCancelable = true
        dialog.initDialog(
            getString(R.string.cancel_order),
            getString(R.string.confirm_cancel_order)
        )
        dialog.setClickListener(object : OrderDialog.ClickListener {
            override fun onNegativeClick() {
                dialog.dismiss()
            }

            override fun onPositiveClick(id: String) {
                dialog.dismiss()
                mLoadingDialog.show()
                mOrderViewModel.cancelOrder(id)
            }
        })
        dialog
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.updateBottomDivider(0, 0, 0, R.color.color_transparent)

        // Hidden by default: only setUnpaid shows the order actions and only setPaid shows the
        // after-sales entry, so any other status leaves both hidden.
        ll_handle_order.visibility = View.GONE
        tv_apply_after_sales.visibility = View.GONE

        tv_address_name.text = mOrderBean.userAddress.name
        tv_address_phone.text = mOrderBean.userAddress.mobile
        tv_address.text = mOrderBean.userAddress.address

        tv_order_no.text = mOrderBean.order.orderNo
        tv_order_time.text = mOrderBean.order.createTime

        tv_commodity_name.text = mOrderBean.goodsSku.name

        tv_commodity_price.text = RegexUtil.convertRate2Decimal(mOrderBean.goodsSku.price)

        // The copy button appears only when a delivery number exists; its click copies the
        // displayed number as plain text.
        if (!TextUtils.isEmpty(mOrderBean.order.number)) {
            tv_delivery.text = mOrderBean.order.number
            btn_copy_delivery.visibility = View.VISIBLE

            btn_copy_delivery.setOnClickListener {
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText("Label", tv_delivery.text)
                clipboard.setPrimaryClip(clip)
                ToastUtil.show(R.string.copied_to_clip)
            }
        }

        // Flag 0 is unpaid, 2 is cancelled and 3 is refund applying, and each is laid out
        // directly. Flag 1 is settled only once the refund detail arrives. Any other value keeps
        // the layout defaults.
        when (mOrderBean.order.flag) {
            1 -> {
                // The reply reaches the refundDetail observer. A null reply means paid with no
                // refund, and drawback.flag 1 means refund applying.
                mOrderViewModel.getRefundDetail(mOrderBean.order.id)
            }
            0 -> {
                setUnpaid()
            }
            3 -> {
                tv_order_flag.text = getString(R.string.applying)
                ImageLoadUtil.loadImage(mContext, R.drawable.ic_refund_applying, img_order_flag)
                tv_refund_hint.visibility = View.VISIBLE
                ll_delivery.visibility = View.VISIBLE
            }
            2 -> {
                ll_pay.visibility = View.GONE
                tv_order_flag.text = getString(R.string.cancelled)
                ImageLoadUtil.loadImage(
                    mContext,
                    R.drawable.ic_order_cancel,
                    img_order_flag
                )
            }
        }

        // Runs for every flag, including cancelled orders whose payment row was just hidden.
        setPayType()

        if (!TextUtils.isEmpty(mOrderBean.order.number)) {
            tv_delivery.text = mOrderBean.order.number
            btn_copy_delivery.visibility = View.VISIBLE

            btn_copy_delivery.setOnClickListener {
                val clipboard =
                    getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val clip: ClipData =
                    ClipData.newPlainText("Label", tv_delivery.text)
                clipboard.setPrimaryClip(clip)
                ToastUtil.show(R.string.copied_to_clip)
            }
        }

        tv_apply_after_sales.setOnClickListener {
            RefundActivity.newInstance(this, RefundActivity.TYPE_COMMODITY, mOrderBean, REQUEST_CODE_REFUND)
        }
    }

    override fun initData() {
        // Any reply dismisses the loading dialog, but only a non-null one reports success and
        // closes the screen. On a null reply the user stays on the order.
        mOrderViewModel.cancelOrder.observe(this, Observer {
            mLoadingDialog.dismiss()
            if (it != null) {
                ToastUtil.show(getString(R.string.order_cancelled_successfully))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        mOrderViewModel.refundDetail.observe(this, Observer {
            if (it == null) {
                setPaid()
            } else {
                // Other drawback flags leave the layout as initView set it, with no status text or
                // image.
                if (it.drawback.flag == 1) {
                    setRefund()
                }
            }
        })
    }

    // Same display as the flag 3 branch. It also hides the after-sales entry, which matters if
    // setPaid ran earlier.
    private fun setRefund() {
        tv_order_flag.text = getString(R.string.applying)
        ImageLoadUtil.loadImage(mContext, R.drawable.ic_refund_applying, img_order_flag)
        tv_refund_hint.visibility = View.VISIBLE
        ll_delivery.visibility = View.VISIBLE

        tv_apply_after_sales.visibility = View.GONE
    }

    // The cancel dialog receives the order number, and the address editor receives the current
    // address id as a string.
    private fun setUnpaid() {
        img_address_edit.visibility = View.VISIBLE

        ll_pay.visibility = View.GONE
        ll_handle_order.visibility = View.VISIBLE

        tv_order_flag.text = getString(R.string.unpaid)
        ImageLoadUtil.loadImage(mContext, R.drawable.ic_order_unpaid, img_order_flag)

        img_address_edit.setOnClickListener {
            AddressActivity.newInstance(this, mOrderBean.userAddress.id.toString(), REQUEST_CODE_ADDRESS)
        }

        btn_order_cancel.setOnClickListener {
            mCancelOrderDialog.show(supportFragmentManager, TAG, mOrderBean.order.orderNo)
        }

        btn_order_continue_pay.setOnClickListener {
            PayAgainActivity.newInstance(this, mOrderBean, REQUEST_CODE_PAY)
        }
    }

    private fun setPaid() {
        tv_apply_after_sales.visibility = View.VISIBLE
        ll_delivery.visibility = View.VISIBLE

        // Each call adds another button to the top bar, so this relies on setPaid running once per
        // screen.
        val invoicing = topBar.addRightTextButton(getString(R.string.invoicing), 0)
        invoicing.setTextColor(getColor(R.color.color_text_999))
        invoicing.textSize = 14f
        invoicing.setOnClickListener {
            InvoiceActivity.newInstance(this)
        }

        tv_order_flag.text = getString(R.string.paid)
        ImageLoadUtil.loadImage(mContext, R.drawable.ic_order_paid, img_order_flag)
    }

    // payType 0, 1 and 2 map to the in-app currency, Alipay and WeChat. Other values leave the
    // payment row as laid out.
    private fun setPayType() {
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
        // Cancelled or failed child screens change nothing here.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            REQUEST_CODE_ADDRESS -> {
                // The chosen address is returned under the same "bundle_bean" key. Storing it in
                // mOrderBean lets a second edit open with the new address id.
                val addressBean = data?.getSerializableExtra("bundle_bean") as AddressBean
                mOrderBean.userAddress = addressBean
                setAddress(addressBean)
            }
            // Payment and refund both change the order's state, so RESULT_OK is passed on to the
            // launching fragment and this screen closes.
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

    private fun setAddress(addressBean: AddressBean) {
        tv_address_name.text = addressBean.name
        tv_address_phone.text = addressBean.mobile
        tv_address.text = addressBean.address
    }

    companion object {

        private const val REQUEST_CODE_ADDRESS = 1
        private const val REQUEST_CODE_PAY = 2
        private const val REQUEST_CODE_REFUND = 3

        /**
         * Launches through the fragment, so that fragment receives the result under requestCode
         * when this screen sets RESULT_OK.
         */
        fun newInstance(fragment: Fragment, orderBean: OrderBean, requestCode: Int) {
            val intent = Intent(fragment.context, CommodityOrderDetailActivity::class.java)
            intent.putExtra("bundle_bean", orderBean)
            fragment.startActivityForResult(intent, requestCode)
        }
    }

    // Created lazily through BaseActivity's createViewModel on first access, in initView or
    // initData.
    internal val mOrderViewModel by lazy {
        createViewModel(OrderViewModel::class)
    }
}
