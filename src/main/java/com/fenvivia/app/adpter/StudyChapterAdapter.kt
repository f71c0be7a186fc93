/*
 * Binds each chapter into an item_study_chapter row with its section number, title and a QMUI
 * progress bar labelled as a percentage.
 */
package com.fenvivia.app.adpter

import android.text.TextUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.qmuiteam.qmui.widget.QMUIProgressBar
import com.fenvivia.app.R
import com.fenvivia.app.bean.study.StudyChapterBean

class StudyChapterAdapter(data: List<StudyChapterBean>?) :
    BaseQuickAdapter<StudyChapterBean, BaseViewHolder>(R.layout.item_study_chapter, data) {
    override fun convert(helper: BaseViewHolder, item: StudyChapterBean) {
        helper.setText(R.id.tv_chapter_number, item.section)
            .setText(R.id.tv_chapter_name, item.title)

        val progressBar = helper.getView<QMUIProgressBar>(R.id.progressbar)
        // Null or empty progress shows 0; otherwise the text is parsed as a Double and truncated,
        // so "37.5" shows 37.
        if(TextUtils.isEmpty(item.progress)) {
            progressBar.setProgress(0)
        }else {
            progressBar.setProgress(item.progress.toDouble().toInt(), false)
        }

        // Integer percentage of the maximum: value 37 with max 100 gives 3700/100, labelled 37%.
        progressBar.setQMUIProgressBarTextGenerator { bar, value, maxValue ->
            "${value*100/maxValue}%"
        }
    }
}
