/*
 * Hosts a full-screen WebView event page whose JavaScript drives the app through a bridge object
 * named HybridApp. onCreate builds the page URL from the adId, andId, mId, etc2 and etc3 extras
 * and loads it. It routes JS alerts and confirms to native dialogs and keeps same-host navigation
 * inside the WebView. The bridge launches apps and links, checks installed packages, and records
 * install and event rows in SQLite, each call opening and closing the shared database field
 * itself. The back key either closes the screen or asks the page to clear its detail view,
 * depending on a flag the page sets.
 */
package com.zalnomex.freecharge_aar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.List;

import adinfo.AdDatabase;
import adinfo.AdPlayActivity;
import app.util.LogUtil;

public class OhcChargeActivity extends AppCompatActivity{

    ProgressDialog progressDialog;
    WebView webView;
    LinearLayout layout;
    Context context;

    /**
     * Used here only as a source of the database name and mode, the row insert and delete helpers,
     * and the current timestamp.
     */
    AdPlayActivity dbHelper = new AdPlayActivity();
    /**
     * Shared by all bridge methods: openDatabase replaces it and closeDatabase closes it, so calls
     * must stay paired and must not overlap. saveInstallApp keeps this order by letting
     * selectInstallApp close the database before it reopens it.
     */
    SQLiteDatabase database;
    int exitCount = 0;

    public void closeDatabase() { database.close(); }
    public void openDatabase() {
        database = openOrCreateDatabase(dbHelper.dbName, dbHelper.dbMode, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        context = this;

        Intent intent = getIntent();
        String adId = intent.getStringExtra("adId");
        String andId = intent.getStringExtra("andId");
        String mId = intent.getStringExtra("mId");
        String etc2Value = intent.getStringExtra("etc2");
        String etc3Value = intent.getStringExtra("etc3");

        try {
            // A failure here is only logged; the page still loads, and bridge calls still open the
            // database by name.
            AdDatabase.initDatabase(this);
        } catch (Exception e) {
            LogUtil.debug("ohcLog", e.toString());
        }

        // Appends the query string to the base URL, so with every extra present it reads
        // ?adId=A&uId=B&mId=C&etc2=D&etc3=E. The andId extra travels as uId, and a missing extra
        // is appended as the text null by string concatenation.
        this.eventUrl += "?adId=" + adId;
        this.eventUrl += "&uId=" + andId;
        this.eventUrl += "&mId=" + mId;
        this.eventUrl += "&etc2=" + etc2Value;
        this.eventUrl += "&etc3=" + etc3Value;

        LogUtil.debug("ohcLog", "eventURL : " + this.eventUrl);

        layout = new LinearLayout(this);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(mainParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        webView = new WebView(this);
        ViewGroup.LayoutParams webParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(webParams);
        webView.setVerticalScrollbarOverlay(true);
        // JavaScript must be on for the page to call the HybridApp bridge; only JsBridge methods
        // marked @JavascriptInterface are reachable from it.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(), "HybridApp");
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        // Together with the wide viewport setting, this lays the page out at its declared viewport
        // width and zooms out so it fits the screen.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        layout.addView(webView);
        setContentView(layout);

        webView.loadUrl(this.eventUrl);

        final Activity activity = this;

        //js alert -> java
        webView.setWebChromeClient(new WebChromeClient() {

            // Returning true tells the WebView the alert is handled here. The page's script waits
            // until result.confirm runs, so the dialog is non-cancelable and OK is the only way
            // out.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog alertDialog = new AlertDialog.Builder(activity)
                        .setTitle("  ")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .create();
                alertDialog.show();
                return true;
            }

            // Maps the page's confirm() to two buttons: OK resolves it as true through confirm,
            // and the second button resolves it as false through cancel.
            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(view.getContext())
                        .setTitle("  ")
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                result.confirm();
                            }
                        })
                        .setNegativeButton("취소",new DialogInterface.OnClickListener(){
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).create().show();
                return true;
            }
        });

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                //access dialog close
                try{ progressDialog.cancel(); }catch(Exception e){}
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Only the event page's own host stays here, where HybridApp answers; other pages open outside
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The full event URL has the same host as the base URL, because only query
                // parameters were appended; a link on any other host goes to the system.
                if (Uri.parse(eventUrl).getHost().equals(Uri.parse(url).getHost())) {
                    return false;
                }
                try {
                    // Returning true below stops the WebView from loading the URL; if no app can
                    // handle it, the exception is only printed.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    //called by web view
    private class JsBridge {
        /**
         * Created when JsBridge is built in onCreate, so it posts to the main thread, while bridge
         * methods themselves run on a WebView thread.
         */
        Handler handler = new Handler();
        /**
         * Kept across calls, so rewardChk returns the last computed value when the package list is
         * empty or the scan throws.
         */
        String rewardFlag = "N";

        @JavascriptInterface
        public void sendMail( String send ){
            Intent email = new Intent(Intent.ACTION_SEND);
            //이메일 type 지정
            email.setType("text/plain");
            //수신자 email 주소
            String[] address = {send};
            email.putExtra(Intent.EXTRA_EMAIL, address);
            //이메일 제목
            email.putExtra(Intent.EXTRA_SUBJECT, "제목");
            //이메일 내용
            email.putExtra(Intent.EXTRA_TEXT, "내용");
            //설치된 메일 어플리케이션 중 하나를 선택하도록 Chooser생성
            startActivity(Intent.createChooser(email, "이메일 전송"));
        }

        @JavascriptInterface
        public void windowClose(){
            LogUtil.debug("ohcLog", "window close!!");
            // Passing a null event makes onKeyDown finish the activity even while the page has its
            // detail view active.
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
        }

        @JavascriptInterface
        public void openApp(String pkgName){

            LogUtil.debug("ohcLog", "package1 : " + pkgName);

            // This is null when the package is not installed or has no launcher activity; the
            // method then returns and the page gets no signal.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            if (intent == null) {
                return;
            }
            startActivity(intent);
        }

        @JavascriptInterface
        public String rewardChk(String pkgName){

            try {
                // Get all Applications installed
                PackageManager manager = getPackageManager();
                // GET_UNINSTALLED_PACKAGES also lists packages that were removed but kept their
                // data, so those count as installed too.
                List<ApplicationInfo> apps = manager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);

                for (ApplicationInfo appInfo : apps) {
                    // The first match sets Y and stops the scan; each non-match resets the flag to
                    // N, so a full scan without a match ends at N.
                    if( appInfo.packageName.equals(pkgName) ){
                        rewardFlag = "Y";
                        break;
                    } else {
                        rewardFlag = "N";
                    }
                }
            } catch(Exception e) {
                e.printStackTrace();
            }
            return rewardFlag;
        }

        @JavascriptInterface
        public void saveInstallApp(String e_id, String pkg_name){

            // An empty result means no row exists for this e_id yet, so the insert below runs at
            // most once per e_id while its rows remain.
            String flag = selectInstallApp(e_id);

            LogUtil.debug("ohcLog", "flag : " + flag);

            if( flag == null || "".equals(flag) ){
                String ohcInstallApp[] = new String[3];
                ohcInstallApp[0] = e_id;   //e_id
                ohcInstallApp[1] = pkg_name;   //package1
                // The values follow the order of columnNames below.
                ohcInstallApp[2] = dbHelper.currentDateTime();   //usedate

                String tableName = "OHC_INSTALLAPP";
                String columnNames[] = { "e_id", "package1", "usedate" }; //ohc_installapp column name

                openDatabase();
                dbHelper.insertRow(database, tableName, columnNames, ohcInstallApp);

                closeDatabase();
            }
        }

        @JavascriptInterface
        public void goWebView(String url){
            // Posted through handler so the activity starts from the main thread rather than from
            // the bridge thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public void goMarket(String url){
            // Works the same as goWebView: any URI the page passes, such as a store link, is
            // opened with ACTION_VIEW on the main thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @JavascriptInterface
        public String selectInstallApp(String e_id){
            String select = "";
            select += " select * from OHC_INSTALLAPP ";
            // LIKE with the bound e_id, so % or _ in it act as wildcards. An e_id without them
            // matches the whole value, ignoring ASCII case as SQLite's LIKE does by default.
            select += " where e_id like ? ";

            openDatabase();

            Cursor cs = database.rawQuery(select, new String[]{ String.valueOf(e_id) });

            // db테이블 전부 읽어오기.
            cs.moveToFirst();
            String result = "";

            // Reads the first column in table order of each row, trimmed and followed by a comma.
            // Two rows A and B give A,B, and no rows give an empty string.
            int Count = cs.getCount();

            //값이 나오는 동안 반복..
            for(int i=0; i<Count; i++)
            {
                result+=cs.getString(0).trim()+",";
                cs.moveToNext();
            }

            cs.close();

            closeDatabase();

            return result;
        }

        /**
         *
         * @param flag 액션 구분값
                        insert : install 이벤트 광고 저장,
                        del1 : e_id 에 해당하는 행 제거,
                        del2 : 30일 지난 행 제거,
                        select : 최근 30일 이벤트 광고 조회
         * @param e_id AdId
         * @param pkg_name 사용하지 않음
         */
        @JavascriptInterface
        public String eventInfo(String flag, String e_id, String pkg_name){
            // Only the select branch fills result; insert, del1 and del2 return an empty string
            // after the shared close below.
            String result = "";

            if("insert".equals(flag)){
                String ohcEventInfo[] = new String[3];
                ohcEventInfo[0] = e_id;   //e_id
                // Every stored event row gets the fixed action move.
                ohcEventInfo[1] = "move";   //action
                ohcEventInfo[2] = dbHelper.currentDateTime();   //usedate

                String tableName = "OHC_EVENTINFO";
                String columnNames[] = { "e_id", "action", "usedate" }; //ohc_eventInfo column name

                openDatabase();
                dbHelper.insertRow(database, tableName, columnNames, ohcEventInfo);
            } else if("del1".equals(flag)) {
                openDatabase();
                dbHelper.deleteRows(database, "OHC_EVENTINFO", "e_id", e_id);
            } else if("del2".equals(flag)) {
                openDatabase();
                dbHelper.deleteRowsOlderThan(database, "OHC_EVENTINFO", "usedate", "30");
            } else if("select".equals(flag)) {
                String select = "";
                select += " select * from OHC_EVENTINFO ";
                // The cutoff is local time minus 30 days, compared with usedate as text, so
                // usedate must use SQLite's YYYY-MM-DD HH:MM:SS form for the comparison to hold.
                select += " where usedate > datetime('now', 'localtime', '-30 days') ";

                openDatabase();

                Cursor cs = database.rawQuery(select,null);

                // db테이블 전부 읽어오기.
                cs.moveToFirst();

                int Count = cs.getCount();

                //값이 나오는 동안 반복..
                for(int i=0; i<Count; i++)
                {
                    // Collects the second column of each recent row: two rows holding 10 and 12
                    // there give the page 10,12, with a trailing comma.
                    result += cs.getString(1).trim() + ",";
                    cs.moveToNext();
                }

                cs.close();
            } else {
                // unknown flag: database was not opened
                return result;
            }

            // Shared close for the insert, del1, del2 and select branches, each of which opened
            // the database above.
            closeDatabase();

            return result;

        }

        @JavascriptInterface
        public void changeActivationDetailView(boolean flag) {

            // Read by onKeyDown to choose between finishing and asking the page to close its
            // detail view.
            activationDetailView = flag;
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.debug("ohcLog", "keyCode : " + keyCode);
        LogUtil.debug("ohcLog", "keyCode2 : " + KeyEvent.KEYCODE_BACK);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try{
                LogUtil.debug("ohcLog", "appExit : " + exitCount);

                // Finishes for the bridge's windowClose call or when the page reports no detail
                // view. Otherwise it calls the page's viewClear() function and stays open.
                if(event == null || !activationDetailView) {
                    finish();
                }
                else
                    webView.loadUrl("javascript:viewClear()");

            }catch(Exception e) {
                LogUtil.debug("ohcLog", e.toString());}
        }

        // Back is always reported as consumed, even when viewClear ran instead of finishing; other
        // keys get the default handling.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Starts false, so back finishes the screen until the page turns this on.
     */
    private boolean activationDetailView = false;

    /**
     * Base page address: onCreate appends the query string to it, and shouldOverrideUrlLoading
     * compares link hosts against it.
     */
    private String eventUrl = "https://w6.charge-service.example/charge/banner/list.do";
}
