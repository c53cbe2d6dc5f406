// Stand-in for the XG push SDK: receiver base that turns the stand-in's broadcasts into push callbacks.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	// 本替身自己的广播 action 与 extra 名
	public static final String ACTION_REGISTER = "com.tencent.android.tpush.stub.REGISTER_RESULT";
	public static final String ACTION_UNREGISTER = "com.tencent.android.tpush.stub.UNREGISTER_RESULT";
	public static final String ACTION_SET_TAG = "com.tencent.android.tpush.stub.SET_TAG_RESULT";
	public static final String ACTION_DELETE_TAG = "com.tencent.android.tpush.stub.DELETE_TAG_RESULT";
	public static final String ACTION_TEXT_MESSAGE = "com.tencent.android.tpush.stub.TEXT_MESSAGE";
	public static final String ACTION_CLICKED = "com.tencent.android.tpush.stub.NOTIFACTION_CLICKED";
	public static final String ACTION_SHOWED = "com.tencent.android.tpush.stub.NOTIFACTION_SHOWED";

	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_TAG = "tagName";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_CUSTOM_CONTENT = "customContent";
	public static final String EXTRA_ACTION_TYPE = "actionType";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		if (ACTION_REGISTER.equals(action)) {
			XGPushRegisterResult result = new XGPushRegisterResult();
			result.token = intent.getStringExtra(EXTRA_TOKEN);
			onRegisterResult(context, errorCode, result);
		} else if (ACTION_UNREGISTER.equals(action)) {
			onUnregisterResult(context, errorCode);
		} else if (ACTION_SET_TAG.equals(action)) {
			onSetTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
		} else if (ACTION_DELETE_TAG.equals(action)) {
			onDeleteTagResult(context, errorCode, intent.getStringExtra(EXTRA_TAG));
		} else if (ACTION_TEXT_MESSAGE.equals(action)) {
			XGPushTextMessage message = new XGPushTextMessage();
			message.title = intent.getStringExtra(EXTRA_TITLE);
			message.content = intent.getStringExtra(EXTRA_CONTENT);
			message.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
			onTextMessage(context, message);
		} else if (ACTION_CLICKED.equals(action)) {
			XGPushClickedResult result = new XGPushClickedResult();
			result.actionType = intent.getLongExtra(EXTRA_ACTION_TYPE, 0L);
			result.customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
			onNotifactionClickedResult(context, result);
		} else if (ACTION_SHOWED.equals(action)) {
			// The showed result passed on here is always empty, unlike the XG SDK's, which carries
			// the shown message's details.
			onNotifactionShowedResult(context, new XGPushShowedResult());
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult notifiShowedRlt);
}
