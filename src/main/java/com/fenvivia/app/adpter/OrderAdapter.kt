/*
 * Binds each order into an item_order row in three steps: order number and five button child
 * clicks, then a content section chosen by whether the order has a lecture or a goods SKU, then
 * status label, icon and buttons chosen by the order's flag. The lecture and goods branches toggle
 * the same views in opposite ways.
 */
package com.fenvivia.app.adpter

import android.widget.ImageView
import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.RegexUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.OrderBean

class OrderAdapter(data: List<OrderBean>?) :
    BaseQuickAdapter<OrderBean, BaseViewHolder>(R.layout.item_order, data) {
    override fun convert(helper: BaseViewHolder, item: OrderBean) {
        helper.setText(R.id.tv_order_id, item.order.orderNo)
            .addOnClickListener(R.id.btn_order_cancel)
            .addOnClickListener(R.id.btn_order_pay)
            .addOnClickListener(R.id.btn_order_delete)
            .addOnClickListener(R.id.btn_order_detail)
            .addOnClickListener(R.id.btn_order_repurchase)


        // For lecture orders, setGone with true shows the subject badge, duration, teacher name
        // and avatar, and false hides the commodity image; the goods branch below inverts each of
        // these.
        item.lecture?.apply {
            // Only the first character of subjectName is shown, and nothing without one.
            helper.setGone(R.id.btn_subject, true)
                .setGone(R.id.tv_order_duration, true)
                .setGone(R.id.tv_teacher_name, true)
                .setGone(R.id.img_teacher_avatar, true)
                .setGone(R.id.img_commodity, false)
                .setText(R.id.btn_subject, item.subjectName?.take(1))
                .setText(R.id.tv_order_name, item.lecture.name)
                .setText(
                    R.id.tv_order_duration,
                    item.lecture.lectures.toString() + mContext.getString(R.string.total_class_hours) +
                            item.lecture.second / 60 + mContext.getString(R.string.minute)
                )
                .setText(R.id.tv_teacher_name,item.lecture.teacherName)


            // The avatar comes from item.teaherImage on the order itself, not from the lecture.
            ImageLoadUtil.loadImage(mContext,item.teaherImage,helper.getView(R.id.img_teacher_avatar))

        }

        // Runs after the lecture block, so if an order carries both, the goods layout and name are
        // what remain.
        item.goodsSku?.apply {
            helper.setGone(R.id.btn_subject, false)
                .setGone(R.id.tv_order_duration, false)
                .setGone(R.id.tv_teacher_name, false)
                .setGone(R.id.img_teacher_avatar, false)
                .setGone(R.id.img_commodity, true)
                .setText(R.id.tv_order_name,item.goodsSku.name)

            ImageLoadUtil.loadImage(mContext,item.goodsSku.image,helper.getView(R.id.img_commodity))
        }

        val imgOrderStatus = helper.getView<ImageView>(R.id.img_order_status)
        // All five action buttons and the payment text are reset on every bind so a recycled row
        // never keeps those of its previous status; each branch below re-shows its own.
        helper.setText(R.id.tv_actual_payment, "")
            .setGone(R.id.btn_order_cancel, false)
            .setGone(R.id.btn_order_pay, false)
            .setGone(R.id.btn_order_delete, false)
            .setGone(R.id.btn_order_detail, false)
            .setGone(R.id.btn_order_repurchase, false)
        // Flags 0 to 3 map to unpaid, paid, cancelled and refunded; any other value matches no
        // branch and leaves every action button hidden and the payment text empty.
        when (item.order.flag) {
            0 -> {
                // The buttons were made gone above, so setVisible(true) is what brings cancel and
                // pay back for unpaid orders.
                helper.setText(R.id.tv_order_status, R.string.unpaid)
                    .setVisible(R.id.btn_order_cancel,true)
                    .setVisible(R.id.btn_order_pay,true)
                ImageLoadUtil.loadImage(mContext,R.drawable.ic_order_unpaid,imgOrderStatus)
                // Only unpaid orders show an amount, formatted by RegexUtil.convertRate2Decimal;
                // other statuses keep the empty text set above.
                helper.setText(R.id.tv_actual_payment, RegexUtil.convertRate2Decimal(item.order.amount))
            }
            //已支付
            1 -> {
                // Paid and refunded orders offer the same pair, delete and detail, and differ only
                // in label and icon.
                helper.setText(R.id.tv_order_status, R.string.paid)
                    .setVisible(R.id.btn_order_delete,true)
                    .setVisible(R.id.btn_order_detail,true)

                ImageLoadUtil.loadImage(mContext,R.drawable.ic_order_paid,imgOrderStatus)
            }
            //已取消
            2 -> {
                // Cancelled orders swap detail for repurchase alongside delete.
                helper.setText(R.id.tv_order_status, R.string.cancelled)
                    .setVisible(R.id.btn_order_delete,true)
                    .setVisible(R.id.btn_order_repurchase,true)
                ImageLoadUtil.loadImage(mContext,R.drawable.ic_order_cancel,imgOrderStatus)
            }
            //已退款
            3 -> {
                helper.setText(R.id.tv_order_status, R.string.refunded)
                    .setVisible(R.id.btn_order_delete,true)
                    .setVisible(R.id.btn_order_detail,true)
                ImageLoadUtil.loadImage(mContext,R.drawable.ic_order_refund,imgOrderStatus)
            }
        }


    }
}
