/*
 * Reads the advertising ID and the Android ID and stores them in the OHPref preferences under
 * ohcAdid and andId, where TaltaLor's loadBanner reads them back. Any exception is logged and
 * swallowed.
 */
package app.taltalor;

import android.content.Context;
import android.content.SharedPreferences;

import adinfo.DeviceInfoUtil;
import adinfo.PrefsUtil;
import app.util.LogUtil;

/**
 * adid를 업데이트 한다.
 *
 */
public class AdIdUpdater {

    Context context;

    public AdIdUpdater(){}

    public void updateAdId(Context context){
        this.context = context;

        try{

            String adId  = DeviceInfoUtil.getAdId(this.context);
            String andId = DeviceInfoUtil.getAndroidId(this.context);
            // When the ad ID is empty or the literal text "null", both IDs are fetched five more
            // times with no early exit, and only the values from the last pass are kept.
            if(adId.equals("null") || adId.equals("")) {
                int m=0;
                for(m=0; m<5; m++){
                    adId   = DeviceInfoUtil.getAdId(this.context);
                    andId   = DeviceInfoUtil.getAndroidId(this.context);
                }
            }

            SharedPreferences pref = this.context.getSharedPreferences("OHPref",Context.MODE_MULTI_PROCESS);
            PrefsUtil.putPref(pref, "ohcAdid", adId);
            PrefsUtil.putPref(pref, "andId", andId);

            LogUtil.debug("ohcLog" , "adId : " + adId);
        }catch (Exception e){
            LogUtil.debug("ohcLog" , "thread Exception!!! "+ e.toString());
        }
    }
}
