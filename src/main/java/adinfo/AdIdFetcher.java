/*
 * Obtains the advertising ID and the Android ID and caches them in the "adInfo" SharedPreferences
 * under "ADID" and "andId". fetchAdId starts an AsyncTask whose background step asks Play services
 * for the ID and the tracking-limit flag and joins them as "id,flag". Its post-execute step then
 * splits that string and stores only the first part. fetchAndroidId reads the secure setting and
 * stores it on the calling thread.
 */
package adinfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;

public class AdIdFetcher extends androidx.appcompat.app.AppCompatActivity {

    Context context;
    String adId = "";

    public AdIdFetcher(Context context) {
        this.context = context;
    }

    /**
     * Returns the adId field as it stands at the moment of the call. The task runs only when the
     * field is empty or "null", and its result goes to the preferences, not to this return value,
     * so a new instance returns "".
     */
    public String fetchAdId(final Context context) {
        AsyncTask adIdTask = new AsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            protected String fetchAdInfo(Void... params) {
                String aLoadYn = null;
                AdvertisingIdClient.Info adData = null;
                try {
                    adData = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (final GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch(IOException |SecurityException e){
                    e.printStackTrace();
                }
                // If the lookup above failed, adData is null and the NullPointerException is
                // caught here. adId then stays "" and aLoadYn stays null, so the result is
                // ",null".
                try {
                    adId = adData.getId(); /*가져온 ADID*/
                    aLoadYn = "" + adData.isLimitAdTrackingEnabled();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return adId + "," + aLoadYn;
            }

            protected void saveResult(String adId) {
                super.onPostExecute(adId);
                SharedPreferences pereferences = context.getSharedPreferences("adInfo", Activity.MODE_PRIVATE);
                // ",null" splits into ["", "null"], so an empty ADID gets stored. For "abc,false",
                // only "abc" is kept.
                String[] adDatas = adId.split(",");
                adDatas[1].equals("false");
                SharedPreferences.Editor editor = pereferences.edit();
                editor.putString("ADID", adDatas[0]);
                editor.commit();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return fetchAdInfo((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                saveResult((String) result);
            }
        };
        if (adId.equals("null") || adId == null || adId.equals("")) {
            adIdTask.execute(new Void[0]);
        }
        return adId;
    }

    /*
        android id 가져옴. 인자값 : 컨텍스트
    */
    public String fetchAndroidId(Context context) {
        String android_id = "";
        try {
            // Overwrites any earlier "andId" on every successful call. A SecurityException skips
            // the store, and the method returns "".
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            SharedPreferences pereferences = context.getSharedPreferences("adInfo", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = pereferences.edit();
            editor.putString("andId", android_id);
            editor.commit();

        } catch (SecurityException e) {
            Log.d("android_id : " , e.toString());
        }

        return android_id;
    }


}
