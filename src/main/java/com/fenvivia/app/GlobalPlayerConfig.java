package com.fenvivia.app;

/**
 * Player settings shared by every player screen. The player's "more" button (VideoPlayConfig
 * .addShowMore) changes them.
 */
public class GlobalPlayerConfig {

    public static class PlayConfig {
        /**
         * true: the player keeps playing while its screen is in the background; false: it pauses
         * with the screen and goes on when the screen comes back.
         */
        public static boolean mEnablePlayBackground = false;
    }
}
