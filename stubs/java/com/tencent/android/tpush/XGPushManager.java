// Stand-in for the XG push SDK: registration makes a local random device token (it fails without a network connection); results go to the app's XGPushBaseReceiver.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
	private static final String TAG = "XGPushManager";
	private static XGPushNotificationBuilder sDefaultBuilder;

	/** 没有网络连接时注册的错误码 */
	public static final int ERROR_NETWORK = 10004;

	/** 首次注册时生成 token 并保存，回调在主线程；没有网络连接时注册失败 */
	public static void registerPush(final Context context, final XGIOperateCallback callback) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					if (callback != null) {
						callback.onFail(null, ERROR_NETWORK, "network unavailable");
					}
					sendResult(context, new Intent(XGPushBaseReceiver.ACTION_REGISTER), ERROR_NETWORK);
				}
			});
			return;
		}
		// Unlike the XG SDK, whose token comes from its server, this token is made on the device,
		// and once saved it is returned by every later registration.
		String token = XGPushConfig.getToken(context);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			XGPushConfig.prefs(context).edit().putString(XGPushConfig.KEY_TOKEN, token).commit();
		}
		final String result = token;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.onSuccess(result, 0);
				}
				sendResult(context, new Intent(XGPushBaseReceiver.ACTION_REGISTER)
						.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, result), 0);
			}
		});
	}

	public static void setDefaultNotificationBuilder(Context context, XGPushNotificationBuilder builder) {
		sDefaultBuilder = builder;
	}

	public static void onActivityStarted(Activity activity) {
		Log.d(TAG, "onActivityStarted " + activity.getClass().getSimpleName());
	}

	public static void onActivityStoped(Activity activity) {
		Log.d(TAG, "onActivityStoped " + activity.getClass().getSimpleName());
	}

	/**
	 * Reports success at once, with no network check and nothing sent to the XG server.
	 */
	public static void setTag(Context context, String tagName) {
		sendResult(context, new Intent(XGPushBaseReceiver.ACTION_SET_TAG)
				.putExtra(XGPushBaseReceiver.EXTRA_TAG, tagName), 0);
	}

	public static void deleteTag(Context context, String tagName) {
		sendResult(context, new Intent(XGPushBaseReceiver.ACTION_DELETE_TAG)
				.putExtra(XGPushBaseReceiver.EXTRA_TAG, tagName), 0);
	}

	/** 结果（errorCode 0 为成功）以广播发给本应用的接收者 */
	private static void sendResult(Context context, Intent intent, int errorCode) {
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, errorCode);
		context.sendBroadcast(intent);
	}
}
