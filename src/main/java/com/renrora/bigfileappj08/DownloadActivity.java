/*
 * Hosts two tabs, a purchase list and a list of downloaded files, each backed by its own activity.
 * A title bar's buttons send the user back to the web screen in StartActivity. The host publishes
 * itself and its TabHost in static fields so the tab activities can reach them, for example as the
 * context for their dialogs. Which tab opens first depends on login state. Leaving by the back key
 * or the left button reloads StartActivity's last URL before switching to tab 0.
 */
package com.renrora.bigfileappj08;

import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import app.session.ActivityHelper;
import app.config.AppConfig;

public class DownloadActivity extends TabActivity implements TabHost.TabContentFactory {

	public static TabHost tabHost;
	private int httpPort = 80;
	public static DownloadActivity instance;

	/**
	 * Builds the aVersion value as versionName^agent^packageName, for example "1.2^agent^pkg", and
	 * returns null if the package lookup fails.
	 */
	public String getVersionInfo() {
		PackageManager pm = getPackageManager();
		PackageInfo pinfo;
		try {
			pinfo = pm.getPackageInfo(getPackageName(), 0);

			return pinfo.versionName + "^" + AppConfig.agent + "^"
					+ getPackageName();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private View createTabIndicator(String title) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View tabIndicator = inflater.inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) tabIndicator.findViewById(R.id.tabsText);
		tv.setText(title);

		return tabIndicator;
	}

	@Override
	public View createTabContent(String tag) {
		final TextView tv = new TextView(this);
		tv.setText("Content for tab with tag " + tag);
		return tv;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.downloadctivity);
		

		// Set before the tabs are added so the tab activities can use this host as their dialog
		// context.
		instance = this;
		Resources resources = getResources();
		tabHost = getTabHost();

		// 탭1(구매목록)
		Intent intent = new Intent(this, BuyListViewActivity.class);
		tabHost.addTab(tabHost
				.newTabSpec("tab1")
				.setIndicator(createTabIndicator("구매목록"))
				.setContent(intent));

		// 탭2(다운로드 리스트)
		intent = new Intent(this, DownloadListViewActivity.class)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The download tab's intent carries CLEAR_TOP, unlike the purchase tab's.
		tabHost.addTab(tabHost
				.newTabSpec("tab2")
				.setIndicator(createTabIndicator("다운로드"))
				.setContent(intent));

		// A logged-out user opens on the download tab (index 1) with
		// BuyListViewActivity.autoDownload set. A logged-in user opens on the purchase list.
		if(!ActivityHelper.user.isLoggedIn()){
			BuyListViewActivity.autoDownload = true;
			 tabHost.setCurrentTab(1);
		}else {
			 tabHost.setCurrentTab(0);
		}

		StartActivity.currentTab = 1;
		

		TextView bannerTitle = (TextView) findViewById(R.id.txt_main_title);

		bannerTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				BaseWebActivity.changeUrl(AppConfig.baseUrl
						+ "bm/index.php?rFlag=1&" + AppConfig.appParams
						+ "&aVersion=" + getVersionInfo());
				StartActivity.selectTab(0);
			}
		});

		TextView btnRefresh = (TextView) findViewById(R.id.txt_refresh);

		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Refresh only acts on the purchase list, so on the download tab it does
					// nothing. Any exception thrown while reloading is ignored.
					if(tabHost.getCurrentTab() == 0){
						BuyListViewActivity.getInstance().reload();	
					}
				}catch(Exception e){
					
				}
			}
		});

		TextView btnLeft = (TextView) findViewById(R.id.img_left);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.d("URL", StartActivity.lastUrl);
				// An empty lastUrl leaves the web view as it is, and tab 0 is selected either way.
				// StartActivity.lastUrl must not be null here.
				if (!StartActivity.lastUrl.equals("")) {
					BaseWebActivity.changeUrl(StartActivity.lastUrl);
				}
				StartActivity.selectTab(0);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			Log.d("URL", "Back:" + StartActivity.lastUrl);
			if (!StartActivity.lastUrl.equals("")) {
				BaseWebActivity.changeUrl(StartActivity.lastUrl);
			}
			StartActivity.selectTab(0);


			// Returning true consumes the back key so this activity does not close.
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

}
