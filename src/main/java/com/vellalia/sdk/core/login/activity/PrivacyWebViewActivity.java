/*
 * Builds its whole layout in code: a clickable title strip on top and a WebView filling the rest.
 * It then loads the url from the intent extra named by getUrlExtra(). Subclasses change only the
 * title and the extra name through the two protected hooks, so every agreement page shares the
 * same layout, back handling and cleanup. Back steps through the WebView's history before it
 * finishes the activity.
 */
package com.vellalia.sdk.core.login.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellalia.sdk.core.login.LeyoLoginView;

/**
 * Shows the 隐私政策 page whose url comes in the String extra LeyoLoginView.PRIVACY_URL
 * ("privacy_url"). The close text or the back key finishes it. UserWebViewActivity shows the other
 * agreement the same way.
 */
public class PrivacyWebViewActivity extends Activity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView tvClose = new TextView(this);
        // Converts 12dp to pixels; on a density-3 screen the padding is 36 px.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        tvClose.setPadding(padding, padding, padding, padding);
        tvClose.setText("< " + getPageTitle());
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(tvClose, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this page, not in a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Height 0 with weight 1 makes the WebView take all the space left below the title strip.
        root.addView(mWebView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        String url = getIntent().getStringExtra(getUrlExtra());
        // Without the extra the page stays blank instead of loading a null url.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    protected String getPageTitle() {
        return "隐私政策";
    }

    protected String getUrlExtra() {
        return LeyoLoginView.PRIVACY_URL;
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Destroying the WebView releases its resources when the activity goes away.
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
