/*
 * Checks two system broadcasts the app reacts to. Boot completion schedules the message alarm
 * aimed at PushMessageReciver while messages are enabled. A connectivity change makes the
 * image-download switch move the image loader into or out of cache-only mode. The host helper
 * sends each broadcast and idles the main looper so receivers finish before the asserts.
 */
package com.dalvatra.tzn.gctools.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dalvatra.tzn.gctools.AppCase;
import com.dalvatra.tzn.gctools.util.ImageDownloadSwitch;
import com.leju.library.LibImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class ReceiverTest extends AppCase {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootReArmsTheMessageAlarmWhileMessagesAreOn() {
		ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
		host(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// The alarm's pending intent is unwrapped through its shadow to read the component it will
		// deliver to.
		assertEquals(PushMessageReciver.class.getName(),
				shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

		// After messages are disabled, handling boot again leaves no alarm pending.
		MessageManager.getInstance(app).setEnable(false);
		host(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void aConnectivityChangeMakesTheImageSwitchCheckTheNetwork() {
		// The switch must be on for a network change to alter the loader's mode.
		ImageDownloadSwitch.getInstance(app).setEnble(true);
		wifi(NetworkInfo.State.DISCONNECTED);
		// cacheOnly is private, so it is read by reflection; disconnected wifi makes it true and
		// connected wifi makes it false.
		assertTrue(ReflectionHelpers.<Boolean>getField(LibImageLoader.getInstance(), "cacheOnly"));
		wifi(NetworkInfo.State.CONNECTED);
		assertFalse(ReflectionHelpers.<Boolean>getField(LibImageLoader.getInstance(), "cacheOnly"));
	}

	private void wifi(NetworkInfo.State state) {
		// Replaces the wifi entry with one that is available but in the given state, then sends
		// the connectivity broadcast so receivers re-read it.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, state));
		host(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The system's broadcast. */
	private void host(Intent intent) {
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
