package com.fenvivia.app.adpter

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.fenvivia.app.R
import com.yanbo.lib_screen.entity.ClingDevice

/**
 * The cast device list: one row per found device, its name and a mark on the picked one.
 */
class CastDeviceAdapter(data: List<ClingDevice>?) :
    BaseQuickAdapter<ClingDevice, BaseViewHolder>(R.layout.item_cast_device, data) {
    override fun convert(helper: BaseViewHolder, item: ClingDevice) {
        helper.setText(R.id.tv_device_name, item.device.details.friendlyName)
            .setVisible(R.id.img_selected, item.isSelected)
    }
}
