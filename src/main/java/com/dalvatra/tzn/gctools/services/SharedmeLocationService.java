package com.dalvatra.tzn.gctools.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

public class SharedmeLocationService extends Service {

	NotificationManager mNM;
	Thread thr;

	private void showNotification() {
	}

	@Override
	public void onCreate() {
		// The loop runs on its own thread so onCreate returns at once.
		thr = new Thread(null, mTask, "AlarmService_Service");
		thr.start();

		Log.e("Service", "SharedmeLocationService -> onCreate() ");
	}

	long endTime = System.currentTimeMillis() + 15 * 1000;

	// Keeps a background thread alive, waking every 15 seconds
	Runnable mTask = new Runnable() {
		public void run() {
			endTime = System.currentTimeMillis() + 15 * 1000;
			while (System.currentTimeMillis() < endTime) {
				// wait needs mBinder's monitor. Nothing in this class calls notify, so each wait
				// ends on its timeout after about 15 s.
				synchronized (mBinder) {
					try {
						mBinder.wait(endTime - System.currentTimeMillis());
					} catch (InterruptedException e) {
						break;
					} catch (Exception e) {
					}
				}
				Log.e("Service", "SharedmeLocationService -> run()...1 ");
				
				// endTime is moved 15 s ahead after each wake, so the loop does not end by itself.
				endTime = System.currentTimeMillis() + 15 * 1000;
			}

			Log.e("Service", "SharedmeLocationService -> run() ");
		}

	};

	private final IBinder mBinder = new Binder() {
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			return super.onTransact(code, data, reply, flags);
		}
	};

	@Override
	public void onDestroy() {
		Log.e("Service", "SharedmeLocationService -> onDestroy() ");
		thr.interrupt();
		
		// Restart the service when it is destroyed
		Intent intent = new Intent();
		intent.setClass(this, SharedmeLocationService.class);
		// Starts this service again as it is destroyed. Each restart runs onCreate and starts
		// a new loop thread in place of the one interrupted above.
		startService(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

}
