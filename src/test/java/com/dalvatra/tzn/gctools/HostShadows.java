package com.dalvatra.tzn.gctools;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host settings (robolectric.properties): Robolectric's own TabHost only records the tabs, so
 * Main2Activity's tabs would never start; these let the framework's TabHost and
 * LocalActivityManager run the tab activities as a device does.
 */
public class HostShadows {

	/** The framework's TabHost and TabSpec run unchanged. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The host has no SDK sandbox, so no tab activity is a sandbox activity. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
