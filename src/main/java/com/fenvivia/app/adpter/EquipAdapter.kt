/*
 * Binds each device row to its name and creation time. The delete icon is registered as a child
 * click, so a delete tap reaches the host's item-child listener rather than this adapter.
 */
package com.fenvivia.app.adpter

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.DeviceBean

/**
 *
 * 设备Adapter
 */
class EquipAdapter(data: List<DeviceBean>?) :
    BaseQuickAdapter<DeviceBean, BaseViewHolder>(
        R.layout.item_device, data
    ) {

    override fun convert(helper: BaseViewHolder, item: DeviceBean) {
        helper.setText(R.id.tv_device_name, item.device)
            .setText(R.id.tv_device_time, item.createTime)
            .addOnClickListener(R.id.img_device_delete)
    }
}
