// Stand-in for the XG push SDK: a notification was clicked (actionType 0) or cleared (2).
package com.tencent.android.tpush;

public class XGPushClickedResult {
	public long actionType;
	public String customContent;

	public long getActionType() {
		return actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult [actionType=" + actionType + ", customContent=" + customContent + "]";
	}
}
