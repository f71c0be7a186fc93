/*
 * Shows one commodity handed over through the launching intent: an image banner, its name and
 * price, a long description image, and a purchase button. newInstance stores the bean under the
 * "bundle_bean" extra, and mCommodityBean reads it back under the same key, so the two keys must
 * stay equal. The purchase tap checks the stored authorization value on every tap and sends the
 * user to login or to ordering.
 */
package com.fenvivia.app.ui.home

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.ImageBannerAdapter
import com.fenvivia.app.bean.shop.CommodityBean
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.ui.shop.CommodityOrderActivity
import com.fenvivia.app.widget.NumIndicator
import com.youth.banner.config.IndicatorConfig
import kotlinx.android.synthetic.main.activity_commodity_detail.*
import org.json.JSONArray

/**
 * @Description 产品详情
 */
class CommodityDetailActivity : BaseActivity() {

    /**
     * Read on first use, not at creation; if the extra is missing or has another type, the cast
     * throws.
     */
    private val mCommodityBean by lazy { intent.getSerializableExtra("bundle_bean") as CommodityBean }

    companion object {
        fun newInstance(context: Context, commodityBean: CommodityBean) {
            val intent = Intent(context, CommodityDetailActivity::class.java)
            intent.putExtra("bundle_bean", commodityBean)
            context.startActivity(intent)
        }
    }

    override fun bindLayout(): Int {
        return R.layout.activity_commodity_detail
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        topBar.setTitle(getString(R.string.product_details))

        setBanner()

        tv_commodity_name.text = mCommodityBean.name
        // The converted price is followed by the currency unit string.
        tv_commodity_price.text =
            RegexUtil.convertRate2Decimal(mCommodityBean.price) + getString(R.string.yuan)
        val imgUrl = mCommodityBean.descriptionImage
        ImageLoadUtil.loadLongImage(this, imgUrl, img_commodity_intro)

        tv_purchase.setOnClickListener {
            // Checked at tap time, so after logging in and returning here, the next tap goes to
            // ordering.
            if (TextUtils.isEmpty(SharedPreferencesUtil.get("Authorization", "") as String)) {
                OneKeyLoginActivity.newInstance(this)
            } else
                CommodityOrderActivity.newInstance(this, mCommodityBean)
        }
    }

    override fun initData() {
    }

    private fun setBanner() {
        // The images field must hold JSON array text, or the constructor throws JSONException; for
        // example, a two-element array yields two banner pages.
        val jsonArray = JSONArray(mCommodityBean.images)
        val imageList: MutableList<String> = mutableListOf()
        for (i in 0 until jsonArray.length()) {
            // getString also turns non-string elements into their string form.
            imageList.add(jsonArray.getString(i))
        }

        // The number indicator sits at the right of the banner.
        val numIndicator = NumIndicator(this)
        numIndicator.indicatorConfig.apply {
            setGravity(IndicatorConfig.Direction.RIGHT)
        }

        // The banner follows this activity's lifecycle.
        banner.addBannerLifecycleObserver(this)
            .setAdapter(ImageBannerAdapter(imageList))
            .setIndicator(numIndicator)
    }
}
