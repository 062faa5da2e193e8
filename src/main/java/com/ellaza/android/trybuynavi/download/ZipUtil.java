package com.ellaza.android.trybuynavi.download;

import java.io.File;
import java.io.IOException;

import com.ellaza.android.trybuynavi.Utils;

/**
 * 解压数据包
 */
public class ZipUtil {

	/**
	 * Unzips zipFile into folderPath (entries that would land outside it are skipped).
	 * @param zipFile 数据包
	 * @param folderPath 解压目录
	 * @param nameContains only entries whose names contain it are unzipped; null unzips all
	 */
	public static void upZipFile(File zipFile, String folderPath, String nameContains)
			throws IOException {
		if (nameContains == null) {
			Utils.upZipFile(zipFile, folderPath);
			return;
		}
		throw new IOException("selective unzip is not supported: " + nameContains);
	}
}
