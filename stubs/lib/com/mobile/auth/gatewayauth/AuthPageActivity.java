// Stand-in for the carrier one-key sign-in SDK: its auth page. It inflates the layout registered
// through AuthRegisterXmlConfig, hands it to the delegate, and adds the masked number, a login
// button (tag "pns_login_btn") and a privacy box (tag "pns_privacy_checkbox").
package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AuthPageActivity extends Activity {
    private PhoneNumberAuthHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = PhoneNumberAuthHelper.current();
        if (helper == null) {
            finish();
            return;
        }
        helper.page = this;
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        if (helper.xmlConfig != null && helper.xmlConfig.layoutId != 0) {
            View custom = LayoutInflater.from(this).inflate(helper.xmlConfig.layoutId, root, false);
            root.addView(custom);
            if (helper.xmlConfig.delegate != null) helper.xmlConfig.delegate.attach(custom);
        }
        AuthUIConfig ui = helper.uiConfig;
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        // The shown number comes from the fixed SIM_NUMBER constant, not from the carrier as in
        // the real SDK.
        String n = PhoneNumberAuthHelper.SIM_NUMBER;
        TextView number = new TextView(this);
        number.setText(n.substring(0, 3) + "****" + n.substring(7));
        number.setTextColor(Color.BLACK);
        number.setTextSize(28);
        number.setGravity(Gravity.CENTER);
        box.addView(number);
        Button login = new Button(this);
        login.setTag("pns_login_btn");
        login.setText(ui.logBtnText);
        box.addView(login);
        final CheckBox privacy = new CheckBox(this);
        privacy.setTag("pns_privacy_checkbox");
        privacy.setChecked(ui.privacyState);
        privacy.setText("同意" + name(ui, ui.privacyOneName) + name(ui, ui.privacyTwoName));
        privacy.setVisibility(ui.checkboxHidden ? View.GONE : View.VISIBLE);
        box.addView(privacy);
        login.setOnClickListener(v -> helper.loginTapped(this, privacy.isChecked()));
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        root.addView(box, lp);
        setContentView(root);
        helper.success("600001", null);
    }

    private static String name(AuthUIConfig ui, String s) {
        return s == null ? "" : ui.privacyPrefix + s + ui.privacySuffix;
    }

    @Override
    public void onBackPressed() {
        finish();
        if (helper != null) helper.failed("700000");
    }

    @Override
    protected void onDestroy() {
        if (helper != null && helper.page == this) helper.page = null;
        super.onDestroy();
    }
}
