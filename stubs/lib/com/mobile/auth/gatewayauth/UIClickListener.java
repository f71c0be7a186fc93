// Stand-in for the carrier one-key sign-in SDK: told of taps on the auth page's own controls
// (code "700002" for the login button, with {"isChecked":bool} for the privacy box).
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface UIClickListener {
    void onClick(String code, Context context, String json);
}
