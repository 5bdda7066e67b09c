/*
 * Shows a splash screen with a frame animation while it obtains storage/media and phone-state
 * runtime permissions, then gets the Firebase Cloud Messaging token and sends it to a push server
 * before opening StartActivity. Control runs from onCreate to requestRequiredPermissions, which
 * asks for one missing group at a time and is re-entered from onRequestPermissionsResult until
 * nothing is missing. Only then does fetchFcmToken run. A successful token goes to
 * registerDeviceToken, whose HttpRequestThread reports back through onHttpResult, while a failed
 * token fetch skips registration and goes straight to StartActivity.
 */
package com.renrora.bigfileappj08;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.firebase.messaging.FirebaseMessaging;

import app.util.AppUtil;
import app.util.LogUtil;

import app.download2.HttpRequestThread;

import app.session.ActivityHelper;
import app.config.AppConfig;
import app.callback.ActionCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.google.android.gms.tasks.Task;

/**
 * 시작 스플래시 화면
 *
 */
public class SplashActivity extends Activity implements ActionCallback
{
	/**
	 * 로그 태그
	 */
	private String tag = "SplashActivity";
	
	/**
	 * 로딩 애니메이션에 사용 될 AnimationDrawable 객체
	 */
	private AnimationDrawable loadingAnimation;
	
	/**
	 * 로딩 화면에 사용 될 ImageView 객체
	 */
	private ImageView loadingImage;

	/**
	 * 시스템 설정변경 권한 요청 후 복귀 ( onResume ) 여부
	 */
	private boolean waitingForWriteSettings = false;
	
	/**
	 * Holds the registration request. It is set in registerDeviceToken, and because this activity
	 * is passed as its callback, the result arrives in onHttpResult.
	 */
	private HttpRequestThread deviceTokenRequest;
	
	/**
	 * 필요한 권한을 확인하여 요청하고, 모두 허용된 경우 FCM 토큰을 조회
	 */
	private void requestRequiredPermissions() {
		// API 33 and up uses the separate media permissions, and older versions use the external
		// storage pair. Request code 100 always means storage/media and 101 means phone state, and
		// onRequestPermissionsResult uses the code to pick the guide message.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			if (checkSelfPermission(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {
						Manifest.permission.READ_MEDIA_IMAGES,
						Manifest.permission.READ_MEDIA_AUDIO,
						Manifest.permission.READ_MEDIA_VIDEO
				}, 100);
				// Returning here delays the phone-state request until the media result arrives, so
				// only one system dialog is shown at a time.
				return;
			}

			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {
						Manifest.permission.READ_PHONE_STATE
				}, 101);
				return;
			}
		} else {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
					checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE
				}, 100);
				return;
			}

			if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[] {
						Manifest.permission.READ_PHONE_STATE
				}, 101);
				return;
			}
		}

		// Reached only when every permission needed at this API level is already granted.
		fetchFcmToken();
	}

	/**
	 * 오래된 기기에서 KeepAlive 속성 비활성화 처리
	 * @group Utility Method
	 */
	private void disableKeepAliveOnOldDevices() {
		// Build.VERSION.SDK is the API level as a string, so it is parsed before being compared
		// with FROYO.
		int sdkVersion = Integer.parseInt (Build.VERSION.SDK);

		if(sdkVersion < Build.VERSION_CODES.FROYO) {
			System.setProperty("http.keepAlive", "false");
		}
	}

	private void fetchFcmToken() {
		// The new instance is not kept. The constructor runs before the token request, and
		// registerDeviceToken later reads the static ActivityHelper.user.
		new ActivityHelper(this);

		// The listener runs asynchronously when the task completes, and handleTokenResult receives
		// both success and failure.
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(this::handleTokenResult);
	}

	private void handleTokenResult(Task task) {
		if (!task.isSuccessful()) {
			goToStartActivity();
			return;
		}

		registerDeviceToken((String) task.getResult());
	}

	private void goToStartActivity() {
		Intent intent = new Intent(SplashActivity.this, StartActivity.class);
		// Copies the extras of the intent that started the splash, so StartActivity gets the same
		// launch data.
		intent.putExtras(getIntent());
		startActivity(intent);

		// Finishing removes the splash, so pressing back from StartActivity does not return to it.
		SplashActivity.this.finish();
	}

	/**
	 * 액션 종료 후 결과에 따른 처리
	 */
	@Override
	public void onHttpResult(int resultCode, String data) {	
		// Only these four codes move on to StartActivity. Any other code leaves the splash on
		// screen with no further step.
		if (resultCode == 0 || resultCode == -99 || resultCode == -100 || resultCode == -101) {
			goToStartActivity();
		}
	}
	
	/**
	 * 현재 버전 정보를 반환
	 * @return 현재 버전 정보
	 * @group Utility Method
	 */
	public String getVersionInfo() {
		String versionInfo = null;

		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			// Joins version name, agent and package with '^', for example
			// "1.2^agent^com.renrora.bigfileappj08". If the package lookup throws, null is
			// returned.
			versionInfo =  pi.versionName + "^" + AppConfig.agent + "^" + getPackageName();
		} catch (PackageManager.NameNotFoundException e) {}
		
		return versionInfo;
	}
	
	/**
	 * 디바이스 토큰을 서버에 전송, 등록
	 * @group Request Method
	 * @param deviceToken 디바이스 토큰 값
	 */
	public void registerDeviceToken(String deviceToken) {
		String postData = "";
		
		try {
			// Each key and value is URL-encoded as UTF-8 and the pairs are joined with '&'. The
			// values cmd=INS and type=AND are fixed.
			postData = URLEncoder.encode("cmd", "UTF-8") + "=" + URLEncoder.encode("INS", "UTF-8");
			postData = postData + "&" + URLEncoder.encode("token", "UTF-8") + "=" + URLEncoder.encode(deviceToken, "UTF-8");
			postData = postData + "&" + URLEncoder.encode("type", "UTF-8") + "=" + URLEncoder.encode("AND", "UTF-8");
			postData = postData + "&" + URLEncoder.encode("version", "UTF-8") + "=" + URLEncoder.encode(getVersionInfo(), "UTF-8");
			postData = postData + "&" + URLEncoder.encode("agent", "UTF-8") + "=" + URLEncoder.encode(AppConfig.agent, "UTF-8");
			postData = postData + "&" + URLEncoder.encode("userid", "UTF-8") + "=" + URLEncoder.encode(ActivityHelper.user.getUserId(), "UTF-8");
			postData = postData + "&" + URLEncoder.encode("device_key", "UTF-8") + "=" + URLEncoder.encode(AppUtil.getDeviceId(getApplicationContext()), "UTF-8");
			postData = postData + "&" + URLEncoder.encode("os", "UTF-8") + "=" + URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT), "UTF-8");
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		LogUtil.verbose("FCM", "splash data: " + postData);
		// The parameters are appended to the URL as a query string. The request runs on its own
		// thread and calls back into onHttpResult.
		deviceTokenRequest = new HttpRequestThread("https://www.service-host.example/service/push/getDeviceToken.php?" + postData, this);
		deviceTokenRequest.start();
	}
	
	public void handlePermissionResult(int[] grantResults, String guideMessage) {
		boolean bAllGranted = true;
		// A single denial marks the group as refused. An empty grantResults array counts as all
		// granted, so requestRequiredPermissions runs again and asks for any permission that is
		// still missing.
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				bAllGranted = false;
				break;
			}
		}
		
		if (bAllGranted) {
			// Re-running the check moves on to the next missing group, or to the token fetch once
			// none remain.
			requestRequiredPermissions();
			return;
		}
		
		AlertDialog dlg = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.alert))
			.setMessage(guideMessage)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Opens this app's system settings page so the user can grant the permission
					// by hand.
					Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.parse("package:" + getPackageName());
					intent.setData(uri);
					startActivity(intent);
				}
			}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SplashActivity.this.finish();
				}
			}).create();
		// Any dismissal, including the one that follows pressing OK, finishes the splash, so the
		// app must be relaunched after granting in settings.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SplashActivity.this.finish();
			}
		});
		dlg.show();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LogUtil.debug(tag, "onCreate");

		disableKeepAliveOnOldDevices();

		setContentView(R.layout.splash);
	 	
	 	// Half the screen height becomes the top margin, so the layout starts at the vertical
	 	// middle. For example, a 1920 px tall screen gives a 960 px margin.
	 	int topMargin = getResources().getDisplayMetrics().heightPixels / 2;
	 	
	 	LinearLayout llayout = (LinearLayout) findViewById(R.id.ly_splash);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) llayout.getLayoutParams();
		params.topMargin = topMargin;
		llayout.setLayoutParams(params);
		
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
	 	// The cast requires iv_loading's drawable to be an AnimationDrawable. The animation is
	 	// started later, in onWindowFocusChanged.
	 	loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
		
	 	// Runtime permission requests exist only from API 23 (M), so older versions go straight to
	 	// the token fetch.
	 	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	 		requestRequiredPermissions();
	 	} else {
	 		fetchFcmToken();
	 	}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		String guideMessage = "";
		// Any other request code is ignored and no dialog is shown.
		switch (requestCode) {
		case 100:
			guideMessage = getString(R.string.storage_permission_check);
			break;
		case 101:
			guideMessage = getString(R.string.read_phone_permission_check);
			break;
		default:
			return;
		}

		handlePermissionResult(grantResults, guideMessage);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 설정변경 권한 설정 후 처리
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && waitingForWriteSettings && Settings.System.canWrite(this)) {
			// Runs only when waitingForWriteSettings is true and the app may write system
			// settings.
			fetchFcmToken();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	/**
	 * 화면의 포커스가 변경 될 때 호출됨, 로딩 애니메이션 시작
	 */
	@Override
	public void onWindowFocusChanged(boolean isFocused) {
		// Runs whatever the value of isFocused, so the animation is started when focus is gained
		// and also when it is lost.
		loadingAnimation.start();
	}
}
