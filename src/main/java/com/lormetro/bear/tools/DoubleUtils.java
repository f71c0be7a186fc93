package com.lormetro.bear.tools;

/**
 * 防止快速双击
 */

public class DoubleUtils {

    private static long lastClickTime;  //上次点击的时间
    private static final long TIME = 800; //时间间隔
//    1000毫秒就等于1秒。所以800毫秒即：0.8秒

    //如果两次点击事件小于time时间，返回true，且不更新上次点击的时间
    public static boolean isFastDoubleClick() {
        // Static, so one timestamp is shared by every caller; it starts at 0, so the first click
        // always passes.
        long time = System.currentTimeMillis();   // 当前系统时间
        long intervalTime = time - lastClickTime;   //当前系统时间 - 上次点击的时间 = 时间间隔
        if (intervalTime < TIME)   //时间差判断
        {
            return true;
        }
        // Only accepted clicks move the timestamp, so repeated taps within 800 ms of the last
        // accepted one all stay blocked.
        lastClickTime = time;   //更新上次点击的时间
        return false;
    }
}
