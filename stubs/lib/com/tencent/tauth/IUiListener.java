// Stand-in for QQ's open SDK (com.tencent.tauth), which no registry serves: the listener through
// which share results come back to the app. Written from the app's callers only.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();

    void onWarning(int code);
}
