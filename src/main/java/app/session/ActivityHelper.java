/*
 * Keeps app-wide state in static fields: constructing it stores the application Context, makes
 * itself the instance, and loads the default SharedPreferences, a User view of them and the
 * NetworkChecker singleton. User reads prefs through the static field, so an ActivityHelper must
 * exist before any User method runs.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 앱 전역 상태: 설정, 로그인 사용자, 네트워크 상태
 */
public class ActivityHelper {

	public static ActivityHelper instance;
	public static SharedPreferences prefs;
	public static User user;
	public static NetworkChecker network;

	private Context context;

	public ActivityHelper(Context context) {
		// The application Context outlives any Activity passed in, so holding it doesn't keep that
		// Activity alive.
		this.context = context.getApplicationContext();
		instance = this;
		refresh();
	}

	/**
	 * 설정과 네트워크 확인 객체를 다시 읽음
	 */
	public void refresh() {
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		user = new User();
		network = NetworkChecker.getInstance();
		// NetworkChecker's isWifi needs this context; without it that call throws.
		network.context = context;
	}

	/**
	 * 로그인 사용자 정보 (웹 페이지가 저장한 설정값)
	 */
	public static class User {

		public String getUserId() {
			return prefs.getString("PREF_USERID", "");
		}

		public String getPassword() {
			return prefs.getString("PREF_PASSWORD", "");
		}

		public String getMemberNo() {
			return prefs.getString("PREF_USER_SEQ", "");
		}

		public boolean isLoggedIn() {
			// An empty stored user id, which is the default, counts as logged out.
			return !"".equals(getUserId());
		}

		/** 자동 로그인까지 설정된 로그인 */
		public boolean isValidLogin() {
			return isLoggedIn() && prefs.getBoolean("AutoLogin", false);
		}

		public boolean isPushEnabled() {
			// Push defaults to on when the key was never written.
			return prefs.getBoolean("fcm", true);
		}

		public void saveToken(String token) {
			prefs.edit().putString("PREF_TOKEN", token).commit();
		}

		/** 알림 설정을 한 번도 보지 않았으면 -1 */
		public int getPushDefault() {
			return prefs.getInt("def", -1);
		}

		public boolean isLiveEnabled() {
			return prefs.getBoolean("live3G", false);
		}

		public void setLiveEnabled(boolean enabled) {
			prefs.edit().putBoolean("live3G", enabled).commit();
		}

		public boolean isDownloadEnabled() {
			return prefs.getBoolean("download3G", false);
		}

		public void setDownloadEnabled(boolean enabled) {
			prefs.edit().putBoolean("download3G", enabled).commit();
		}
	}
}
