// Stand-in for the ShareSDK share service: a share target (platform) and its share parameters.
package cn.sharesdk.framework;

import android.content.Context;

public abstract class Platform {
	public abstract String getName();

	public abstract Context getContext();

	public static class ShareParams {
		public String text;

		public void setText(String text) {
			this.text = text;
		}
	}
}
