/*
 * Shows a full-screen WebView, makes itself the ApiCallback of a fresh CustomCallBack, and starts
 * the version check and IP lookup through ApiManager. Every report then arrives in onApiResult. A
 * failure of any request shows a toast with its API name and message. A successful test_domain
 * report loads a page in the WebView and then calls keepSession.
 */
package com.application.yongbao;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Toast;

import com.application.yongbao.util.ApiManager;
import com.application.yongbao.util.CustomCallBack;
import com.application.yongbao.util.Utility;

/**
 * Checks the version, tests the domains, then shows the first reachable one (or the url of the
 * push that opened it) in a WebView.
 */
public class MainActivity extends Activity implements CustomCallBack.ApiCallback {

    private WebView mWebView;
    private ApiManager mApiManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        setContentView(mWebView);

        CustomCallBack customCallBack = new CustomCallBack();
        customCallBack.setApiCallback(this);
        mApiManager = new ApiManager(this, customCallBack);
        mApiManager.setHandler(new Handler(Looper.getMainLooper()));
        mApiManager.getVersion(true);
        mApiManager.getIpInfo();
    }

    @Override
    public void onApiResult(boolean isSuccess, String apiName, String message) {
        // Successful reports other than test_domain, such as get_app_version or get_ip_info, are
        // ignored here.
        if (!isSuccess) {
            Toast.makeText(this, apiName + ": " + message, Toast.LENGTH_SHORT).show();
        } else if (apiName.equals("test_domain")) {
            String url = getIntent().getStringExtra("notificationUrl");
            // A missing or empty notificationUrl extra falls back to Utility.getApiServer. That
            // gives the first domain added to urlInfoList, or API_SERVER_1 while that list is
            // empty.
            mWebView.loadUrl(url == null || url.isEmpty() ? Utility.getApiServer(this) : url);
            // keepSession is called only after a domain test has passed. ApiManagerTest shows that
            // it gets 401 unless the session cookie from a version answer was stored first.
            mApiManager.keepSession();
        }
    }
}
