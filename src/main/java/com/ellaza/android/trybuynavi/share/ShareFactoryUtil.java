/*
 * Writes a bitmap as a full-quality PNG to a fixed share/share.png under the SD card base path, so
 * each call overwrites the file from the previous call.
 */
package com.ellaza.android.trybuynavi.share;

import android.graphics.Bitmap;

import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 分享用的图片文件
 */
public class ShareFactoryUtil {

	/**
	 * 把要分享的位图存到SD卡的分享文件，返回该文件；失败时为null
	 */
	public static File saveBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File file = new File(SdcardExtendUtil.getSdcardMapbarPath() + "share/share.png");
		FileOutputStream out = null;
		try {
			// If the folder can't be created, opening the stream throws FileNotFoundException,
			// which the IOException catch below handles by returning null.
			file.getParentFile().mkdirs();
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
