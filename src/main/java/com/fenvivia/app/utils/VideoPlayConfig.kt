package com.fenvivia.app.utils

import android.app.Activity
import android.view.WindowManager
import com.aliyun.player.alivcplayerexpand.widget.AliyunVodPlayerView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.seldato.common.utils.EventBusUtil
import com.fenvivia.app.GlobalPlayerConfig
import com.fenvivia.app.R

/**
 * Sets up a screen's Aliyun player view and plays videos in it; full screen follows the screen's
 * orientation (the screens call setFullScreen in landscape and cancelFullScreen in portrait).
 */
class VideoPlayConfig(private val mActivity: Activity, private val mAliyunVodPlayerView: AliyunVodPlayerView) {

    /**
     * Keeps the screen on while the player shows, and plays a video as soon as it is set.
     */
    fun initAliyunVodPlayerView() {
        mAliyunVodPlayerView.keepScreenOn = true
        mAliyunVodPlayerView.setAutoPlay(true)
    }

    fun hideMoreButton() {
        mAliyunVodPlayerView.setMoreButtonVisible(false)
    }

    /**
     * The more button chooses whether the video goes on playing in the background
     * (GlobalPlayerConfig.PlayConfig.mEnablePlayBackground). The choice is told over the player
     * through event 258.
     */
    fun addShowMore() {
        mAliyunVodPlayerView.setMoreButtonVisible(true)
        mAliyunVodPlayerView.setOnShowMoreClickListener {
            val items = arrayOf<CharSequence>(
                mActivity.getString(R.string.play_background_off),
                mActivity.getString(R.string.play_background_on)
            )
            QMUIDialog.CheckableDialogBuilder(mActivity)
                .setCheckedIndex(if (GlobalPlayerConfig.PlayConfig.mEnablePlayBackground) 1 else 0)
                .addItems(items) { dialog, which ->
                    GlobalPlayerConfig.PlayConfig.mEnablePlayBackground = which == 1
                    EventBusUtil.post(
                        258,
                        mActivity.getString(if (which == 1) R.string.play_background_opened else R.string.play_background_closed)
                    )
                    dialog.dismiss()
                }
                .create().show()
        }
    }

    fun playVideo(url: String) {
        mAliyunVodPlayerView.setVideoUrl(url)
        mAliyunVodPlayerView.start()
    }

    fun setFullScreen() {
        mActivity.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    fun cancelFullScreen() {
        mActivity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
