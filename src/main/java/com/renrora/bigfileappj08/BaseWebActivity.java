/*
 * Hosts one full-screen WebView and everything the pages inside it need from the device: loading
 * indicators, a JavaScript bridge, link routing to other apps, file uploads, downloads and
 * fullscreen video. A subclass supplies initViews, which must set the layout and assign the static
 * webView, because onCreate uses the view and the progress bars right after it. onCreate then runs
 * WebViewSetupTask, which installs the settings, the bridge, the page client and the chrome client
 * before calling the subclass's onSetupWebView hook. Bridge calls arrive off the UI thread, so
 * most of them post work to mainHandler and steer the app through StartActivity's static tab
 * helpers and the pending target set by changeUrl. The static fields (webView, progressDialog,
 * targetUrl, returnUrl) are shared by every instance, so the most recently created screen owns
 * them.
 */
package com.renrora.bigfileappj08;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zalnomex.freecharge_aar.OhcInitActivity;

import app.taltalor.AdIdUpdater;
import app.download2.FileUtils;
import app.util.AppUtil;
import app.util.LogUtil;

import app.session.ActivityHelper;

import app.config.AppConfig;

import billing.PaymentClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseWebActivity extends Activity implements View.OnTouchListener{
/**
 * Static so that the static changeUrl can log under the same tag as the instance methods.
 */
private static String TAG = "BigAppActivity";
	/**
	 * Default shared preferences of this context. The bridge writes the PREF_AUTOLOGIN,
	 * PREF_USERID, PREF_USER_SEQ and PREF_PASSWORD strings here, and iAppWinCloseAndLogin reads
	 * them back. It is assigned in onCreate, so it is null before that.
	 */
	SharedPreferences prefs = null;

	/**
	 * One reference shared by all instances: each initViews overwrites it. The setup task, the
	 * back key handling and iAppSetUserAgent all act on whichever view was assigned last.
	 */
	public static WebView webView;

	/**
	 * Chooser callback that takes a single Uri. onActivityResult hands it a value or null once and
	 * then clears it.
	 */
	private ValueCallback filePathCallback;
	/**
	 * Chooser callback that takes a Uri array, stored by onShowFileChooser. Any callback still
	 * pending is first answered with null, so the earlier page request is not left waiting.
	 */
	private ValueCallback filePathCallbackLollipop;
	/**
	 * "file:" plus the absolute path of the temporary JPEG made for the camera. resolveFileUri
	 * falls back to it when the chooser result carries no data, which is what a capture written
	 * through EXTRA_OUTPUT usually returns.
	 */
	private String cameraImagePath;

	/**
	 * Found by id in onCreate after initViews has set the layout.
	 */
	protected ProgressBar loadingBar;
	/**
	 * Driven by onProgressChanged (0 to 100). showLoading makes it visible and hideLoading removes
	 * it from the layout with GONE.
	 */
	protected ProgressBar contentProgressBar;
	
	/**
	 * Set to true by onPageFinished and to false by onReceivedError. networkErrorHandler reads it
	 * so it can skip the alert once a page has loaded.
	 */
	protected boolean pageLoaded = false;
	
	protected AlertDialog.Builder dialogBuilder = null;
	/**
	 * Once true, showNetworkError returns at once, so the network alert appears at most once per
	 * instance.
	 */
	protected boolean networkErrorShown = false;
	/**
	 * Armed by the first back press at an exit page. exitHandler clears it 2000 ms later, so only
	 * a second press within that window finishes the screen.
	 */
	private boolean backPressedOnce = false;
	/**
	 * When true, onReceivedError and the bridge's showError return without doing anything.
	 */
	protected boolean errorDialogsDisabled = false;
	/**
	 * Last URL that finished loading. onKeyDown does not use this field; it reads webView.getUrl
	 * into a local of the same name.
	 */
	protected String currentUrl;
	protected int titleResId;
	/**
	 * Set to this in onCreate. Dialogs, the display-size query and the PopActivity checks use it.
	 */
	protected Activity currentActivity;
	/**
	 * Tab index that was current when the two-argument iAppCallNewWindow recorded a return URL.
	 */
	public static int returnTab;
	/**
	 * Recorded by the two-argument iAppCallNewWindow. close() loads it in tab 0 and then resets it
	 * to "".
	 */
	public static String returnUrl;
	/**
	 * A single dialog slot for all instances. showLoading only creates a dialog when none is
	 * showing, and hideLoading dismisses it and sets the slot to null.
	 */
	protected static ProgressDialog progressDialog;
	
	/**
	 * Built while the activity is constructed on the main thread, so runnables posted here run on
	 * the UI thread. Bridge methods are called on a WebView background thread and post here before
	 * touching views or starting screens.
	 */
	protected final Handler mainHandler = new Handler();
	/**
	 * What 0 is the only message handled. It disarms the double-press exit that onKeyDown arms.
	 */
	private Handler exitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: {
					backPressedOnce = false;
				}
			}
		}
	};
	/**
	 * Any message, whatever its what value, dismisses the shared progressDialog.
	 */
	protected Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
        	progressDialog.dismiss();
        }
    };
	

	
	/**
	 * Pending navigation target written by changeUrl. The static fields let any screen, including
	 * a popup, queue a page for the tab activity.
	 */
	protected static String targetUrl;
	protected static byte[] targetPostData; // the login's id and password, sent in the body of targetUrl's request
	/**
	 * Raised by changeUrl to mark that targetUrl holds a page not yet loaded.
	 */
	protected static boolean urlChangePending;
	/**
	 * A message sent here shows the network alert only if the screen is still alive and no page
	 * has finished loading. A page that loads before the message is handled cancels the alert.
	 */
	protected final Handler networkErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(!isFinishing() && !pageLoaded) showNetworkError();
		}
	};

	/**
	 * The order matters: prefs and the dialog builder exist before initViews runs, and initViews
	 * must assign webView and set the layout before the progress bars are looked up and the view
	 * is configured.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.debug(TAG, "onCreate"); 

		// 임시 APK 파일 삭제
		File file_temp = new File("/sdcard/bigtemp.apk");
        // Removes the temporary APK that iAppCallInstallPakage writes under this name, left over
        // from an earlier install attempt.
        file_temp.delete();		
		
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		
		// Requests hardware-accelerated rendering for the window, which the WebView's video and
		// animation drawing uses.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		dialogBuilder = new AlertDialog.Builder(this);

		currentActivity = this;

		this.initViews();

		new AdIdUpdater().updateAdId(this);
		loadingBar = (ProgressBar)findViewById(R.id.progress_loading);
		contentProgressBar = (ProgressBar)findViewById(R.id.pbLoadCOntent);
		
		// Focuses the WebView so key and input events go to the page right away.
		webView.requestFocus(View.FOCUS_DOWN);
		webView.setOnTouchListener(this);	
		
		// Mixed content mode and third-party cookies exist only from API 21. Older devices keep
		// the WebView defaults.
		if(currentapiVersion >= Build.VERSION_CODES.LOLLIPOP)	
		{
		    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		    CookieManager cookieManager = CookieManager.getInstance();
		    cookieManager.setAcceptCookie(true);
		    cookieManager.setAcceptThirdPartyCookies(webView, true);
		}
		
		// 웹뷰 설정은 UI 스레드에서 실행
		this.runOnUiThread(new WebViewSetupTask());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the web history unless the page is one of four exit points (the bm
		// root, its index.php, a content list opened with appYN, or a content view). For example,
		// a URL ending in the bm root skips goBack even when history exists and goes to the
		// double-press exit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			String currentUrl = webView.getUrl();
			LogUtil.debug(TAG, "Current URL : " + currentUrl);
			if(webView.canGoBack() && (!currentUrl.endsWith("m.webapp.example/bm/") && !currentUrl.contains("m.webapp.example/bm/index.php") && !currentUrl.contains("m.webapp.example/bm/contents/list.php?appYN=") && !currentUrl.contains("m.webapp.example/bm/contents/view.php?co_id="))){
				if(webView.canGoBack()) webView.goBack();
			}
			else{
				// Double-press exit: the first press shows a toast and arms the flag for two
				// seconds. A second press in that time hides loading and finishes.
				if(!backPressedOnce) {
					if (!isFinishing()) {
						Toast.makeText(this, getString(R.string.back_finish), Toast.LENGTH_LONG).show();
					}
					backPressedOnce = true;
					exitHandler.sendEmptyMessageDelayed(0, 2000);
				} else {
					hideLoading();
					finish();
				}
			}
			// super.onKeyDown is skipped for back, so back is handled only by the logic above.
			return false;
		}
		// Every other key keeps the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	
	@Override
	protected void onResume() {
		super.onResume();
	}

	// 웹뷰 클라이언트 설정 후 호출됨
	protected abstract void onSetupWebView();
	// webView 를 포함한 화면 초기화
	protected abstract void initViews();

	/**
	 * 통상적인 에러 메시지 처리
	 */
	protected void showNetworkError() {
		if (this.networkErrorShown) return; // 한 화면에 한 번만 표시
		// The alert is shown on StartActivity.instance rather than on this screen, so it stays
		// visible even when a popup finishes itself on the line before.
		hideLoading();
		if(currentActivity instanceof PopActivity) finish();
		AppUtil.showAlert(StartActivity.instance, "네트워크 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.");
		this.networkErrorShown = true;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Gives the touched view focus on press and release if it lacks it, so page input fields
		// can take typing. It returns false so the touch still reaches the view's own handling.
		final int action = event.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_UP:
            if (!v.hasFocus()) {
                v.requestFocus();
            }
            break;
        }
        return false;
	}

	protected void showLoading() {
		// The progress bar is shown even when the screen is finishing. Only creating the dialog is
		// guarded by isFinishing.
		contentProgressBar.setVisibility(View.VISIBLE);
		if(!isFinishing()){
			if(progressDialog == null || !progressDialog.isShowing()){
				// Arguments: empty title, indeterminate, cancelable. The user can dismiss the
				// dialog with back, and the next showLoading then creates a new one.
				progressDialog = ProgressDialog.show(this, "", "loading...", true, true);
				
			}
		}
		
	}

	protected void hideLoading() {
		// Exceptions from dismiss, for example when the dialog's window is already gone, are
		// swallowed so that page callbacks never fail here.
		contentProgressBar.setVisibility(View.GONE);	
		try{
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
		catch (Exception e) {
			
		}
	}


	/**
	 * Joins the versionName, AppConfig.agent and the package name with "^". For versionName 1.2
	 * and agent A this gives "1.2^A^com.renrora.bigfileappj08". It returns null if the package
	 * lookup fails.
	 */
	public String getAppVersionInfo() {
		try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName + "^" + AppConfig.agent + "^" + getPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
	}

	/** JavaScript Interface Helper Methods */
	protected class AppJsInterface
	{


		/**
		 * Bridge methods run on a WebView background thread and only strings and primitives cross
		 * to JavaScript. So getters answer with strings such as "Y"/"N" or "1"/"0", and methods
		 * that touch the UI post to mainHandler.
		 */
		@JavascriptInterface
		public String iAppGetAndroidVersion() 
		{	

			return android.os.Build.VERSION.RELEASE;
		}		


		@JavascriptInterface
		public String iAppGetPhoneNumber() 
		{	
			
			return "";
		}
		@JavascriptInterface
		public String iAppGetModel() 
		{	
			return android.os.Build.MODEL;
		}

		@JavascriptInterface
		public String iAppGetSimOperator() {
			// getSimOperatorName gives the operator name of the SIM, or an empty string when there
			// is none.
			TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			return telManager.getSimOperatorName();

		}

		@JavascriptInterface
		public String iAppGetImei() {
			TelephonyManager mTelephony = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

			return "";
		}
		@JavascriptInterface
		public String iAppGetLiveSetting() {
			// The page gets "1" or "0" rather than a boolean, matching what the setters below
			// accept.
			if(ActivityHelper.user.isLiveEnabled())
				return "1";
			else
				return "0";
		}
		@JavascriptInterface
		public String iAppGetDownloadSetting() {
			if(ActivityHelper.user.isDownloadEnabled())
				return "1";
			else
				return "0";
		}
		@JavascriptInterface
		public void iAppSetLiveSetting(String lSet) {
			// Only the exact text "1" turns the setting on. Any other string, "Y" included, turns
			// it off.
			if(lSet.equals("1"))
				ActivityHelper.user.setLiveEnabled(true);
			else
				ActivityHelper.user.setLiveEnabled(false);
		}
		@JavascriptInterface
		public void iAppSetDownloadSetting(String lSet) {
			// Same rule as the live setting: only "1" turns it on.
			if(lSet.equals("1"))
				ActivityHelper.user.setDownloadEnabled(true);
			else
				ActivityHelper.user.setDownloadEnabled(false);
		}

		@JavascriptInterface
		public void iAppSetAutoLoginWithoutPassword(final String autoLogin, final String userId, final String userSeq){
			// Two stores are written. ActivityHelper.prefs gets the AutoLogin boolean, which is
			// true only for exactly "Y". This screen's default prefs get the raw strings. commit
			// writes each store synchronously before the download flag is raised.
			mainHandler.post(new Runnable() {
				public void run() {
					Log.d("HybridApp" , "iAppSetAutoLoginWithoutPassword('" + autoLogin +  "','"+ userId +  "','"+ userSeq +"')");
					SharedPreferences.Editor autoLoginEditor = ActivityHelper.prefs.edit();
					autoLoginEditor.putBoolean("AutoLogin", "Y".equals(autoLogin));
					autoLoginEditor.commit();

					SharedPreferences.Editor preferenceEditor = prefs.edit();
					preferenceEditor.putString("PREF_AUTOLOGIN", autoLogin);
					preferenceEditor.putString("PREF_USERID", userId);
					preferenceEditor.putString("PREF_USER_SEQ", userSeq);
					preferenceEditor.commit();

					BuyListViewActivity.autoDownload = true;
				}
			});



		}
		
		
		
		@JavascriptInterface
		public void iAppSetAutoLogin(final String autoLogin, final String userId, final String userSeq, final String password){
			// Same as the variant without a password, but PREF_PASSWORD is also written. The log
			// line masks the password.
			mainHandler.post(new Runnable() {
				public void run() {
					Log.d("HybridApp" , "BigApp iAppSetAutoLogin('" + autoLogin +  "','"+ userId +  "','"+ userSeq + "','****')");
					SharedPreferences.Editor autoLoginEditor = ActivityHelper.prefs.edit();
					autoLoginEditor.putBoolean("AutoLogin", "Y".equals(autoLogin));
					autoLoginEditor.commit();

					SharedPreferences.Editor preferenceEditor = prefs.edit();
					preferenceEditor.putString("PREF_AUTOLOGIN", autoLogin);
					preferenceEditor.putString("PREF_USERID", userId);
					preferenceEditor.putString("PREF_USER_SEQ", userSeq);					
					preferenceEditor.putString("PREF_PASSWORD", password);					
					preferenceEditor.commit();
					BuyListViewActivity.autoDownload = true;
				}
			});
		}
		
		@JavascriptInterface
		public String iAppIsLogined(){
			// Answers from ActivityHelper.user's state, not from the page's cookies.
			return ActivityHelper.user.isLoggedIn() ? "Y" : "N";
		}

		@JavascriptInterface
		public String iAppCallIsWifi(){
			return  ActivityHelper.network.isWifi() ? "Y" : "N";
			}
		
		@JavascriptInterface
		public void iAppAtomStart(String ver, int cancelUrl, int ui){
		}
		@JavascriptInterface
		public void iAppSendSMS(String sBody)
		{
			// Opens the system messaging composer with the body filled in through the sms_body
			// extra and the legacy mms-sms type. startActivity throws ActivityNotFoundException if
			// nothing handles it.
			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			sendIntent.putExtra("sms_body", sBody); 
			sendIntent.setType("vnd.android-dir/mms-sms");
			startActivity(sendIntent);
		}

		@JavascriptInterface
		public void iAppClearCookies() 
		{

			// Before API 21 cookies are cleared through CookieSyncManager, with a sync to make the
			// removal stick. From API 21 removeAllCookies runs asynchronously, its result is
			// ignored, and flush writes the store to disk.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			{
				CookieSyncManager cm = CookieSyncManager.createInstance(currentActivity);
			    cm.startSync();
			    CookieManager cookieManager = CookieManager.getInstance();
			    cookieManager.removeAllCookie();
			    cookieManager.removeSessionCookie();
			    cm.stopSync();
			    cm.sync();
			}
			else
			{
				CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
					@Override
					public void onReceiveValue(Boolean aBoolean) {

					}
				});
				CookieManager.getInstance().flush();
			}	
			
			
		}

		@JavascriptInterface
		public void iAppCallPakage(final String sUrl1, final String sPackage)
		{
			// If the package has no launch intent (not installed), the store's app page opens
			// instead. When no market: handler exists, it falls back to the store's web page, and
			// the method returns there. If the package is installed, it is opened with sUrl1 as
			// data in a new task.
			mainHandler.post(new Runnable() {				

		
				public void run() {
					Log.d("CallPakage",sUrl1);
					Uri uri = Uri.parse(sUrl1);
	
					Intent launch = getPackageManager().getLaunchIntentForPackage(sPackage);
					
					if(launch == null){
						try {
							Uri uriMarket = Uri.parse("market://details?id=" + sPackage);
							Intent intentMarket = new Intent(Intent.ACTION_VIEW, uriMarket);
							intentMarket.addCategory(Intent.CATEGORY_BROWSABLE);
							intentMarket.setComponent(null);
							intentMarket.setSelector(null);
							startActivity(intentMarket);
						} catch (android.content.ActivityNotFoundException e) {
							Uri uriWeb = Uri.parse("https://play.google.com/store/apps/details?id=" + sPackage);
							Intent intentWeb = new Intent(Intent.ACTION_VIEW, uriWeb);
							intentWeb.addCategory(Intent.CATEGORY_BROWSABLE);
							intentWeb.setComponent(null);
							intentWeb.setSelector(null);
							startActivity(intentWeb);
						}
						// 설치되지 않은 앱은 마켓으로만 이동
						return;
					}
					else
					{
						launch.addCategory(Intent.CATEGORY_BROWSABLE);
					}
					
					
					// Clearing the component makes the launch intent resolve again by action,
					// categories and data, so the BROWSABLE category and the page's URI take part
					// in picking the target.
					launch.setComponent(null);
					launch.setSelector(null);
					launch.setData(uri);
					launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					try {
						startActivity(launch);
					} catch (ActivityNotFoundException ex) {
						Log.w("CallPakage", "Couldn't find activity to handle Intent " );
					}
				}
	
			});
		}
		
		
		//다운로드 화면 실행
		@JavascriptInterface
		public void iAppCallDowload(final String sUrl1)
		{
			// lastUrl is stored right away on the bridge thread. The screen changes are posted to
			// the UI thread.
			StartActivity.lastUrl = sUrl1;
			
			mainHandler.post(new Runnable() {				

				
				public void run() {
					if(currentActivity instanceof PopActivity) finish();
					try {
						// Request code 5 is the one iAppCallSetting uses for the settings screen.
						// Any failure in finishing it is only logged, so the tab switch below
						// still runs.
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					StartActivity.selectTab(1);
				}
			});			
		}
		//라이브 재생
		 
		@JavascriptInterface
		public void iAppCallStream(final String sUrl1)
		{

			
			mainHandler.post(new Runnable() {				

				
				public void run() {
					// Hands the stream URL to AppUtil with a video MIME type, then raises
					// BuyListViewActivity's autoDownload flag.
					AppUtil.playLiveStream(StartActivity.instance, sUrl1, "video/*");	
					BuyListViewActivity.autoDownload = true;
				}
			});
		}
		@JavascriptInterface
		public void iAppCallStreamAudio(final String sUrl1)
		{
			mainHandler.post(new Runnable() {				
				
				public void run() {
					// Same as iAppCallStream but with an audio MIME type.
					AppUtil.playLiveStream(StartActivity.instance, sUrl1, "audio/*");
					BuyListViewActivity.autoDownload = true;
				}
			});
			
		}

		@JavascriptInterface
		public void iAppPlayVideo(String sUrl)
		{
			// Unlike the stream calls, the player call is made directly and the autoDownload flag
			// is left unchanged.
			AppUtil.playLiveStream(StartActivity.instance, sUrl, "video/*");
		}

		//결제화면 실행
		@JavascriptInterface
		public void iAppCallPayment()
		{
			mainHandler.post(new Runnable() {				
				
				public void run() {
					// Same sequence as the download call (close popup, close settings, switch),
					// but it switches to tab 2.
					if(currentActivity instanceof PopActivity) finish();
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					StartActivity.selectTab(2);
				}
			});

		}
		//탭 전환
		@JavascriptInterface
		public void iAppCallChangeTab(final int tab)
		{
			mainHandler.post(new Runnable() {
				
				public void run() {
					// Closes a popup and the settings screen, then shows the given tab index.
					if(currentActivity instanceof PopActivity) finish();
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					StartActivity.selectTab(tab);
				}
			});
		}
		//탭 전환 (첫 번째 탭이면 URL 변경)
		@JavascriptInterface
		public void iAppCallChangeTab(final int tab, final String sUrl)
		{
			mainHandler.post(new Runnable() {
				
				public void run() {
					if(currentActivity instanceof PopActivity) finish();
					// Only tab 0 gets the new URL queued through changeUrl before the switch.
					// Other tabs just become visible.
					if(tab == 0) changeUrl(sUrl);
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					StartActivity.selectTab(tab);
				}
			});
		}
		//팝업 화면 실행
		@JavascriptInterface
		public void iAppCallNewWindow(final String sUrl)
		{
			mainHandler.post(new Runnable() {			
				public void run() {
					Log.d("HybridApp" , "iAppCallNewWindow('" + sUrl +"')");
					// Opens PopActivity with the URL after logging the call.
					openPopup(sUrl);					
				}
			});
		}
		//팝업 화면 실행
		//Return URL이 유효할경우
		@JavascriptInterface
		public void iAppCallNewWindow(final String sUrl , final String rUrl)
		{
			mainHandler.post(new Runnable() {			
				public void run() {
					
					Log.d("iAppCallNewWindow sUrl:" , sUrl);
					Log.d("iAppCallNewWindow rUrl:" , rUrl);
					// null, empty text and the literal text undefined are all treated as no return
					// URL. In that case any earlier returnUrl is left in place.
					if(rUrl != null && !rUrl.equals("") && !rUrl.equals("undefined"))
					{
						returnUrl = rUrl;
						returnTab = StartActivity.tabHost.getCurrentTab();
					}
					Log.d("HybridApp" , "iAppCallNewWindow('" + sUrl +"','" + rUrl  +"')");
					openPopup(sUrl);					
				}
			});
		}

		@JavascriptInterface
		public void iAppCallNewBrowser(final String sUrl1)
		{
			mainHandler.post(new Runnable() {				

				
				public void run() {
					// Hands the URL to whichever installed app handles ACTION_VIEW for it. When
					// none does, the failure is only logged.
					Log.d("HybridApp" , "playVideo('" + sUrl1 +"')");
					Uri uri = Uri.parse(sUrl1);
					Intent launch= new Intent(Intent.ACTION_VIEW, uri);
					launch.addCategory(Intent.CATEGORY_BROWSABLE);
					launch.setComponent(null);
					launch.setSelector(null);
							
					try {
						startActivity(launch);
					} catch (ActivityNotFoundException ex) {
						Log.w("HelloWebViewClient", "Couldn't find activity to handle Intent " );
					}
				}
			});			
		}
				
		@JavascriptInterface
		public void alert(final String msg) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					Log.d("alert msg", msg);
					// Shown as a native dialog on this screen, posted to the UI thread.
					AppUtil.showAlert(currentActivity, msg);
				}
			});			
		}
		
		@JavascriptInterface
		public void iAppOHCStart(final String etc2) {
		
				// Starts OhcInitActivity with the page's etc2 value and an empty etc3 extra.
				Intent intent = new Intent(currentActivity, OhcInitActivity.class);
				
				intent.putExtra("etc2", etc2);
				intent.putExtra("etc3", "");

				startActivity(intent);
			

		}
		
		@JavascriptInterface
		public void iAppCallShowLinkPrice(String sUrl)
		{		
		}
		@JavascriptInterface
		public String iAppCallIsLogined() {
			
			return ActivityHelper.user.isLoggedIn() ? "Y" : "N";
		}
		
		@JavascriptInterface
		public String iAppCallIsValidLogined() {
			
			return ActivityHelper.user.isValidLogin() ? "Y" : "N";
		}
		
		@JavascriptInterface
		public void iAppCallSetting()
		{
			// Opened for result with request code 5. onActivityResult finishes this screen when
			// settings returns RESULT_OK with the extra task equal to finish.
			Intent i = new Intent(StartActivity.instance, SettingPreference.class);
			i.putExtra("callFromMenu" , true);					
			startActivityForResult(i , 5);
		}

		@JavascriptInterface
		public void iAppCallMain()
		{
			// Switches straight to tab 0. It does not close a popup or the settings screen.
			StartActivity.selectTab(0);
		}

		@JavascriptInterface
		public void close() 
		{
			mainHandler.post(new Runnable() {				
				
				public void run() {
					// With a recorded return URL, the settings screen is closed, the URL is queued
					// for tab 0, that tab is shown, and the slot is reset to "" so the URL is used
					// only once. A popup finishes in either case.
					if(returnUrl != null && !"".equals(returnUrl))
					{
							try {
								StartActivity.instance.finishActivity(5);
							} catch (Exception e) {
								e.printStackTrace();
							}						
							changeUrl(returnUrl);
							StartActivity.selectTab(0);
							
						returnUrl = "";
					}
					if(currentActivity instanceof PopActivity) finish();
				}
			});
		}
		
		@JavascriptInterface
		public void iAppClose()
		{
			mainHandler.post(new Runnable() {				
				
				public void run() {
					// Hides loading first so the shared dialog is not left attached to a finishing
					// window.
					hideLoading();
					finish();
				}
			});
		}

		@JavascriptInterface
		public String iAppCallVersion()
		{
			return getAppVersionInfo();
		}

		@JavascriptInterface
		public String iAppGetDisplaySize()
		{
			DisplayMetrics metrics= new DisplayMetrics();
			currentActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			// Integer pixels divided by float dpi gives inches as a float. For 1080 by 1920 px at
			// 440 dpi: 2.45 and 4.36 inches.
			float yInches= metrics.heightPixels/metrics.ydpi;
			float xInches= metrics.widthPixels/metrics.xdpi;
			// Pythagoras over both sides gives the diagonal. The example above gives sqrt(6.03 +
			// 19.04), about 5.01, returned as the decimal text of a double.
			return String.valueOf( Math.sqrt(xInches*xInches + yInches*yInches) );


		}
		@JavascriptInterface
		public String iAppGetDeviceToken(){
			
			String data = "";
			// With no device token the page gets "". Otherwise it gets a form-encoded body of cmd,
			// token, type, version, agent and userid.
			if(!"".equals(StartActivity.deviceToken))
			{
				try {
					data = URLEncoder.encode("cmd", "UTF-8") + "=" + URLEncoder.encode("INS", "UTF-8");
					data += "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(StartActivity.deviceToken, "UTF-8");
					data += "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode("AND", "UTF-8");
					// The "^" separators of the version text are encoded as %5E, so "1.2^A^pkg" is
					// sent as "1.2%5EA%5Epkg".
					data += "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(getAppVersionInfo(), "UTF-8");
					data += "&" + URLEncoder.encode("agent", "UTF-8") + "=" + URLEncoder.encode(AppConfig.agent, "UTF-8");
					data += "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(ActivityHelper.user.getUserId(), "UTF-8"); 
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}		
			LogUtil.debug(TAG, "data : " + data);
			return data;
		}
		
		@JavascriptInterface
		public void iAppCallTaproad(final String sUrl1)
		{
		}
		
		@JavascriptInterface
		public void iAppCallInstallPakage(final String url)
		{
			// Only a package from the service's own host is installed
			if (!Uri.parse(AppConfig.baseUrl).getHost().equals(Uri.parse(url).getHost())) {
				return;
			}
			// Runs on the bridge thread, so the blocking download does not hold up the UI. The
			// response body is streamed into bigtemp.apk in the external storage root. A malformed
			// URL or an I/O failure returns before the installer is shown.
			try 
			{
				//서버와 접속 하는 과정 
				URL myFileUrl = new URL (url);
				HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection (); 
				conn.setRequestMethod("GET");
				
				conn.connect();
				// 파일 다운 : sd카드에 저장된 파일명을 설정한다	
				File SDCardRoot = Environment.getExternalStorageDirectory();
				File file = new File(SDCardRoot,"bigtemp.apk");
				// fileOutput 설정.
				FileOutputStream fileOutput = new FileOutputStream(file);

				// 다운로드를 위한 inputStream 설정.
				InputStream inputStream = conn.getInputStream();

				// byteBuffer size 설정.
				byte[] buffer = new byte[1024];
				
				int bufferLength = 0;

				// now, read through the input buffer and write the contents to the file
				while ( (bufferLength = inputStream.read(buffer)) > 0 ) {
					fileOutput.write(buffer, 0, bufferLength);
				}
				fileOutput.close(); // 파일 다운로드
			}catch (MalformedURLException e) { 
				e.printStackTrace();
				return;
			}catch (IOException e) {
				e.printStackTrace(); 
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// The installer is pointed at the same fixed path that onCreate deletes on the next
			// launch.
			intent.setDataAndType(Uri.fromFile(new File("/sdcard/bigtemp.apk")), "application/vnd.android.package-archive");
			startActivity(intent);
		}
		
		@JavascriptInterface
		public void iAppCallSendKakao(final String receiverName, final String receiverUuid, final String kakaoId, final String url, final String text, final String type)
		{
		}

		@JavascriptInterface
		public void iAppCallSetLastUrl(final String sUrl)
		{
			// Only records the URL for StartActivity. Nothing is posted and no screen changes.
			StartActivity.lastUrl = sUrl;
		}		
		
		@JavascriptInterface
		public void iAppCallDownload(final String sUrl, final String sTitle)
		{
			mainHandler.post(new Runnable() {				
				
				public void run() {
					// Closes a popup and the settings screen, hands the URL and title to
					// BuyListViewActivity so its list can start the download, then shows tab 1.
					Log.d("HybridApp" , "iAppCallDownload('" + sUrl +"','"+sTitle  +"')");
					if(currentActivity instanceof PopActivity) finish();
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					BuyListViewActivity.setAutoDownload(sUrl, sTitle);
					StartActivity.selectTab(1);
				}
			});
		}

		@JavascriptInterface
		public void iAppTnkStart(String url) {
			// Forwards the page's URL to AppUtil.dismissNotice along with this screen.
			AppUtil.dismissNotice(currentActivity, url);
		}
		
		@JavascriptInterface
		public void iAppSet3G(final String key, final boolean isAllow){			
			// Stores the boolean under whatever key the page names in ActivityHelper.prefs.
			// iAppCall3GAllow(key) reads it back.
			mainHandler.post(new Runnable() {
				
				public void run() {
					SharedPreferences.Editor preferenceEditor = ActivityHelper.prefs.edit();
					preferenceEditor.putBoolean(key, isAllow);
					preferenceEditor.commit();
				}
			});	
		}
		
		@JavascriptInterface
		public String iAppCall3GAllow(){
			// Reads the live3G key. A key never written counts as not allowed, giving "N".
			return ActivityHelper.prefs.getBoolean("live3G", false) ? "Y" : "N";
		}	
		
		@JavascriptInterface
		public String iAppCall3GAllow(String key){

			// Same as above for any key the page names. Unknown keys give "N".
			return ActivityHelper.prefs.getBoolean(key, false) ? "Y" : "N";			
		}	
		@JavascriptInterface
		public String iAppMobileFiltering(final String merchantId,
				final String userId, 
				final String cuid,
				final String productId,
				final String productType,
				final String productName,
				final String dateFrom, 
				final String dateTo,
				final String totalPrice, 
				final String unitPrice, 
				final String qty,  
				final String transactionId,							
				final String carrier)
		{
			// Passes every field unchanged to PaymentClient on the bridge thread. The page gets
			// "OK" when no exception is thrown, and otherwise the exception's message, which is
			// null for an exception without one.
			try {
				PaymentClient pc = new PaymentClient();

				pc.requestFiltering(merchantId, 
						userId, 
						cuid,
						productId, 
						productType, 
						productName,
						dateFrom, 
						dateTo,
						totalPrice, 
						unitPrice, 
						qty,  
						transactionId,							
						carrier);

				return "OK";
			} catch(Exception e) {
				return e.getMessage();
			}
		}

		@JavascriptInterface
		public String iAppMobileBilling(final String merchantId,
				final String userId, 
				final String cuid,
				final String productId,
				final String productType,
				final String productName,
				final String dateFrom, 
				final String dateTo,
				final String totalPrice, 
				final String unitPrice, 
				final String qty,  
				final String prerole_key, 
				final String ret_url, 
				final String cp_id,	
				final String ctn_chk_yn, 
				final String mac, 
				final String agent,							
				final String carrier)
		{
			// Same contract as iAppMobileFiltering: "OK" on normal return, otherwise the exception
			// message from requestBilling.
			try {
				PaymentClient pc = new PaymentClient();

				pc.requestBilling(merchantId, 
						userId, 
						cuid,
						productId, 
						productType, 
						productName,
						dateFrom, 
						dateTo,
						totalPrice, 
						unitPrice, 
						qty,  
						prerole_key, 
						ret_url, 
						cp_id,								
						ctn_chk_yn, 
						mac, 
						agent,							
						carrier);

				return "OK";
			} catch(Exception e) {
				return e.getMessage();
			}
		}

		@JavascriptInterface
		public void iAppSetUserAgent(final String userAgent)
		{
			// Settings are changed on the UI thread through the view's own queue. The new string
			// replaces the fixed user agent set by the setup task, on the most recently assigned
			// webView.
			webView.post(new Runnable() {
				public void run() {
					webView.getSettings().setUserAgentString(userAgent);
				}
			});
		}
		
		@JavascriptInterface
		public void showError() {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					// When error dialogs are disabled the call does nothing. Otherwise the
					// dialog's Yes button hides loading and finishes the screen.
					if(errorDialogsDisabled) return;
					new AlertDialog.Builder(currentActivity)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("알림")
					.setMessage("일시적인 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							hideLoading();
							finish();
						}
					})
					.show();
				}
			});
		}
		
		@JavascriptInterface
		public void iAppWinCloseAndLogin() {
			mainHandler.post(new Runnable() {
				public void run() {
					// Leaves any popup and the settings screen, then sends tab 0 to a login, home
					// or logout page depending on the saved auto-login choice.
					if(currentActivity instanceof PopActivity) finish();
					try {
						StartActivity.instance.finishActivity(5);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					String sUrl = "";
					byte[] postData = null;
					Log.d("iAppWinCloseAndLogin" , "ArchiveActivity.mWebView.loadUrl Login");
					// Auto-login on with a stored id: the login page, with the id and password
					// sent as a POST body. Auto-login on without an id: the index page. Auto-login
					// off: the logout page.
					if("Y".equals(prefs.getString("PREF_AUTOLOGIN", "N"))) {// 자동로그인
						
						String userId = "";
						String password = "";
						try {
							userId = URLEncoder.encode(ActivityHelper.user.getUserId(), "UTF-8");
							password = URLEncoder.encode(ActivityHelper.user.getPassword(), "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						
						
						if(!"".equals(userId)) {
							sUrl = AppConfig.baseUrl + "bm/account/loginAp.php?rFlag=1&" + AppConfig.appParams +  "&aVersion=" + getAppVersionInfo();
							// Both values are URL-encoded first, so the body is plain ASCII and
							// the platform charset used by getBytes cannot alter it.
							postData = ("userid=" + userId + "&password=" + password).getBytes();
						} else
							sUrl = AppConfig.baseUrl + "bm/index.php?rFlag=1&" + AppConfig.appParams + "&aVersion=" + getAppVersionInfo();
					} else {
						sUrl = AppConfig.baseUrl + "bm/account/loginAp.php?flag=logout&rFlag=1&" + AppConfig.appParams +  "&aVersion=" + getAppVersionInfo();
					}
					changeUrl(sUrl);
					// Must come after changeUrl, which resets targetPostData to null. Reversing
					// the two lines would drop the login body.
					targetPostData = postData;
					StartActivity.selectTab(0);
				}
			});
		}
	}
	
	protected static void changeUrl(String changeUrl) {
		// Static so the bridge can queue a page for another screen. It always clears the post
		// body, so a login body is never resent with an unrelated URL.
		Log.d(TAG, "changeUrl:" + changeUrl);
		urlChangePending = true;
		BaseWebActivity.targetUrl = changeUrl;
		BaseWebActivity.targetPostData = null;
	}
	
	private Uri resolveFileUri(Intent resultData) {
		String uriPath = null;
		// A missing intent or empty data string counts as no selection. A camera shot saved
		// through EXTRA_OUTPUT usually comes back this way, so the saved camera path is used, or
		// null when no photo was prepared.
		boolean isCanceled = resultData == null || TextUtils.isEmpty(resultData.getDataString());
		if (isCanceled) {
			if (cameraImagePath == null) return null;
			uriPath = cameraImagePath;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// From API 21 the content URI from the picker is passed on as-is. Older versions turn
			// it into a file: URI through FileUtils.getPath.
			uriPath = resultData.getDataString();
		} else {
			String filePath =FileUtils.getPath(this, resultData.getData());
			uriPath = "file:" + filePath;
		}
		return Uri.parse(uriPath);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 1 answers the single-Uri callback with the picked data, or null when cancelled.
		if(requestCode == 1){
			if(filePathCallback == null){
				return;
			}
			
			Uri fileUri = null;
			if(data != null && resultCode == Activity.RESULT_OK){
				fileUri = data.getData();
			}
			
			filePathCallback.onReceiveValue(fileUri);
			filePathCallback = null;
		}
		else if(requestCode == 5){
			if(resultCode==Activity.RESULT_OK){
				// The settings screen asks for this screen to close by returning the extra task
				// set to finish.
				if("finish".equals(data.getExtras().getString("task"))){
					finish();
				}
			}
		}
		// Code 2 is the image chooser started by openImageChooser. It is handled only on
		// RESULT_OK.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (filePathCallbackLollipop == null) {
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
				
				// One-element array as the array callback expects. The element is null when
				// resolveFileUri finds nothing.
				Uri[] fileUris = new Uri[1];
				fileUris[0] = resolveFileUri(data);
				
				filePathCallbackLollipop.onReceiveValue(fileUris);
				filePathCallbackLollipop = null;
			} else {
				if (filePathCallback == null) {
					super.onActivityResult(requestCode, resultCode, data);
					return;
				}
				
				Uri fileUri = resolveFileUri(data);
				Log.d(getClass().getName(), "openFileChooser : " + fileUri);
				filePathCallback.onReceiveValue(fileUri);
				filePathCallback = null;
			}
		} else {
			// Every other case, including codes 1 and 5 and a cancelled chooser, answers any
			// pending chooser callback with null and clears it, so the page can open a chooser
			// again.
			if (filePathCallbackLollipop != null) {
				filePathCallbackLollipop.onReceiveValue(null);
			}
			if (filePathCallback != null) {
				filePathCallback.onReceiveValue(null);
			}
			filePathCallbackLollipop = null;
			filePathCallback = null;
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 팝업 화면 띄우기
	private void openPopup(String sUrl){
		// The URL travels in the sUrl extra. The bridge calls this through mainHandler.
		Intent i = new Intent(this, PopActivity.class);
		i.putExtra("sUrl", sUrl);
		
		startActivity(i);
	}

	protected class WebViewSetupTask implements Runnable {
		/**
		 * Clients and the bridge are installed before onSetupWebView, so the subclass hook runs
		 * with them in place and can replace any of them.
		 */
		public void run() {
			// 디버그용 설정
			WebView.setWebContentsDebuggingEnabled(true);
			
			// 웹뷰설정
			webView.getSettings().setAllowFileAccess(false);
			webView.setVerticalScrollbarOverlay(true);
			webView.getSettings().setJavaScriptEnabled(true);
			// Pages call these methods as window.BigFileApp.methodName(...), using a new bridge
			// object for each setup.
			webView.addJavascriptInterface(new AppJsInterface(), "BigFileApp");
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setDatabaseEnabled(true);
			// Used for pages that declare no charset of their own.
			webView.getSettings().setDefaultTextEncodingName("euc-kr");
			
			// User agent 설정
			webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10;) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/94.0.4606.71 Mobile Safari/537.36");
			// The page client handles loading indicators, errors and routing links to other apps.
			// The chrome client handles progress, JavaScript dialogs, file choosing and fullscreen
			// video.
			webView.setWebViewClient(new AppWebViewClient());
			webView.setWebChromeClient(new CustomChromeClient(currentActivity));

			// Subclass hook called last in the setup, after the clients are set, so it can
			// override them or load the first page.
			onSetupWebView();

			webView.setDownloadListener(new DownloadListener() {

				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
					DownloadManager mgr = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					Uri uri = Uri.parse(url);
					DownloadManager.Request request = new DownloadManager.Request(uri);
					String fileName = uri.getLastPathSegment();
					// The file name comes from Content-Disposition when it has a filename= part,
					// otherwise from the URL's last path segment. For attachment;
					// filename="a.pdf"; size=5, the 9 characters after the match start "a.pdf";
					// size=5, quotes are dropped, and the cut at the last ";" leaves a.pdf.
					int idx = contentDisposition == null ? -1 : contentDisposition.toLowerCase().lastIndexOf("filename=");
					if (idx >= 0) {
						String encodedFileName = contentDisposition.substring(idx + 9).replace("\"", "");
						int idx2 = encodedFileName.lastIndexOf(";");
						// idx2 > 0 means a ";" that begins the value is not cut, and the whole
						// value is kept.
						if (idx2 > 0) {
							fileName = encodedFileName.substring(0, idx2);
						} else {
							fileName = encodedFileName;
						}
					}
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
					// The system download service fetches the file in the background into the
					// public Downloads folder. The page is not notified.
					mgr.enqueue(request);
				}
			});
		}
	}

	protected class AppWebViewClient extends WebViewClient {

		public AppWebViewClient() {
		}

		public void onPageFinished(WebView view, String url) {
			// Records the URL, marks the page loaded (which stops a pending network alert), hides
			// the indicators and, on the first finished page, marks StartActivity active.
			currentUrl = url;
			super.onPageFinished(view, url);
			pageLoaded = true;
			hideLoading();

			if (!StartActivity.activityActive) {
				StartActivity.activityActive = true;
			}

			Log.v("onPageFinished", "bInitiaized:::" + StartActivity.activityActive);
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			LogUtil.debug(TAG, "onPageStarted - url:" + url);
			super.onPageStarted(view, url, favicon);
			// Every page start shows the indicators. onPageFinished or onReceivedError hides them
			// again.
			showLoading();
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// With error dialogs disabled, the screen also skips hiding loading and the popup
			// close, and pageLoaded keeps its value.
			if(errorDialogsDisabled) return;
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(!isFinishing())
			{
				if (!StartActivity.activityActive) {
					StartActivity.activityActive = true;
				}

				hideLoading();
				// A popup that fails to load closes itself rather than showing an error page.
				if(currentActivity instanceof PopActivity) finish();
			}
			pageLoaded = false;
		}

		public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
			super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtil.debug(TAG, "shouldOverrideUrlLoading - url:" + url);
			
			// Routing runs in order: two intent-URL checks, tel:, mailto:, a list of store and app
			// schemes, and then everything else loads in this WebView. Only a special-scheme URL
			// that starts nothing falls through to return false.
			if(url != null && url.startsWith("intent") && url.contains("kakao")){

			    try {
			        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
			        intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				intent.setSelector(null);
		
			        // existing application
			        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
		
			            startActivity(intent);
		
			        }
			        // no application
			        else
			        {
			            Intent excepIntent = new Intent(Intent.ACTION_VIEW);
		
			            excepIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
			            startActivity(excepIntent);
			        }
			        return true;
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			}
			
			if(url != null && url.startsWith("intent://")){
				try {
			        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
	
			        intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
		
			        // existing application 앱이 설치된경우
			        if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
		
			        	// Same install check as the branch above, but both intents start in a new
			        	// task. The store fallback is also marked BROWSABLE.
			        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(intent);
		
			        }
			        // no application 앱이 설치되지 않은경우
			        else
			        {
			            Intent excepIntent = new Intent(Intent.ACTION_VIEW);
			            excepIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						excepIntent.setComponent(null);
						excepIntent.setSelector(null);			
			            excepIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
			            excepIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			            startActivity(excepIntent);
			        }
			        return true;
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			}
			if ( url.startsWith("tel:") ) {
				try {
					// ACTION_DIAL only fills in the dialer with the number; the user places the
					// call.
					Intent intent = new Intent( Intent.ACTION_DIAL, Uri.parse( url ) ); 
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity( intent ); 
					return true;
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}
			if ( url.startsWith("mailto:") ) { 
				try {
					// ACTION_SENDTO with a mailto: URI opens a mail app with the address filled
					// in.
					Intent intent = new Intent( Intent.ACTION_SENDTO, Uri.parse( url ) );
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity( intent ); 
					return true;
				} catch (Exception e) {
					e.printStackTrace(); 
				}
			}
			// Store links, .apk links and a set of custom schemes and keywords for external apps
			// are handed to other apps instead of loaded in the WebView.
			if( url.contains("market://") || url.endsWith(".apk")
					|| url.contains("http://market.android.com") 
					|| url.contains("vguard")
					|| url.contains("v3mobile")		
					|| url.contains("ansimclick")
					|| url.endsWith("ansimclick")
					|| url.toLowerCase().contains("vguardstart") 
					|| url.contains("lottesmartpay://")
					|| url.contains("smhyundaiansimclick://")
					|| url.contains("smshinhanansimclick://")
					|| url.contains("smshinhancardusim://")
					|| url.contains("hanaansim://")					
					|| url.contains("citiansimmobilevaccine://")
					|| url.contains("droidxantivirus")					
					|| url.contains("http://m.ahnlab.com/kr/site/download")
					|| url.contains("ilkansimmobilevaccine://")					
					|| url.contains("mpocketansimclick://")
					|| url.toLowerCase().contains("cloudpay") 
					|| url.startsWith("ispmobile://")
					|| url.contains("shinhan-sr-ansimclick://")
					|| url.contains("SAMSUNG")
					|| url.contains("mvaccine")
					|| url.contains("supertoss")
					|| url.contains("lguthepay-xpay://")
					|| url.contains("nidlogin"))
			{				
				
				
				Intent intent = null;
		        try {
		        	Log.e("URL ==>", url);
		            // URI_INTENT_SCHEME turns intent: URLs into intents with their package and
		            // data. Other schemes become an ACTION_VIEW intent with the URL as data.
		            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		            intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setComponent(null);
					intent.setSelector(null);
		            Log.e("get Scheme ==>", intent.getScheme());
		            Log.e("get Scheme ==>", intent.getDataString());
		        } catch (URISyntaxException e) {
		            Log.e("Browser", "Bad URI " + url + ":" + e.getMessage());
		        }
		        
		        //intent:// 이면서 com.ahnlab.v3mobileplus 일 경우
		        if(url.startsWith("intent") && url.contains("com.ahnlab.v3mobileplus"))
		        {
		        	try { 
		    			  Intent getIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
		    			  getIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						  getIntent.setComponent(null);
						  getIntent.setSelector(null);
		    			  view.getContext().startActivity(getIntent); 
		    			} catch (URISyntaxException ex) { 
		    				ex.printStackTrace();
		    			} catch (ActivityNotFoundException e) { 
		    				e.printStackTrace();
		    			}
		        	return true;
		        }
		        
		        
		        //intent:// 이면서 설치된 앱이 없을 경우
		        if(url.startsWith("intent") && getPackageManager().resolveActivity(intent, 0) == null){
		            String packageName = intent.getPackage();
		            if (packageName != null) {
		                Uri uri = Uri.parse("market://search?q=pname:" + packageName);
		                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
		                marketIntent.addCategory(Intent.CATEGORY_BROWSABLE);
						marketIntent.setComponent(null);
						marketIntent.setSelector(null);
		                startActivity(marketIntent);
		                return true;
		            }
		        }

		        try {		        
		            // Re-wraps only the data string as ACTION_VIEW. For example, a market: link
		            // opens the store app. When nothing handles it, the error is logged and the
		            // method returns false so the WebView loads the URL itself.
		            Uri uri = Uri.parse(intent.getDataString());
		            Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
		            intent2.addCategory(Intent.CATEGORY_BROWSABLE);
					intent2.setComponent(null);
					intent2.setSelector(null);
		            startActivity(intent2);
		            return true;
		        } catch(ActivityNotFoundException e) {
		            Log.e("ERROR", e.getMessage());
		        }
			} else {

				// Loading explicitly and returning true keeps every other link inside this WebView
				// instead of the system browser.
				view.loadUrl(url);
				return true;
			}

			return false;
		}
	}

	protected class CustomChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener
	{

		/**
		 * Screen whose window and orientation the fullscreen video changes.
		 */
		private Activity activity = null;
		private View customView;
		private FullscreenContainer fullscreenContainer;
		private CustomViewCallback customViewCallback;
		/**
		 * Orientation saved when fullscreen starts and restored when it ends.
		 */
		private int savedOrientation;
		private FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		/**
		 * Read by FullscreenContainer's back handling to tell whether back should leave the video.
		 */
		public boolean fullscreen = false;
		
		
		
		public CustomChromeClient(Activity activity)
		{
			this.activity = activity;
			
		}

		public void onProgressChanged(WebView view, int progress) {
			// The WebView reports progress from 0 to 100 as the page loads.
			contentProgressBar.setProgress(progress);
			super.onProgressChanged(view, progress);
		}

		private File createImageFile() throws IOException {
			// createTempFile adds a unique number between the prefix and ".jpg" and creates the
			// empty file in the public Pictures folder. It throws IOException when the folder
			// cannot be written.
			String imageFileName = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
			File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			
			return File.createTempFile(imageFileName, ".jpg", storageDir);
		}

		private void openImageChooser() {
			
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
				File photoFile = null;
				try {
					photoFile = createImageFile();
					takePictureIntent.putExtra("PhotoPath", cameraImagePath);
				} catch (IOException ex) {
					Log.e(getClass().getName(), "Unable to create Image File", ex);
				}
				
				if (photoFile != null) {
					cameraImagePath = "file:" + photoFile.getAbsolutePath();
					// EXTRA_OUTPUT makes the camera write the full image to this file, so the
					// result often carries no data and resolveFileUri uses cameraImagePath.
					takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
				} else {
					takePictureIntent = null;
				}
			}

			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			Intent[] intentArray;
			if (takePictureIntent != null) {
				intentArray = new Intent[] { takePictureIntent };
			} else {
				intentArray = new Intent[0];
			}

			Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
			chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
			chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

			// Request code 2 ties the result to the chooser branch of onActivityResult.
			startActivityForResult(chooserIntent, 2);
		}

		public boolean onJsAlert(WebView view, String url, String message, final JsResult result)
		{			
			// Native dialog instead of the WebView default. It cannot be cancelled, so the page's
			// script stays blocked until OK confirms the result.
			new AlertDialog.Builder(currentActivity)
			.setTitle("확인")
			.setMessage(message)
			.setPositiveButton(android.R.string.ok,
					new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setCancelable(false)
			.create()
			.show();
			// true tells the WebView that the dialog and the result are handled here.
			return true;
		}
		
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {

			// OK confirms and Cancel cancels, so the page's confirm() returns true or false. The
			// dialog cannot be dismissed any other way.
			new AlertDialog.Builder(currentActivity)
			.setTitle("확인")
			.setMessage(message)
			.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.confirm();
				}
			})
			.setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					result.cancel();
				}
			})
			.setCancelable(false)
			.create()
			.show();
			return true;
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback filePathCallback, FileChooserParams fileChooserParams) {
			int SDK_INT = Build.VERSION.SDK_INT;
			System.out.println("WebViewActivity A>5, OS Version : " + SDK_INT + "\t onSFC(WV,VCUB,FCP), n=3");

			// The chooser parameters are ignored: every request opens the image chooser. Returning
			// true takes ownership of the callback, which must be answered exactly once before the
			// WebView opens another chooser.
			if (filePathCallbackLollipop != null) {
				filePathCallbackLollipop.onReceiveValue(null);
			}
			filePathCallbackLollipop = filePathCallback;
			openImageChooser();
	    	
			return true;
		}

		@Override
		public void onCloseWindow(WebView window) {
			// A page closing its window finishes the whole screen.
			finish();
		}

		private class FullscreenContainer extends FrameLayout {	
			/**
			 * Black backdrop covering the whole decor view. It consumes touches so nothing under
			 * the video reacts.
			 */
			public FullscreenContainer(Context ctx) {
				super(ctx);
				setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
			}

			@Override
			public boolean onTouchEvent(MotionEvent evt) {
				return true;
			}

			
			public boolean dispatchKeyEvent(KeyEvent event) {
		        int keyCode = event.getKeyCode();
		        // Back leaves fullscreen while a video is shown. Otherwise the key goes on as
		        // normal.
		        if (keyCode == KeyEvent.KEYCODE_BACK) {
		            if (fullscreen) {
		            	CustomChromeClient.this.onHideCustomView();
		            	return true;
		            }
		        }
		        return super.dispatchKeyEvent(event);
		    }
			
		}
		
		public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// The requested orientation is ignored. setFullscreen always switches to landscape.
			onShowCustomView(view, callback);
		}
		
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// A second request while a video is already shown is refused by telling the WebView at
			// once that the new view is hidden.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}

			savedOrientation = activity.getRequestedOrientation();
						FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
			
			fullscreenContainer = new FullscreenContainer(activity);
			// The video view fills the container, and the container is laid over the whole window
			// through the decor view.
			fullscreenContainer.addView(view, layoutParams);
			decor.addView(fullscreenContainer, layoutParams);
			customView = view;
			setFullscreen(true);
			customViewCallback = callback;
			super.onShowCustomView(view, callback);
		}
	
		// video will play and complete
		public void onCompletion(MediaPlayer mp) {
			// Leaving fullscreen when playback ends returns the video view to the WebView.
			Log.d("ArchiveActivity", "onCompletion called");
			onHideCustomView();
		}

		public void onPrepared(MediaPlayer mp) {
			Log.d("ArchiveActivity", "onPrepared called");
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			// A playback error also leaves fullscreen. Returning true marks the error handled.
			onHideCustomView();
			return true;
		}

		public void onHideCustomView() {
			// The null check makes repeated calls harmless, for example back and completion
			// arriving together.
			if (customView == null)
				return;
			
			// Called while customView is still set, so setFullscreen can reset the video view's
			// system UI before the reference is dropped.
			setFullscreen(false);
			
			FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
			decor.removeView(fullscreenContainer);
			fullscreenContainer = null;
			customView = null;
			// Tells the WebView its video view was removed so it can take playback back inline.
			customViewCallback.onCustomViewHidden();
			
			activity.setRequestedOrientation(savedOrientation);
			fullscreen = false;
		}

		/**
		 * Sets or clears only the FLAG_FULLSCREEN bit and leaves the other window flags alone.
		 * Entering also forces landscape. setAttributes applies the change.
		 */
		private void setFullscreen(boolean enabled) {
	        Window window = activity.getWindow();
	        WindowManager.LayoutParams winParams = window.getAttributes();
	        int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        if (enabled) {
	            winParams.flags |= bits;
	            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	            fullscreen = true;
	        } else {
	            winParams.flags &=~bits;
	            if (customView != null) {
	                customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
	            }
	            fullscreen = false;
	        }
	        window.setAttributes(winParams);
	    }
	}
}
