/*
 * Shows the archive screen in the web view and picks its first page. The choices are a pending
 * URL, the contents list when StartActivity is already active, an auto-login post when the saved
 * preference allows it, or else the logged-out login page. onCreate marks tab 0 as current in
 * StartActivity. initViews binds the layout and the web view. onResume shows, then clears, any
 * push message StartActivity is holding.
 */
package com.renrora.bigfileappj08;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.util.LogUtil;
import app.session.ActivityHelper;
import app.config.AppConfig;

public class ArchiveActivity extends BaseWebActivity {
    private String logTag = "ArchiveActivity";
    private Intent intent = null;
    private AlertDialog.Builder dialogBuilder2 = null;


    @Override
    protected void onSetupWebView() {
        // Auto-login is off unless the stored preference is exactly "Y"; a missing key reads as
        // "N".
        String autoLoginYn = prefs.getString("PREF_AUTOLOGIN", "N");
        // A pending URL wins over every default page. The flag is cleared first so the next setup
        // falls back to the defaults. When post data exists, the load becomes a POST.
        if (urlChangePending) {
            urlChangePending = false;
            if (targetPostData != null) {
                webView.postUrl(targetUrl, targetPostData);
            } else {
                webView.loadUrl(targetUrl);
            }
        } else {
            if (StartActivity.activityActive) {
                Log.e("loadurl", "list");
                webView.loadUrl(AppConfig.baseUrl + "bm/contents/list.php?" + AppConfig.appParams);

            } else {
                if ("Y".equals(autoLoginYn)) {
                    String userid = "";
                    String password = "";
                    try {
                        userid = URLEncoder.encode(ActivityHelper.user.getUserId(), "UTF-8");
                        password = URLEncoder.encode(ActivityHelper.user.getPassword(), "UTF-8");


                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    Log.e("loadurl", "Auto Login Start");


                    // The user id stays empty if encoding throws, and then the index page is
                    // loaded instead of the login post.
                    if (!"".equals(userid)) {
                        String url = AppConfig.baseUrl + "bm/account/loginAp.php?rFlag=1&" + AppConfig.appParams + "&aVersion=" + getAppVersionInfo();

                        // the id and password go in the request's body, not in its address
                        webView.postUrl(url, ("userid=" + userid + "&password=" + password).getBytes());
                    } else {
                        webView.loadUrl(AppConfig.baseUrl + "bm/index.php?rFlag=1&" + AppConfig.appParams + "&aVersion=" + getAppVersionInfo());
                    }
                } else {
                    // Without auto-login the login page is opened with flag=logout.
                    String url = AppConfig.baseUrl + "bm/account/loginAp.php?flag=logout&rFlag=1&" + AppConfig.appParams + "&aVersion=" + getAppVersionInfo();

                    webView.loadUrl(url);
                    Log.e("loadurl", "start URI " + url);
                }

            }
        }
    }
    @Override
    protected void initViews() {
        setContentView(R.layout.webviewactivity);

        titleResId = R.string.title_archive;

        webView = (WebView) findViewById(R.id.web_view);


        dialogBuilder2 = new AlertDialog.Builder(this);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.debug(logTag, "onCreate");
        // Tab 0 is recorded as current here; DownloadActivity records 1.
        StartActivity.currentTab = 0;
    }


    @Override

    protected void onDestroy(){


        // The loading indicator is hidden before the base class tears the activity down.
        hideLoading();
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The message is shown only once, because resetting it to an empty string keeps the next
        // resume from showing it again.
        if(!"".equals(StartActivity.pushMessage)) {
            Log.v("pushmsg", "Archive");
            Toast.makeText(this, StartActivity.pushMessage, Toast.LENGTH_LONG).show();
            StartActivity.pushMessage = "";
        }

    }
}
