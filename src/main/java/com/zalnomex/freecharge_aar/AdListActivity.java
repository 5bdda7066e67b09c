/*
 * Shows a full-screen banner list by inflating the library's list layout and passing the optional
 * etc2 and etc3 extras from the launching intent, together with the banner container, to
 * TaltaLor.showBanner.
 */
package com.zalnomex.freecharge_aar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import app.taltalor.BannerLayoutResIds;
import app.taltalor.BannerResIds;
import app.taltalor.TaltaLor;
import app.util.LogUtil;

public class AdListActivity extends AppCompatActivity {


    String etc2Value;
    String etc3Value;

    Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The fullscreen flag is set before any content is attached, so it applies to the first
        // layout.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(BannerLayoutResIds.listLayoutResId);

        // This is a static switch, so debug logging stays on for every later LogUtil call in the
        // process, not only this screen.
        LogUtil.enabled = true;    //with log

        context = this;

        Intent intent = getIntent();
        etc2Value = intent.getStringExtra("etc2");
        etc3Value = intent.getStringExtra("etc3");

        LinearLayout layout = findViewById(BannerResIds.bannerResId);
        TaltaLor taltaLor = new TaltaLor();
        taltaLor.showBanner(context, layout, etc2Value, etc3Value);
    }
}
