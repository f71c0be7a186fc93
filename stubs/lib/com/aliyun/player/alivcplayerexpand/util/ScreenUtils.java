// Stand-in for the Aliyun player expand module's ScreenUtils
// (com.aliyun.player.alivcplayerexpand.util): the screen width the app sizes the player by.
package com.aliyun.player.alivcplayerexpand.util;

import android.content.Context;

public class ScreenUtils {

    /** The screen width in px. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
