// Stand-in for the XG push SDK: notification style settings (only stored).
package com.tencent.android.tpush;

import android.net.Uri;

public class XGPushNotificationBuilder {
	public Uri sound;
	public int defaults;
	public int flags;
	public Integer icon;
	public int notificationLargeIcon;

	public XGPushNotificationBuilder setSound(Uri sound) {
		this.sound = sound;
		return this;
	}

	public XGPushNotificationBuilder setDefaults(int defaults) {
		this.defaults = defaults;
		return this;
	}

	public XGPushNotificationBuilder setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public XGPushNotificationBuilder setIcon(Integer icon) {
		this.icon = icon;
		return this;
	}

	public XGPushNotificationBuilder setNotificationLargeIcon(int icon) {
		this.notificationLargeIcon = icon;
		return this;
	}
}
