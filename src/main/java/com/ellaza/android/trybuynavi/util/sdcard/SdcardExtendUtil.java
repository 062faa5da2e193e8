/*
 * Static helpers for external storage: whether it is mounted, its root path without a trailing
 * slash, the data directory under it, its free bytes, and whether a second writable storage
 * exists. The data directory builds on getSdcardPathNoSlash, and the size check returns 0 unless
 * isExsitsSdcard passes.
 */
package com.ellaza.android.trybuynavi.util.sdcard;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 外部存储（SD卡）的路径与空间。
 */
public class SdcardExtendUtil {

	/**
	 * SD卡是否已挂载可读写。
	 */
	public static boolean isExsitsSdcard() {
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * SD卡根路径，末尾不带“/”。
	 */
	public static String getSdcardPathNoSlash() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Strips every trailing slash but keeps a lone "/", so the root never becomes empty; for
		// example "/sdcard//" becomes "/sdcard".
		while (path.length() > 1 && path.endsWith("/")) {
			path = path.substring(0, path.length() - 1);
		}
		return path;
	}

	/**
	 * 导航数据目录，末尾带“/”。
	 */
	public static String getSdcardMapbarPath() {
		// Because the root carries no trailing slash, the join has exactly one separator, giving
		// for example "/sdcard/mapbar/".
		return getSdcardPathNoSlash() + "/mapbar/";
	}

	/**
	 * SD卡可用空间（字节）；没有SD卡时为0。
	 */
	public static long getSdcardAvailableSize() {
		if (!isExsitsSdcard()) {
			return 0;
		}
		File root = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(root.getPath());
		// Returns the bytes available to this app, not the total capacity.
		return stat.getAvailableBytes();
	}

	/**
	 * 除默认存储外是否还有一张可写的存储卡（系统的第二存储路径），有时数据存放路径才可以更改。
	 */
	public static boolean isExsitsApp2sd() {
		// The variable may list several paths separated by colons; one writable directory among
		// them is enough.
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary == null) {
			return false;
		}
		for (String path : secondary.split(":")) {
			File dir = new File(path);
			if (dir.isDirectory() && dir.canWrite()) {
				return true;
			}
		}
		return false;
	}
}
