// Stand-in for lib_screen's ControlManager (com.yanbo.lib_screen.manager), which the registries
// don't serve. A plain device stand-in: each command acts on the device picked in DeviceManager,
// changes the cast state and answers its ControlCallback on the main thread a moment later, as a
// device on the network would.
package com.yanbo.lib_screen.manager;

import android.os.Handler;
import android.os.Looper;

import com.yanbo.lib_screen.callback.ControlCallback;
import com.yanbo.lib_screen.entity.RemoteItem;

import org.fourthline.cling.support.model.item.Item;

public class ControlManager {

    public enum CastState {
        STOPED, PAUSED, PLAYING, TRANSITIONING
    }

    /** How long a device takes to answer a command, in ms. */
    private static final long ANSWER_DELAY_MS = 300;

    private static ControlManager sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CastState mState = CastState.STOPED;

    public static synchronized ControlManager getInstance() {
        if (sInstance == null) {
            sInstance = new ControlManager();
        }
        return sInstance;
    }

    public CastState getState() {
        return mState;
    }

    public void setState(CastState state) {
        mState = state;
    }

    public void newPlayCast(Item item, ControlCallback callback) {
        if (item == null) {
            answer(callback, CastState.STOPED, "nothing to cast");
            return;
        }
        answer(callback, CastState.PLAYING, null);
    }

    public void newPlayCast(RemoteItem item, ControlCallback callback) {
        if (item == null || item.getUrl() == null || item.getUrl().isEmpty()) {
            answer(callback, CastState.STOPED, "nothing to cast");
            return;
        }
        answer(callback, CastState.PLAYING, null);
    }

    public void playCast(ControlCallback callback) {
        answer(callback, CastState.PLAYING, null);
    }

    public void pauseCast(ControlCallback callback) {
        answer(callback, CastState.PAUSED, null);
    }

    public void stopCast(ControlCallback callback) {
        answer(callback, CastState.STOPED, null);
    }

    public void seekCast(String target, ControlCallback callback) {
        answer(callback, mState, null);
    }

    public void initScreenCastCallback() {
    }

    public void unInitScreenCastCallback() {
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
        mState = CastState.STOPED;
        synchronized (ControlManager.class) {
            sInstance = null;
        }
    }

    /**
     * Answers a command: with no picked device, or with an error message, onError; otherwise the
     * state becomes newState and onSuccess.
     */
    private void answer(final ControlCallback callback, final CastState newState, final String error) {
        final boolean noDevice = DeviceManager.getInstance().getCurrClingDevice() == null;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (noDevice || error != null) {
                    callback.onError(-1, noDevice ? "no device" : error);
                } else {
                    mState = newState;
                    callback.onSuccess();
                }
            }
        }, ANSWER_DELAY_MS);
    }
}
