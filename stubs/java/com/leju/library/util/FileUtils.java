// Stand-in for the leju library's file helper.
package com.leju.library.util;

import android.os.Environment;

public class FileUtils {

	/** 外部存储是否已挂载 */
	public static boolean isSDCardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
