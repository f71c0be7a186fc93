/*
 * Plays a study chapter's video in an Aliyun player, with handout and homework PDF tabs below it,
 * and reports watch time through VideoViewModel. initView sizes the player to 16:9 of the screen
 * width and starts a one-second timer that adds up playing time. It starts playback after a short
 * delay. initData fetches the saved position, seeks to it, and then tracks the current position
 * from player info events, and onPause pushes both values in seconds. Orientation changes switch
 * between full screen and the portrait layout, and the cast button hands the URL to
 * ScreenCastActivity, whose OK result hides the local player until casting stops.
 */
package com.fenvivia.app.ui.study

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.aliyun.player.IPlayer
import com.aliyun.player.alivcplayerexpand.util.ScreenUtils
import com.aliyun.player.alivcplayerexpand.view.control.ControlView
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.aliyun.player.bean.InfoBean
import com.aliyun.player.bean.InfoCode
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundFrameLayout
import com.qmuiteam.qmui.widget.tab.QMUITabIndicator
import com.qmuiteam.qmui.widget.tab.QMUITabSegment2
import com.seldato.common.base.BaseActivity
import com.seldato.common.base.EventMessage
import com.seldato.common.utils.StatusBarUtil
import com.seldato.common.utils.ToastUtil
import com.fenvivia.app.GlobalPlayerConfig
import com.fenvivia.app.MyApplication
import com.fenvivia.app.adpter.MyFragmentStateAdapter
import com.fenvivia.app.bean.study.StudyChapterBean
import com.fenvivia.app.ui.study.videmodel.VideoViewModel
import com.fenvivia.app.utils.VideoPlayConfig
import com.yanbo.lib_screen.VApplication
import com.yanbo.lib_screen.callback.ControlCallback
import com.yanbo.lib_screen.manager.ControlManager
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subscribers.DisposableSubscriber
import java.util.ArrayList
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class VideoPlayActivity : BaseActivity(){

    companion object {
        /**
         * The chapter travels as a Serializable extra under "bundle_bean", and initView reads it
         * back and casts it to StudyChapterBean. Because the activity is started for a result, the
         * caller later gets requestCode in its own onActivityResult.
         */
        fun newInstance(context: Activity, item: StudyChapterBean, requestCode: Int) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("bundle_bean", item)
            context.startActivityForResult(intent, requestCode)
        }
        /**
         * ScreenCastActivity is started with this code, and onActivityResult switches to the cast
         * view only when this code comes back with RESULT_OK.
         */
        const val REQUEST_CODE_SCREEN_CAST = 1
    }
    /**
     * 阿里云播放器
     */
    private lateinit var mVideoPlayConfig: VideoPlayConfig
    /**
     * Created lazily, on the first call in initData.
     */
    private val mViewModel: VideoViewModel by lazy {
        createViewModel(VideoViewModel::class)
    }
    override fun bindLayout(): Int {
        return com.fenvivia.app.R.layout.activity_video_play
    }
    /**
     * 1s计数一次
     */
    private var mStudyTime = 0
    /**
     * 最后一次播放进度 单位ms
     */
    private var mLastPlayTime = 0
    /**
     * Scheduled once in initView and cancelled in onDestroy; a cancelled Timer cannot take new
     * tasks.
     */
    private val studyTimer = Timer()
    /**
     * Used only by showMessage for hiding the banner, and cancelled in onDestroy.
     */
    private val messageTimer = Timer()
    /**
     * Assigned in initView before initTabSegment runs, and read later by initData, onPause and the
     * cast button, so those rely on initView having run first.
     */
    private lateinit var  item: StudyChapterBean
    override fun initView() {
        StatusBarUtil.hideStatusBar(this)
        findViewById<ImageView>(com.fenvivia.app.R.id.iv_back).setOnClickListener {
            // In landscape the back button returns to portrait instead of leaving; in portrait it
            // finishes the activity, and any other orientation value does nothing.
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).changedToPortrait(
                        true
                    )
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    finish()
                }
            }
        }
        item = intent.getSerializableExtra("bundle_bean") as StudyChapterBean
        findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).run {
            (layoutParams as FrameLayout.LayoutParams).run {
                // For a screen 1080 px wide the height is 1080 * 9 / 16 = 607.5, truncated to 607
                // px.
                height = (ScreenUtils.getWidth(this@VideoPlayActivity) * 9.0f / 16).toInt()
                width = ViewGroup.LayoutParams.MATCH_PARENT
            }
        }
        // onConfigurationChanged and onResume call into mVideoPlayConfig, so it has to be set here
        // before those callbacks run.
        mVideoPlayConfig = VideoPlayConfig(this, findViewById(com.fenvivia.app.R.id.video_view))
        mVideoPlayConfig.initAliyunVodPlayerView()
        mVideoPlayConfig.addShowMore()
        // Adds 1000 ms per tick only while the player is playing, so paused or buffering time is
        // not counted. Ticks start at once and repeat every second, each run on the main thread.
        studyTimer.schedule(object : TimerTask() {
            override fun run() = runOnUiThread {
                val mAliyunVodPlayerView =
                    findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view)
                if (mAliyunVodPlayerView.isPlaying) {
                    mStudyTime += 1000
                }
            }
        }, 0, 1000)
        // interval emits at 0 s and 1 s, and take(2) completes right after the second item, so
        // playback starts about one second after initView. A null videoUrl plays nothing, and the
        // onNext and onError callbacks are no-ops.
        mCompositeDisposable.add(Flowable.interval(0, 1, TimeUnit.SECONDS)
            .take(2)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(object : DisposableSubscriber<Long>() {
                override fun onNext(aLong: Long?) = Unit

                override fun onError(t: Throwable?) = Unit

                override fun onComplete() {
                    item.videoUrl?.let { mVideoPlayConfig.playVideo(it) }
                }

            })
        )
        // When controls show, the back button appears and the cast button appears only in
        // portrait; when they hide, both go invisible whatever the orientation.
        findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).setOnShowControlListener {
            if (it) {
                findViewById<ImageView>(com.fenvivia.app.R.id.iv_back).visibility = View.VISIBLE
                if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    findViewById<ImageView>(com.fenvivia.app.R.id.img_screen_cast).visibility =
                            View.VISIBLE
                }
            } else {
                findViewById<ImageView>(com.fenvivia.app.R.id.iv_back).visibility = View.INVISIBLE
                findViewById<ImageView>(com.fenvivia.app.R.id.img_screen_cast).visibility =
                        View.INVISIBLE
            }
        }
        // Local playback is paused and the player is forced back to portrait before the cast
        // screen opens. VApplication.init runs before ScreenCastActivity starts, and its result
        // arrives in onActivityResult.
        findViewById<ImageView>(com.fenvivia.app.R.id.img_screen_cast).setOnClickListener {
            findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).pause()
            findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).changedToPortrait(true)
            VApplication.init(MyApplication.context)
            ScreenCastActivity.newInstance(
                this,
                item.videoUrl,
                REQUEST_CODE_SCREEN_CAST
            )
        }
        initTabSegment()
    }

    override fun initData() {
        // The saved position arrives as remember in seconds and is turned into milliseconds for
        // seekTo; for example, remember = 90 seeks to 90000 ms. A null value is ignored.
        mViewModel.getVideoWatchTime(item.classId.toString(),item.id.toString())
        mViewModel.videoWatchTime.observe(this, Observer {
            it?.run {
                mLastPlayTime=remember*1000
                findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).seekTo(
                    mLastPlayTime
                )
            }
        })
        findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).setOnInfoListener(object :
                IPlayer.OnInfoListener {
            override fun onInfo(infoBean: InfoBean?) {
                infoBean?.run {
                    when (code) {
                        // extraValue is the playback position in milliseconds. Keeping
                        // mLastPlayTime current lets onPause report where playback stopped; every
                        // other info code is ignored.
                        InfoCode.CurrentPosition -> {
                            mLastPlayTime = extraValue.toInt()
                        }
                        else -> {

                        }
                    }
                }
            }

        })
    }

    override fun onReceiveEvent(event: EventMessage<*>) {
        super.onReceiveEvent(event)
        when (event.code) {
            // Event code 258 carries its text in data. The cast assumes a String, so any other
            // payload under this code would throw ClassCastException.
            258 -> {
                (event.data as String).run {
                    showMessage(this)
                }
            }
        }
    }

    private fun initTabSegment() {
        // One builder is shared by both tabs; each setText call changes it before build creates
        // the next tab, so the text must be set right before each build.
        val builder = findViewById<QMUITabSegment2>(com.fenvivia.app.R.id.tabSegment).tabBuilder()
            .setGravity(Gravity.CENTER)
        findViewById<QMUITabSegment2>(com.fenvivia.app.R.id.tabSegment).setIndicator(
            QMUITabIndicator(
                QMUIDisplayHelper.dp2px(this, 2), false, false
            )
        )
        builder.setDynamicChangeIconColor(true)
            .setColor(getColor(com.fenvivia.app.R.color.color_tab), getColor(com.fenvivia.app.R.color.color_theme))
        findViewById<QMUITabSegment2>(com.fenvivia.app.R.id.tabSegment).run {
            addTab(builder.setText(getString(com.fenvivia.app.R.string.handout)).build(this@VideoPlayActivity))
            addTab(builder.setText(getString(com.fenvivia.app.R.string.homework)).build(this@VideoPlayActivity))
            findViewById<QMUITabSegment2>(com.fenvivia.app.R.id.tabSegment).selectTab(0)
            findViewById<QMUITabSegment2>(com.fenvivia.app.R.id.tabSegment).notifyDataChanged()
        }
        val fragments = ArrayList<Fragment>()
        // TYPE_HANDOUT and TYPE_HOMEWORK line up with the handout and homework tabs above, so the
        // list order must match the tab order.
        fragments.add(PdfFragment.newInstance(PdfFragment.TYPE_HANDOUT,item.id.toString()))
        // Both fragments receive the chapter id as a string and differ only in type.
        fragments.add(PdfFragment.newInstance(PdfFragment.TYPE_HOMEWORK,item.id.toString()))
        // setupWithViewPager links tab selection to the pager pages, which MyFragmentStateAdapter
        // serves in list order.
        findViewById<ViewPager2>(com.fenvivia.app.R.id.contentViewPager).adapter = MyFragmentStateAdapter(this, fragments)
        findViewById<QMUITabSegment2>(com.fenvivia.app.R.id.tabSegment).setupWithViewPager(findViewById(com.fenvivia.app.R.id.contentViewPager))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The orientation is read from resources.configuration, which already holds the new
        // configuration at this point. Landscape fills the screen and hides the cast button.
        // Portrait restores the 16:9 height and shows the cast button again.
        if (findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view) != null) {
            when (resources.configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    mVideoPlayConfig.setFullScreen()
                    findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).run {
                        (layoutParams as FrameLayout.LayoutParams).run {
                            height = ViewGroup.LayoutParams.MATCH_PARENT
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    findViewById<ImageView>(com.fenvivia.app.R.id.img_screen_cast).visibility = View.INVISIBLE
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    mVideoPlayConfig.cancelFullScreen()
                    // hideStatusBar is applied again on each return to portrait, as in initView.
                    StatusBarUtil.hideStatusBar(this)
                    findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).run {
                        (layoutParams as FrameLayout.LayoutParams).run {
                            height =
                                (ScreenUtils.getWidth(this@VideoPlayActivity) * 9.0f / 16).toInt()
                            width = ViewGroup.LayoutParams.MATCH_PARENT
                        }
                    }
                    findViewById<ImageView>(com.fenvivia.app.R.id.img_screen_cast).visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Only when background play is off does the player resume here, with auto play turned back
        // on. The full-screen state is then reapplied for the current orientation, so the layout
        // matches after returning from another screen.
        if (!GlobalPlayerConfig.PlayConfig.mEnablePlayBackground && findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view) != null) {
            findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).setAutoPlay(true)
            findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).onResume()
        }
        if (findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view) != null) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mVideoPlayConfig.setFullScreen()
            }else if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT){
                mVideoPlayConfig.cancelFullScreen()
                StatusBarUtil.hideStatusBar(this)
            }

        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume: with background play off, auto play is turned off and the player is
        // paused.
        if (!GlobalPlayerConfig.PlayConfig.mEnablePlayBackground && findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view) != null) {
            findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).setAutoPlay(false)
            findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).pause()
        }
        // Both values are sent in whole seconds by integer division; for example, mLastPlayTime
        // 65432 ms becomes 65. mStudyTime is never reset, so each pause sends the running total
        // since the activity was created.
        mViewModel.pushVideoWatchTime(item.classId.toString(),item.id.toString(),mStudyTime/1000,mLastPlayTime/1000)
    }

    override fun onStop() {
        super.onStop()
        // With background play off, the player's own onStop runs and auto play stays off until
        // onResume turns it back on.
        if (!GlobalPlayerConfig.PlayConfig.mEnablePlayBackground && findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view) != null) {
            findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).setAutoPlay(false)
            findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).onStop()
        }
    }

    override fun onDestroy() {
        // Releases the player, stops both timers so their tasks no longer touch the views, and
        // tears down the cast control before the base class cleans up.
        if (findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view) != null) {
            findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).onDestroy()
        }
        studyTimer.cancel()
        messageTimer.cancel()
        if (ControlManager.getInstance() != null) {
            ControlManager.getInstance().unInitScreenCastCallback()
            ControlManager.getInstance().destroy()
        }
        super.onDestroy()
    }
    /**
     * Returning true has the base class deliver events to onReceiveEvent.
     */
    override fun isRegisteredEventBus(): Boolean {
        return true
    }

    private fun showMessage(text: String) {
        // Shows the text at once and schedules a hide after 2000 ms. Earlier hide tasks stay
        // scheduled, so with overlapping calls the banner hides 2000 ms after the first of them.
        findViewById<QMUIRoundFrameLayout>(com.fenvivia.app.R.id.fl_message).visibility = View.VISIBLE
        findViewById<TextView>(com.fenvivia.app.R.id.tv_message).text = text
        messageTimer.schedule(object : TimerTask() {
            // TimerTask runs on the timer's background thread, so the view change is posted to the
            // main thread.
            override fun run() = runOnUiThread {
                findViewById<QMUIRoundFrameLayout>(com.fenvivia.app.R.id.fl_message).visibility =
                        View.INVISIBLE
            }
        }, 2000)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled cast screen or any other request code leaves the local player as it is.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_SCREEN_CAST) {
            showScreenCast()
        }
    }

    /**
     * Hides the local player while the video plays on the cast target. The exit button restarts
     * local playback and shows the player view again once stopCast succeeds.
     */
    private fun showScreenCast() {
        findViewById<ImageView>(com.fenvivia.app.R.id.tv_screen_cost_exit).visibility = View.VISIBLE
        findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).visibility = View.GONE
        findViewById<ImageView>(com.fenvivia.app.R.id.tv_screen_cost_exit).setOnClickListener {
            stopCast()
        }
    }
    /**
     * The view changes go through runOnUiThread so they run on the main thread whichever thread
     * calls onSuccess. On error the cast views stay as they are and the error is shown.
     */
    private fun stopCast() {
        if (ControlManager.getInstance() != null) {
            ControlManager.getInstance().stopCast(object : ControlCallback {
                override fun onSuccess() {
                    // The state is set to STOPED before the views are restored, so the control
                    // manager no longer reports an active cast once local playback restarts.
                    ControlManager.getInstance()
                        .setState(ControlManager.CastState.STOPED)
                    runOnUiThread {
                        findViewById<ImageView>(com.fenvivia.app.R.id.tv_screen_cost_exit).visibility = View.GONE
                        findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).visibility = View.VISIBLE
                        findViewById<AliyunVodPlayerView>(com.fenvivia.app.R.id.video_view).start()
                    }
                }

                override fun onError(code: Int, msg: String) {
                    runOnUiThread { ToastUtil.show(msg) }
                }
            })
        }
    }
}
