// Stand-in for lib_screen's ControlCallback (com.yanbo.lib_screen.callback), which the registries
// don't serve: the answer to a cast command.
package com.yanbo.lib_screen.callback;

public interface ControlCallback {
    void onSuccess();

    void onError(int code, String msg);
}
