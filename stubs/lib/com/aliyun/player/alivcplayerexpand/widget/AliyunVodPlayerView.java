// Stand-in for the Aliyun player expand module's AliyunVodPlayerView
// (com.aliyun.player.alivcplayerexpand.widget), which the registries don't serve. A plain renderer
// stand-in: it draws no video. It keeps the source, play/pause/seek state and the position, which
// advances while playing and is reported to the info listener (InfoCode.CurrentPosition) on a
// main-thread tick; it forwards the activity's lifecycle calls to that state. A tap shows or hides
// the controls (reported to the show-control listener); its one control is the "more" button.
package com.aliyun.player.alivcplayerexpand.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;

public class AliyunVodPlayerView extends FrameLayout {

    /** Told when the controls are shown (true) or hidden (false). */
    public interface OnShowControlListener {
        void onShowControl(boolean show);
    }

    /** Told when the "more" button is tapped. */
    public interface OnShowMoreClickListener {
        void onShowMoreClick();
    }

    private static final long TICK_MS = 1000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final TextView mMoreButton;
    private IPlayer.OnInfoListener mInfoListener;
    private OnShowControlListener mShowControlListener;
    private OnShowMoreClickListener mShowMoreClickListener;
    private String mVideoUrl;
    private volatile boolean mPlaying;
    private boolean mAutoPlay;
    private boolean mControlShown = true;
    private boolean mMoreVisible = true;
    private long mPosition;
    private long mPendingSeek;
    private long mLastTick;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying) {
                return;
            }
            advance();
            reportPosition();
            mHandler.postDelayed(this, TICK_MS);
        }
    };

    public AliyunVodPlayerView(Context context) {
        this(context, null);
    }

    public AliyunVodPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mMoreButton = new TextView(context);
        mMoreButton.setText("···");
        mMoreButton.setTextColor(Color.WHITE);
        mMoreButton.setPadding(24, 12, 24, 12);
        mMoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mShowMoreClickListener != null) {
                    mShowMoreClickListener.onShowMoreClick();
                }
            }
        });
        addView(mMoreButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mControlShown = !mControlShown;
                updateMoreButton();
                if (mShowControlListener != null) {
                    mShowControlListener.onShowControl(mControlShown);
                }
            }
        });
    }

    /** Sets the video to play from the start, or from a position sought before it was set. */
    public void setVideoUrl(String url) {
        mVideoUrl = url;
        mPosition = mPendingSeek;
        mPendingSeek = 0;
    }

    public void start() {
        if (mVideoUrl == null || mPlaying) {
            return;
        }
        mPlaying = true;
        mLastTick = SystemClock.uptimeMillis();
        mHandler.postDelayed(mTick, TICK_MS);
    }

    public void pause() {
        if (!mPlaying) {
            return;
        }
        advance();
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    /** Seeks to a position in ms; before a video is set, the position applies to the next one. */
    public void seekTo(int position) {
        if (mVideoUrl == null) {
            mPendingSeek = position;
            return;
        }
        mPosition = position;
        mLastTick = SystemClock.uptimeMillis();
        reportPosition();
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
    }

    public void setOnInfoListener(IPlayer.OnInfoListener listener) {
        mInfoListener = listener;
    }

    public void setOnShowControlListener(OnShowControlListener listener) {
        mShowControlListener = listener;
    }

    public void setOnShowMoreClickListener(OnShowMoreClickListener listener) {
        mShowMoreClickListener = listener;
    }

    public void setMoreButtonVisible(boolean visible) {
        mMoreVisible = visible;
        updateMoreButton();
    }

    /** Turns the hosting activity back to portrait. */
    public void changedToPortrait(boolean fromPort) {
        if (getContext() instanceof Activity) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /** The host came to the foreground: playback goes on if auto-play is on. */
    public void onResume() {
        if (mAutoPlay) {
            start();
        }
    }

    public void onStop() {
        pause();
    }

    public void onDestroy() {
        pause();
        mInfoListener = null;
        mShowControlListener = null;
        mShowMoreClickListener = null;
        mVideoUrl = null;
    }

    private void advance() {
        long now = SystemClock.uptimeMillis();
        mPosition += now - mLastTick;
        mLastTick = now;
    }

    private void reportPosition() {
        if (mInfoListener != null) {
            InfoBean bean = new InfoBean();
            bean.setCode(InfoCode.CurrentPosition);
            bean.setExtraValue(mPosition);
            mInfoListener.onInfo(bean);
        }
    }

    private void updateMoreButton() {
        mMoreButton.setVisibility(mMoreVisible && mControlShown ? VISIBLE : GONE);
    }
}
