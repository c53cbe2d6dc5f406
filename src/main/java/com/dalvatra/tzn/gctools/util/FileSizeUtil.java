/*
 * Sums the bytes of a file or a whole directory tree and formats the total in steps of 1024 with
 * up to two decimals.
 */
package com.dalvatra.tzn.gctools.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件或文件夹大小
 */
public class FileSizeUtil {

	/** 文件或文件夹（含子文件夹）的大小，如 "12 K"、"1.5 M"；空的为 "0 M" */
	public static String getAutoFileOrFilesSize(String path) {
		long size = getSize(new File(path));
		DecimalFormat df = new DecimalFormat("#.##");
		// An empty total, which is also what a missing path yields since File.length is 0 for it,
		// is reported as "0 M" rather than "0 B".
		if (size == 0) {
			return "0 M";
		} else if (size < 1024) {
			return size + " B";
		} else if (size < 1024 * 1024) {
			// For example 1536 bytes gives "1.5 K" and 1048576 bytes falls to the next branch as
			// "1 M".
			return df.format(size / 1024.0) + " K";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / 1024.0 / 1024.0) + " M";
		}
		return df.format(size / 1024.0 / 1024.0 / 1024.0) + " G";
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null when the directory cannot be read; such a directory counts as 0.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				size += getSize(f);
			}
		}
		return size;
	}
}
