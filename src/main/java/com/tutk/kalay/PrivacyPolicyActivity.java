/*
 * Shows a fixed local privacy-policy page from the app assets in a WebView. The WebView is built
 * in code, added to a container from the layout, and destroyed together with the activity.
 */
package com.tutk.kalay;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.tutk.onf.R;

public class PrivacyPolicyActivity extends Activity {

    private FrameLayout webContainer;
    private WebView webView;

    private final String localeZhCN = "zh-CN";
    private final String localeZhTW = "zh-TW";
    private final String localeZhHK = "zh-HK";
    private final String localeZhMO = "zh-MO";
    private final String privacyPolicyUrl = "file:///android_asset/onf/privacy_policy_onf_cn.html";

    private static final String logTag = PrivacyPolicyActivity.class.getSimpleName();

    private void initWebView() {
        webContainer = (FrameLayout) findViewById(R.id.web_view_container);
        // Built with the application context rather than the activity, and added by hand so that
        // onDestroy can detach it.
        webView = new WebView(this.getApplicationContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        // With a WebViewClient set, links on the page open inside this WebView instead of an
        // external browser.
        webView.setWebViewClient(new WebViewClient());
        webContainer.addView(webView);
        // The language is only logged; the same asset URL is loaded for every language.
        String locale = AppUtils.getLanguage(this);
        Log.i(logTag, "当前语言：" + locale);
        webView.loadUrl(privacyPolicyUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        initWebView();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is removed from its container before destroy is called on it.
        webContainer.removeAllViews();
        webView.destroy();
    }
}
