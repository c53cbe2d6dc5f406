// Stand-in for the leju library's image-loader storage helper: picks the app's cache directory.
package com.leju.library.imageloader.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

	/** preferExternal 且外部存储可用时用外部缓存目录，否则用内部缓存目录 */
	public static File getCacheDirectory(Context context, boolean preferExternal) {
		File dir = null;
		if (preferExternal && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalCacheDir();
		}
		if (dir == null) {
			dir = context.getCacheDir();
		}
		dir.mkdirs();
		return dir;
	}
}
