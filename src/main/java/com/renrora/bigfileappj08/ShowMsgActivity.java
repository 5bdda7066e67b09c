/*
 * Shows a push message as a borderless dialog over the lock screen, holding a WebView that loads
 * the intent's "p_url". The page talks back through the "JsConnect" bridge: closePopup closes the
 * dialog and activity, and startApp opens StartActivity with the stored push data. Intent extras
 * are copied into static fields in onCreate so the bridge can read them later. Any dismissal,
 * whether from the bridge, the user or the 10-second timer, ends in finish through the dismiss
 * listener.
 */
package com.renrora.bigfileappj08;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

public class ShowMsgActivity extends Activity {

	/**
	 * Overwritten on every onCreate; a missing extra leaves the field null.
	 */
	public static String pushType = "";
	public static String pushUrl = "";
	public static String pushTab = "";
	public static String pushTitle = "";
	public static String pushMessage = "";
	public static String pushCategory = "";
	public static String popupUrl = "";
	public static String imageUrl = "";

	private Dialog dialog;

	private WebView webView;

	public class JsBridge {

		private ShowMsgActivity activity;

		public JsBridge(ShowMsgActivity act) {
			activity = act;
		}

		@JavascriptInterface
		public void closePopup() {

			activity.dismissDialog();
			activity.finish();
		}

		@JavascriptInterface
		public void startApp(String sUrl) {
			
			// Cancels notification id 1, the same id onCreate cancels. The URL comes from the page
			// rather than pushUrl; the other extras are the stored push fields.
			NotificationManager nm = (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
			nm.cancel(1);

			Intent intent = new Intent(ShowMsgActivity.this, StartActivity.class);
			intent.putExtra("type", pushType);

            intent.putExtra("url", sUrl);

			intent.putExtra("tab", pushTab);
			intent.putExtra("pushtitle", pushTitle);
			intent.putExtra("pushmsg", pushMessage);
			intent.putExtra("newTask", "newTask");
			
			activity.startActivity(intent);
			
			activity.dismissDialog();
			activity.finish();
		}
		
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// When StartActivity is not active, the whole process is killed instead of finishing.
			if(StartActivity.activityActive)
				finish();
			else {
				
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
		
	};

	public void dismissDialog() {

		// Dismissing also fires the dismiss listener, which calls finish.
		if(dialog.isShowing()) dialog.dismiss();

	}

	@Override
	public void finish() {
		
		super.finish();
		// Passing 0, 0 turns off the exit animation.
		overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		NotificationManager nm = (NotificationManager)getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(1);
		
		super.onCreate(savedInstanceState);

		// Lets the popup show over the lock screen, turn the screen on and keep it on while
		// visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    pushType = getIntent().getStringExtra("type");
		pushUrl = getIntent().getStringExtra("url");
		pushTab = getIntent().getStringExtra("tab");
		pushTitle = getIntent().getStringExtra("pushtitle");
		pushMessage = getIntent().getStringExtra("pushmsg");
		pushCategory = getIntent().getStringExtra("p_gubun");
		popupUrl = getIntent().getStringExtra("p_url");
		imageUrl = getIntent().getStringExtra("imgurl");

		int resId = R.layout.push_popup;

		LayoutInflater factory = LayoutInflater.from(this);
		// Inflated against a parent so layout params resolve, without attaching to it.
		RelativeLayout layout = (RelativeLayout) factory.inflate(resId, new RelativeLayout(this), false);

		int webviewId = 0;

		// An image URL selects the image WebView; otherwise the text one is used. Only the chosen
		// view is made visible.
		if(imageUrl != null && !imageUrl.equals("")) {

			webviewId = R.id.wv_push_image;

		}
		else
			webviewId = R.id.wv_push_text;

		webView = (WebView) layout.findViewById(webviewId);

		webView.setVisibility(View.VISIBLE);

		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCancelable(true);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				finish();
			}
		});

		webView.setHorizontalScrollBarEnabled(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Consuming ACTION_MOVE stops the page from scrolling or dragging, while taps
				// still reach it.
				if(event.getAction() == MotionEvent.ACTION_MOVE) {

					return true;
				}
				return false;
			}
		});

		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new JsBridge(this), "JsConnect");

		webView.loadUrl(popupUrl);

		dialog.show();

		// Auto-closes after 10000 ms; through the dismiss listener this also finishes the
		// activity.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {

				if(dialog != null && dialog.isShowing()) dialog.dismiss();
			}

		}, 10000L);
	}
}
