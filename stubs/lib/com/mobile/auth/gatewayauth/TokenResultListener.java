// Stand-in for the carrier one-key sign-in SDK (com.mobile.auth.gatewayauth), which no registry
// serves: the listener that receives the auth page's results as JSON (see model.TokenRet).
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
