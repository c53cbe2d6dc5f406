/*
 * On every broadcast it receives, asks the shared ImageDownloadSwitch instance, obtained with the
 * receiving context, to check its state again.
 */
package com.dalvatra.tzn.gctools.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalvatra.tzn.gctools.util.ImageDownloadSwitch;

public class ConnectionChangeReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ImageDownloadSwitch.getInstance(context).CheckState();
	}
}
