// Stand-in for the XG push SDK: settings, and the device token kept in the stand-in's own SharedPreferences.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
	static final String PREFS = "xg_push";
	static final String KEY_TOKEN = "token";

	public static boolean debug;
	public static long accessId;
	public static String accessKey;

	public static void enableDebug(Context context, boolean enable) {
		debug = enable;
	}

	public static void setAccessId(Context context, long id) {
		accessId = id;
	}

	public static void setAccessKey(Context context, String key) {
		accessKey = key;
	}

	/** 注册前为 null */
	public static String getToken(Context context) {
		return prefs(context).getString(KEY_TOKEN, null);
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
