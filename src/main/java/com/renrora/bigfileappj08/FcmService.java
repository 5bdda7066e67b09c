/*
 * Turns push messages into a notification that opens StartActivity, and registers new device
 * tokens with the push server. onMessageReceived passes the payload's "message" field to
 * handlePushPayload. That method parses it into the public fields, builds the launch intent from
 * them, and posts the notification with an optional picture from downloadBitmap. It may also open
 * ShowMsgActivity. onNewToken saves the token and calls registerDeviceToken, whose request reports
 * back through onHttpResult.
 */
package com.renrora.bigfileappj08;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.session.ActivityHelper;
import app.session.NetworkChecker;
import app.config.AppConfig;

import app.download2.HttpRequestThread;
import app.util.AppUtil;
import app.util.LogUtil;

import app.callback.ActionCallback;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FcmService extends FirebaseMessagingService implements ActionCallback {

    /**
     * Holds the most recent token registration request thread.
     */
    private HttpRequestThread tokenRequest = null;

    /**
     * Filled by handlePushPayload and then copied into the intent extras. With several objects in
     * the payload array, they end up holding the last one's values.
     */
    public String title;
    public String subtitle;
    public String message;
    public String pushType;
    public String url;
    public String tab;
    public String imageUrl;
    /**
     * These start empty, so when nothing has been parsed no popup is opened.
     */
    public String pUrl = "";
    public String pGubun = "";

    @Override
    public void onMessageReceived(RemoteMessage data) {

        Log.d("FCM", "Message data payload: " + data.getData() + "-----");


        new ActivityHelper(this);
        // When the user has push turned off, messages are dropped without a notification.
        if (ActivityHelper.user.isPushEnabled()) {
            handlePushPayload(data.getData().get("message"));

        }


    }

    private void handlePushPayload(String pushMsg) {

        JSONArray jsonArray = null;
        JSONObject jsonObj = null;

        try {

            // The payload must be a JSON array of objects. Every key read below is required, since
            // getString throws on a missing one. A failure only logs, leaving the fields with
            // whatever was set before it.
            jsonArray = new JSONArray(pushMsg);

            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObj = jsonArray.getJSONObject(i);
                title = jsonObj.getString("title");
                subtitle = jsonObj.getString("subtitle");
                // An empty subtitle is replaced by the title.
                if (subtitle.equals("")) subtitle = title;
                message = jsonObj.getString("msg");
                pushType = jsonObj.getString("type");
                url = jsonObj.getString("url");
                tab = jsonObj.getString("tab");
                imageUrl = jsonObj.getString("imgurl");
                pUrl = jsonObj.getString("p_url");
                pGubun = jsonObj.getString("p_gubun");
            }

        } catch (JSONException e) {
            Log.v("FCM", "JSONException : " + e.getMessage());
        }catch(Exception e){
            Log.v("FCM", e.getMessage());
        }


        Intent mIntent = null;


        // While the app runs, the intent reuses the existing StartActivity (CLEAR_TOP) and passes
        // the current tab as ctab. Otherwise it starts a new launcher task and marks it with the
        // newTask extra.
        if (NetworkChecker.getInstance().isRunning()) {
            Log.v("FCM", "앱실행중");


            mIntent = new Intent(this, StartActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            mIntent.putExtra("ctab", StartActivity.getCurrentTab());


        } else {
            Log.v("FCM", "앱재시작");


            mIntent = new Intent(this, StartActivity.class);
            mIntent.setAction(Intent.ACTION_MAIN);
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            mIntent.putExtra("newTask", "newTask");
        }
        Log.v("FCM", "타입 : " + pushType);
        mIntent.putExtra("type", pushType);
        mIntent.putExtra("url", url);
        mIntent.putExtra("tab", tab);
        mIntent.putExtra("pushtitle", title);
        mIntent.putExtra("pushsubtitle",subtitle);
        mIntent.putExtra("pushmsg", message);
        mIntent.putExtra("imgurl", imageUrl);
        mIntent.putExtra("p_url", pUrl);
        mIntent.putExtra("p_gubun", pGubun);

        NotificationManager notificationManager;
        try {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent, so
            // tapping the notification delivers this message's extras.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, mIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            // Channel id "1" must match the channel created below for Android O and later.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "1")
                    .setContentTitle(title)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setVibrate(new long[]{0, 1000})
                    .setContentIntent(contentIntent);
            String msg = message;
            // The picture is fetched synchronously on this thread. If it decodes, the expanded
            // view shows it with the message as summary, and the collapsed text becomes a
            // pull-down hint plus the subtitle. A failed download keeps the plain message.
            if (imageUrl != null && !imageUrl.equals("")) {
                Bitmap bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                    style.setSummaryText(message);
                    style.bigPicture(bitmap);
                    msg = "(아래로 당겨주세요)" + subtitle;
                    notificationBuilder.setLargeIcon(bitmap);
                    notificationBuilder.setStyle(style);

                }
            }
            notificationBuilder.setContentText(msg);

            // On Android O and later a notification is only shown on an existing channel, so the
            // channel is created before notify. Creating it again on later messages is allowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel("1", "Cloudbox Notifications", importance);
                notificationChannel.setDescription("Cloudbox Notifications");
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.RED);

                notificationManager.createNotificationChannel(notificationChannel);

            }

            // The notification id is fixed at 1, so each push replaces the previous notification
            // instead of stacking.
            notificationManager.notify(1, notificationBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();

        }

        // 팝업 URL 이 있으면 팝업 화면도 띄움
        if (pUrl != null && !pUrl.equals("")) {
            // The popup receives the same extras as the notification. NEW_TASK is needed to start
            // an activity from a service context.
            Intent popupIntent = new Intent(this, ShowMsgActivity.class).putExtras(mIntent);
            startActivity(popupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

    }

    @Override
    public void onNewToken(String regId) {

        LogUtil.verbose("FCM", "onNewToken!! ");
        new ActivityHelper(this);
        // The token is kept both in StartActivity.deviceToken and in the saved user data before it
        // is sent.
        StartActivity.deviceToken = regId;
        ActivityHelper.user.saveToken(regId);

        // Looper.prepare throws if the thread already has a looper, so it is called only when
        // there is none.
        if (Looper.myLooper() == null) {
            Looper.prepare();
        }
        registerDeviceToken(regId);
        super.onNewToken(regId);
    }

    @Override
    public void onSendError(String message, Exception e) {
        Log.v("FCM", "onError!! " + message);
           super.onSendError(message, e);
    }

    @Override
    public void onHttpResult(int resultCode, String data) {

        // Codes other than these four are ignored, and every case only logs.
        switch (resultCode) {
            case 0:
                Log.v("FCM", "HTTP_RESULT_CODE_OK : " + data);
                break;
            case -99:
                Log.v("FCM", "HTTP_RESULT_CODE_SERVER_ERROR : " + data);
                break;
            case -100:
                Log.v("FCM", "HTTP_RESULT_CODE_CONNECT_ERROR : " + data);
                break;
            case -101:
                Log.v("FCM", "HTTP_RESULT_CODE_ERROR : " + data);
                break;
        }

    }


    /**
     * Returns null when the URL is malformed, the connection fails or the data isn't a decodable
     * image. Try-with-resources closes the stream.
     */
    public Bitmap downloadBitmap(String url) {
        Bitmap bm = null;

        try {
            URL aURL = new URL(url);
            URLConnection conn = aURL.openConnection();
            conn.connect();
            try (InputStream is = (InputStream) conn.getContent()) {
                bm = BitmapFactory.decodeStream(is);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bm;
    }

    public String getAppVersion() {
        PackageManager pm = this.getPackageManager();
        PackageInfo pinfo;
        try {
            pinfo = pm.getPackageInfo(this.getPackageName(), 0);

            // Same versionName^agent^packageName format that the activities send as aVersion.
            return pinfo.versionName + "^" + AppConfig.agent + "^" + this.getPackageName();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public void registerDeviceToken(String token) {

        String fcmData = "";

        try {

            // Builds a form-encoded query, each key and value URL-encoded. It has the form
            // cmd=INS&token=<token>&type=AND&version=<ver>&agent=<agent>&userid=<id>&device_key=<key>&os=<SDK
            // level>, for example os=33 on SDK 33.
            fcmData = URLEncoder.encode("cmd", "UTF-8") + "="
                    + URLEncoder.encode("INS", "UTF-8");

            fcmData += "&" + URLEncoder.encode("token", "UTF-8") + "="
                    + URLEncoder.encode(token, "UTF-8");

            fcmData += "&" + URLEncoder.encode("type", "UTF-8") + "="
                    + URLEncoder.encode("AND", "UTF-8");

            String appVersion = getAppVersion();

            fcmData += "&" + URLEncoder.encode("version", "UTF-8") + "="
                    + URLEncoder.encode(appVersion, "UTF-8");

            fcmData += "&" + URLEncoder.encode("agent", "UTF-8") + "="
                    + URLEncoder.encode(AppConfig.agent,
                    "UTF-8");

            fcmData += "&" + URLEncoder.encode("userid", "UTF-8") + "="
                    + URLEncoder.encode(ActivityHelper.user.getUserId(),
                    "UTF-8");

            String deviceId = AppUtil.getDeviceId(this);
            fcmData += "&" + URLEncoder.encode("device_key", "UTF-8") + "="
                    + URLEncoder.encode(deviceId, "UTF-8");

            fcmData += "&" + URLEncoder.encode("os", "UTF-8")
                    + "="
                    + URLEncoder.encode(
                    String.valueOf(android.os.Build.VERSION.SDK_INT),
                    "UTF-8");

        } catch (UnsupportedEncodingException e) {

            // If encoding throws, the query keeps only the pairs built before the failure.
            e.printStackTrace();
        }


        LogUtil.verbose("FCM", "fcm data: " + fcmData);

        // The query is appended to the push server's registration endpoint and sent on its own
        // thread. This service is the callback and receives the outcome in onHttpResult.
        final String asyncUrl = "https://push.example/service/push/getDeviceToken.php?" + fcmData;
        tokenRequest = new HttpRequestThread(asyncUrl, this);
        tokenRequest.start();
    }

}
