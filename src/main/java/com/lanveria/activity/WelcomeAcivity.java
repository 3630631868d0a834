/*
 * Shows the welcome layout, starts the push SDK, and sends the user on: to HelpActivity when the
 * stored "helpfalg" value is 0 or absent, otherwise to MainActivity after a two-second delay
 * through the handler and runnable. While it is alive, it listens for MESSAGE_RECEIVED_ACTION
 * broadcasts and only logs their content and extras. The public static isForeground flag is true
 * between onResume and onPause.
 */
package com.lanveria.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;

import com.lanveria.R;

public class WelcomeAcivity extends InstrumentedActivity {
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.polytechnic.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "type";
	public static final String KEY_MESSAGE = "content";
	public static final String KEY_EXTRAS = "extras";
	private SharedPreferences shared_help;
	
	/**
	 * Static, so it is shared by every instance; set true in onResume and false in onPause.
	 */
	public static boolean isForeground = false;

	Handler handler = new Handler();

	/**
	 * Finishes this activity after starting MainActivity, so Back does not return to the welcome
	 * screen.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			Intent intent = new Intent(WelcomeAcivity.this,
					MainActivity.class);
			startActivity(intent);
			WelcomeAcivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		JPushInterface.setDebugMode(false);
		JPushInterface.init(WelcomeAcivity.this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerMessageReceiver();
		getLoadhelp();
	}

	private void getLoadhelp() {// 获取help 的值 是不是为0
		// On first launch the key is missing and getInt returns the default 0, so the help screen
		// is shown.
		shared_help = this.getSharedPreferences("help", Context.MODE_PRIVATE);
		int help_flag = shared_help.getInt("helpfalg", 0);
		if (help_flag == 0) {// 为0跳到help 界面
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			// The help path finishes at once and never posts the runnable, so MainActivity is not
			// started from here.
			finish();
		} else {
			// Runs the runnable on this thread's looper 2000 ms later, unless the activity is gone
			// by then.
			handler.postDelayed(runnable, 2000);
		}
	}
	
	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		isForeground = false;	
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mMessageReceiver);		
		super.onDestroy();
	}
	
	
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// A priority of 1000 places this receiver early when the broadcast is delivered as an
		// ordered broadcast.
		filter.setPriority(1000);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}
	
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String message = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE + " : " + message + "\n");
				// The extras line is added only when extras is non-empty; the content line is
				// always added, even when message is null.
				if (!TextUtils.isEmpty(extras)) {
					showMsg.append(KEY_EXTRAS + " : " + extras + "\n");
				}
				Log.i("JPush", showMsg.toString());
			}
		}
	}

}
