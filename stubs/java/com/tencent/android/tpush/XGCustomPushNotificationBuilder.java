// Stand-in for the XG push SDK: notification style with a custom layout (ids only stored).
package com.tencent.android.tpush;

public class XGCustomPushNotificationBuilder extends XGPushNotificationBuilder {
	public int layoutId;
	public int layoutTextId;
	public int layoutTitleId;
	public int layoutIconDrawableId;
	public int layoutTimeId;

	public XGCustomPushNotificationBuilder setLayoutId(int id) {
		layoutId = id;
		return this;
	}

	public XGCustomPushNotificationBuilder setLayoutTextId(int id) {
		layoutTextId = id;
		return this;
	}

	public XGCustomPushNotificationBuilder setLayoutTitleId(int id) {
		layoutTitleId = id;
		return this;
	}

	public XGCustomPushNotificationBuilder setLayoutIconDrawableId(int id) {
		layoutIconDrawableId = id;
		return this;
	}

	public XGCustomPushNotificationBuilder setLayoutTimeId(int id) {
		layoutTimeId = id;
		return this;
	}
}
