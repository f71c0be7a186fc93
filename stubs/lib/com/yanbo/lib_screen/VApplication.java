// Stand-in for lib_screen's VApplication (com.yanbo.lib_screen), which the registries don't serve:
// the app calls init before the cast screen; the other stand-ins need no context.
package com.yanbo.lib_screen;

import android.content.Context;

public class VApplication {
    public static void init(Context context) {
    }
}
