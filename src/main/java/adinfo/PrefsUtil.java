package adinfo;

import android.content.SharedPreferences;

public abstract class PrefsUtil {

    /*
      환경설정 값 가져옴. 인자값 : SharedPreferences, 키
    */

    public static String getPref(SharedPreferences ss, String key) {
        String sss;
        // A missing key gives "", not null.
        sss = ss.getString(key, "");
        return sss;
    }

    /*
      환경설정 값 저장함. 인자값 : SharedPreferences, 키, 값
    */
    public static void putPref(SharedPreferences ss, String key, String val) {
        SharedPreferences.Editor edit = ss.edit();
        edit.putString(key, val);
        // commit writes before returning. Its success flag is not checked.
        edit.commit();
    }

}
