/*
 * Keeps one process-wide manager that turns periodic message pulling on or off. The choice is
 * saved in the "leju" preferences under "pullmessage". start schedules a repeating wake-up alarm
 * that broadcasts to PushMessageReciver, and cacel removes it. Both also set or remove the
 * logged-in user's id as a tag on the XG push service when a user is present.
 */
package com.dalvatra.tzn.gctools.receiver;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tencent.android.tpush.XGPushManager;
import com.dalvatra.tzn.gctools.AppContext;
import com.dalvatra.tzn.gctools.Constants;

/** 消息接受管理器 */
public class MessageManager{
	static MessageManager manager = null;
	Context mContext = null;

	private MessageManager(Context context) {
		mContext = context;
	}

	/**
	 * The first caller's context is kept for good; contexts passed on later calls are ignored.
	 */
	public static MessageManager getInstance(Context mContext) {
		if (manager == null) {
			manager = new MessageManager(mContext);
		}
		return manager;
	}

	/** 是否开启接收推送信息，默认开启 */
	@SuppressLint("CommitPrefEdits")
	public void setEnable(boolean enable) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"leju", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		// The flag is written before start or cacel runs, because start re-reads it and schedules
		// nothing when it is false.
		editor.putBoolean("pullmessage", enable);
		editor.commit();
		
		if(enable){
			start();
		}else{
			cacel();
		}
	}

	public boolean getEnble() {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"leju", Context.MODE_PRIVATE);
		// Defaults to true, so pulling stays on until setEnable(false) has been saved.
		return sharedPreferences.getBoolean("pullmessage", true);
	}

	public void cacel() {
		Intent intent = new Intent(mContext, PushMessageReciver.class);
		// The intent uses the same receiver and request code 0 as in start, so the alarm manager
		// matches and removes the alarm that start set.
		PendingIntent pi = PendingIntent.getBroadcast(
				mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager alarmMgr = (AlarmManager) mContext
				.getSystemService(Context.ALARM_SERVICE);
		alarmMgr.cancel(pi);
		
		if(AppContext.user != null){
			XGPushManager.deleteTag(mContext, AppContext.user.user_id);
		}
	}

	public void start() {
		if (getEnble()) {
			Intent intent = new Intent(mContext, PushMessageReciver.class);
			PendingIntent pi = PendingIntent.getBroadcast(
					mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			AlarmManager alarmMgr = (AlarmManager) mContext
					.getSystemService(Context.ALARM_SERVICE);
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
					Constants.MESSAGE_TIME_SPACE, pi);
			
			if(AppContext.user != null){
				XGPushManager.setTag(mContext, AppContext.user.user_id);
			}
		}
	}
}
