/*
 * Shows one course's detail screen from a CourseBean passed in the launching intent: a 16:9
 * preview player, price, teacher, a paged chapter list, and buy, favorite and call actions.
 * initView fills static fields straight from the bean and wires the click handlers. initData
 * starts view-model requests and observes their LiveData to update the chapter list, purchase
 * button and favorite state. The favorite toggle and setFavorites share the mIsFavorites flag,
 * which only the observers change after a reply. Lifecycle callbacks forward resume, pause, stop
 * and destroy to the player and resize it when the orientation changes.
 */
package com.fenvivia.app.ui.course

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils
import com.seldato.common.base.BaseActivity
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.ImageLoadUtil
import com.seldato.common.utils.RegexUtil
import com.seldato.common.utils.SharedPreferencesUtil
import com.seldato.common.utils.StatusBarUtil
import com.fenvivia.app.R
import com.fenvivia.app.adpter.ChapterAdapter
import com.fenvivia.app.bean.course.ChapterBean
import com.fenvivia.app.bean.course.CourseBean
import com.fenvivia.app.ui.course.viewmodel.CourseDetailViewModel
import com.fenvivia.app.ui.login.OneKeyLoginActivity
import com.fenvivia.app.ui.personal.viewmodel.FavoritesViewModel
import com.fenvivia.app.ui.shop.CourseOrderActivity
import com.fenvivia.app.utils.VideoPlayConfig
import kotlinx.android.synthetic.main.activity_course_detail.*

class CourseDetailActivity : BaseActivity() {

    companion object {

        /**
         * Checked in onActivityResult, together with an OK result and a stored Authorization
         * value, before the purchase state is fetched again.
         */
        private const val REQUEST_CODE_BUY = 1

        /**
         * Stores the bean under "bundle_bean". mCourseBean reads it back with getSerializableExtra
         * under the same key, so both sides must use the same key and type.
         */
        fun newInstance(context: Context, courseBean: CourseBean) {
            context.startActivity(
                Intent(
                    context,
                    CourseDetailActivity::class.java
                ).putExtra("bundle_bean", courseBean)
            )
        }

    }

    private lateinit var mVideoPlayConfig: VideoPlayConfig
    private val mViewModel: CourseDetailViewModel
            by lazy { ViewModelProvider(this).get(CourseDetailViewModel::class.java) }

    private val mFavoritesViewModel: FavoritesViewModel
            by lazy { createViewModel(FavoritesViewModel::class) }

    // Starts with no items; the chapterList observer in initData supplies the data.
    private val mChapterAdapter: ChapterAdapter by lazy {
        ChapterAdapter(null)
    }

    // Holds the full chapter list from the latest response, while the adapter may hold only a
    // leading part of it during paging.
    private var mChapterData = ArrayList<ChapterBean>()

    // The cast needs the launching intent to carry the bean, and a missing extra fails here on
    // first access. Nearly every handler reads classes from it.
    private val mCourseBean: CourseBean by lazy { intent.getSerializableExtra("bundle_bean") as CourseBean }

    // Changed only by the favorites observers after a reply, never directly by the click handler.
    private var mIsFavorites = false

    override fun bindLayout(): Int {
        return R.layout.activity_course_detail
    }

    override fun initView() {
        StatusBarUtil.hideStatusBar(this)

        val layoutParams = video_view.layoutParams as RelativeLayout.LayoutParams
        // Keeps the player at 16:9 of the screen width, so a width of 1080 gives 1080 * 9 / 16 =
        // 607.5, truncated to 607.
        layoutParams.height = (ScreenUtils.getWidth(this) * 9.0f / 16).toInt()
        layoutParams.width = MATCH_PARENT


        iv_back.setOnClickListener {
            // In landscape the back arrow first returns the player to portrait instead of closing
            // the screen.
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    finish()
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    video_view.changedToPortrait(true)
                }
            }
        }

        // INVISIBLE keeps the button's space in the layout. The isBug observer in initData can
        // later change its text and enabled state.
        if (mCourseBean.classes.isBuy == 1) {
            tv_purchase.visibility = INVISIBLE
        }

        tv_purchase.setOnClickListener {
            // With no stored Authorization value the user is sent to login; otherwise the order
            // screen opens for this class.
            if (TextUtils.isEmpty(SharedPreferencesUtil.get("Authorization", "") as String)) {
                OneKeyLoginActivity.newInstance(this)
            } else {
                if (mCourseBean.classes != null) {
                    CourseOrderActivity.newInstance(
                        this,
                        mCourseBean.classes,
                        1
                    )
                }
            }
        }

        ll_teacher.setOnClickListener {
            TeacherDetailActivity.newInstance(this, mCourseBean)
        }

        tv_customer_service.setOnClickListener {
            val intent = Intent(Intent.ACTION_DIAL);
            intent.data = Uri.parse("tel:" + "400-000-0000")
            startActivity(intent)
        }

        tv_favorites.setOnClickListener {
            // Chooses cancel or add from the current flag. The flag and icon flip only when the
            // matching LiveData emits non-null, so quick repeated taps repeat the same request.
            if (mIsFavorites) {
                mFavoritesViewModel.cancelFavorites(FavoritesViewModel.TYPE_COURSE, mCourseBean.classes.id.toString())
            } else {
                mFavoritesViewModel.addFavorites(FavoritesViewModel.TYPE_COURSE, mCourseBean.classes.id.toString())
            }
        }

        rv_chapter.layoutManager = LinearLayoutManager(this)
        rv_chapter.adapter = mChapterAdapter

        // Must run before playback and before the lifecycle callbacks, which use the lateinit
        // mVideoPlayConfig.
        mVideoPlayConfig = VideoPlayConfig(this, video_view)
        mVideoPlayConfig.initAliyunVodPlayerView()
        mVideoPlayConfig.hideMoreButton()

        img_play_video.setOnClickListener {
            // Does nothing until getPreVideo has delivered a bean with a URL. It then swaps the
            // cover and play icon for the player and shows a white back arrow.
            mViewModel.videoBean.value?.let { videoBean ->
                if (videoBean.videoUrl != null) {
                    img_video_cover.visibility = INVISIBLE
                    img_play_video.visibility = INVISIBLE
                    video_view.visibility = VISIBLE
                    iv_back.setImageDrawable(getDrawable(R.drawable.ic_back_white))
                    mVideoPlayConfig.playVideo(videoBean.videoUrl)
                }
            }
        }

        ImageLoadUtil.loadImage(
            this,
            mCourseBean.classes.image,
            img_video_cover
        )
        tv_course_name.text = mCourseBean.classes.name
        tv_price.text = RegexUtil.convertRate2Decimal(mCourseBean.classes.price)
        // Uses integer division of seconds, so 12 lectures with 5430 seconds shows 12, the hours
        // text, 90 and the minute text.
        tv_time.text =
            mCourseBean.classes.lectures.toString() + getString(R.string.total_class_hours) + (mCourseBean.classes.second / 60) + getString(
                R.string.minute
            )

        // The teacher's avatar and intro depend on a teacher object, but the name always comes
        // from classes.
        if (mCourseBean.teacher != null) {
            ImageLoadUtil.loadImage(
                this,
                mCourseBean.teacher.image,
                img_avatar
            )
            tv_teacher_intro.text = mCourseBean.teacher.achievement
        }

        tv_teacher_name.text = mCourseBean.classes.teacherName

        ImageLoadUtil.loadLongImage(
            this,
            mCourseBean.classes.image1,
            img_course_intro
        )

        tv_purchase_number.text =
            mCourseBean.classes.sales.toString() + getString(R.string.apply_people_number)

    }

    override fun initData() {
        // Both requests start before their observers are attached. LiveData delivers its latest
        // value on observe, so a fast reply is not lost.
        mViewModel.getPreVideo(mCourseBean.classes.id.toString())
        mViewModel.getChapter(mCourseBean.classes.id.toString())

        mViewModel.chapterList.observe(this, {
            mChapterData = it as ArrayList<ChapterBean>
            // Shows at most five chapters at first and adds the load-more footer only when more
            // remain.
            if (mChapterData.size > 5) {
                mChapterAdapter.setNewData(mChapterData.subList(0, 5))
                addLoadMore()
            } else {
                mChapterAdapter.setNewData(mChapterData)
            }
        })

        // Purchase and favorite state are fetched only for a stored Authorization value. Otherwise
        // the button keeps its initView state.
        if (!TextUtils.isEmpty(SharedPreferencesUtil.get("Authorization", "") as String)) {
            mViewModel.getIsBuy(mCourseBean.classes.id.toString())
            mFavoritesViewModel.getIsFavorites(FavoritesViewModel.TYPE_COURSE, mCourseBean.classes.id.toString())
        }

        mViewModel.isBug.observe(
            this,
            { buyed ->
                if (buyed != null) {
                    // A true value disables the button and greys its background. A false value
                    // only resets the text and enables it.
                    if (buyed) {
                        tv_purchase.text = getString(R.string.buyed)
                        tv_purchase.background = getDrawable(R.color.divide_line_a20)
                        tv_purchase.isEnabled = false
                    } else {
                        tv_purchase.text = getString(R.string.buy_now)
                        tv_purchase.isEnabled = true
                    }
                }
            })

        mFavoritesViewModel.isFavorites.observe(this, {
            if (it != null) {
                mIsFavorites = it
                setFavorites()
            }
        })

        mFavoritesViewModel.addFavorites.observe(this, {
            if (it != null) {
                mIsFavorites = true
                setFavorites()
            }
        })

        mFavoritesViewModel.cancelFavorites.observe(this, {
            if (it != null) {
                mIsFavorites = false
                setFavorites()
            }
        })

    }

    // Each footer tap reveals ten more chapters until ten or fewer remain, then shows all and
    // drops the footer. With 27 chapters it shows 5, then 15, 25 and finally all 27.
    private fun addLoadMore() {
        // Guards against stacking a second footer when the chapter list is delivered again.
        if (mChapterAdapter.footerLayoutCount == 0) {
            val footerView = LayoutInflater.from(this)
                .inflate(R.layout.layout_load_more, null)
            footerView.findViewById<TextView>(R.id.tv_load_more).setOnClickListener {
                val dataSize = mChapterAdapter.data.size
                // The remainder is compared with 10, so exactly ten remaining chapters take the
                // final branch and remove the footer.
                if (mChapterData.size - dataSize > 10) {
                    mChapterAdapter.setNewData(mChapterData.subList(0, dataSize + 10))
                } else {
                    mChapterAdapter.setNewData(mChapterData)
                    mChapterAdapter.removeAllFooterView()
                    mChapterAdapter.notifyDataSetChanged()
                }
            }
            mChapterAdapter.addFooterView(footerView)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (video_view != null) {
            // This reads the activity's current configuration rather than newConfig. In landscape
            // the player takes the screen height reported by ScreenUtils and hides the action
            // bar.
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> {
                    action_bar.visibility = View.VISIBLE
                    mVideoPlayConfig.cancelFullScreen()
                    StatusBarUtil.hideStatusBar(this)

                    // Restores the same 16:9 height that initView sets.
                    val layoutParams = video_view.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.height = (ScreenUtils.getWidth(this) * 9.0f / 16).toInt()
                    layoutParams.width = MATCH_PARENT
                }

                Configuration.ORIENTATION_LANDSCAPE -> {
                    action_bar.visibility = View.GONE
                    mVideoPlayConfig.setFullScreen()

                    val layoutParams = video_view.layoutParams as RelativeLayout.LayoutParams
                    layoutParams.height = ScreenUtils.getHeight(this)
                    layoutParams.width = MATCH_PARENT
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (video_view != null) {
            // Playback resumes on return to the screen, and onPause and onStop switch auto play
            // back off.
            video_view.setAutoPlay(true)
            video_view.onResume()
        }

        if (video_view != null) {
            // In landscape the full-screen state is reapplied and the portrait handling below is
            // skipped.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mVideoPlayConfig.setFullScreen()
                return
            }
        }

        if (video_view != null) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mVideoPlayConfig.cancelFullScreen()
                StatusBarUtil.hideStatusBar(this)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        if (video_view != null) {
            video_view.setAutoPlay(false)
            video_view.pause()
        }
    }

    override fun onStop() {
        super.onStop()
        if (video_view != null) {
            video_view.setAutoPlay(false)
            video_view.onStop()
        }
    }

    override fun onDestroy() {
        // The player is released before the base class tears down the activity.
        if (video_view != null) {
            video_view.onDestroy()
        }
        super.onDestroy()
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        // Events with code 1 reload the chapters and purchase state, so access that changed
        // elsewhere shows here without reopening the screen.
        if (event.code == 1) {
            mViewModel.getChapter(mCourseBean.classes.id.toString())
            mViewModel.getIsBuy(mCourseBean.classes.id.toString())
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Requires a successful result for REQUEST_CODE_BUY and a stored Authorization value
        // before asking for the purchase state again.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BUY &&
            !TextUtils.isEmpty(
                SharedPreferencesUtil.get(
                    "Authorization",
                    ""
                ) as String
            )
        ) {
            mViewModel.getIsBuy(mCourseBean.classes.id.toString())
        }
    }

    /**
     * 是否注册EventBus
     */
    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    // Keeps the icon, label and colour in line with mIsFavorites, changing the same drawable slot
    // in both branches.
    private fun setFavorites() {
        if (mIsFavorites) {
            tv_favorites.setDrawable(
                1,
                ContextCompat.getDrawable(this, R.drawable.ic_favorites_select)
            )
            tv_favorites.text = getString(R.string.add_favorites)
            tv_favorites.setTextColor(getColor(R.color.color_theme))
        } else {
            tv_favorites.setDrawable(
                1,
                ContextCompat.getDrawable(this, R.drawable.ic_favorites_unselect_gray)
            )
            tv_favorites.text = getString(R.string.favorites)
            tv_favorites.setTextColor(getColor(R.color.color_text_999))
        }
    }

}
