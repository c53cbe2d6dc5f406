// Stand-in for the ShareSDK one-key share: show() only toasts and logs the title, nothing is sent.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class OnekeyShare {
	public String title;
	public String text;
	public String imageUrl;
	public boolean silent;
	public ShareContentCustomizeCallback customizeCallback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	/**
	 * Unlike ShareSDK's OnekeyShare, which runs customizeCallback for each platform, this show()
	 * never calls it and ignores silent.
	 */
	public void show(Context context) {
		Log.d("OnekeyShare", "share: " + title + " / " + text + " / " + imageUrl);
		Toast.makeText(context, "分享：" + title, Toast.LENGTH_SHORT).show();
	}
}
