/*
 * Shows the terms of use page from the app's assets in a WebView that is built in code, added to
 * the layout's container and torn down when the activity is destroyed.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tutk.onf.R;

/**
 * Shows the bundled terms of use page in a WebView, like PrivacyPolicyActivity.
 */
public class TermsActivity extends Activity {

    private FrameLayout webContainer;
    private WebView webView;

    private final String termsUrl = "file:///android_asset/onf/terms_onf.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        webContainer = (FrameLayout) findViewById(R.id.web_view_container);
        // The WebView is made with the application context rather than the activity. It is not
        // declared in the layout, so it can be taken out of the container and destroyed on its
        // own.
        webView = new WebView(this.getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // With a plain WebViewClient set, links followed from the page load inside this WebView
        // instead of going to another app.
        webView.setWebViewClient(new WebViewClient());
        webContainer.addView(webView);
        webView.loadUrl(termsUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is detached from its container before destroy is called, because a WebView
        // should not be destroyed while it is still attached.
        webContainer.removeAllViews();
        webView.destroy();
    }
}
