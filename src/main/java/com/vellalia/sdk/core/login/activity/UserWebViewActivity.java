/*
 * Reuses the parent's layout and behavior entirely and overrides only the two hooks, so the title
 * strip reads 用户协议 and the url is read from USER_URL.
 */
package com.vellalia.sdk.core.login.activity;

import com.vellalia.sdk.core.login.LeyoLoginView;

/**
 * Shows the 用户协议 page whose url comes in the String extra LeyoLoginView.USER_URL
 * ("user_url"), as PrivacyWebViewActivity shows its page.
 */
public class UserWebViewActivity extends PrivacyWebViewActivity {

    @Override
    protected String getPageTitle() {
        return "用户协议";
    }

    @Override
    protected String getUrlExtra() {
        return LeyoLoginView.USER_URL;
    }
}
