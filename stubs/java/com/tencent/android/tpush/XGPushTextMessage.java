// Stand-in for the XG push SDK: a pass-through (text) message.
package com.tencent.android.tpush;

public class XGPushTextMessage {
	public String title;
	public String content;
	public String customContent;

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	@Override
	public String toString() {
		return "XGPushTextMessage [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
