/*
 * Fills one item_address row per delivery address, and registers tv_edit so its taps reach the
 * adapter's child-click listener instead of the row's item click.
 */
package com.fenvivia.app.adpter

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.fenvivia.app.R
import com.fenvivia.app.bean.shop.AddressBean

/**
 * 收货地址
 */
class AddressAdapter(data: List<AddressBean>?) :
    BaseQuickAdapter<AddressBean, BaseViewHolder>(R.layout.item_address, data) {

    // In select mode the chosen address shows a tick.
    var isSelectAddress = false

    override fun convert(helper: BaseViewHolder, item: AddressBean) {
        // The default tag's flag is true only when isDefault is 1, and the tick's flag needs both
        // isSelectAddress and the row's own isSelect, so outside select mode no row is flagged.
        helper.setText(R.id.tv_address_name, item.name)
            .setText(R.id.tv_address_phone, item.mobile)
            .setText(R.id.tv_address, item.address)
            .setGone(R.id.tv_default, item.isDefault == 1)
            .setGone(R.id.img_select, isSelectAddress && item.isSelect)
            .addOnClickListener(R.id.tv_edit)
    }
}
