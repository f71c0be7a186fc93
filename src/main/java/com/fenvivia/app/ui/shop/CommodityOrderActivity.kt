/*
 * Confirms an order for the single commodity passed in the launching intent: it shows the name and
 * price, lets the user pick one of four payment rows, and tracks a delivery address. initView
 * wires the clicks, and initData loads the address list and observes the two pay-order LiveData
 * streams. The address comes either from the default entry in that list or from AddressActivity
 * through onActivityResult, and btn_pay refuses to order until one is set. A WeChat or Alipay
 * order returned by PayViewModel is handed to EasyPay, and every payment outcome closes this
 * screen. mLoadingDialog is shared: each request shows it and the matching observer dismisses it.
 */
package com.fenvivia.app.ui.shop

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.ToastUtil
import com.xgr.alipay.alipay.AliPay
import com.xgr.alipay.alipay.AlipayInfoImpli
import com.xgr.easypay.EasyPay
import com.xgr.easypay.callback.IPayCallback
import com.xgr.wechatpay.wxpay.WXPay
import com.xgr.wechatpay.wxpay.WXPayInfoImpli
import com.fenvivia.app.R
import com.fenvivia.app.bean.shop.AddressBean
import com.fenvivia.app.bean.shop.CommodityBean
import com.fenvivia.app.bean.shop.PayInfoBean
import com.fenvivia.app.bean.shop.ShopBean
import com.fenvivia.app.ui.shop.viewmodel.AddressViewModel
import com.fenvivia.app.ui.shop.viewmodel.PayViewModel
import kotlinx.android.synthetic.main.activity_commondity_order.*

class CommodityOrderActivity : BaseActivity() {

    companion object {

        /**
         * Passed to AddressActivity and matched in onActivityResult to pick up the chosen address.
         */
        private const val REQUEST_CODE_ADDRESS = 2

        /**
         * The bean travels under the "bundle_bean" key, which mCommodityBean reads back, so the
         * key and a Serializable CommodityBean must match.
         */
        fun newInstance(context: Context, commodityBean: CommodityBean) {
            val intent = Intent(context, CommodityOrderActivity::class.java)
            intent.putExtra("bundle_bean", commodityBean)
            context.startActivity(intent)
        }
    }

    private val mAddressViewModel: AddressViewModel by lazy { createViewModel(AddressViewModel::class) }

    private val mPayViewModel: PayViewModel by lazy { createViewModel(PayViewModel::class) }

    // Read on first access; the extra must be present, since the non-null cast throws otherwise.
    private val mCommodityBean: CommodityBean by lazy { intent.getSerializableExtra("bundle_bean") as CommodityBean }

    // Stays null until a default address arrives from the list or an address comes back from
    // AddressActivity; btn_pay only shows the fill_address toast while it is null.
    private var mAddressBean: AddressBean? = null

    // Holds the price returned by RegexUtil.convertRate2Decimal; it is reused in every button
    // label and passed to PaySuccessActivity.
    private var mPrice: String = "0"

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(getString(R.string.confirm_order))
        // Set before any label is built, because each label concatenates mPrice.
        mPrice = RegexUtil.convertRate2Decimal(mCommodityBean.price)
        tv_commodity_name.text = mCommodityBean.name
        tv_commodity_price.text = mPrice + getString(R.string.yuan)
        // The starting label names WeChat pay, the same text the WeChat row sets.
        btn_pay.text = getString(R.string.wechat_pay) + " " + mPrice + getString(R.string.yuan)
        ll_pay_wechat.setOnClickListener {
            // Each row clears all four boxes first so only one stays checked, and btn_pay reads
            // those boxes to choose the route. For example, tapping Alipay after WeChat leaves
            // only cb_pay_alipay checked, so the next pay tap calls getAliPayOrder.
            clearCheckBox()
            cb_pay_wechat.isChecked = true
            btn_pay.text = getString(R.string.wechat_pay) + " " + mPrice + getString(R.string.yuan)
        }
        ll_pay_alipay.setOnClickListener {
            clearCheckBox()
            cb_pay_alipay.isChecked = true
            btn_pay.text = getString(R.string.alipay_pay) + " " + mPrice + getString(R.string.yuan)
        }
        ll_pay_xuke.setOnClickListener {
            clearCheckBox()
            cb_pay_xuke.isChecked = true
            // This row labels the price with fenvivia_currency instead of yuan.
            btn_pay.text = getString(R.string.pay) + " " + mPrice + getString(R.string.fenvivia_currency)
        }
        ll_pay_friend.setOnClickListener {
            clearCheckBox()
            cb_pay_friend.isChecked = true
            btn_pay.text = getString(R.string.wechat_friend_pay) + " " + mPrice + getString(R.string.yuan)
        }
        rl_add_address.setOnClickListener {
            // Opened with an empty id because no address is shown yet.
            AddressActivity.newInstance(this, "", REQUEST_CODE_ADDRESS)
        }
        ll_current_address.setOnClickListener {
            // Passes the current address id; the chosen address comes back through
            // onActivityResult under the same request code.
            AddressActivity.newInstance(this@CommodityOrderActivity, mAddressBean?.id.toString(), REQUEST_CODE_ADDRESS)
        }
        btn_pay.setOnClickListener {
            if (mAddressBean == null) {
                ToastUtil.show(getString(R.string.fill_address))
                return@setOnClickListener
            }
            mLoadingDialog.show()
            val shopBean = ShopBean().apply {
                productId = mCommodityBean.id.toString()
                addressId = mAddressBean?.id.toString()
                type = "2"
            }
            // Only the WeChat and Alipay selections request an order here. Their observers in
            // initData dismiss the loading dialog; any other selection dismisses it here.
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
        // Dismissed by the addressList observer once the list arrives.
        mLoadingDialog.show()
        mAddressViewModel.getAddressList()
        mAddressViewModel.addressList.observe(this, Observer { list ->
            mLoadingDialog.dismiss()
            list?.let {
                // Only the first address with isDefault == 1 is shown. If the list is non-empty
                // but has no default, neither layout changes and mAddressBean stays null, so
                // paying only shows the fill_address toast. A null list changes nothing.
                if (list.isNotEmpty()) {
                    for (bean in list) {
                        if (bean.isDefault == 1) {
                            initAddress(bean)
                            break
                        }
                    }
                } else {
                    rl_add_address.visibility = View.VISIBLE
                    ll_current_address.visibility = View.GONE
                }
            }
        })
        // Dismisses the dialog that btn_pay showed, then starts the SDK only for a non-null
        // payload.
        mPayViewModel.weChatPay.observe(this, Observer {
            mLoadingDialog.dismiss()
            it?.let { startWeChatPay(it) }
        })
        mPayViewModel.aliPay.observe(this, Observer {
            mLoadingDialog.dismiss()
            it?.let { alipay(it) }
        })
    }

    private fun initAddress(addressBean: AddressBean) {
        // Storing the bean here is what lets btn_pay place an order; the add-address row is
        // swapped for the filled one.
        mAddressBean = addressBean
        tv_address_name.text = addressBean.name
        tv_address_phone.text = addressBean.mobile
        tv_address.text = addressBean.address
        rl_add_address.visibility = View.GONE
        ll_current_address.visibility = View.VISIBLE
    }

    /**
     * 取消所用按钮选中
     */
    private fun clearCheckBox() {
        cb_pay_wechat.isChecked = false
        cb_pay_alipay.isChecked = false
        cb_pay_xuke.isChecked = false
        cb_pay_friend.isChecked = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK leave the current address unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_ADDRESS -> {
                    // AddressActivity must return the chosen AddressBean under "bundle_bean".
                    val address = data?.getSerializableExtra("bundle_bean") as AddressBean
                    initAddress(address)
                }
            }
        }
    }

    /**
     * 微信支付
     */
    private fun startWeChatPay(payInfoBean: PayInfoBean) {
        // Copies the order fields from payInfoBean into the WeChat request; timestamp and sign go
        // through toString first.
        val wxPay = WXPay.getInstance()
        val wxPayInfoImpli = WXPayInfoImpli()
        wxPayInfoImpli.setTimestamp(payInfoBean.timestamp.toString())
        wxPayInfoImpli.setSign(payInfoBean.sign.toString())
        wxPayInfoImpli.setPrepayId(payInfoBean.prepayid)
        wxPayInfoImpli.setPartnerid(payInfoBean.partnerid)
        wxPayInfoImpli.setAppid(payInfoBean.appid)
        wxPayInfoImpli.setNonceStr(payInfoBean.noncestr)
        wxPayInfoImpli.setPackageValue(payInfoBean.packageX)
        // All three outcomes finish this screen. Success opens PaySuccessActivity with mPrice,
        // while failure and cancel show a toast and open OrderActivity.
        EasyPay.pay(wxPay, this@CommodityOrderActivity, wxPayInfoImpli, object : IPayCallback { override fun success() { // 支付成功
            PaySuccessActivity.newInstance(mContext, PaySuccessActivity.TYPE_COMMODITY, mPrice)
            finish()
        }
            override fun failed(code: Int, msg: String?) { // 支付失败
                ToastUtil.show(R.string.payment_failed)
                OrderActivity.newInstance(mContext)
                finish()
            }
            override fun cancel() { // 支付取消
                ToastUtil.show(R.string.payment_cancellation)
                OrderActivity.newInstance(mContext)
                finish()
            } })
    }

    /**
     * 支付宝支付
     */
    private fun alipay(orderInfo: String) {
        val aliPay = AliPay()
        val alipayInfoImpli = AlipayInfoImpli()
        // The order string from the aliPay LiveData is passed on unchanged.
        alipayInfoImpli.setOrderInfo(orderInfo)
        // Same outcomes as the WeChat path: success leads to PaySuccessActivity, and failure or
        // cancel lead to OrderActivity.
        EasyPay.pay(aliPay, this@CommodityOrderActivity, alipayInfoImpli, object : IPayCallback { override fun success() { // 支付成功
            PaySuccessActivity.newInstance(mContext, PaySuccessActivity.TYPE_COMMODITY, mPrice)
            finish()
        }
            override fun failed(code: Int, msg: String?) { // 支付失败
                ToastUtil.show(R.string.payment_failed)
                OrderActivity.newInstance(mContext)
                finish()
            }
            override fun cancel() { // 支付取消
                ToastUtil.show(R.string.payment_cancellation)
                OrderActivity.newInstance(mContext)
                finish()
            } })
    }

    // Supplies the layout whose views the synthetic imports reference.
    override fun bindLayout(): Int = R.layout.activity_commondity_order
}
