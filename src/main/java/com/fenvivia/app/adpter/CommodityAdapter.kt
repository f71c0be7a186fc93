/*
 * Lists shop products in a sectioned list: header rows use item_commodity_head and show the
 * section's header text, and every other row uses item_commodity and shows one product.
 */
package com.fenvivia.app.adpter

import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.RegexUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.shop.CommoditySection

/**
 * 商城商品，带分组头
 */
class CommodityAdapter(data: List<CommoditySection>?) :
    BaseSectionQuickAdapter<CommoditySection, BaseViewHolder>(
        R.layout.item_commodity, R.layout.item_commodity_head, data
    ) {

    override fun convertHead(helper: BaseViewHolder, item: CommoditySection) {
        helper.setText(R.id.tv_head, item.header)
    }

    override fun convert(helper: BaseViewHolder, item: CommoditySection) {
        val commodity = item.t
        // The price goes through RegexUtil.convertRate2Decimal and then gets the yuan string
        // appended, so the unit text comes from the app's string resources.
        helper.setText(R.id.tv_commodity_name, commodity.name)
            .setText(
                R.id.tv_commodity_price,
                RegexUtil.convertRate2Decimal(commodity.price) + mContext.getString(R.string.yuan)
            )
        ImageLoadUtil.loadImage(mContext, commodity.image, helper.getView(R.id.img_commodity))
    }
}
