/*
 * Performs one HTTP request on its own thread and reports the outcome through
 * ActionCallback.onHttpResult as a code and a body string. run only calls request with the
 * constructor's URL, so start() must be used to keep the call off the caller's thread; the
 * callback then runs on the worker thread.
 */
package app.download2;

import android.util.Log;

import app.callback.ActionCallback;

import app.util.LogUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class HttpRequestThread extends Thread {

	private String url;

	private ActionCallback callback;

	public HttpRequestThread(String url, ActionCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	private static String readStream(InputStream is) throws IOException {
		StringBuilder builder = new StringBuilder();
		// Lines are joined without their breaks, so a multi-line body comes back as one line,
		// decoded with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 1000);
		for (String line = reader.readLine(); line != null; line = reader.readLine()) {
			builder.append(line);
		}
		is.close();

		return builder.toString();
	}


	public void request(String urlStr) {
		LogUtil.debug("HTTP", "address : " +  urlStr);
		HttpURLConnection conn = null;
		String result = "";
		try {
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setDefaultUseCaches(false);
			conn.setDoInput(true);
			conn.setDoOutput(false);
			// Sent as POST with output disabled, so there is no body and any parameters must be in
			// the URL's query string.
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setUseCaches(false);
			// The status is not passed on. For error statuses such as 404, getInputStream throws
			// FileNotFoundException, handled below; other IOExceptions reach the outer catch.
			int responseCode = conn.getResponseCode();
				try {
					result = readStream(conn.getInputStream());
					callback.onHttpResult(0, result);
				}catch(FileNotFoundException e) {
					InputStream errorStream = conn.getErrorStream(); // null when the answer has no body
					result = errorStream == null ? "" : readStream(errorStream);
					// Codes: 0 is success with body, -99 an error body, -100 a timeout and -101
					// any other failure; for the last two the result is still the empty string.
					callback.onHttpResult(-99, result);
					Log.v("DEBUG3","결과 :"+result);
				}
			conn.disconnect();
		} catch (SocketTimeoutException e) {
			Log.v("HTTP", String.valueOf(e.getMessage()));
			callback.onHttpResult(-100, result);
		} catch (Exception e) {
			Log.v("HTTP", String.valueOf(e.getMessage()));
			callback.onHttpResult(-101, result);
		}
	}
	
	@Override
	public void run() {
		request(this.url);
	}
}
