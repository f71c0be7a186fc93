// Stand-in for the carrier one-key sign-in SDK: the auth page's look. The stand-in's page uses the
// login button text, the privacy names and the privacy box state and visibility; the rest is kept
// only so the app's calls compile.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    String logBtnText = "一键登录";
    String privacyOneName;
    String privacyTwoName;
    String privacyPrefix = "";
    String privacySuffix = "";
    boolean privacyState;
    boolean checkboxHidden;

    public static class Builder {
        private final AuthUIConfig c = new AuthUIConfig();

        /**
         * This stub drops the url, so each privacy name shows only as plain text, while the real
         * SDK links each name to its url.
         */
        public Builder setAppPrivacyOne(String name, String url) { c.privacyOneName = name; return this; }
        public Builder setAppPrivacyTwo(String name, String url) { c.privacyTwoName = name; return this; }
        public Builder setLogBtnText(String text) { c.logBtnText = text; return this; }
        public Builder setVendorPrivacyPrefix(String s) { c.privacyPrefix = s; return this; }
        public Builder setVendorPrivacySuffix(String s) { c.privacySuffix = s; return this; }
        public Builder setPrivacyState(boolean checked) { c.privacyState = checked; return this; }
        public Builder setCheckboxHidden(boolean hidden) { c.checkboxHidden = hidden; return this; }
        /**
         * From here down the setters ignore their arguments and only return the builder, so
         * transitions, images, colours, offsets, sizes and orientation leave this stub's page
         * unchanged, while the real SDK applies them to its auth page.
         */
        public Builder setAuthPageActIn(String in, String out) { return this; }
        public Builder setAuthPageActOut(String in, String out) { return this; }
        public Builder setCheckedImgPath(String path) { return this; }
        public Builder setUncheckedImgPath(String path) { return this; }
        public Builder setPageBackgroundPath(String path) { return this; }
        public Builder setLogBtnBackgroundPath(String path) { return this; }
        public Builder setAppPrivacyColor(int base, int link) { return this; }
        public Builder setNavHidden(boolean b) { return this; }
        public Builder setLogoHidden(boolean b) { return this; }
        public Builder setSwitchAccHidden(boolean b) { return this; }
        public Builder setLogBtnToastHidden(boolean b) { return this; }
        public Builder setLightColor(boolean b) { return this; }
        public Builder setPrivacyOffsetY_B(int v) { return this; }
        public Builder setStatusBarColor(int v) { return this; }
        public Builder setWebNavTextSize(int v) { return this; }
        public Builder setNumberSize(int v) { return this; }
        public Builder setNumFieldOffsetY(int v) { return this; }
        public Builder setSloganOffsetY(int v) { return this; }
        public Builder setLogBtnTextSize(int v) { return this; }
        public Builder setSloganTextSize(int v) { return this; }
        public Builder setLogBtnOffsetY(int v) { return this; }
        public Builder setNumberColor(int v) { return this; }
        public Builder setScreenOrientation(int v) { return this; }

        public AuthUIConfig create() {
            return c;
        }
    }
}
