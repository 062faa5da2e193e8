/*
 * Static file helpers that read a whole file into a string, overwrite a file with a string, delete
 * a file or directory tree, make sure a directory exists, and order files newest first. Each
 * helper catches IO errors itself. Callers can detect failure only through a null string or a
 * false return, and cannot detect it at all from toFile.
 */
package com.ellaza.android.base.util;

import com.ellaza.android.mapbarmap.log.Log;
import com.ellaza.android.mapbarmap.log.LogTag;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Comparator;

public class FileUtils {
	/**
	 * 把一个文件的数据提取到字符串中
	 */
	public static String toString(File f) {
		String result = null;
		char[] buf = new char[1024];
		StringBuilder sb = new StringBuilder();
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(f);
			if (Log.isLoggable(LogTag.TEMP, 2)) {
				Log.d(LogTag.TEMP, " -->> fileReader=" + fileReader);
			}

			// Reading continues while ready() reports that input is available; each chunk is at
			// most 1024 chars.
			while (fileReader.ready()) {
				int len = fileReader.read(buf);
				sb.append(buf, 0, len);
				if (Log.isLoggable(LogTag.TEMP, 2)) {
					Log.d(LogTag.TEMP, " -->> while：" + new String(buf, 0, len));
				}
			}
			result = sb.toString();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Null when the file cannot be opened or any read fails, even after part of it was read.
		return result;
	}

	/**
	 * 把字符串写到文件中
	 */
	public static void toFile(String s, File f) {
		FileWriter fileWriter = null;
		try {
			fileWriter = new FileWriter(f);
			fileWriter.write(s);
			fileWriter.flush();
		} catch (IOException e) {
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 删除文件或文件夹
	 * 
	 * @return 是否删除成功
	 */
	public static boolean delete(File file) {
		boolean result;
		// Children are deleted first because File.delete fails on a non-empty directory. Failures
		// on children are ignored; they surface only as the directory's own delete returning
		// false.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
			result = file.delete();
		} else {
			result = file.delete();
		}
		return result;
	}

	/**
	 * 确认文件夹是否存在，如果不存在，就使用makdirs函数创建
	 * 
	 * @return 返回false的情况：用此路径创建文件夹在本机上失败
	 */
	public static boolean makeSureDir(File dir) {
		boolean result = true;
		// A plain file at the path is removed so mkdirs can create the directory in its place.
		// True is also returned when the directory already exists.
		if (dir.isFile()) {
			// 删除同名文件
			dir.delete();
		}
		if (!dir.isDirectory()) {
			result = dir.mkdirs();
		}
		return result;
	}

	/**
	 * 文件列表按照修改时间最近倒着排
	 */
	public static class FileComparator implements Comparator<File> {

		@Override
		public int compare(File lhs, File rhs) {
			long fM1 = lhs.lastModified();
			long fM2 = rhs.lastModified();
			// Compared without subtraction, so large values cannot overflow. With lhs 100 and rhs
			// 200 it returns 1, which places the newer rhs first.
			return fM1 < fM2 ? 1 : (fM1 > fM2 ? -1 : 0);
		}

	}
}
