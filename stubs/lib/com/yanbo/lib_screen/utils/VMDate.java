// Stand-in for lib_screen's VMDate (com.yanbo.lib_screen.utils), which the registries don't serve:
// formats a position for a seek command.
package com.yanbo.lib_screen.utils;

import java.util.Locale;

public class VMDate {

    /** A position in ms as "HH:mm:ss". */
    public static String toTimeString(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
