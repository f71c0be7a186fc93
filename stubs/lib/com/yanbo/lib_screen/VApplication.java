// Stand-in for lib_screen's VApplication (com.yanbo.lib_screen), which the registries don't serve:
// keeps the application context for the screen-cast managers.
package com.yanbo.lib_screen;

import android.content.Context;

public class VApplication {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
