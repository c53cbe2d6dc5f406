package com.dalvatra.tzn.gctools;

import com.dalvatra.tzn.gctools.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each test starts as a fresh process would: the app's singletons are dropped (Robolectric keeps
 * statics across tests) and the server replacement runs, with the address setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
	protected LocalServer server;

	@Before
	public void newProcess() throws Exception {
		restart();
		server = Harness.startServer();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Drops what a process restart drops; what the app saved stays. */
	public static void restart() throws Exception {
		String[][] singletons = {
				{ "com.dalvatra.tzn.gctools.util.BaiduUtility", "instance" },
				{ "com.dalvatra.tzn.gctools.util.ImageDownloadSwitch", "instance" },
				{ "com.dalvatra.tzn.gctools.util.LoginStateManager", "instance" },
				{ "com.dalvatra.tzn.gctools.receiver.MessageManager", "manager" },
				{ "com.dalvatra.tzn.gctools.FunclibImpl", "sFunclibImpl" },
				{ "ipc.android.sdk.impl.FunclibCloudAgent", "sFunclibCloudAgent" },
				{ "com.dalvatra.tzn.gctools.impl.BaseActivity", "isInitPush" },
				{ "com.dalvatra.tzn.gctools.AppContext", "preUser" },
				{ "com.leju.library.LibImageLoader", "instance" },
				{ "android.support.v4.content.LocalBroadcastManager", "mInstance" } };
		for (String[] s : singletons) {
			Class<?> c = Class.forName(s[0]);
			ReflectionHelpers.setStaticField(c, s[1], c.getDeclaredField(s[1]).getType() == boolean.class ? false : null);
		}
		RuntimeEnvironment.getApplication().onCreate();
	}
}
