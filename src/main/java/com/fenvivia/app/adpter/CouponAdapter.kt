/*
 * Fills an item_coupon row per coupon with its converted amount, its name and a selected mark.
 * Alpha is set in both cases because rows are recycled, so without the reset an unusable coupon's
 * 0.4 would linger on a later usable one.
 */
package com.fenvivia.app.adpter

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.RegexUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.shop.CouponBean

/**
 * 优惠券
 */
class CouponAdapter(data: List<CouponBean>?) :
    BaseQuickAdapter<CouponBean, BaseViewHolder>(R.layout.item_coupon, data) {
    override fun convert(helper: BaseViewHolder, item: CouponBean) {
        helper.setText(R.id.tv_coupon_amount, RegexUtil.convertRate2Decimal(item.amount))
            .setText(R.id.tv_coupon_name, item.name)
            .setGone(R.id.img_coupon_selected, item.selected)
        // Coupons that can't be used for this class are dimmed.
        helper.itemView.alpha = if (item.isUsable == 1) 1f else 0.4f
    }
}
