/*
 * Shows one course's detail: the course id comes from the launching intent, StudyDetailViewModel
 * fetches the detail, and the courseDetail observer fills the cover, name, progress and chapter
 * list. Tapping a chapter opens VideoPlayActivity with a request code. When that returns, the
 * detail is fetched again, and the same observer redraws the header and list so progress reflects
 * what was watched.
 */
package com.fenvivia.app.ui.study

import android.content.Context
import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.ImageLoadUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.StudyChapterAdapter
import com.fenvivia.app.bean.study.StudyChapterBean
import com.fenvivia.app.ui.study.videmodel.StudyDetailViewModel
import kotlinx.android.synthetic.main.activity_study_detail.*

class StudyDetailActivity : BaseActivity() {

    companion object {
        /**
         * The id is stored under "bundle_id", the same key mClassesId reads back.
         */
        fun newInstance(context: Context, classesId: String) {
            val intent = Intent(context, StudyDetailActivity::class.java)
            intent.putExtra("bundle_id", classesId)
            context.startActivity(intent)
        }

        // 视频播放器跳转
        private const val REQUEST_CODE_VIDEO = 1

    }


    private val mViewModel : StudyDetailViewModel by lazy {
        createViewModel(StudyDetailViewModel::class)
    }

    private val mAdapterStudy : StudyChapterAdapter by lazy {
        StudyChapterAdapter(null)
    }

    // Null if the activity was started without the "bundle_id" extra, in which case no detail
    // request is made.
    private val mClassesId : String? by lazy {
        intent.getStringExtra("bundle_id")
    }

    override fun bindLayout(): Int {
        return R.layout.activity_study_detail
    }

    override fun initView() {
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.setTitle(getString(R.string.learn))

        rv_chapter_list.layoutManager = LinearLayoutManager(this)
        rv_chapter_list.adapter = mAdapterStudy
    }

    override fun initData() {
        // The dialog is dismissed only inside the courseDetail observer below, so it stays up
        // until that LiveData emits.
        mLoadingDialog.show()
        mClassesId?.let {
            mViewModel.getCourseDetail(it)
        }

        mViewModel.courseDetail.observe(this, Observer {
            mLoadingDialog.dismiss()
            it?.run {
                ImageLoadUtil.loadImage(
                    mContext,this.lecture.image,img_course_cover
                )

                tv_course_name.text = this.lecture.name
                // progress is truncated by toInt, so 67.9 shows as 67, placed after the learned
                // string and followed by "%".
                tv_course_progress.text = mContext.getString(R.string.learned) + this.progress.toInt() + "%"

                mAdapterStudy.setNewData(this.list)
            }
        })

        mAdapterStudy.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position) as StudyChapterBean?
            item?.run {
                // The request code is what lets onActivityResult recognise the return from the
                // player.
                VideoPlayActivity.newInstance(this@StudyDetailActivity,item,REQUEST_CODE_VIDEO)
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the request code is checked, not resultCode, so even a cancelled playback reloads
        // the detail.
        if (requestCode == REQUEST_CODE_VIDEO){
            mClassesId?.let {
                mViewModel.getCourseDetail(it)
            }
        }
    }

}
