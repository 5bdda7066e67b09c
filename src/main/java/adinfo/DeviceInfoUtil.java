/*
 * Static lookups that prefer values cached in the "adInfo" preferences and fall back to
 * AdIdFetcher when the cache is empty, plus a reader for the app manifest's meta-data. Each method
 * catches every exception, logs it and returns null in that case.
 */
package adinfo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public abstract class DeviceInfoUtil {


    /*
        AD ID 가져옴. 인자값 : 컨텍스트
        입력된 값이 null이거나 "" 일경우 adId가져와서 리턴
    */
    public static String getAdId(Context context) {
        String adId = null;
        try {
            SharedPreferences pereferences = context.getSharedPreferences("adInfo", Activity.MODE_PRIVATE);
            String storedId = pereferences.getString("ADID", "null");
            // A missing key reads as the default "null" and is treated like an empty value. The
            // fallback returns a new fetcher's field, so that call gives "" while the fetched ID
            // is stored in the background for later calls.
            if (storedId.equals("null") || storedId.equals("")) {
                AdIdFetcher cls = new AdIdFetcher(context);
                adId = cls.fetchAdId(context);
            } else {
                adId = storedId;
            }
            Log.e("ohcLog", "DeviceInfoUtil.getAdId : " + adId);
        } catch (Exception e) {
            adId = null;
            Log.e("ohcLog", "DeviceInfoUtil.getAdId : " + e.toString());
        }
        return adId;
    }

    /*
        android id 가져옴. 인자값 : 컨텍스트
        입력된 값이 null이거나 "" 일경우 android id 가져와서 리턴(저장된값 사용)
    */
    public static String getAndroidId(Context context) {
        String android_id = null;
        try {
            SharedPreferences pereferences = context.getSharedPreferences("adInfo", Activity.MODE_PRIVATE);
            String storedId = pereferences.getString("andId", "null");
            // Unlike the ad ID, the fallback reads and stores the Android ID before returning, so
            // the first call already yields it.
            if (storedId.equals("null") || storedId.equals("")) {
                AdIdFetcher cls = new AdIdFetcher(context);
                android_id = cls.fetchAndroidId(context);
            } else {
                android_id = storedId;
            }
            Log.e("ohcLog", "DeviceInfoUtil.getandId : " + android_id);
        } catch (Exception e) {
            android_id = null;
            Log.e("ohcLog", "DeviceInfoUtil.getandId : " + e.toString());
        }
        return android_id;
    }
    /*
        응용프로그램의 메타데이터 가져옴. 인자값 : 컨텍스트, meta-data의 name속성 값
        입력된 값이 null이거나 "" 일경우 null 이 리턴됨.
    */
    public static String getMetaData(Context context, String key) {
        String value = null;
        try {
            // metaData is null when the manifest declares no meta-data. The resulting
            // NullPointerException is caught, and null is returned. A key that is not present also
            // gives null.
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            value = ai.metaData.getString(key);
        } catch (Exception e) {
            Log.e("ohcLog", "DeviceInfoUtil.getMetaData : " + e.toString());
        }
        return value;
    }
}
