// Stand-in for QQ's open SDK (com.tencent.tauth): an IUiListener whose callbacks do nothing until
// the app overrides them (WebViewActivity.MyQQShareListener).
package com.tencent.tauth;

public class DefaultUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWarning(int code) {
    }
}
