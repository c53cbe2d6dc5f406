// Stand-in for the Baidu location SDK: the "device" reports the fix set in SharedPreferences "baidu_location", key "fix" = "lat,lng,city".
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class LocationClient {
	public static final String PREFS = "baidu_location";
	public static final String KEY_FIX = "fix";
	private static final int TYPE_FAILED = 167;// 定位失败的结果码

	private Context mContext;
	private LocationClientOption mOption;
	private ArrayList<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted = false;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			deliver();
		}
	}

	public void stop() {
		mStarted = false;
	}

	/** 已启动时再定位一次：返回 0；未启动时返回 1，不定位 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		deliver();
		return 0;
	}

	/** 在主线程把当前设置的位置发给监听者 */
	private void deliver() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mStarted) {
					return;
				}
				BDLocation location = readFix();
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	private BDLocation readFix() {
		BDLocation location = new BDLocation();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		location.locType = TYPE_FAILED;
		String fix = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_FIX, null);
		if (fix != null) {
			String[] parts = fix.split(",", 3);
			if (parts.length == 3) {
				try {
					double lat = Double.parseDouble(parts[0].trim());
					double lng = Double.parseDouble(parts[1].trim());
					location.latitude = lat;
					location.longitude = lng;
					location.city = parts[2].trim();
					location.addrStr = location.city;
					location.locType = BDLocation.TypeNetWorkLocation;
				} catch (NumberFormatException e) {
				}
			}
		}
		return location;
	}
}
