// Stand-in for the leju library's package-info helper: reads the app's version from PackageManager.
package com.leju.library.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ApkInfoUtils {

	/** versionName，取不到时为 "" */
	public static String getVersion(Context context) {
		PackageInfo info = getInfo(context);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	/** versionCode，取不到时为 0 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	static PackageInfo getInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
