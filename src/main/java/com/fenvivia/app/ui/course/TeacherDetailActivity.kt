/*
 * Shows a teacher's detail page from a CourseBean passed as a Serializable extra: a cover image, a
 * play button, an Aliyun video player sized to a 16:9 box, and two tabs for the introduction and
 * the teacher's course list. initData asks TeacherViewModel for the teacher's preview video, and
 * the play button uses the videoUrl of whatever teacherBean the ViewModel holds at the moment of
 * the click. VideoPlayConfig wraps the player view. onConfigurationChanged and onResume switch it
 * between full screen and the portrait box, and the lifecycle callbacks pass pause, stop and
 * destroy on to the player. Callers start the screen through the companion newInstance.
 */
package com.fenvivia.app.ui.course

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment2
import com.seldato.common.base.BaseActivity
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.StatusBarUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.MyFragmentStateAdapter
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.ui.course.viewmodel.TeacherViewModel
import com.fenvivia.app.utils.VideoPlayConfig

class TeacherDetailActivity : BaseActivity() {

    /**
     * Read once on first access. If the activity was started without a "bundle_bean" extra, the
     * cast fails at that point.
     */
    private val mCourseBean: CourseBean by lazy {
        intent.getSerializableExtra("bundle_bean") as CourseBean
    }

    private val mViewModel: TeacherViewModel by lazy {
        createViewModel(TeacherViewModel::class)
    }
    /**
     * Assigned in initView. onConfigurationChanged and onResume use it, so they depend on initView
     * having run first, or the lateinit access throws.
     */
    private lateinit var mVideoPlayConfig: VideoPlayConfig

    override fun bindLayout(): Int {
        return R.layout.activity_teacher_detail
    }

    override fun initView() {
        StatusBarUtil.hideStatusBar(this)
        findViewById<AliyunVodPlayerView>(R.id.video_view).run {
            val params = layoutParams as RelativeLayout.LayoutParams
            // The height is the screen width times 9/16, truncated by toInt. For example, a 1080px
            // width gives 607.5, which becomes 607.
            params.height = (ScreenUtils.getWidth(this@TeacherDetailActivity) * 9.0f / 16).toInt()
            params.width = WindowManager.LayoutParams.MATCH_PARENT
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In portrait, back closes the activity. In landscape it only asks the player to
                // return to portrait. Any other orientation value does nothing.
                when (resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> finish()
                    Configuration.ORIENTATION_LANDSCAPE -> findViewById<AliyunVodPlayerView>(R.id.video_view).changedToPortrait(
                        true
                    )
                }
            }
        })
        findViewById<ImageView>(R.id.img_teacher_cover).run {
            ImageLoadUtil.loadImage(
                this@TeacherDetailActivity,
                mCourseBean.teacher.descriptionImage,
                this
            )
        }
        initTabSegment()
        val fragmentList = ArrayList<Fragment>()
        // The page order must match the tab order in initTabSegment: introduction first, course
        // list second.
        fragmentList.add(TeacherIntroFragment.newInstance(mCourseBean.teacher))
        // The course page is filtered by the teacher's userUuid, while the video request in
        // initData uses the teacher's id.
        fragmentList.add(CourseListFragment.newTeacherInstance(mCourseBean.teacher.userUuid))

        findViewById<ViewPager2>(R.id.viewpager).adapter =
            MyFragmentStateAdapter(this, fragmentList)
        findViewById<QMUITabSegment2>(R.id.tabSegment).setupWithViewPager(findViewById<ViewPager2>(R.id.viewpager))
        mVideoPlayConfig = VideoPlayConfig(this, findViewById<AliyunVodPlayerView>(R.id.video_view))
        // The player is initialised before its more button is hidden.
        mVideoPlayConfig.initAliyunVodPlayerView()
        mVideoPlayConfig.hideMoreButton()
        findViewById<ImageView>(R.id.img_play_video).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Nothing happens until the ViewModel holds a teacherBean with a non-null
                // videoUrl. A tap made before the request started in initData has returned is
                // ignored.
                mViewModel.teacherBean.value?.let {
                    val url = it.videoUrl
                    url?.let {
                        // The cover and the play button are hidden and the player shown in their
                        // place. The back icon is switched to the white version, presumably so it
                        // shows over the video.
                        findViewById<ImageView>(R.id.img_teacher_cover).visibility =
                            View.INVISIBLE
                        findViewById<ImageView>(R.id.img_play_video).visibility =
                            View.INVISIBLE
                        findViewById<AliyunVodPlayerView>(R.id.video_view).visibility =
                            View.VISIBLE

                        findViewById<ImageView>(R.id.iv_back).setImageDrawable(
                            getDrawable(R.drawable.ic_back_white)
                        )
                        mVideoPlayConfig.playVideo(url)
                    }
                }
            }
        })
    }

    override fun initData() {
        // The teacher id is sent as a string.
        mViewModel.getTeacherPreVideo(mCourseBean.teacher.id.toString())
    }

    private fun initTabSegment() {
        val builder = findViewById<QMUITabSegment2>(R.id.tabSegment).tabBuilder()
            .setGravity(Gravity.CENTER)
        val indicatorHeight: Int = QMUIDisplayHelper.dp2px(this@TeacherDetailActivity, 2)
        findViewById<QMUITabSegment2>(R.id.tabSegment).setIndicator(QMUITabIndicator(indicatorHeight, false, false))
        // Unlike the course screen, no text size or typeface is set here. Only the colours differ
        // between the selected and unselected states.
        builder.setDynamicChangeIconColor(true)
            .setColor(
                mContext.getColor(R.color.color_tab),
                mContext.getColor(R.color.color_theme)
            )//设置未选中颜色，设置选中颜色
        findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(
            builder.setText(getString(R.string.introduction))
                .build(this@TeacherDetailActivity)
        )
        findViewById<QMUITabSegment2>(R.id.tabSegment).addTab(
            builder.setText(getString(R.string.course))
                .build(this@TeacherDetailActivity)
        )
        // The introduction tab starts selected, then the bar is redrawn.
        findViewById<QMUITabSegment2>(R.id.tabSegment).selectTab(0)
        findViewById<QMUITabSegment2>(R.id.tabSegment).notifyDataChanged()

    }


    /**
     * Each orientation change rebuilds the player layout. Portrait restores the 16:9 box with a
     * hidden status bar. Landscape goes full screen, and its height is set from the screen height.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        findViewById<AliyunVodPlayerView>(R.id.video_view)?.let {
            // The orientation is read from the activity's resources, not from newConfig.
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    mVideoPlayConfig.cancelFullScreen()
                    StatusBarUtil.hideStatusBar(this)
                    findViewById<AliyunVodPlayerView>(R.id.video_view).run {
                        val params = layoutParams as RelativeLayout.LayoutParams
                        params.height = (ScreenUtils.getWidth(this@TeacherDetailActivity) * 9.0f / 16).toInt()
                        params.width = WindowManager.LayoutParams.MATCH_PARENT
                    }

                }
                Configuration.ORIENTATION_LANDSCAPE -> {
                    mVideoPlayConfig.setFullScreen()
                    StatusBarUtil.setLayoutNoLimit(this)
                    findViewById<AliyunVodPlayerView>(R.id.video_view).run {
                        val params = layoutParams as RelativeLayout.LayoutParams
                        // In landscape the player takes the full screen height rather than a 16:9
                        // box.
                        params.height = ScreenUtils.getHeight(this@TeacherDetailActivity)
                        params.width = WindowManager.LayoutParams.MATCH_PARENT
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Autoplay is switched back on here, after onPause and onStop turned it off.
        findViewById<AliyunVodPlayerView>(R.id.video_view)?.let {
            it.setAutoPlay(true)
            it.onResume()
        }
        findViewById<AliyunVodPlayerView>(R.id.video_view)?.let {
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    mVideoPlayConfig.setFullScreen()
                    StatusBarUtil.setLayoutNoLimit(this)
                    // This return leaves onResume entirely, so a landscape resume skips the
                    // portrait block below.
                    return
                }
                else -> {}
            }
        }
        // This block is reached only in portrait or an undefined orientation, and it acts only in
        // portrait.
        findViewById<AliyunVodPlayerView>(R.id.video_view)?.let {
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    mVideoPlayConfig.cancelFullScreen()
                    StatusBarUtil.hideStatusBar(this)
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        findViewById<AliyunVodPlayerView>(R.id.video_view)?.let {
            it.setAutoPlay(false)
            it.pause()
        }
    }

    override fun onStop() {
        super.onStop()
        findViewById<AliyunVodPlayerView>(R.id.video_view)?.let {
            it.setAutoPlay(false)
            it.onStop()
        }
    }

    override fun onDestroy() {
        // The player is released before the activity's own teardown.
        findViewById<AliyunVodPlayerView>(R.id.video_view)?.let {
            it.onDestroy()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * This starts the activity and returns nothing. CourseBean is put under "bundle_bean" and
         * read back with getSerializableExtra, so it has to be Serializable.
         */
        fun newInstance(context: Context, resultBean: CourseBean) {
            context.startActivity(
                Intent(
                    context,
                    TeacherDetailActivity::class.java
                ).apply {
                    putExtra("bundle_bean", resultBean)
                })
        }
    }

}
