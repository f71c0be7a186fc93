/*
 * Binds favorited course rows from item.obj. The text fields come from obj.classes and are set
 * only when it is non-null, and the avatar comes from obj.teacher. The show-more icon is
 * registered as a child click for the host's listener.
 */
package com.fenvivia.app.adpter

import com.aliyun.svideo.common.baseAdapter.BaseQuickAdapter
import com.aliyun.svideo.common.baseAdapter.BaseViewHolder
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R
import com.fenvivia.app.bean.personal.FavoriteCourseBean

/**
 *
 * 收藏的课程Adapter
 */
class FavoriteCourseAdapter(data: List<FavoriteCourseBean>?) :
    BaseQuickAdapter<FavoriteCourseBean, BaseViewHolder>(
        R.layout.item_favorite_course,
        data
    ) {
    override fun convert(helper: BaseViewHolder, item: FavoriteCourseBean) {
        helper.addOnClickListener(R.id.img_show_more)

        // When classes is null, the tag, name, nickname and characteristic views are not written
        // at all.
        if (item.obj.classes != null) {
            // The tag is only the first character of subjectName, and empty without one.
            helper.setText(
                R.id.btn_tag,
                item.obj.classes.subjectName?.take(1)
            )
                .setText(R.id.tv_course_name, item.obj.classes.name)
                .setText(R.id.tv_teacher_nickname, item.obj.classes.teacherName)
                .setText(R.id.btn_characteristic, item.obj.classes.characteristic)
                .setText(R.id.btn_characteristic2, item.obj.classes.characteristic2)
        }

        // Without a teacher, the avatar is cleared.
        if (item.obj.teacher != null) {
            ImageLoadUtil.loadImage(mContext, item.obj.teacher.image, helper.getView(R.id.img_avatar))
        } else {
            // null is cast to String? to select the String overload of loadImage.
            ImageLoadUtil.loadImage(mContext, null as String?, helper.getView(R.id.img_avatar))
        }
    }
}
