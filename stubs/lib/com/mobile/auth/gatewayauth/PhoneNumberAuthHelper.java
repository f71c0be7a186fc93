// Stand-in for the carrier one-key sign-in SDK (com.mobile.auth.gatewayauth), which no registry
// serves. A plain sign-in stand-in: getLoginToken opens AuthPageActivity, which shows the app's
// registered layout with a login button and a privacy box, and answers through the listener:
// 600001 when the page is shown, 600000 with a token when login is tapped with the box ticked,
// 700000 when the page is closed by Back. Each login tap is also reported to the UI click listener
// as 700002 with {"isChecked":bool}. There is no carrier here: the token carries the number of
// this device's "SIM", SIM_NUMBER, and the backend replacement maps it back to that number.
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    /** The number the stand-in's carrier reports for this device. */
    static final String SIM_NUMBER = "13800138000";
    /** Tokens are this prefix followed by the number. */
    static final String TOKEN_PREFIX = "pns-token-";

    private static PhoneNumberAuthHelper instance;

    private final AuthReporter reporter = new AuthReporter();
    TokenResultListener listener;
    UIClickListener uiClickListener;
    AuthRegisterXmlConfig xmlConfig;
    AuthUIConfig uiConfig = new AuthUIConfig();
    Activity page;

    private PhoneNumberAuthHelper() {
    }

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) instance = new PhoneNumberAuthHelper();
        instance.listener = listener;
        return instance;
    }

    static PhoneNumberAuthHelper current() {
        return instance;
    }

    public AuthReporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String secret) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void setUIClickListener(UIClickListener listener) {
        this.uiClickListener = listener;
    }

    public void removeAuthRegisterXmlConfig() {
        xmlConfig = null;
    }

    public void removeAuthRegisterViewConfig() {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
        xmlConfig = config;
    }

    public void setAuthUIConfig(AuthUIConfig config) {
        uiConfig = config;
    }

    /** Opens the auth page; the result comes through the listener. The timeout is not used. */
    public void getLoginToken(Context context, int timeoutMs) {
        Intent intent = new Intent(context, AuthPageActivity.class);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void hideLoginLoading() {
    }

    /** Closes the auth page without a result. */
    public void quitLoginPage() {
        if (page != null) page.finish();
        page = null;
    }

    void success(String code, String token) {
        if (listener != null) listener.onTokenSuccess(json(code, token));
    }

    void failed(String code) {
        if (listener != null) listener.onTokenFailed(json(code, null));
    }

    void loginTapped(Context context, boolean checked) {
        if (uiClickListener != null) {
            uiClickListener.onClick("700002", context, "{\"isChecked\":" + checked + "}");
        }
        if (checked) success("600000", TOKEN_PREFIX + SIM_NUMBER);
    }

    private static String json(String code, String token) {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            if (token != null) o.put("token", token);
        } catch (JSONException ignored) {
        }
        return o.toString();
    }
}
