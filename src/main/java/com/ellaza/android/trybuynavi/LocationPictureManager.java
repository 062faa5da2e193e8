/*
 * Keeps the app's picture and multimedia-message files on external storage: it finds .jpg
 * pictures, saves received message data, zips files into one outgoing message file and unzips
 * incoming ones, and posts a message file over HTTP. Every path comes from the static fields that
 * setDirs fills, so setDirs must run before any other method that uses them. The temporary
 * directory is shared: composeMMSFile and saveMMStoSD write the fixed temporary file there, and
 * UnzipMMSFile, getImageFromZip and deleteTmpFiles empty or consume it. getLocationFromImage reads
 * a coordinate trailer from a picture, and getMimiImageListFromZip pairs those coordinates with a
 * thumbnail for each unzipped picture.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Vector;

/**
 * 图片管理类
 */
public class LocationPictureManager {
	private static String TAG = "LocationPictureManager";
	private static String mmsTemp;
	private static String mmsInfoTemp;
	private static String mmsInbox;
	public static String mmsTempDir;
	public static String picDefaultDir = "/sdcard/DCIM/100MEDIA/";
	/**
	 * Matches by suffix only and ignores case, so "A.JPG" passes but ".jpeg" files do not.
	 */
	private static FileFilter fileFilter = new FileFilter() {
		public boolean accept(File pathname) {
			return pathname.getName().toLowerCase().endsWith(".jpg");
		}
	};

	/**
	 * userDataPath is joined with no separator added, so it needs a trailing slash; for example,
	 * "/sdcard/app/" gives an inbox of "/sdcard/app/userdata/mms/".
	 */
	public static void setDirs(String userDataPath) {
		mmsTempDir = userDataPath + "userdata/mms/MmsTempFolder/";
		mmsTemp = userDataPath
				+ "userdata/mms/MmsTempFolder/mmsTemp.dat";
		mmsInfoTemp = userDataPath
				+ "userdata/mms/MmsTempFolder/ps.txt";
		mmsInbox = userDataPath + "userdata/mms/";
	}

	/**
	 * 返回当前目录下的全部图片路径
	 * @param destStr 路径目录
	 * @return
	 */
	public static Vector<String> getAllPictures(String destStr) {
		// Returns null only when the directory is missing and cannot be created; otherwise it
		// returns absolute paths, which may be an empty list.
		Vector<String> result = new Vector<String>();
		File f = new File(destStr);
		if (!f.exists() && !f.mkdir()) {
			DebugManager.println(TAG, "======make locpic fail...");
			return null;
		}
		File[] files = f.listFiles(fileFilter);

		for (int i = 0; i < files.length; i++) {
			result.addElement(files[i].getAbsolutePath());
		}
		return result;
	}

	// 保存 彩信文件到SD卡上已接收文件夹下
	public static String saveMMS2SD(InputStream in) {
		long timeStamp = System.currentTimeMillis();
		// Names the file after the current time in milliseconds, so two saves in the same
		// millisecond reuse one path.
		String filepath = mmsInbox + timeStamp + ".dat";

		FileOutputStream fOut = null;
		File fileRootDir = new File(mmsInbox);
		if (!fileRootDir.exists()) {
			fileRootDir.mkdirs();
		}
		try {
			fOut = new FileOutputStream(filepath);
			byte[] buffer = new byte[1024 * 10];
			int n;
			while (-1 != (n = in.read(buffer))) {
				fOut.write(buffer, 0, n);
				fOut.flush();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		} finally {
			// The caller's stream is closed here on every path, including failure, so the caller
			// must not read from it afterwards.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filepath;
	}

	// 保存 彩信文件到SD卡上已接收文件夹下
	public static String saveMMS2SD(byte[] data) {
		long timeStamp = System.currentTimeMillis();
		// Uses the same timestamp naming as the stream overload; it returns null on any write
		// failure instead of a path.
		String filepath = mmsInbox + timeStamp + ".dat";

		FileOutputStream fOut = null;
		File fileRootDir = new File(mmsInbox);
		if (!fileRootDir.exists()) {
			fileRootDir.mkdirs();
		}
		try {
			fOut = new FileOutputStream(filepath);
			fOut.write(data);
			fOut.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return null;
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filepath;
	}

	// 保存 彩信文件到SD卡上
	public static String saveMMStoSD(byte[] data) {
		String filepath = null;
		FileOutputStream fOut = null;
		File fileRootDir = new File(mmsTempDir);
		if (!fileRootDir.exists()) {
			fileRootDir.mkdirs();
		}
		try {
			// Each call overwrites the single fixed temporary file, and filepath is set only after
			// the write succeeds, so failure returns null.
			fOut = new FileOutputStream(mmsTemp);
			fOut.write(data);
			fOut.flush();
			filepath = mmsTemp;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filepath;
	}

	// 检查SD卡是否存在
	public static boolean checkSDCard() {
		return android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
	}

	// 检查SD卡剩余空间
	public static long getFreeSpaceOfSD() {
		File path = Environment.getExternalStorageDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Free bytes equal the block size times the available block count; for example, 4096 ×
		// 1000 gives 4,096,000.
		return blockSize * availableBlocks;
	}
	
	// 发送彩信
	public static NaviHttpHandler http;	
	public static void sendLocationMMS(Context context, String mmsCgi,File mmsFile,
			HttpHandler.HttpHandlerListener l) {		
		if (mmsFile.exists() && mmsFile.isFile()) {
			InputStream inputStream = null;
			BufferedInputStream bis = null;
			try {
				inputStream = new FileInputStream(mmsFile);
				bis = new BufferedInputStream(inputStream);
				http = new NaviHttpHandler(context);
				http.setRequest(mmsCgi, HttpHandler.HttpRequestType.POST);			
				http.setMapbarSapce(" |1|1");
				// Sizes the buffer from available() and reads the whole file in one call to use as
				// the POST body.
				int l2 = bis.available();
				byte[] buffer = new byte[l2];
				bis.read(buffer);
				http.setPostData(buffer);
				// The listener and post data are set before execute so the request starts with its
				// body and callback in place.
				http.setHttpHandlerListener(l);
				http.execute(mmsCgi);
			} catch (Exception e) {
				e.printStackTrace();
				DebugManager.println(TAG, "====send mms fail...");
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			DebugManager.println(TAG, "====mmsFile is invalid...");
		}
	}
	
	/**
	 * 取得 彩信临时文件
	 * @return
	 */
	public static File getMMSTempFile() {
		// Makes sure the directory exists first, because createNewFile fails when the parent is
		// missing; a failure returns null.
		getMMSTempDir(mmsTempDir);
		File mmsDataFile = new File(mmsTemp);
		if (!mmsDataFile.exists()) {
			try {
				mmsDataFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				mmsDataFile = null;
			}
		}
		return mmsDataFile;
	}
	
	/**
	 * 取得 彩信临时目录
	 * @param path
	 * @return
	 */
	public static File getMMSTempDir(String path) {
		File tempDir = new File(path);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
		return tempDir;
	}

	/**
	 * 压缩生成 彩信正文
	 * @param resFileList
	 * @return
	 */
	public static File composeMMSFile(Collection<File> resFileList) {
		File mmsFile = null;
		try {
			File file = new File(mmsTemp);
			// Creates the parent directory so zipping into the fixed temporary path can open its
			// output.
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			Utils.zipFiles(resFileList, file);
			mmsFile = file;
		} catch (IOException e) {
			e.printStackTrace();
			mmsFile = null;
		}
		return mmsFile;
	}

	/**
	 * 解压  彩信文件 
	 * @param mmsFile
	 * @return
	 */
	public static boolean UnzipMMSFile(File mmsFile) {
		boolean bOk = false;
		String dirPath = mmsTempDir;
		try {
			// 首先删除已存着的文件
			File tempDirPath = getMMSTempDir(dirPath);
			File[] files = tempDirPath.listFiles();
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			Utils.upZipFile(mmsFile, dirPath);
			bOk = true;
		} catch (IOException e) {
			e.printStackTrace();
			bOk = false;
		}
		return bOk;
	}
		
	/**
	 * //彩信封面文件
	 * @param mmsInfo
	 * @return
	 */
	public static File getMMSInfoFile(String mmsInfo) {
		File mmsInfoFile = null;
		// A null or empty text gives null, and no file is written.
		if (mmsInfo == null || mmsInfo.equals("")) {
			return mmsInfoFile;
		}
		try {
			File file = new File(mmsInfoTemp);
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			OutputStream os = new FileOutputStream(file);
			// Converts the text with the platform default charset and overwrites any earlier
			// content in ps.txt.
			byte[] bb = mmsInfo.getBytes();
			os.write(bb);
			os.flush();
			os.close();
			mmsInfoFile = file;
		} catch (IOException e) {
			e.printStackTrace();
			mmsInfoFile = null;
		}
		return mmsInfoFile;
	}

	/**
	 * 删除 彩信目录下文件 
	 */
	public static void deleteTmpFiles() {
		File tempDir = new File(mmsTempDir);
		// The null check covers a directory that does not exist yet; subdirectories that are not
		// empty are left in place.
		File[] files = tempDir.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	
	/**
	 * 解压  彩信信息 得到MiniImage列表 (指定彩信文件路径)
	 * @param mmsPath
	 * @return
	 */
	public static Vector<MiniImage> getMimiImageListFromZip(String mmsPath) {
		// Stays null when unzipping fails or no .jpg entries come out, so callers must tell that
		// apart from an empty list.
		Vector<MiniImage> result = null;
		File mmsZipFile = new File(mmsPath);
		if (UnzipMMSFile(mmsZipFile)) {
			File[] files = getMMSTempDir(mmsTempDir).listFiles(fileFilter);
			if (files != null && files.length != 0) {
				result = new Vector<MiniImage>();
				for (int i = 0; i < files.length; i++) {
					int[] loc = getLocationFromImage(files[i]);
					if (loc == null) {
						DebugManager.println(TAG, "getLocationFromImage fail----");
						// A picture without a readable trailer still gets listed, with -1, -1 as
						// its coordinates.
						loc = new int[] { -1, -1};
					}
					// 获得MiniImage
					MiniImage miniImg = new MiniImage(-1L, files[i].getAbsolutePath(), loc[0], loc[1], MiniImageManager.miniThumbData(files[i].getAbsolutePath()));
					result.addElement(miniImg);
				}
			}
		}
		return result;
	}
	
	
	/**
	 * 解压默认彩信文件 mmsTemp, 返回 {文本内容, 图片新路径}
	 * @return
	 */
	public static String[] getImageFromZip() {
		String[] result = null;
		File mmsZipFile = new File(mmsTemp);
		try {
			// Unzips over whatever is already in the temporary directory, since this path does not
			// clear it first.
			Utils.upZipFile(mmsZipFile, mmsTempDir);
		} catch (IOException e) {
			return result;
		}
		File tempDir = new File(mmsTempDir);
		File[] files = tempDir.listFiles();
		if (files.length != 0) {
			result = new String[2];
			result[0] = "";
			result[1] = "";
			BufferedReader br = null;
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				String fileName = file.getName();
				String newPath;
				// Every .txt entry is appended line by line with "\n", so two text files end up
				// concatenated in result[0].
				if (fileName.endsWith(".txt")) {
					try {
						br = new BufferedReader(new FileReader(file));
						String strLine = br.readLine();
						while (strLine != null) {
							result[0] += strLine + "\n";
							strLine = br.readLine();
						}
						br.close();
					} catch (IOException e) {
					}
				}
				if (fileName.endsWith(".jpg")) {
					// Each .jpg is moved into the inbox under a millisecond name; with several
					// pictures, result[1] keeps only the last path.
					newPath = mmsInbox + System.currentTimeMillis() + ".jpg";
					file.renameTo(new File(newPath));
					result[1] = newPath;
				}
				// Every listed entry is deleted afterwards; a renamed picture has already left the
				// directory, so only its new copy remains.
				file.delete();
			}
		}
		return result;
	}
	
	/**
	 * 从图片信息中解析出位置信息,并计算返回正常格式的经纬度坐标
	 * @param destFile
	 * @return
	 */
	public static int[] getLocationFromImage(File destFile) {		
		int[] result = null;
		String loc = null;
		if (!destFile.exists()) {
			return result;
		} else {
			FileInputStream in = null;
			try {
				in = new FileInputStream(destFile);
				int length = in.available();
				// The trailer is the last 57 bytes: 9 bytes of the "mapbar01:" prefix, 32 bytes of
				// digest, then 16 bytes of location.
				in.skip(length - 57);
				byte[] temp = new byte[57];
				if (in.read(temp) != 57) {
					return result;// error
				} else {
					loc = new String(temp);
					if (!loc.startsWith("mapbar01:")) {
						return result;// error
					}

					// For 57 characters this takes the digest from 9 to 41 and the location from
					// 41 to 57.
					String md5 = loc.substring(9, loc.length() - 16);
					loc = loc.substring(loc.length() - 16);
					// A digest mismatch is only logged, and the coordinates are still parsed and
					// returned.
					if (!Utils.getMD5(loc.getBytes()).equals(md5)) {
						DebugManager.println(TAG, "MD5===================" + md5);
						DebugManager.println(TAG, "location===================" + loc);
						DebugManager.println(TAG, "MD5 check fail===================");
					}

					// The first 8 location characters give the latitude and the last 8 give the
					// longitude, each converted by DataAnalysis.getLocationNum.
					int latitude = DataAnalysis.getLocationNum(loc.substring(0, 8));
					int longitude = DataAnalysis.getLocationNum(loc.substring(8));
					result = new int[] { latitude, longitude };
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				result = null;
			} catch (IOException e) {
				e.printStackTrace();
				result = null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return result;
	}
}
