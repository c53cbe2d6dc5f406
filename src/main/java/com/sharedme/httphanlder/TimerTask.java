/*
 * Counts down from 60 on the main thread. execute posts tick, which reports the current count and
 * then reposts itself one second later. It stops after reporting 0, so the callback gets 61 calls,
 * for 60 down to 0.
 */
package com.sharedme.httphanlder;

import android.os.Handler;
import android.os.Looper;

/**
 * 60 秒倒计时，每秒在主线程回调一次，最后回调 0
 */
public class TimerTask {
	private static final int COUNT = 60;
	private TimerCallBack callBack;
	private Handler handler = new Handler(Looper.getMainLooper());
	private int currentCount = COUNT;

	public TimerTask(TimerCallBack callBack) {
		this.callBack = callBack;
	}

	public void execute(String... params) {
		handler.post(tick);
	}

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			callBack.notify(currentCount);
			if (currentCount > 0) {
				currentCount--;
				handler.postDelayed(this, 1000);
			}
		}
	};

	public interface TimerCallBack {
		void notify(int currentCount);
	}
}
