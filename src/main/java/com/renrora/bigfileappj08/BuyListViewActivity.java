/*
 * Shows the signed-in user's purchased download list as an expandable list, fetched page by page
 * from the server as JSON. reload() resets paging state, clears the shared groupMap and starts a
 * LoadBuyListTask. That task's background execute() stores the reply in responseJson, and its
 * onPostExecute() hands it to setListView(), which fills groupMap and notifies BuyListAdapter.
 * Scrolling to the last group row starts the next page, and deleting through the context menu runs
 * DeleteBuyListTask and then reloads from page one. Several fields are static, so the banner
 * page's script bridge, the hidden web view and setAutoDownload can trigger reloads, tab changes
 * and automatic downloads.
 */
package com.renrora.bigfileappj08;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import app.session.ActivityHelper;
import app.config.AppConfig;
import app.util.AppUtil;
import app.util.LogUtil;
import app.download2.BuyListAdapter;
import app.download2.DownloadItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, long clicks and group clicks: a long click records the selection that
 * the context menu then acts on, and a group click keeps expandedChildCount in step with
 * expansion.
 */
public class BuyListViewActivity extends Activity implements View.OnClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnGroupClickListener {
	
	private static String TAG = "BuyListViewActivity";
	/**
	 * Set in onCreate and returned by getInstance(), so BuyPageClient reaches the most recently
	 * created activity.
	 */
	private static BuyListViewActivity instance = null;
	
	public static String autoDownloadContsNo = null;
	public static String autoDownloadFileNo = null;
	/**
	 * Set true by setAutoDownload and whenever a load fails with an I/O error; cleared by reload()
	 * and onCreate.
	 */
	public static boolean autoDownload = false;
	/**
	 * When true, every group is expanded after the next load finishes; reload() sets it only when
	 * it had to cancel download tasks beyond the third.
	 */
	public static boolean expandAllGroups = false;

	private static String buyListUrl = AppConfig.baseUrl + "bm/svc/getDownloadList.php?mno=@MNO&userid=@USERID&version=@VERSION";
	/**
	 * Used from page 2 on, and also carries the page number and the downFileCnt that earlier pages
	 * reported.
	 */
	private static String pagedBuyListUrl = AppConfig.baseUrl + "bm/svc/getDownloadList.php?mno=@MNO&userid=@USERID&version=@VERSION&currPage=@CURR_PAGE&downFileCnt=@DOWN_FILE_CNT";
	private static String deleteBuyListUrl = AppConfig.baseUrl + "bm/svc/deleteDownloadFile.php?mno=@MNO&co_id=@CO_ID";

	/**
	 * Last raw server reply. execute() or deleteBuyList() writes it on a background thread, and
	 * setListView() and getResCode() read it on the UI thread; an empty string means there is
	 * nothing to show.
	 */
	private String responseJson;
	
	private ProgressBar progressBar;
	private ExpandableListView listView;
	private TextView emptyView;
	private BuyListAdapter adapter;
	/**
	 * Shared with BuyListAdapter. Each content number maps to the ArrayList of its DownloadItems,
	 * each group index as a string ("0", "1", ...) maps to that group's header item, and
	 * "totalGroupCnt" holds the group count as a string.
	 */
	private Hashtable groupMap;
	
	/**
	 * Filled by onItemLongClick before the context menu opens; null means the long-pressed row was
	 * not a DownloadItem, so no menu is shown.
	 */
	public String selectedContsNo;
	public String selectedSunmulYn;
	public String selectedPopscoreYn;
	/**
	 * True while a LoadBuyListTask is between onPreExecute and onPostExecute; the scroll listener
	 * starts no new page while it is set.
	 */
	private boolean loading = false;
	
	/**
	 * Total count reported by the server; the scroll listener stops paging once loadedItemCount
	 * reaches it.
	 */
	private int downFileCnt = 0;
	/**
	 * Groups added so far across all pages, used to find the list position of the last group row.
	 */
	private int loadedItemCount = 0;
	private int loadedFileCount = 0;
    /**
     * Next free group index key for groupMap; it keeps rising across pages, so page 2 groups
     * continue after page 1's.
     */
    private int nextGroupIndex = 0;
    
    private int pageSize = 20;
    /**
     * Page the next load asks for. It advances only after a load without an I/O error, so a failed
     * page is requested again.
     */
    private int currentPage = 1;

	/**
	 * Set by execute() on an I/O failure and checked in onPostExecute.
	 */
	private boolean connectTimeout = false;
	private LoadBuyListTask loadTask; // the list's latest load

	/**
	 * Created on the UI thread, so runnables posted from the JavaScript bridge run there.
	 */
	protected final Handler handler = new Handler();
    
	/**
	 * Static sum of the child rows in currently expanded groups. It is added to loadedItemCount to
	 * locate the last group row, and it is reset on reload, delete and destroy.
	 */
	public static int expandedChildCount = 0;
	
	public static int bannerFlag = 0;				// 배너 표시 여부
	public static String bannerUrl = "";			// 배너 링크
	
	/**
	 * Shows bannerUrl when the server sets bannerFlag, and exposes JavascriptBridge to that page
	 * as BigFileApp.
	 */
	public static WebView taltaLor;			// 배너 웹뷰
	public static WebView hiddenWebView;			// 구매목록 갱신신호 처리용 hidden 웹뷰

	/**
	 * 실행
	 */
	private void execute() {

		// Runs on LoadBuyListTask's background thread. It builds the list URL for currentPage,
		// POSTs an empty body and leaves the reply in responseJson, or an empty string with
		// connectTimeout set on an I/O error.
		String tempUrl;
		connectTimeout = false;

		tempUrl = buyListUrl.replaceAll("@MNO", ActivityHelper.user.getMemberNo())
			.replaceAll("@USERID", ActivityHelper.user.getUserId())
			.replaceAll("@VERSION", getAppVersion());
		
		// Page 1 keeps the short URL; later pages switch to the paged form.
		if (this.currentPage > 1) {
			tempUrl = pagedBuyListUrl.replaceAll("@MNO", ActivityHelper.user.getMemberNo())
			   .replaceAll("@CURR_PAGE", "" + this.currentPage)
			   .replaceAll("@DOWN_FILE_CNT", "" + this.downFileCnt)
			   .replaceAll("@USERID", ActivityHelper.user.getUserId())
			   .replaceAll("@VERSION", getAppVersion());
		}
        
		// Appends a number from 1 to 1000 followed by AppUtil.timestamp(), so repeated requests
		// for the same page get distinct URLs. Math.random()*1000 truncates to 0..999, and adding
		// 1 gives 1..1000.
		tempUrl += "&param=" + String.valueOf((int) (Math.random() * 1000) + 1) + AppUtil.timestamp();
		
		Log.d("URL", "buyListUrl:" + tempUrl);

		// Stays empty, so the POST sends no body and all parameters travel in the query string.
		StringBuffer postData = new StringBuffer();
		HttpURLConnection conn = null;
		
		try {

			URL url = new URL(tempUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			
            conn.setRequestProperty("Context_Type", "application/x-www-form-urlencoded"
					+ ";cahrset=UTF-8");

			String query = postData.toString();
			OutputStream os = conn.getOutputStream();
			os.write(query.getBytes("UTF-8"));
			os.flush();
			os.close();
			
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				// The reply is decoded as EUC-KR, and its lines are joined without separators
				// before JSON parsing.
				BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream(), "EUC-KR"));
				String line;
				String page = "";
				while ((line = rd.readLine()) != null) page += line;
				
				responseJson = page;
				Log.d(TAG, "result::: " + responseJson);
				
			} else {
				
				// Any non-200 status clears the reply, so setListView adds nothing.
				responseJson = "";
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
			autoDownload = true;
		} catch (IOException e) {
			e.printStackTrace();
			autoDownload = true;
			// With responseJson emptied, setListView returns early and onPostExecute leaves
			// currentPage unchanged.
			connectTimeout = true;
			responseJson = "";
		} finally {

			// Runs on success and failure alike, so the connection is always released.
			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * 구매목록 삭제
	 */
	private void deleteBuyList() {

		// Works on the content number picked by the last long press; without one there is nothing
		// to delete. Runs on DeleteBuyListTask's background thread.
		if (selectedContsNo == null) return;
		
		Log.d("deleteBuyListUrl", deleteBuyListUrl + ActivityHelper.user.getMemberNo());
		
		String tempUrl = deleteBuyListUrl
			.replaceAll("@MNO", ActivityHelper.user.getMemberNo())
			.replaceAll("@CO_ID", selectedContsNo);

		StringBuffer postData = new StringBuffer();
		HttpURLConnection conn = null;
		
		
		try {

			URL url = new URL(tempUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Accept-Charset", "UTF-8");
			
            conn.setRequestProperty("Context_Type", "application/x-www-form-urlencoded"
					+ ";cahrset=UTF-8");

			String query = postData.toString();
			OutputStream os = conn.getOutputStream();
			os.write(query.getBytes("UTF-8"));
			os.flush();
			os.close();
			
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {

				// Stores the reply in responseJson. DeleteBuyListTask.onPostExecute inspects it
				// through getResCode(), and the following list load then overwrites it.
				readResponse(conn.getInputStream());
			} else {
				
				responseJson = "";
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {

			if (conn != null) conn.disconnect();
		}
	}

	/**
	 * 응답 읽기
	 * @param is
	 * @throws IOException
	 */
	private void readResponse(InputStream is) throws IOException {

		// Decodes the same way as execute(): EUC-KR, lines concatenated without newlines, result
		// left in responseJson.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is, "EUC-KR"));
		
		String line;
		String page = "";
		while ((line = rd.readLine()) != null) {
			page += line;
		}

		responseJson = page;
		Log.d("tweetInfo", page);

	}

	/**
	 * 자동 다운로드 설정
	 * @param contsNo
	 */
	public static void setAutoDownload(String contsNo, String fileNo) {
		
		// Records which content and file to download automatically, then switches
		// DownloadActivity's tab host to its first tab.
		LogUtil.debug(TAG, "setAutoDownload - ContsNo : " + contsNo + " / FileNo : " + fileNo);
		
		autoDownloadContsNo = contsNo;
		autoDownloadFileNo = fileNo;
		autoDownload = true;
		// DownloadActivity.tabHost is static and may still be null, hence the check.
		TabHost tabHost = DownloadActivity.tabHost;
		if (tabHost != null) {
			tabHost.setCurrentTab(0);
		}
	}
	
	/**
	 * 목록보기
	 */
	private void setListView() {
		
		LogUtil.debug(TAG, "setListView");
		
		// Called on the UI thread after each load; an empty reply, from a failure or a non-200
		// status, leaves the list untouched.
		if (responseJson == null || "".equals(responseJson)) return;
		
		try {

			String resCode = "";
			JSONObject jObject = new JSONObject(responseJson);

			// Each field is read on its own, so a missing key keeps its default instead of
			// aborting the parse. A missing resCode stays empty and fails the 200 check below.
			try {
				resCode = jObject.getString("resCode");
			} catch (JSONException e) {
			}

			try {
				downFileCnt = jObject.getInt("downFileCnt");
			} catch (JSONException e) {
			}
			
			try {
				bannerFlag = jObject.getInt("bannerFlag");
			} catch (JSONException e) {
			}
			
			try {
				bannerUrl = jObject.getString("bannerUrl");
			} catch (JSONException e) {
			}
			
			// The banner is reconsidered on every page, with the user id appended to its URL as a
			// query parameter.
			if (bannerFlag == 0) {
				taltaLor.setVisibility(View.GONE);
			} else {
				taltaLor.setVisibility(View.VISIBLE);
				taltaLor.loadUrl(bannerUrl + "?userid=" + ActivityHelper.user.getUserId());
			}
			
			// Anything but "200" swaps in the empty view; the banner decision above still applies.
			if (!"200".equals(resCode)) {
				
				emptyView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				
				return;
			}

			// A total of zero shows the empty view instead of the list.
			if (downFileCnt == 0) {
				listView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				return;
			} else {
				listView.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
			}
			
            // Throws if "list" is absent; the outer catch logs it and leaves groupMap as it was.
            JSONArray list = jObject.getJSONArray("list");			
			int listLength = list.length();

			int itemCount = 0;

			// Each entry becomes one DownloadItem, and entries sharing a ContsNo form one group.
			for (int i = 0; i < listLength; i++) {

				JSONObject listNode = list.getJSONObject(i);

				DownloadItem item = new DownloadItem();
				
				String contsNo = "";
				try {
					contsNo = listNode.getString("ContsNo");
				} catch (JSONException e) {
				}

				ArrayList children;
				
				// The first entry for a content number opens a new group: its children list is
				// stored under the number, and the item itself becomes the header under the next
				// index. For example, ContsNo A, A, B, A, C yields headers "0"=A, "1"=B and "2"=C,
				// A's list holds three items, and itemCount is 3.
				if (groupMap.containsKey(contsNo)) {
                    
                    // groupMap persists across pages, so an entry on page 2 for content already
                    // seen joins the earlier group without adding a header.
                    children = (ArrayList) groupMap.get(contsNo);

				} else {

					children = new ArrayList();

                    groupMap.put(contsNo, children);
                    groupMap.put(nextGroupIndex++ + "", item);

                    ++itemCount;
				}
				
				// This field and every one after it defaults to an empty string when its key is
				// absent.
				String fileNo = "";
				try {
					fileNo = listNode.getString("FileNo");
				} catch (JSONException e) {
				}
				
				String downType = "";
				try {
					downType = listNode.getString("downType");
				} catch (JSONException e) {
				}

				String contsName = "";
				try {
					contsName = listNode.getString("title");
				} catch (JSONException e) {
				}
				
				String fileName = "";
				try {
					fileName = listNode.getString("localfileNameD");
				} catch (JSONException e) {
				}

				String fileSize = "";
				try {
					fileSize = listNode.getString("fileSizeD");
				} catch (JSONException e) {
				}
				
				String cdnHostD = "";
				try {
					cdnHostD = listNode.getString("hostD");
				} catch (JSONException e) {
				}

				String filePathD = "";
				try {
					filePathD = listNode.getString("fileDirD");
				} catch (JSONException e) {
				}
				
				String fileKeyD = "";
				try {
					fileKeyD = listNode.getString("serverfileNameD");
				} catch (JSONException e) {
				}

				String remainDayD = "";
				try {
					remainDayD = listNode.getString("remainDayD");
				} catch (JSONException e) {
				}

				String remainDayS = "";
				try {
					remainDayS = listNode.getString("remainDayS");
				} catch (JSONException e) {
				}

				String remainCountS = "";
				try {
					remainCountS = listNode.getString("remainCountS");
				} catch (JSONException e) {
				}
				
				String remainCountD = "";
				try {
					remainCountD = listNode.getString("remainCountD");
				} catch (JSONException e) {
				}
				
				String cdnHostS = "";
				try {
					cdnHostS = listNode.getString("hostS");
				} catch (JSONException e) {
				}

				String filePathS = "";
				try {
					filePathS = listNode.getString("fileDirS");
				} catch (JSONException e) {
				}
				
				String fileKeyS = "";
				try {
					fileKeyS = listNode.getString("serverfileNameS");
				} catch (JSONException e) {
				}

				String cdnHostH = "";
				try {
					cdnHostH = listNode.getString("hostHS");
				} catch (JSONException e) {
				}
				
				String filePathH = "";
				try {
					filePathH = listNode.getString("fileDirHS");
				} catch (JSONException e) {
				}
				
				String fileKeyH = "";
				try {
					fileKeyH = listNode.getString("serverfileNameHS");
				} catch (JSONException e) {
				}

				String sendGift = "";
				try {
					sendGift = listNode.getString("sendGift");
				} catch (JSONException e) {
				}
				
				String moviePath = "";
				try {
					moviePath = listNode.getString("contentUrl");
				} catch (JSONException e) {
				}

				String score = "";
				try {
					score = listNode.getString("popscoreyn");
				} catch (JSONException e) {
				}
				
				// The header item is also added to its own children list below, so a group's first
				// child is the same object as its header.
				item.setContsNo(contsNo);
				item.setFileNo(fileNo);
				item.setType(downType);
				item.setDetail(contsName);
				item.setTitle(fileName);
				// A missing or non-numeric size leaves the item's size at its initial value.
				try {
					item.setSize(Long.parseLong(fileSize));
				} catch (NumberFormatException e) {
				}
				item.setCdnHost(cdnHostD);
				item.setCdnDir(filePathD);
				item.setFileUrlPath(fileKeyD);
				item.setRemainDayD(remainDayD);
				item.setRemainDayS(remainDayS);
				item.setRemainCountS(remainCountS);
				item.setRemainCountD(remainCountD);
				item.setHost(cdnHostS);
				item.setDir(filePathS);
				item.setFileName(fileKeyS);
				item.setServerHost(cdnHostH);
				item.setDirName(filePathH);
				item.setFileKey(fileKeyH);
				item.setSendGift(sendGift);
				item.setContentUrl(moviePath);
				Log.d("URL", "score:" + score);
				item.setPopscoreYn(score);
				item.setIndex(0);

				children.add(item);

			}

			// Rewritten after every page with the running group count.
			groupMap.put("totalGroupCnt", nextGroupIndex + "");
			
			Log.d("mBuyInfo resCode", resCode + "");
			Log.d("mBuyInfo size", groupMap.size() + "");

			// loadedFileCount counts raw entries, and loadedItemCount counts groups; the scroll
			// listener needs the group count to find the last row.
			loadedFileCount += listLength;
			loadedItemCount += itemCount;

			// Runs on the UI thread, which the adapter's data change notification requires.
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * 응답코드 반환
	 * 
	 * @return
	 */
	private String getResCode() {

		// Defaults to "400" when there is no reply; a reply without resCode logs the JSONException
		// and keeps that default.
		String resCode = "400";
		
		if (responseJson == null || "".equals(responseJson)) return resCode;

		try {

			resCode = (String) (new JSONObject(responseJson)).get("resCode");

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return resCode;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static BuyListViewActivity getInstance() {
		return instance;
	}
	
	/**
	 * 새로고침
	 */
	public void reload() {
		
		// A logged-out user gets a dialog whose Yes switches to DownloadActivity's tab 1, loads
		// the login page through BaseWebActivity and selects StartActivity's tab 0.
		if (!ActivityHelper.user.isLoggedIn()) {

			new AlertDialog.Builder(DownloadActivity.instance)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("알림")
					.setMessage(R.string.alert_need_login)
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									DownloadActivity.tabHost.setCurrentTab(1);
									BaseWebActivity
											.changeUrl(AppConfig.baseUrl
													+ "bm/account/loginAp.php");
									StartActivity.selectTab(0);
								}
							}).show();

		} else if (ActivityHelper.user.isLoggedIn()) {

			// Walks the adapter's download-task map and cancels, with interruption, every task
			// after the third in iteration order; it also sets expandAllGroups for the next load.
			// For example, five tasks lose the fourth and fifth, and HashMap order, not start
			// order, decides which tasks those are.
			int count = 0;
			
			expandAllGroups = false;
			
			HashMap map = BuyListAdapter.getTaskMap();

			for (Iterator keys = map.keySet().iterator(); keys.hasNext();) {

				count++;
				String key = (String) keys.next();
				Log.d(TAG, "keys.hasNext() key::: " + key);
					
				if (count > 3) {
					 ((AsyncTask) map.get(key)).cancel(true);
					 expandAllGroups = true;
				}
			}
				
			// The resets below return paging to page 1 with no groups. onResume calls this on
			// every resume, so the list is refetched each time.
			autoDownload = false;
			
			downFileCnt = 0;
			loadedFileCount = 0;
			loadedItemCount = 0;
		    nextGroupIndex = 0;
		    
		    pageSize = 20;
		    currentPage = 1;

			expandedChildCount = 0;

			bannerFlag = 0;
			
			groupMap.clear();
			
			Log.d(TAG, "setAdapter!!!!!!!!!!!!!!!");
			// Setting the adapter again makes the list drop its old rows and expansion state,
			// which matches expandedChildCount being reset to 0.
			listView.setAdapter(adapter);
			if (loadTask != null) loadTask.cancel(false); // a load still running must not fill the list cleared above
			// The load runs on the thread pool executor, so it is not queued behind other
			// AsyncTasks on the serial executor.
			loadTask = new LoadBuyListTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
				
	}
	
	/**
	 * Returns null if the package lookup fails.
	 */
	public String getAppVersion() {
		
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * Shows the clicked view's toString() as a toast.
	 */
	public void callDownload(View view) {

		Toast.makeText(this, view + "", Toast.LENGTH_SHORT).show();

	}

	public void onClick(View v) {

		Toast.makeText(this, v + "", Toast.LENGTH_SHORT).show();

	}

	/**
	 * Recomputes the group indicator position for the new width, keeping it in the rightmost 50
	 * pixels; a width of 720 gives bounds 670 to 720.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		int width = getWindowManager().getDefaultDisplay().getWidth();

		listView.setIndicatorBounds(width - 50, width);
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		super.onContextItemSelected(item);

		// Acts on selectedContsNo from the last long press. Delete asks for confirmation and then
		// runs DeleteBuyListTask; the other three open PopActivity with the matching AppConfig URL
		// plus the content number.
		switch (item.getItemId()) {

		case R.id.delete:
			// Dialogs here use DownloadActivity.instance as their context.
			new AlertDialog.Builder(DownloadActivity.instance)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("알림")
					.setMessage(
							"삭제하시겠습니까? 삭제 시 다운로드 및 실시간보기가 불가능합니다.")
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									new DeleteBuyListTask().execute("");
								}
							}).setNegativeButton("No", null).show();
			return true;
		case R.id.singo:
            Intent intentSingo = new Intent(DownloadActivity.instance, PopActivity.class);
            intentSingo.putExtra("sUrl", AppConfig.singoUrl + this.selectedContsNo);
            DownloadActivity.instance.startActivity(intentSingo);
			return true;
		case R.id.sunmul:
			Intent intentSunmul = new Intent(DownloadActivity.instance, PopActivity.class);
			intentSunmul.putExtra("sUrl", AppConfig.sunmulUrl + this.selectedContsNo);
			DownloadActivity.instance.startActivity(intentSunmul);
			return true;
		case R.id.score:
			Intent intentScore = new Intent(DownloadActivity.instance, PopActivity.class);
			intentScore.putExtra("sUrl", AppConfig.scoreUrl + this.selectedContsNo);
			DownloadActivity.instance.startActivity(intentScore);
			return true;
		default:
			return false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		LogUtil.debug(TAG, "onCreate");
		
		// Set before anything else, so getInstance() works for the callbacks set up below.
		instance = this;

		setContentView(R.layout.buy_list_view);

		listView = (ExpandableListView) findViewById(R.id.list);
		emptyView = (TextView) findViewById(R.id.empty);

		WindowManager wm = getWindowManager();
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth();
		Log.d("onCreate", "getWindowManager().getDefaultDisplay() width:::" + width);
		Log.d("onCreate", "getWindowManager().getDefaultDisplay() height:::" + display.getHeight());

		// Places the group indicator at the right edge, 50 pixels wide; onConfigurationChanged
		// repeats this when the width changes.
		listView.setIndicatorBounds(width - 50, width);

		// The adapter keeps this same Hashtable, so changes to groupMap show through
		// notifyDataSetChanged without a new adapter.
		groupMap = new Hashtable();
		adapter = new BuyListAdapter(this, R.layout.buy_list_child_row, groupMap);

		listView.setAdapter(adapter);

		// A long press first records the selection in onItemLongClick; because that returns false,
		// the list then opens the context menu registered on the next line.
		listView.setOnItemLongClickListener(this);
		registerForContextMenu(listView);
		listView.setOnGroupClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            public void onScroll(AbsListView view, int firstVisibleItem,
                            int visibleItemCount, int totalItemCount) {
            }
              
			public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Paging starts only when no load is running, at least one page has arrived
                    // and scrolling has stopped.
                    if (loading) {
                            return;
                    }
                    
                    if (loadedFileCount == 0) {
                    	return;
                    }

                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    		Log.d(TAG, "getLastVisiblePosition: " + view.getLastVisiblePosition());
                    		Log.d(TAG, "program_apisode_got_count: "+ loadedFileCount);
                    		Log.d(TAG, "program_expaned_group_count:"+ expandedChildCount);
                            // The last group row sits at loadedItemCount - 1 plus the children of
                            // expanded groups. With 20 groups loaded and one expanded group of 3
                            // children, that is position 22.
                            if(view.getLastVisiblePosition()  == loadedItemCount - 1 + expandedChildCount) { //this last child position means last group item

                                    // Once the loaded group count reaches the server's total,
                                    // there is nothing more to fetch.
                                    if(loadedItemCount >= downFileCnt) {

                                            return;
                                    }

                                    // The new task replaces loadTask, so reload() and a delete can
                                    // cancel it.
                                    if (!loading) {
                                    	loadTask = new LoadBuyListTask();
                                    	loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                                    }
                            }
                    }
            }
            
    });

		
		// JavaScript is enabled so the banner page can call back through JavascriptBridge, and
		// pages are decoded as EUC-KR by default.
		taltaLor = (WebView) findViewById(R.id.web_view);
		taltaLor.setVerticalScrollbarOverlay(true);
		taltaLor.getSettings().setJavaScriptEnabled(true);
		taltaLor.addJavascriptInterface(new JavascriptBridge(), "BigFileApp");
		taltaLor.getSettings().setPluginState(WebSettings.PluginState.ON);
		taltaLor.getSettings().setDefaultTextEncodingName("euc-kr");
		
		progressBar = (ProgressBar) findViewById(R.id.progress_small);
				
		hiddenWebView = (WebView) findViewById(R.id.web_view2);
		// Every page finished in the hidden web view triggers reload() through BuyPageClient.
		hiddenWebView.setWebViewClient(new BuyPageClient());
		
		progressBar.setVisibility(View.GONE);
		
		// A fresh activity starts with no pending automatic download.
		autoDownload = false;

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// With no selection the long press was not on a DownloadItem row, so no menu is built.
		if (selectedContsNo == null) {
			return;
		}

		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();

		inflater.inflate(R.menu.popup_menu, menu);

		// The gift and score entries stay only when the selected item's flags are exactly "Y";
		// null or any other value removes them.
		if (!"Y".equals(this.selectedSunmulYn)) {
			menu.removeItem(R.id.sunmul);
		}
		
		if (!"Y".equals(this.selectedPopscoreYn)) {
			menu.removeItem(R.id.score);
		}
		
		// Every remaining title is redrawn at 70% size in bold.
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			SpannableString spanString = new SpannableString(menu.getItem(i).getTitle().toString());
			int end = spanString.length();
			spanString.setSpan(new RelativeSizeSpan(0.7f), 0, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			item.setTitle(spanString);
		}
		
		Log.d("onCreateContextMenu", "View:::" + v + ",menuInfo:::" + menuInfo);
	}

	@Override
    protected void onDestroy() {
		
		Log.d(TAG, "onDestroy onDestroy onDestroy");
		
		// The map is reached through a static accessor and outlives this activity, so every task
		// in it is cancelled with interruption and the map is emptied.
		HashMap map = BuyListAdapter.getTaskMap();
		

		for (Iterator keys = map.keySet().iterator(); keys.hasNext();) {
			
			String key = (String) keys.next();
			Log.d(TAG, "keys.hasNext() key::: " + key);
			((AsyncTask) map.get(key)).cancel(true);
		}             
		
		map.clear();
		
		// Static, so it is zeroed here for the next instance.
		expandedChildCount = 0;
        super.onDestroy();
    }

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
			long id) {
		
		// Looks up the header stored under the position's index key, then its children list, to
		// learn how many rows expanding or collapsing adds or removes.
		DownloadItem item = (DownloadItem) this.groupMap.get(""+groupPosition);
		ArrayList items = (ArrayList) this.groupMap.get(item.getContsNo());
		
		
		int childCount = items.size();
		
		Log.d("onGroupClick:::"+groupPosition, "children count:::"+childCount);
		Log.d("onGroupClick:::"+groupPosition, "parent.isGroupExpanded:::"+parent.isGroupExpanded(groupPosition));
		// The check runs before the list toggles the group, so a collapsed group is about to
		// expand and its children are added.
		if (!parent.isGroupExpanded(groupPosition)) expandedChildCount += childCount;
		else expandedChildCount -= childCount;

		// Returning false lets the list perform the expansion itself.
		return false;
	}
	
	public boolean onItemLongClick(AdapterView parent, View v, int position, long id) {
		
		// Rows carry their DownloadItem as the view tag. Any other row clears all three
		// selections, so onCreateContextMenu builds no menu.
		if (v.getTag() instanceof DownloadItem) {
			this.selectedContsNo = ((DownloadItem) v.getTag()).getContsNo();
		} else {
			this.selectedContsNo = null;
		}
		
		if (v.getTag() instanceof DownloadItem) {
			this.selectedSunmulYn = ((DownloadItem) v.getTag()).getSendGift();
		} else {
			this.selectedSunmulYn = null;
		}
		
		if (v.getTag() instanceof DownloadItem) {
			this.selectedPopscoreYn = ((DownloadItem) v.getTag()).getPopscoreYn();
		} else {
			this.selectedPopscoreYn = null;
		}

		Log.d("onItemLongClick", "parent:::" + parent + ",View:::" + v + ",arg2:::" + position + ",arg3:::" + id);

		// Returning false lets the long press go on to open the context menu.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back reopens StartActivity.lastUrl in the web tab when it is set, then selects tab 0;
		// the key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			
			Log.d("URL", "Back:" + StartActivity.lastUrl);
			if (!StartActivity.lastUrl.equals("")) {
				
				BaseWebActivity.changeUrl(StartActivity.lastUrl);
			}
			StartActivity.selectTab(0);
			return true;
			
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {

			// The menu key offers to finish this activity.
			new AlertDialog.Builder(DownloadActivity.instance)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("알림")
					.setMessage(AppUtil.getFinishMessageId())
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

									BuyListViewActivity.this.finish();
								}
							}).setNegativeButton("No", null).show();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		
		LogUtil.debug(TAG, "onResume");

		// Every return to this screen refetches page 1.
		reload();

		super.onResume();
	}
	
	
	/**
	 * Runs execute() off the UI thread and applies the result on it. A task cancelled before
	 * finishing never reaches onPostExecute, so its reply is never shown.
	 */
	private class LoadBuyListTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... params) {
			
			LogUtil.debug(TAG, "doInBackground - thread : " + Thread.currentThread().getName());
			
			BuyListViewActivity.this.execute();

			return 0l;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			loading = true;
			
		}

		@Override
		protected void onPostExecute(Long result) {
			
			Log.d(TAG, "PostExecute");
			progressBar.setVisibility(View.GONE);
			// 목록 읽기
			setListView();
			
			Log.d(TAG, "bConnectTimeout:::" + connectTimeout);
			
			// After an I/O error the page number stays the same, so the next scroll asks for it
			// again, and autoDownload is set.
			if (connectTimeout) {
				autoDownload = true;
			} else {
				currentPage++;
			}
			
			loading = false;
			
			Log.d(TAG, "onPostExecute mIsLoding:::" + loading);
			
			// reload() set this after cancelling extra download tasks; every group now in the
			// adapter is expanded.
			if (expandAllGroups) {
				for (int i=0; i < adapter.getGroupCount(); i++) {
					listView.expandGroup(i);
				}
			}
		}

		@Override
		protected void onPreExecute() {
			loading = true;
			progressBar.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Deletes the selected content on a background thread, then resets paging and starts a fresh
	 * load from page 1. This is the same reset reload() performs, without the login check or task
	 * cancellation.
	 */
	private class DeleteBuyListTask extends AsyncTask<String, Integer, Long> {

		@Override
		protected Long doInBackground(String... params) {
			deleteBuyList();
			return 0l;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			loading = true;
			
		}

		@Override
		protected void onPostExecute(Long result) {
			
			Log.d(TAG, "DataDeleteTask resCode:::" + getResCode());
			
			downFileCnt = 0;
			loadedFileCount = 0;
			loadedItemCount = 0;
		    nextGroupIndex = 0;
		    
		    pageSize = 20;
		    currentPage = 1;

			expandedChildCount = 0;

			bannerFlag = 0;

			groupMap.clear();
			
			Log.d(TAG, "setAdapter2!!!!!!!!!!!!!!!");
			
			listView.setAdapter(adapter);
			Log.d(TAG, "getDataTask2!!!!!!!!!!!!!!!");
			
			if (loadTask != null) loadTask.cancel(false); // a load still running must not fill the list cleared above
			loadTask = new LoadBuyListTask();
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}

		@Override
		protected void onPreExecute() {
			
			
			progressBar.setVisibility(View.VISIBLE);
		}

	}
	
	/**
	 * Ties the hidden web view to the list: each finished page calls reload() on the activity from
	 * getInstance().
	 */
	protected class BuyPageClient extends WebViewClient {
		
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// 보유 목록 갱신
			getInstance().reload();
		}
		
	}
	
	/**
	 * Methods exposed to the banner page as BigFileApp. The platform calls them off the UI thread,
	 * so UI work goes through handler.
	 */
	protected class JavascriptBridge {

		@JavascriptInterface
		public void iAppCallChangeTab(final int tabIndex, final String url) {
			
			// Posted to handler because tab and URL changes must happen on the UI thread.
			handler.post(new Runnable() {
				
				public void run() {
					
					// Only tab 0 gets the URL, loaded through BaseWebActivity.changeUrl before the
					// switch.
					if (tabIndex == 0) {
						BaseWebActivity.changeUrl(url);
					}
						
					try {
						// Closes an activity StartActivity started with request code 5; failures
						// are logged, and the tab switch still happens.
						StartActivity.instance.finishActivity(5);
					} catch(Exception e) {
						e.printStackTrace();
					}
					
					StartActivity.selectTab(tabIndex);
				}
			});
		}

		@JavascriptInterface
		public String iAppCallIsWifi() {

			// Answers "Y" or "N", so the page gets a plain string.
			return (ActivityHelper.network.isWifi()) ? "Y" : "N";
		}

		@JavascriptInterface
		public String iAppCallVersion() {

			// Passes null to the page if the version lookup fails.
			return getAppVersion();
		}

		@JavascriptInterface
		public void iAppCalllPopup(String url) {

			// Opens PopActivity on the given URL; any exception is swallowed, so the page gets no
			// failure signal.
			try {
				
				Intent intent = new Intent(StartActivity.instance, PopActivity.class);
				intent.putExtra("sUrl", url);
				startActivity(intent);
			
			} catch (Exception e) {
				
			}
		}
	}
}
