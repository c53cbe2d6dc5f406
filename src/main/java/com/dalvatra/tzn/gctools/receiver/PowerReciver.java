/*
 * On every broadcast it receives, reschedules the pull alarm through MessageManager, which does
 * nothing while pulling is disabled.
 */
package com.dalvatra.tzn.gctools.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PowerReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		MessageManager.getInstance(context).start();
	}
}
