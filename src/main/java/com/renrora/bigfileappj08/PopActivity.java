/*
 * Loads the URL passed in the launching intent's "sUrl" extra into a WebView and maps the back key
 * onto web history. initViews must run before onSetupWebView, because onSetupWebView loads pageUrl
 * into webView and initViews is what sets both.
 */
package com.renrora.bigfileappj08;

import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebView;

import app.config.AppConfig;
import app.util.LogUtil;

public class PopActivity extends BaseWebActivity {

	private String logTag = "PopActivity";
	private String pageUrl = null;

	@Override
	protected void onSetupWebView() {

		webView.loadUrl(pageUrl);
	}

	@Override
	protected void initViews() {

		setContentView(R.layout.webviewactivity);
		// Expects the launching intent to carry extras; a missing "sUrl" leaves pageUrl null.
		pageUrl = getIntent().getExtras().getString("sUrl");
		LogUtil.debug(logTag, "setOnCreate mUrl : " + pageUrl);

		titleResId = R.string.title_pay;

		webView = (WebView) findViewById(R.id.web_view);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.debug(logTag, "onCreate");

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both branches return true, so the back key is always consumed here. Any other key
		// returns false and gets no default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// On the Toss payment auth page, go back to the cash page and close this screen
			if (currentUrl.contains("https://toss.im/payfront/auth")) {

				webView.loadUrl(AppConfig.baseUrl + "bm/cash/main.php");
				finish();
				return true;

			}

			if (webView.canGoBack()) {

				webView.goBack();
			} else {

				finish();
			}

			return true;
		}

		return false;
	}

}
