/*
 * Process-wide singleton holding an app-running flag and a switch; together with whether the
 * active network is Wi-Fi, that switch decides isConnected. ActivityHelper.refresh supplies its
 * context.
 */
package app.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 앱 실행 상태와 네트워크 연결 상태 확인
 */
public class NetworkChecker {

	private static NetworkChecker instance;

	Context context;
	private boolean initEnded = false;
	private boolean enabled = true;

	/**
	 * synchronized so two first calls can't each create an instance.
	 */
	public static synchronized NetworkChecker getInstance() {
		if (instance == null) {
			instance = new NetworkChecker();
		}
		return instance;
	}

	/** 앱 시작(true)과 종료(false) 표시 */
	public void setInitEnded(boolean initEnded) {
		this.initEnded = initEnded;
	}

	public boolean isInitEnded() {
		return initEnded;
	}

	/** 앱이 실행 중인지 */
	public boolean isRunning() {
		return initEnded;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isWifi() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null here, which is read as not Wi-Fi.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** 3G 허용 없이 쓸 수 있는 연결(Wi-Fi)인지 */
	public boolean isConnected() {
		// setEnabled(false) makes this false even on Wi-Fi.
		return enabled && isWifi();
	}
}
