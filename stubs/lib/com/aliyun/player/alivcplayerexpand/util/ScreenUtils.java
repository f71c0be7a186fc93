// Stand-in for the Aliyun player expand module's ScreenUtils
// (com.aliyun.player.alivcplayerexpand.util): the screen size the app sizes the player by.
package com.aliyun.player.alivcplayerexpand.util;

import android.content.Context;

public class ScreenUtils {

    /** The screen width in px. */
    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** The screen height in px. */
    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
