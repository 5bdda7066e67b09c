/*
 * Acts as a launcher with no layout. It collects the etc2 and etc3 extras, the mId value and the
 * device's advertising and Android IDs, passes them all to OhcChargeActivity, and finishes at
 * once.
 */
package com.zalnomex.freecharge_aar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import adinfo.DeviceInfoUtil;
import app.util.LogUtil;

public class OhcInitActivity extends AppCompatActivity {

    String adId;
    String andId;
    String mId;
    String etc2Value;
    String etc3Value;

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);

        context = this;

        Intent intent = getIntent();
        etc2Value = intent.getStringExtra("etc2");
        etc3Value = intent.getStringExtra("etc3");

        // Looked up by the key mId through DeviceInfoUtil, not taken from the intent.
        mId = DeviceInfoUtil.getMetaData(this, "mId");
        adId = DeviceInfoUtil.getAdId(context);
        andId = DeviceInfoUtil.getAndroidId(context);

        LogUtil.debug("ohcLog", "debug mode...");
        LogUtil.debug("ohcLog", "mId : " + mId);
        LogUtil.debug("ohcLog", "etc3 : " + etc3Value);
        LogUtil.debug("ohcLog", "etc2 : " + etc2Value);
        LogUtil.debug("ohcLog", "andId : " + andId);

        Intent chargeIntent = new Intent(this, OhcChargeActivity.class);
        // These extra keys must match the ones read in OhcChargeActivity.onCreate, where andId
        // becomes the uId query parameter.
        chargeIntent.putExtra("adId", adId);
        chargeIntent.putExtra("andId", andId);
        chargeIntent.putExtra("mId", mId);
        chargeIntent.putExtra("etc2", etc2Value);
        chargeIntent.putExtra("etc3", etc3Value);

        startActivity(chargeIntent);

        // Finishing right after starting the charge screen keeps this screen out of the back
        // stack, so back from the charge page does not return here.
        finish();
    }
}
