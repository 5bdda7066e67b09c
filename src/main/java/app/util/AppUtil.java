/*
 * Groups static helpers shared by the screens: alert dialogs, file deletion with a media rescan,
 * file copies to a path or a content Uri, a device id, MD5 and timestamp strings, and popups
 * through PopActivity. getFinishMessageId picks the exit message from BuyListAdapter's running
 * downloads. playLiveStream starts an external player; when mobile data is not allowed for live
 * view, it also starts a thread that polls every five seconds and closes the player on mainHandler
 * once the allowed connection is gone. mainHandler is the shared route back to the UI thread.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.renrora.bigfileappj08.PopActivity;
import com.renrora.bigfileappj08.R;
import com.renrora.bigfileappj08.StartActivity;

import app.session.ActivityHelper;
import app.session.NetworkChecker;

import app.config.AppConfig;

import app.download2.BuyListAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;

public abstract class AppUtil {

  public static Handler mainHandler = new Handler(Looper.getMainLooper());

  public static void showAlert(Context context, String msg) {
    // The button only dismisses the dialog; the context must be able to host one.
    new AlertDialog.Builder(context)
    .setIcon(android.R.drawable.ic_dialog_alert)
    .setTitle("알림")
    .setMessage(msg)
    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface arg0, int arg1) {

      }
    })
    .show();
  }

  public static void deleteFileAndScan(Context context, String path) {
    try {
      final File f = new File(path);
      // The result of delete is not checked, so the scan broadcast is sent either way.
      f.delete();
      Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
      intent.setData(Uri.fromFile(f));
      context.sendBroadcast(intent);
    } catch(Exception e) {
      e.printStackTrace();
    }
  }


  public static void dismissNotice(Activity act, String url) {
  }
  public static boolean copyFile(String from, String to) {

    // Null or empty paths return false before any stream is opened.
    if(from==null || "".equals(from)){
           return false;
    }
    if(to==null || "".equals(to)){
           return false;
    }

    boolean result = false;

    FileInputStream fis = null;
    FileOutputStream fos = null;
    try{
           fis = new FileInputStream(from);
           fos = new FileOutputStream(to);
    }catch(FileNotFoundException fe){
           fe.printStackTrace();
    }
    // An open failure is printed and reported as false.
    if(fis==null || fos==null){
           return false;
    }

    FileChannel fcin = fis.getChannel();
    FileChannel fcout = fos.getChannel();

    long size = 0;
    try{
           size = fcin.size();
           // Copies the whole source in one channel transfer from offset 0; result becomes true
           // only after all four closes succeed.
           fcin.transferTo(0, size, fcout);

           fcout.close();
           fcin.close();

           fos.close();
           fis.close();


           result= true;
    }catch(IOException ioe){
           ioe.printStackTrace();
    }
    return result;
  }

  /**
   * 파일 내용을 content Uri 에 씀 (미디어 저장소 항목에 파일을 넣을 때)
   */
  public static void copyToUri(Context context, File from, Uri to) {
    // try-with-resources closes both streams; any failure, including a missing file, is printed
    // and not reported to the caller.
    try (FileInputStream in = new FileInputStream(from); OutputStream out = context.getContentResolver().openOutputStream(to)) {
      byte[] buffer = new byte[8192];
      // read returns -1 at end of stream, and the loop also stops on 0.
      for (int n; (n = in.read(buffer)) > 0; ) {
        out.write(buffer, 0, n);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static String getDeviceId(Context context) {
    String identifier = null;
    identifier = Settings.Secure.getString(context.getContentResolver(),
    Settings.Secure.ANDROID_ID);
    String serial = null;
    try {
      // The serial is read by reflection; on failure it stays null and is appended as "null", so
      // "abc" with no serial gives "abcnull".
      serial =(String) android.os.Build.class.getField("SERIAL").get(null);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    return identifier + serial;
  }

  public static int getFinishMessageId() {
    // With no running downloads, this also turns NetworkChecker off as a side effect; with
    // downloads left, the checker stays on and the other message is returned.
    if(BuyListAdapter.downloadTasks==null || BuyListAdapter.downloadTasks.size()==0) {
      NetworkChecker.getInstance().setEnabled(false);
      return R.string.alert_finish;
    }
    else return R.string.alert_finish_with_download;
  }

  public static String md5(String data) {
    String result = null;
    try {
      java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
      md.update(data.getBytes(java.nio.charset.StandardCharsets.UTF_8));
      // Signum 1 keeps the digest non-negative, and %032x zero-pads it to 32 hex digits, so a hash
      // with leading zero bytes keeps its full length.
      result = String.format("%032x", new java.math.BigInteger(1, md.digest()));
    } catch (java.security.NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    return result;
  }

  public static String timestamp() {
    // Produces 17 digits from year to milliseconds in local time.
    SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMddHHmmssSSS", java.util.Locale.KOREA);
    return dateformat.format(new java.util.Date());
  }

  public static void playLiveStream(Context context, String url, String mime) {

    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
    intent.setDataAndType(Uri.parse(url), mime);
    try {
      // Launched from StartActivity with request code 9999, so the watcher can close it with
      // finishActivity and the same code. If no player handles the mime type, the exception is
      // ignored and liveActive stays unset.
      StartActivity.instance.startActivityForResult(intent, 9999);
      AppConfig.liveActive = true;

      // The watcher thread is started only when live3G is false at launch.
      if(!ActivityHelper.prefs.getBoolean("live3G", false)) {
        // Stops the live view once mobile data is no longer allowed
        new Thread(){

          @Override
          public void run() {
            while(true) {
              // Keeps polling every five seconds while live3G is allowed or
              // ActivityHelper.network.isConnected() holds, and returns quietly once liveActive is
              // false. When neither condition holds, it breaks out to stop playback.
              if( ActivityHelper.prefs.getBoolean("live3G", false) == true || ActivityHelper.network.isConnected() ) {
                if(AppConfig.liveActive==false) {
                  return;
                }
                try {
                  Thread.sleep(5000);
                }catch(Exception e){}
              }
              else {
                break;
              }
            }

            mainHandler.post( new Runnable() {

              @Override
              public void run() {
                // This runs on the main looper because the watcher thread posted it through
                // mainHandler.
                StartActivity.instance.finishActivity(9999);
                AppConfig.liveActive=false;

                new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle("알림")
                .setMessage("실시간보기가 중지되었습니다.")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface arg0, int arg1) {

                  }
                })
                .show();
              }

            });
          }

        }.start();
      }
    }catch(ActivityNotFoundException e){

    }
  }

  public static void openPopup(Context context, String url) {
    // Uses the same intent as the report, gift and score entries in BuyListAdapter: PopActivity
    // with the URL in "sUrl".
    Intent intent = new Intent(context, PopActivity.class);
    intent.putExtra("sUrl", url);
    context.startActivity(intent);
  }

}
