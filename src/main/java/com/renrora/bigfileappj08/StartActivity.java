/*
 * Builds a three-tab shell (archive, download, settings) and routes push-notification and link
 * intents into the web view that BaseWebActivity exposes. onCreate and onNewIntent copy the intent
 * extras type, url, tab, pushtitle and pushmsg into static fields and turn null into the empty
 * string. onResume then acts on them: type 1 switches tab and loads a page through
 * onTabChangeEvent, and type 2 opens the URL in an external viewer. A view intent that passes the
 * vSt/vMd check is parsed in onResume for login parameters, which are either posted to the login
 * page or appended to a return URL. The static tabHost and instance are assigned only in onCreate,
 * so selectTab, getCurrentTab and the handler need onCreate to have run first.
 */
package com.renrora.bigfileappj08;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import app.config.AppConfig;
import app.session.ActivityHelper;
import app.session.NetworkChecker;
import app.util.AppUtil;
import app.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 푸시의 타입 설정
 * <br> type=1 => 직접컨텐츠를 보고자 할때
 * <br> type=2 => 특정사이트를 보고자 할때
 */
public class StartActivity extends TabActivity {
	private String logTag = "StartActivity";
	private GestureDetector gestureDetector;
	public static TabHost tabHost;
	public static StartActivity instance;

	/**
	 * These statics hold the extras of the last intent. onTabChangeEvent and onResume read them
	 * and then clear url and tab, so each push is acted on only once.
	 */
	public static String type="";
	public static String url="";
	public static String tab="";
	public static String newTask="";
	public static String pushTitle ="";
	public static String pushMessage=""; // 푸시 메세지
	public static boolean activityActive;
	public static boolean closing;

	/**
	 * Set by onNewIntent and cleared by onResume once the push is handled. It lets onResume act on
	 * a fresh intent even when newTask is empty.
	 */
	private boolean newIntentPending = false; // 새 인텐트 기다림

	private int previousTab = 0;

	private String lastTag = null;
	/**
	 * onKeyDown picks its key routing from this value, and 0 sends keys to the web view.
	 */
	public static int currentTab;

	private boolean tabsReady = false;
	private boolean interceptBack = false;
	
	public static String deviceToken = "";
	public static String lastUrl = "";

	/**
	 * New 이미지를 Visible로 바꾸는 핸들러
	 */
	protected final Handler newImageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Expects the tabHost tag to hold a view that contains R.id.newImage. getTag returns
			// null when no tag was set, and the cast and lookup would then throw.
			View TabHost = (View)tabHost.getTag();
			View relativelayout = TabHost.findViewById(R.id.newImage);

			relativelayout.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * 선택한 탭으로 이동
	 */
	public static void selectTab(int tabIndex) {
		tabHost.setCurrentTab(tabIndex);
	}

	/**
	 * 현재 탭 받아오기
	 */
	public static int getCurrentTab() {
		int currentTab = tabHost.getCurrentTab();
		return currentTab;
	}

	/**
	 * 딥링크를 검사 ( 위변조 검사 ) 
	 */
	private boolean isValidDeepLink(Uri deepLinkUri) {
		if( deepLinkUri == null )
			return false;

		// The link is accepted only when vMd equals the md5 of a fixed prefix followed by vSt. A
		// missing vSt is concatenated as the text "null", and a missing vMd always fails the
		// equals check.
		String vStParam = deepLinkUri.getQueryParameter("vSt");
		String vMdParam = deepLinkUri.getQueryParameter("vMd");
		String salt = AppUtil.md5("DEEPLINK_SALT_PLACEHOLDER" + vStParam);

		if( !salt.equals(vMdParam))
			return false;

		return true;
	}

	/**
	 * http, https 주소인지 검사
	 */
	private boolean isWebUrl(String target) {
		if( TextUtils.isEmpty(target) )
			return false;
		// Returns true only for an http or https scheme, in any letter case. A relative address
		// parses with a null scheme and fails both checks.
		String scheme = Uri.parse(target).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	/**
	 * 탭뷰 생성
	 */
	private View createTabView(final int resId) {
		// Inflates the tab background layout and sets the given drawable on its image. Only the
		// settings tab uses this.
		View view = LayoutInflater.from(this).inflate(R.layout.main_tabs_bg, null);
		ImageView img = (ImageView) view.findViewById(R.id.tabImage);
		img.setBackgroundResource(resId);
		return view;
	}

	public void onTabChangeEvent(final int tabID) {
		// The url is copied before the static is cleared, so the page still loads while the
		// pending push is consumed.
		String resultUrl = url;
		
		ActivityHelper.instance.refresh();
		 
		Log.v("DEBUG3","TabChangeEvent : " + resultUrl);	
		tab="";
		url = "";

		// A pending push message is shown once as a toast and then cleared.
		if(!"".equals(pushMessage)) {
			Log.v("pushmsg","StartActivity="+pushMessage);
			Toast.makeText(this, pushMessage, Toast.LENGTH_LONG).show();
			pushMessage ="";
		}

		/**
		 *	1인 경우는 직접컨텐츠를 보고자 할때
		 */
		if((tabID == 0) && (type.equalsIgnoreCase("1"))){
			// Loads the pushed URL only for tab 0 with type 1. With no URL it falls back to the
			// contents list under AppConfig.baseUrl. Any other tab only gets the refresh and the
			// cleared statics.
			if(!TextUtils.isEmpty(resultUrl)){
				Log.v(logTag, "tab :"+tabID+",  url :"+resultUrl);
				BaseWebActivity.changeUrl(resultUrl);
				BaseWebActivity.webView.loadUrl(resultUrl);
			} else {
				Log.v(logTag, "tab 없이   url :"+resultUrl);
				resultUrl = AppConfig.baseUrl + "bm/contents/list.php";
				BaseWebActivity.webView.loadUrl(resultUrl);
			} 
		}
	}

	public String getAppVersionInfo(){
		// Builds "versionName^agent^packageName", for example
		// "1.2^store^com.renrora.bigfileappj08". It returns null if the package lookup fails, and
		// the URLs built in onResume would then contain "null".
		String versionInfo = "";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String strVersion = pInfo.versionName;
			String strStore = AppConfig.agent;
			String strPkName = getPackageName();
			versionInfo = strVersion + "^" + strStore + "^" + strPkName;
			return versionInfo;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}   
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request 9999 (the streaming activity) clears AppConfig.liveActive. Request 5 goes
		// straight to the finish check below. Any other request returns before that check.
		switch (requestCode) {
		// 스트리밍 액티비티 결과
		case 9999 :
			AppConfig.liveActive = false;
			Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY requestCode ::: "+requestCode);
			Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY resultCode ::: "+resultCode);
			Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY intent ::: "+intent);
			if(resultCode == RESULT_OK){
				Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY RESULT_OK ::: "+intent.getExtras().toString());
				if(intent.getExtras().getBoolean("callFinish")){
					Log.d("DownloadActivity", "onActivityResult STREAM_ACTIVITY RESULT_OK callFinish ::: "+intent.getExtras().toString());
				}
			}
			break;
		case 5 :
			break;
		default :
			return;
		} //switch(requestCode)
		// A RESULT_OK that carries task "finish" clears the network init flag and closes this tab
		// host.
		if (resultCode == RESULT_OK && "finish".equals(intent.getExtras().getString("task"))) {
			NetworkChecker.getInstance().setInitEnded(false);
			Log.v(logTag, "task finish");
			this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LogUtil.debug(logTag,"onCreate");
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		Intent intent = getIntent();
		// Intents whose URI starts with "bigfilemini" skip the extras copy, and onResume handles
		// their query parameters instead.
		String uri = intent.toURI();
		if(uri.startsWith("bigfilemini")) {}
		else{
			type=intent.getStringExtra("type");
			url = intent.getStringExtra("url");
			tab = intent.getStringExtra("tab");
			newTask = intent.getStringExtra("newTask");
			pushTitle = intent.getStringExtra("pushtitle");
			pushMessage = intent.getStringExtra("pushmsg");
			if(type==null) type="";
			if(url==null) url="";
			if(tab==null) tab="";
			if(newTask==null) newTask="";
			if(pushTitle==null) pushTitle="";
			if(pushMessage==null) pushMessage="";
			LogUtil.debug(logTag,"type:"+type+" / url:"+url+" / tab:"+tab+" / newTask:"+newTask+" / pushtitle:"+pushTitle+" / pushmsg:"+pushMessage);
		}
		activityActive=false;
		NetworkChecker.getInstance().setInitEnded(true);
		BuyListViewActivity.autoDownload=true;
		this.setContentView(R.layout.main);
		PreferenceManager.setDefaultValues(this, R.xml.settings,false);

		new ActivityHelper(this);
		instance = this;
		getResources();

		tabHost = this.getTabHost();

		TabHost.TabSpec tabSpec;
		Intent mainIntent;

		/*==============탭을 붙여요==============*/
		mainIntent = new Intent().setClass(this, ArchiveActivity.class);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int nWidth = metrics.widthPixels;
		int nHeight = metrics.heightPixels;
		int dpi = metrics.densityDpi;

		// Integer division gives the screen size in whole inches. For example, 1920 px height at
		// 320 dpi gives secDpi 6.
		int firDpi = nWidth/dpi;
		int secDpi = nHeight/dpi;

		// When the height is 6 inches or more, the tab widget gets zero height and each indicator
		// is sized 0x0, which hides the tab bar.
		if(secDpi >= 6){
			tabHost.getTabWidget().setLayoutParams(new LinearLayout.LayoutParams(nWidth, 0));
		}
		ImageView archiveNewImgView = new ImageView(this);

		if(secDpi >= 6){
			archiveNewImgView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		}
		archiveNewImgView.setBackgroundResource(R.drawable.ic_tab_archive);
		archiveNewImgView.setScaleType(ImageView.ScaleType.CENTER);
		
		// The archive and settings tabs add FLAG_ACTIVITY_CLEAR_TOP to their content intents, and
		// the download tab does not.
		tabSpec = tabHost.newTabSpec("archive").setIndicator(archiveNewImgView).setContent(mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tabSpec);
		/*======================================*/
		/*==============탭을 붙여요==============*/
		ImageView downloadNewImgView = new ImageView(this);
		if(secDpi >= 6){
			downloadNewImgView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		}
		downloadNewImgView.setBackgroundResource(R.drawable.ic_tab_download);
		downloadNewImgView.setScaleType(ImageView.ScaleType.CENTER);

		mainIntent = new Intent().setClass(this, DownloadActivity.class);
		tabSpec = tabHost.newTabSpec("download").setIndicator(downloadNewImgView).setContent(mainIntent);
		tabHost.addTab(tabSpec);
		/*=====================================*/
		/*==============탭을 붙여요==============*/
		ImageView settingNewImgView = new ImageView(this);
		if(secDpi >= 6){
			settingNewImgView.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
		}
		settingNewImgView.setBackgroundResource(R.drawable.ic_tab_setting);
		settingNewImgView.setScaleType(ImageView.ScaleType.CENTER);

		// The settings tab takes its indicator from the inflated layout rather than the ImageView
		// built just above.
		View settingImageView = createTabView(R.drawable.ic_tab_setting);
		mainIntent = new Intent().setClass(this, SettingPreference.class);
		tabSpec = tabHost.newTabSpec("setting").setIndicator(settingImageView).setContent(mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.addTab(tabSpec); 
		/*=====================================*/

		gestureDetector = new GestureDetector(this, new GestureListener());

		// Starts on tab 0, the tab that onKeyDown and onTabChangeEvent treat as the web tab.
		tabHost.setCurrentTab(0);

		//외부앱에서 시스템으로 진입한 경우 체크
		if( uri.startsWith(getResources().getString(R.string.dlp_scheme_name))) {
			String retUrl = intent.getData().toString().substring(getResources().getString(R.string.dlp_scheme_name).length() + 11);
			retUrl = URLDecoder.decode(retUrl);
		}
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification with id 1 once the activity opens. onNewIntent does the same.
		notificationManager.cancel(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These flags are static, so they outlive this instance and are reset here.
		activityActive = false;
		closing = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("onKeyDown","keyCode::::"+keyCode);
		// The menu key asks for confirmation. Yes clears the init flag and then kills the whole
		// process, rather than only finishing the activity.
		if(keyCode == KeyEvent.KEYCODE_MENU){
			new AlertDialog.Builder(StartActivity.this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("알림")
			.setMessage(AppUtil.getFinishMessageId() )
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					NetworkChecker.getInstance().setInitEnded(false);
					Log.v(StartActivity.this.logTag,"IsInitEnded : "+NetworkChecker.getInstance().isInitEnded());

					android.os.Process.killProcess(android.os.Process.myPid());
				}
			})
			.setNegativeButton("No", null)
			.show();
			return true;
		}
		else {
			// On tab 0, the web view's onKeyDown result is returned as is, so unhandled keys never
			// reach the default handling. Other tabs fall through to super.
			switch(currentTab) {
			case 0:
				return BaseWebActivity.webView.onKeyDown(keyCode, event);
			case 1:
			case 2:
			case 3:
			case 4:
				break;
			}
			return super.onKeyDown(keyCode, event);
		}
	}

	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes the getIntent call in onResume see this intent rather than the one that
		// created the activity.
		setIntent(intent);
		newIntentPending = true;
		String uri = intent.toURI();
		if(uri.startsWith("bigfilemini")) ;
		else{
			// newTask is not read here, so it keeps the value set in onCreate.
			type=intent.getStringExtra("type");
			url = intent.getStringExtra("url");
			tab = intent.getStringExtra("tab");
			pushTitle = intent.getStringExtra("pushtitle");
			pushMessage = intent.getStringExtra("pushmsg");
			if(type==null) type="";
			if(url==null) url="";
			if(tab==null) tab="";
			if(pushTitle==null) pushTitle="";
			if(pushMessage==null) pushMessage="";
		}

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Nulls are normalised again because these public statics can be reassigned outside this
		// activity's intent handling.
		if(type == null) type="";
		if(url == null) url = "";
		if(tab == null) tab = "";
		if(newTask==null) newTask="";
		if(pushTitle ==null) pushTitle="";
		if(pushMessage == null) pushMessage="";

		// Acts only when url or tab is set, type is set, and either a new intent arrived or
		// newTask was given. For example, type "1", tab "2" and an empty url after onNewIntent
		// select tab 2. onTabChangeEvent(2) then clears url and tab but loads nothing.
		if((url.compareTo("") != 0 || tab.compareTo("") != 0) && (type.compareTo("") != 0) && (newIntentPending || !TextUtils.isEmpty(newTask))){
			newIntentPending = false;
			/**
			 *type=1 인 경우는 직접컨텐츠를 보고자 할때
			 */
			if(type.equalsIgnoreCase("1")){
				Log.v(logTag,"push url= " + url +"tab= "+tab);
				if(!TextUtils.isEmpty(url) || !TextUtils.isEmpty(tab)) {
					// tab must hold a number, because parseInt throws on any other text.
					int tabIndex = TextUtils.isEmpty(tab) ? 0 : Integer.parseInt(tab); // a URL without a tab opens in the web tab
					tabHost.setCurrentTab(tabIndex);
					onTabChangeEvent(tabIndex);
				} else {
					tabHost.setCurrentTab(0);
				}
			}

			/**
			 * 	type=2 => 특정사이트를 보고자 할때
			 */

			else if(type.equalsIgnoreCase("2") && url.compareTo("") != 0) {


				Log.v(logTag, "newtask="+newTask +" onreume "+ url);
				// Type 2 opens the URL in whichever app handles ACTION_VIEW. url is cleared so the
				// next resume does not open it again.
				Intent browsIntent = new Intent(Intent.ACTION_VIEW);
				browsIntent.setData(Uri.parse(url));
				browsIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(browsIntent);
				url ="";

				// newTask "newTask" closes this activity after the browser starts. Otherwise it
				// returns to previousTab, or to tab 0 when that is 4.
				if (newTask.equals("newTask")) {
					Log.v(logTag, "newtask finish");
					this.finish();
				}
				else{
					if(previousTab!=4) tabHost.setCurrentTab(previousTab);
					else tabHost.setCurrentTab(0);
				}
			}
		}

		Log.v(logTag,"push url= " + url +"tab= "+tab+"type="+type+"newTask="+newTask);

		Log.v(logTag, "start onResume222");
		//웹에서 앱을 시작할때
		Intent intent = getIntent();
		// Handles a link launch. Only links whose data passes isValidDeepLink and whose URI starts
		// with "bigfilemini" are processed.
		if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			Uri uri = intent.getData();
			
			if(isValidDeepLink(uri)) {
				String uriStr = intent.toURI();
				
				if(uriStr.startsWith("bigfilemini")) {
					
					String retUrl = "";
					String userid = "";
					String password = "";
					String ustype ="1";
					String userseq =""; 
					String autoLoginyn ="";
					

					// This local type shadows the static push field, which stays unchanged.
					String type = uri.getQueryParameter("type");
					if(type !=null ) {
						ustype = type;
					}
					intent.removeExtra("type");

					String tempRetUrl = uri.getQueryParameter("retUrl");
					if(tempRetUrl != null) {
						retUrl = tempRetUrl;
					}
					intent.removeExtra("retUrl");


					String tempUserId = uri.getQueryParameter("userid");
					if(tempUserId != null){
						userid = tempUserId;
					}
					intent.removeExtra("userid");

					String tempPassword = uri.getQueryParameter("e_password");
					if(tempPassword != null){
						password = tempPassword;
					}
					intent.removeExtra("e_password");

					String tempUserSeq = uri.getQueryParameter("userseq");
					if(tempUserSeq != null){
						userseq = tempUserSeq;
					}
					intent.removeExtra("userseq");

					// Clearing the data makes isValidDeepLink return false on later resumes with
					// the same intent, so the link is processed only once.
					intent.setData(null);
					String decodedRetUrl;
					try{
						decodedRetUrl = URLDecoder.decode(retUrl,"UTF-8");
					}catch(UnsupportedEncodingException e){
						decodedRetUrl = AppConfig.baseUrl;
					}
					// The return URL falls back to baseUrl unless it decodes to http or https on
					// the same host as baseUrl. For example, "https%3A%2F%2Fother.host%2Fp"
					// decodes to another host and is replaced.
					if(!isWebUrl(decodedRetUrl) || !Uri.parse(AppConfig.baseUrl).getHost().equals(Uri.parse(decodedRetUrl).getHost())){
						decodedRetUrl = AppConfig.baseUrl;
					}
					String decodedUserid;
					try{
						decodedUserid = URLDecoder.decode(userid,"UTF-8");
					}catch(UnsupportedEncodingException e){
						decodedUserid = userid;
					}
					String decodedPassword;
					try{
						decodedPassword = URLDecoder.decode(password,"UTF-8");
					}catch(UnsupportedEncodingException e){
						decodedPassword = password;
					}
					// autologinyn may be absent, in which case null is stored under
					// PREF_AUTOLOGIN.
					autoLoginyn = uri.getQueryParameter("autologinyn");
					String loadUrl;
					// Type "2" saves the decoded credentials and sequence in the default
					// preferences, then posts to the login page. The retUrl passed there is the
					// raw, still-encoded parameter, not the checked decodedRetUrl.
					if(ustype.equals("2")){	
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
						editor.putString("PREF_USERID", decodedUserid);			// 아이디 추가
						editor.putString("PREF_PASSWORD", decodedPassword);		// 비밀번호 추가
						editor.putString("PREF_USER_SEQ", userseq);
						editor.putString("PREF_AUTOLOGIN", autoLoginyn);	// 자동 로그인
						editor.commit();
						loadUrl = AppConfig.baseUrl +"bm/account/loginAp.php?rFlag=1&"+ AppConfig.appParams +"&aVersion="+ getAppVersionInfo() + "&retUrl="+retUrl+"&webAppLink=Y";
						// the id and password go in the request's body, not in its address
						BaseWebActivity.webView.postUrl(loadUrl, ("userid="+userid+"&password="+password).getBytes());
					}else{
						// Other types load the checked return URL with the app parameters, version
						// and raw userid joined by "&" directly after it.
						loadUrl = decodedRetUrl + "&"+ AppConfig.appParams +"&aVersion="+ getAppVersionInfo() +"&userid="+userid ;
						BaseWebActivity.webView.loadUrl(loadUrl);
					}
				}
				
			}
		}
	}

	/**
	 * Detects horizontal flings and logs the other gesture callbacks. The detector is fed from
	 * onTouchEvent.
	 */
	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		public final int flingMinDistance = 50;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
		
			boolean result = false;
			int distX;
			Log.d(logTag, "onFling!!!!!!!!!!!!!!!");

			 distX = Math.abs((int)e2.getX() - (int)e1.getX());
			
			 // A fling counts when the horizontal travel is at least 50 px and larger than the
			 // vertical travel. For example, 80 px across and 30 px down returns true, while 40 px
			 // across returns false.
			 if (distX >= flingMinDistance && distX > Math.abs((int)e2.getY() - (int)e1.getY())) {
				 
				 Log.d(logTag, "onFling!!!!!!!!!!!!!!!");
				
				 result = true;
			 }
			 return result;

		}

		@Override
		public void onLongPress(MotionEvent e) {
			Log.d(logTag, "onLongPress!!!!!!!!!!!!!!!");
		}

		@Override
		public void onShowPress(MotionEvent e) {
			Log.d(logTag, "onShowPress!!!!!!!!!!!!!!!");
			super.onShowPress(e);
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			Log.d(logTag, "onSingleTapConfirmed!!!!!!!!!!!!!!!");
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			Log.d(logTag, "onSingleTapUp!!!!!!!!!!!!!!!");
			return super.onSingleTapUp(e);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent payload) {
		// gestureDetector is null only before onCreate assigns it, and until then touches go to
		// the default handling.
		if(gestureDetector != null) {
			return this.gestureDetector.onTouchEvent(payload);
		}else return super.onTouchEvent(payload);
	}
}
