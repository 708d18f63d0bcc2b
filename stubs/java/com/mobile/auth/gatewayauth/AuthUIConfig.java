// Stand-in for the one-key phone-number auth SDK (com.mobile.auth.gatewayauth): only what the SDK's calls need.
// Every Builder setter only returns the Builder.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {
    private AuthUIConfig() {
    }

    public static class Builder {
        public Builder setPrivacyBefore(String s) {
            return this;
        }

        public Builder setPackageName(String s) {
            return this;
        }

        public Builder setLogBtnBackgroundPath(String s) {
            return this;
        }

        public Builder setPageBackgroundPath(String s) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String s) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String s) {
            return this;
        }

        public Builder setPrivacyAlertBtnTextColorPath(String s) {
            return this;
        }

        public Builder setPrivacyAlertEntryAnimation(String s) {
            return this;
        }

        public Builder setPrivacyAlertExitAnimation(String s) {
            return this;
        }

        public Builder setAppPrivacyOne(String a, String b) {
            return this;
        }

        public Builder setAppPrivacyTwo(String a, String b) {
            return this;
        }

        public Builder setAuthPageActIn(String a, String b) {
            return this;
        }

        public Builder setAuthPageActOut(String a, String b) {
            return this;
        }

        public Builder setAppPrivacyColor(int a, int b) {
            return this;
        }

        public Builder setPrivacyConectTexts(String[] texts) {
            return this;
        }

        public Builder setPrivacyAlertCornerRadiusArray(int[] values) {
            return this;
        }

        public Builder setPrivacyState(boolean b) {
            return this;
        }

        public Builder setNavHidden(boolean b) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean b) {
            return this;
        }

        public Builder setNavReturnHidden(boolean b) {
            return this;
        }

        public Builder setDialogBottom(boolean b) {
            return this;
        }

        public Builder setTapAuthPageMaskClosePage(boolean b) {
            return this;
        }

        public Builder setPrivacyAlertIsNeedShow(boolean b) {
            return this;
        }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean b) {
            return this;
        }

        public Builder setPrivacyAlertMaskIsNeedShow(boolean b) {
            return this;
        }

        public Builder setPrivacyOperatorIndex(int v) {
            return this;
        }

        public Builder setNavColor(int v) {
            return this;
        }

        public Builder setWebNavColor(int v) {
            return this;
        }

        public Builder setNumFieldOffsetY(int v) {
            return this;
        }

        public Builder setNumberSizeDp(int v) {
            return this;
        }

        public Builder setLogBtnWidth(int v) {
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int v) {
            return this;
        }

        public Builder setLogBtnHeight(int v) {
            return this;
        }

        public Builder setLogBtnTextSizeDp(int v) {
            return this;
        }

        public Builder setLogBtnOffsetY(int v) {
            return this;
        }

        public Builder setSloganOffsetY(int v) {
            return this;
        }

        public Builder setPrivacyOffsetY(int v) {
            return this;
        }

        public Builder setDialogWidth(int v) {
            return this;
        }

        public Builder setDialogHeight(int v) {
            return this;
        }

        public Builder setScreenOrientation(int v) {
            return this;
        }

        public Builder setPrivacyAlertAlignment(int v) {
            return this;
        }

        public Builder setPrivacyAlertBackgroundColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertOneColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertTwoColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertThreeColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertOperatorColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertWidth(int v) {
            return this;
        }

        public Builder setPrivacyAlertHeight(int v) {
            return this;
        }

        public Builder setPrivacyAlertTitleTextSize(int v) {
            return this;
        }

        public Builder setPrivacyAlertTitleColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentTextSize(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentBaseColor(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentHorizontalMargin(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentAlignment(int v) {
            return this;
        }

        public Builder setPrivacyAlertContentVerticalMargin(int v) {
            return this;
        }

        public Builder setPrivacyAlertBtnTextColor(int v) {
            return this;
        }

        /**
         * The config holds none of the builder's values, so nothing styles a page; the library's
         * auth page takes its look from them.
         */
        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
