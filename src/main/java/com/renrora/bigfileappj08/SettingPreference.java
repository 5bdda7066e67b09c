/*
 * Shows a settings list with one group of three toggles, each saving a boolean to
 * ActivityHelper.prefs, plus title and left buttons that return to tab 0. A Handler built in
 * onCreate turns HTTP results into UI steps. Message 1 opens a progress dialog, 2 closes it, and 3
 * shows network-error dialog 4. onHttpResult and postMessage only work after onCreate has taken
 * its callFromMenu branch, because that branch creates the handler. Touches that no view consumes
 * go to a GestureDetector, which only logs them.
 */
package com.renrora.bigfileappj08;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.download2.SettingsExpandableAdapter;
import app.callback.ActionCallback;
import app.config.AppConfig;
import app.session.ActivityHelper;
import app.util.AppUtil;

import java.util.ArrayList;
import java.util.Hashtable;

public class SettingPreference extends Activity implements ExpandableListView.OnChildClickListener, ActionCallback 
{	
	String logTag = "SettingPreference";
	private String appName = "examplevendor";
	private String[] titles = new String[] {"설정"};

	/**
	 * One group, matching titles[0]. Each inner row becomes a child, and row order fixes the child
	 * positions that onChildClick maps to preference keys.
	 */
	private String[][][] settingItems = new String[][][]
	{
			
			{ 
					{"다운로드 설정", "다운로드 시 3G 연결을 허용 합니다.","F","TF"},
					{"실시간보기 설정", "실시간 감상 시 3G 연결을 허용 합니다.", "F","TF"},
					{"알림 수신 설정", "빅파일 미니 알림 수신을 허용합니다", "","T","F"},
			}
			
	};
	private SettingsExpandableAdapter adapter;
	private ExpandableListView listView;
	private int selectedPosition;
	/**
	 * Static, so it is shared by all instances; each onCreate replaces it with an empty list.
	 */
	static ArrayList items;
	/**
	 * Public and static, and reassigned on each onCreate; onTouchEvent falls back to the default
	 * handling while it is null.
	 */
	public static GestureDetector gestureDetector;
	private Animation slideRightOut;
	private Animation slideRightIn;
	private Animation slideLeftOut;
	private Animation slideLeftIn;
	private Hashtable itemCache;

	private ProgressDialog progressDialog;
	private Handler handler;
	private Message message;
	private SettingPreference hostActivity;
	
	private void disableKeepAlive()
	{
		// Build.VERSION.SDK is the API level as a string. Keep-alive is turned off process-wide
		// only below FROYO, through the http.keepAlive system property.
		int version = Integer.parseInt(Build.VERSION.SDK);               
		if (version < Build.VERSION_CODES.FROYO)
		{
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	/**
	 * Every listed code posts message 2 to dismiss the progress dialog. The three error codes also
	 * send message 3, which opens network-error dialog 4. Any other code does nothing.
	 */
	@Override
	public void onHttpResult( int resultCode, String resultMsg )
	{
		switch( resultCode ) 
		{
			case 0:
			{
				Log.v(logTag,"HTTP_RESULT_CODE_OK : " + resultMsg);
				
				this.postMessage(2);
				
			} break;
				
			case -100:
			{
				Log.v(logTag,"HTTP_RESULT_CODE_CONNECT_ERROR : " + resultMsg);
				
				postMessage(2);
				
				Log.v("NETWORK","네트워크 연결 오류");
				this.handler.sendEmptyMessage(3);
				
			} break;
				
			case -99:
			{
				Log.v(logTag,"HTTP_RESULT_CODE_SERVER_ERROR : " + resultMsg);
				
				postMessage(2);
				
				Log.v("NETWORK","네트워크 연결 오류");
				this.handler.sendEmptyMessage(3);
				
			} break;
				
			case -101:
			{
				Log.v(logTag,"HTTP_RESULT_CODE_ERROR : " + resultMsg);
				
				postMessage(2);
				
				Log.v("NETWORK","네트워크 연결 오류");
				this.handler.sendEmptyMessage(3);
				
			} break;
		}
		
	}
	
	/**
	 * Takes a pooled Message from the handler and sets only what. The field keeps a reference to
	 * the last message sent.
	 */
	public void sendHandlerMessage(int message_id) 
	{
		this.message = null ;
		this.message = this.handler.obtainMessage() ;
		
		if( message != null )
		{
			this.message.what = message_id ;
			this.handler.sendMessage( this.message ) ;
		}
	}
	
	public String getAppVersion()
	{
		PackageInfo pi;
		String version = null;
		try
		{
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException ne)
		{
			return null;
		}
		return version;
	}

	/**
	 * For versionName "1.2" this returns "1.2^" + AppConfig.agent + "^" + the package name. It
	 * returns null if the package lookup fails.
	 */
	public String getVersionInfo()
	{
		PackageInfo pi;
		String version = null;
		try
		{
			pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = pi.versionName;
		}
		catch (PackageManager.NameNotFoundException ne)
		{
			return null;
		}
		
		return version+"^"+AppConfig.agent+"^"+getPackageName();
	}
	
	/**
	 * Built without a Looper argument, so it binds to the thread that calls this method; from
	 * onCreate that is the UI thread, where the dialogs can be touched.
	 */
	public void initHandler()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				super.handleMessage(msg) ;
				
				switch (msg.what) 
				{
					case 1 :
					{						
						// An open dialog is dismissed before it is replaced, so repeated message 1
						// never stacks progress dialogs.
						if( progressDialog != null )
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
						
						// This dialog is indeterminate and not cancellable, so only message 2 (or
						// a new message 1) removes it.
						progressDialog = new ProgressDialog(SettingPreference.this);
						
						if( progressDialog != null )
						{
							progressDialog.setMessage(getResources().getString(R.string.task_progressing));
						    progressDialog.setIndeterminate(true);
						    progressDialog.setCancelable(false);
							progressDialog.show();	
						}
					} break;
					
					case 2 :
					{
						if( progressDialog != null )
						{
							progressDialog.dismiss();
							progressDialog = null;
						}
					} break;
					
					case 3:
					{
						showDialog(4);
						
					} break;
				}
				
			}
		} ;
	}
	
	public void postMessage( int taskType )
	{
		sendHandlerMessage( taskType );
	}
	
	@Override
	public boolean onChildClick(ExpandableListView parent, View childView,
			int groupPosition, int childPosition, long id) {
		
		Log.v(logTag,"onChildClick  - groupPosition : "+groupPosition+" ,  childPosition :"+childPosition);
		// Assumes the child row holds a LinearLayout with id checkbox whose first child is the
		// CheckBox. The box is toggled first, so the value saved below is the new state.
		CheckBox checkbox = (CheckBox) ((LinearLayout) childView.findViewById(R.id.checkbox)).getChildAt(0);
        checkbox.setChecked(!checkbox.isChecked());
		SharedPreferences.Editor edit = null;
		
		// Child 0 saves "download3G" and child 1 saves "live3G", following the row order of
		// settingItems.
		if(groupPosition==0&&childPosition==0){
			Log.d("SET", "Download Setting");
			edit = ActivityHelper.prefs.edit();
			edit.putBoolean("download3G", checkbox.isChecked());
			edit.commit();
		}else if(groupPosition==0&&childPosition==1){
			Log.d("SET", "live Setting");
			edit = ActivityHelper.prefs.edit();
			edit.putBoolean("live3G", checkbox.isChecked());
			edit.commit();
		} else if(groupPosition==0&&childPosition==2){
			
			// "fcm" is written only when the new state differs from
			// ActivityHelper.user.isPushEnabled(). For example, if push is enabled and the box
			// becomes checked, nothing is saved.
			if(ActivityHelper.user.isPushEnabled() != checkbox.isChecked()){

				edit = ActivityHelper.prefs.edit();
				edit.putBoolean("fcm", checkbox.isChecked());
				edit.commit();
			}
		}
		

		// Returning false leaves the click unconsumed.
		return false;
			
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// All setup runs only when the intent's extras carry callFromMenu=true. Otherwise no
		// layout is set and handler, listView and the animations stay null.
		if(intent !=null&&intent.getExtras()!=null&&intent.getExtras().getBoolean("callFromMenu",false)){
			if(intent.getExtras().getBoolean("errorOccur", false)){
				Log.d("SettingPreference", "errorOccur!!!!!!!!!!!!!!!!");
				
				AppUtil.showAlert(this, "일시적인 장애가 발생했습니다. 잠시 후에 다시 이용해 주세요.");
				
			}
			
			disableKeepAlive();
			
			setContentView(R.layout.setting_preference);

			initHandler();

			hostActivity = this;

			// With versionName "1.2", the group title becomes the base label followed by " - 1.2".
			titles[0] = "설정"+" - "+getAppVersion();

			items = new ArrayList();
			listView = (ExpandableListView)this.findViewById(R.id.custom_list_buy_list);
			listView.setGroupIndicator(null);

			itemCache = new Hashtable();

			adapter = new SettingsExpandableAdapter(this, R.layout.setting_child_row, titles, settingItems);
			listView.setAdapter(adapter);
			listView.setOnChildClickListener(this);


			gestureDetector = new GestureDetector(this, new GestureListener());

			slideRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_out);
			slideRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_in);
			slideLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
			slideLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);

			((TextView)findViewById(R.id.txt_main_title)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Points the shared web screen at the index page with rFlag=1, the app
					// parameters and the version string, switches to tab 0, then closes this
					// screen.
					BaseWebActivity.changeUrl(AppConfig.baseUrl + "bm/index.php?rFlag=1&" + AppConfig.appParams + "&aVersion=" + getVersionInfo());
					StartActivity.selectTab(0);

					SettingPreference.this.finish();
				}
			});

			((TextView)findViewById(R.id.img_left)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					StartActivity.selectTab(0);

					SettingPreference.this.finish();
				}
			});
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		LayoutInflater factory;

		factory = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		switch (id) 
		{
			// Id 4 is the one message 3 passes to showDialog. Activity caches the dialog after
			// this first call, so it is built once.
			case 4: 
			{
				String alertTitle = getResources().getString(R.string.title);
				String alertMsg = getResources().getString(R.string.alert_network_error);
				return new AlertDialog.Builder(this)
						.setTitle(alertTitle)
						.setMessage(alertMsg)
						.setPositiveButton(getResources().getString(R.string.ok),null)
						.create();
			}
		}
		
		return super.onCreateDialog(id);
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			// Back closes this screen and switches to tab 0.
			finish() ;
			StartActivity.selectTab(0);
			
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_MENU) 
		{
			// Menu asks for confirmation. "Yes" returns RESULT_OK with task=finish to the
			// launching activity, and "No" just closes the alert.
			new AlertDialog.Builder(this)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("알림")
			.setMessage(AppUtil.getFinishMessageId())
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					intent.putExtra("task", "finish");
					SettingPreference.this.setResult(Activity.RESULT_OK, intent);
					
					finish();
				}
			})
			.setNegativeButton("No", null).show();
			
			return true;
		}
		else 
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onResume() {
		
		super.onResume();

		Log.v("FCM","setting onResume");
	}
	
	/**
	 * Receives only touches that no child view consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		if (gestureDetector != null ) 
		{
			return gestureDetector.onTouchEvent(event) ;
		} 
		else 
		{
			return super.onTouchEvent(event) ;
		}
		
	}
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener 
	{		
		/**
		 * Swipe distance threshold in pixels.
		 */
		public final int threshold = 50 ;
		
		@Override
		public boolean onDown(MotionEvent event) 
		{
			// Returning false reports the down event as not handled, so onTouchEvent returns false
			// for ACTION_DOWN.
			return false ;
		}

		@Override
		public void onLongPress(MotionEvent event) 
		{
			Log.d(logTag,"onLongPress!!!!!!!!!!!!!!!");
		}
		
		@Override
		public void onShowPress(MotionEvent event)
		{
			Log.d(logTag,"onShowPress!!!!!!!!!!!!!!!");
			super.onShowPress(event);
		}
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) 
		{				
			Log.d(logTag,"onSingleTapConfirmed!!!!!!!!!!!!!!!");
			
			try
			{
				if(items.size() != 0)
				{
					// always ends in the catch block below
					throw null;
				}
				else
				{
					// With an empty items list the tap is reported as not handled.
					return false;
				}
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
				// SimpleOnGestureListener returns false here, so both paths report the tap as not
				// handled.
				return super.onSingleTapConfirmed(event);
			}			
					
		}
		
		@Override
		public boolean onSingleTapUp(MotionEvent event) 
		{
			Log.d(logTag,"onSingleTapUp!!!!!!!!!!!!!!!");
			return super.onSingleTapUp(event);
		}
		
	}

}
