/*
 * Loads a banner page into a WebView and exposes a JavaScript bridge named HybridApp, through
 * which the page reads and writes a local SQLite database, checks for and launches installed apps,
 * and opens links or a mail chooser. showBanner adds a full-size WebView to a layout and calls
 * loadBanner, which builds the request URL from the stored IDs and the caller's extras, then
 * installs dialog and navigation handlers. The bridge shares the outer context, database and
 * loadingDialog fields, so loadBanner must run before any bridge call. Each database use opens the
 * database, does its work and closes it again.
 */
package app.taltalor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import adinfo.AdDatabase;
import adinfo.AdPlayActivity;
import adinfo.DeviceInfoUtil;
import adinfo.PrefsUtil;
import app.util.LogUtil;

/**
 * \uBC30\uB108(\uC6F9\uBDF0) \uB85C\uB529
 */
public class TaltaLor {

    /**
     * Created in loadBanner but not shown there; onPageFinished cancels it, and controllDialog
     * toggles it.
     */
    ProgressDialog loadingDialog; //\uB85C\uB529\uBC14
    Context context;
    /**
     * Supplies the database name and mode, the current date-time string, and the insert and delete
     * helpers.
     */
    AdPlayActivity dbConfig = new AdPlayActivity();
    /**
     * Set by openDatabase and used by the bridge methods; it is valid only between an openDatabase
     * call and the matching closeDatabase.
     */
    SQLiteDatabase database;
    /**
     * Base of the request URL; its host also decides which links stay inside the WebView.
     */
    String bannerUrl = "https://banner.example/charge/banner/list.do";


    public TaltaLor(){

    }
    /**
     * Needs a prior openDatabase, because database is null until then.
     */
    public void closeDatabase(){
        this.database.close();
    }

    /**
     * Uses the context stored by loadBanner, so it can run only after loadBanner has been called.
     */
    public void openDatabase(){
        this.database = context.openOrCreateDatabase(
                dbConfig.dbName, dbConfig.dbMode,null);
    }

    /**
     * \uBC30\uB108 \uC6F9\uBDF0 \uB85C\uB529
     */
    public void loadBanner(Context context, WebView wv, String etc2, String etc3) {
        // openDatabase and the bridge use this stored context; a later loadBanner call replaces it
        // for all of them.
        this.context = context;

        // Only logs; the calls below dereference wv either way.
        if (wv != null) {
            LogUtil.debug("ohcLog", "webView is not null!!");
        } else {
            LogUtil.debug("ohcLog", "webView is null!!");
        }

        String mId    = DeviceInfoUtil.getMetaData(this.context,"mId");
        SharedPreferences pref = this.context.getSharedPreferences("OHPref",Context.MODE_MULTI_PROCESS);
        String adId   = PrefsUtil.getPref(pref, "ohcAdid");
        String andId  = PrefsUtil.getPref(pref, "andId");
        // Falls back to reading both IDs directly when AdIdUpdater has not stored a usable ad ID.
        if ( adId.equals("null") || adId.equals("") ) {
            adId  = DeviceInfoUtil.getAdId(this.context);
            andId  = DeviceInfoUtil.getAndroidId(this.context);
        }
        wv.setVerticalScrollbarOverlay(true);
        wv.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled and the bridge is registered before loadUrl, so the page's script
        // can reach HybridApp as soon as it runs.
        wv.addJavascriptInterface(new BannerBridge(), "HybridApp");
        wv.getSettings().setDefaultTextEncodingName("UTF-8");
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);
        // Passing true also clears the disk cache, so the banner is fetched again on every load.
        wv.clearCache(true);

        // A final copy lets the anonymous client below capture the context.
        final Context alertContext = this.context;
        loadingDialog = new ProgressDialog(this.context);
        LogUtil.debug("ohcLog" , "adId : " + adId);

        // An init failure is only logged, and loading continues.
        try {
            AdDatabase.initDatabase(this.context);
        } catch (Exception e) {
            LogUtil.debug("ohcLog" , e.toString());
        }

        // Values are appended as given. For example, adId a1, uId u2, mId m3, etc2 x and etc3 y
        // give the base plus ?adId=a1&uId=u2&mId=m3&etc2=x&etc3=y.
        String eventUrl = bannerUrl + "?adId=" + adId;
        eventUrl  = eventUrl + "&uId="+ andId;
        eventUrl  = eventUrl + "&mId="+ mId;
        eventUrl  = eventUrl + "&etc2="+ etc2;
        eventUrl  = eventUrl + "&etc3="+ etc3;
        LogUtil.debug("ohcLog", "eventURL : " + eventUrl);
        wv.loadUrl(eventUrl);

        wv.setWebChromeClient(new WebChromeClient() {
            // Returning true suppresses the WebView's own alert. Because the dialog cannot be
            // cancelled, OK is the only way out, so result.confirm always unblocks the page's
            // script.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                new AlertDialog.Builder(alertContext).setTitle(" ").setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setCancelable(false).create().show();

                return true;
            }

            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                // OK confirms and the second button cancels. This uses the current context field,
                // which matches alertContext unless loadBanner has run again.
                new AlertDialog.Builder(TaltaLor.this.context).setTitle("  ").setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                }).setNegativeButton("\uCDE8\uC18C",
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                }).create().show();
                return true;
            }
        });

        wv.setWebViewClient(new WebViewClient(){

            // \uD398\uC774\uC9C0 \uB85C\uB529\uC774 \uB05D\uB098\uC11C \uD654\uBA74\uC774 \uBCF4\uC5EC\uC9C8\uB54C
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                try {
                    // Any exception from cancel is ignored, so page loading is never interrupted.
                    loadingDialog.cancel();
                }catch (Exception e){

                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon){
                super.onPageStarted(view, url, favicon);
            }

            // Only the banner's own pages stay here, where HybridApp answers; other pages open outside
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL with no host, such as a mailto link, never equals the banner host and so
                // takes the intent path. NEW_TASK is required because the context need not be an
                // Activity. Returning true keeps the WebView from loading the link itself.
                if (Uri.parse(bannerUrl).getHost().equals(Uri.parse(url).getHost())) {
                    return false;
                }
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }

            public void onReceivedError (WebView view, int errorCode, String description, String failingUrl){
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * \uBC30\uB108 \uC6F9\uBDF0 \uBCF4\uC5EC\uC8FC\uAE30
     * @param context {@link Context}
     * @param linearLayout \uBC30\uB108\uB97C \uAC00\uC9C0\uACE0\uC788\uB294 linearLayout
     */
    public void showBanner(Context context, LinearLayout linearLayout, String etc2, String etc3) {

        WebView wv = new WebView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wv.setLayoutParams(params);
        linearLayout.addView(wv);

        loadBanner(context, wv, etc2, etc3);

    }

    /**
     * Methods marked JavascriptInterface are called from the page on a WebView background thread.
     * The Handler is created when loadBanner builds the bridge and is bound to that thread's
     * looper, so posted work runs there.
     */
    private class BannerBridge{

        Handler handler = new Handler();
        /**
         * Keeps its last value between rewardChk calls.
         */
        String flag_rw = "N";

        BannerBridge(){

        }

        /**
         * \uC571 \uC815\uBCF4 \uC800\uC7A5 (e_id \uAC00 \uC5C6\uC744 \uB54C\uB9CC)
         */
        @JavascriptInterface
        public void saveInstallApp(String e_id, String package1){
            // Any non-empty result means a row with this e_id exists, so no duplicate is inserted.
            String flag = selectInstallApp(e_id);
            LogUtil.debug("ohcLog", "flag : " + flag );
            if ( flag!=null && !"".equals(flag) ) {
                return;
            }

            String arr1[] = {"e_id", "package1", "usedate"};
            // Column names and values pair up by position.
            String arr2[] = {e_id, package1, dbConfig.currentDateTime()};

            openDatabase();
            dbConfig.insertRow(database, "OHC_INSTALLAPP", arr1, arr2);
            closeDatabase();
        }

        /**
         * \uC800\uC7A5\uB41C \uC571 \uC815\uBCF4 \uC870\uD68C
         */
        @JavascriptInterface
        public String selectInstallApp(String e_id){
            String goCryp = "";
            String where = "";

            // Builds " select * from OHC_INSTALLAPP  where e_id like ? " with e_id bound as a
            // parameter. Because the match uses LIKE, a % or _ in e_id acts as a wildcard, and a
            // null e_id is bound as the text "null".
            String SQL = "";
            where = " where e_id like ? ";

            SQL = new StringBuilder().append(SQL)
                    .append(" select * from OHC_INSTALLAPP ").toString();
            SQL += where;

            openDatabase();
            Cursor c = database.rawQuery(SQL, new String[]{String.valueOf(e_id)});
            c.moveToFirst();
            // Collects the trimmed first column of each row, each followed by a comma: rows A and
            // B give "A,B,", and no rows give "".
            for(int i=0; i < c.getCount();i++){
                goCryp += c.getString(0).trim()+""+",";
                c.moveToNext();
            }
            c.close();
            closeDatabase();
            return goCryp;
        }


        /**
         * \uC774\uBCA4\uD2B8 \uC815\uBCF4\uB97C \uC800\uC7A5, \uC0AD\uC81C, \uC870\uD68C\uD55C\uB2E4.
         * mark \uB294 insert,del1,del2,select
         * select \uB294 30\uC77C \uC774\uB0B4 \uAC12\uC744 , \uB85C \uC5F0\uACB0\uD574\uC11C return \uD55C\uB2E4.
         * del1 \uC740 e_id \uB85C \uC0AD\uC81C, del2 \uB294 30\uC77C \uC774\uC804 \uB370\uC774\uD0C0 \uC0AD\uC81C
         */
        @JavascriptInterface
        public String eventInfo(String mark , String e_id , String appver){
            LogUtil.debug("ohcLog","gubun : " + mark);
            String goCryp = "";

            // insert, del1 and del2 leave the database open and reach the closeDatabase at the
            // end. select closes it and returns on its own, and an unknown mark returns "" without
            // opening it.
            if("insert".equals(mark)){
                String[] arr1 = {"e_id", "action", "usedate"};
                String[] arr2 = {e_id, "move", dbConfig.currentDateTime()};

                openDatabase();
                dbConfig.insertRow(database, "OHC_EVENTINFO", arr1, arr2);
            }else if("del1".equals(mark)){
                openDatabase();
                dbConfig.deleteRows(database, "OHC_EVENTINFO", "e_id", e_id);
            }else if("del2".equals(mark)){
                openDatabase();
                // Removes OHC_EVENTINFO rows whose usedate is older than the age "30", as
                // deleteRowsOlderThan interprets it.
                dbConfig.deleteRowsOlderThan(database, "OHC_EVENTINFO", "usedate", "30");
            }else if("select".equals(mark)){

                //\uC774\uBCA4\uD2B8\uC815\uBCF4\uB97C \uAC00\uC9C0\uACE0\uC628\uB2E4.
                String SQL = "";
                String where = "";

                SQL = new StringBuilder().append("")
                        .append(" select * from OHC_EVENTINFO ").toString();

                where = " where usedate > datetime('now', 'localtime', '-30 days') ";
                // The comparison is textual against datetime()'s YYYY-MM-DD HH:MM:SS local output,
                // so it holds only when usedate is stored in that same form.
                SQL += where;
                openDatabase();
                Cursor c = database.rawQuery(SQL, null);
                c.moveToFirst();
                for(int i=0; i < c.getCount();i++){
                    // Collects the second column, trimmed and comma-terminated, in the same way as
                    // selectInstallApp.
                    goCryp += c.getString(1).trim()+""+",";
                    c.moveToNext();
                }
                c.close();
                closeDatabase();
                LogUtil.debug("ohcLog","ss : " + goCryp);
                return goCryp;
            }else{
                return goCryp;
            }

            closeDatabase();
            return goCryp;
        }

        @JavascriptInterface
        public void goMarket(final String url){
            // The activity start is posted to the handler rather than run on the calling bridge
            // thread; a failure is printed and ignored.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }

        @JavascriptInterface
        public void goWebView(final String url){
            // Behaves the same as goMarket: an ACTION_VIEW intent started through the handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * \uC571\uC2E4\uD589
         */
        @JavascriptInterface
        public void openApp(String pkgName){
            LogUtil.debug("ohcLog", "package1 : " + pkgName);
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
            // getLaunchIntentForPackage returns null for a package that is not installed or has no
            // launcher activity, and then nothing happens.
            if (intent == null) {
                return;
            }
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @JavascriptInterface
        public String rewardChk(String package1){
            try {
                // Sets Y on the first match and stops. Otherwise each non-match sets N, so an
                // empty list or an exception leaves the previous value in place.
                for(ApplicationInfo app : context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES) ){
                    if((app.packageName).equals(package1) ) {
                        flag_rw = "Y";
                        break;
                    }else{
                        flag_rw = "N";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return flag_rw;
        }

        /**
         * \uBA54\uC77C\uC804\uC1A1
         */
        @JavascriptInterface
        public void sendMail(String strarr){
            Intent it = new Intent(Intent.ACTION_SEND);

            it.setType("text/plain");

            // The single argument becomes the only recipient, and the chooser lets the user pick
            // the mail app.
            String[] tos = {strarr};
            //\uC218\uC2E0\uC790
            it.putExtra(Intent.EXTRA_EMAIL, tos);
            //\uC81C\uBAA9
            it.putExtra(Intent.EXTRA_SUBJECT, "\uC81C\uBAA9");
            //\uB0B4\uC6A9
            it.putExtra(Intent.EXTRA_TEXT, "\uB0B4\uC6A9");
            Intent finalIntent = Intent.createChooser(it, "\uC774\uBA54\uC77C \uC804\uC1A1");
            context.startActivity(finalIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @JavascriptInterface
        public void openDialog(){
        }

        @JavascriptInterface
        public void closeDialog(){
            // Runs directly on the calling thread, unlike controllDialog, which posts its work.
            loadingDialog.cancel();
        }

        @JavascriptInterface
        public void controllDialog(){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Each call flips the dialog: a showing dialog is cancelled, and a hidden one
                    // is shown.
                    if( loadingDialog.isShowing() ){
                        loadingDialog.cancel();
                    }else{
                        loadingDialog.show();
                    }
                }
            });
        }
    }

}
