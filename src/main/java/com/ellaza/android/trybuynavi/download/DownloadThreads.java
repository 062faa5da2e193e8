/*
 * Worker thread that downloads each file in a DataObject's download list, with resume, a hash
 * check and retries. Each entry is skipped when a file already on disk matches the expected MD5
 * and size. Otherwise the entry streams into a name + ".down" temp file, starting from its current
 * length with an HTTP Range request, and the temp file is renamed into place on success. Progress
 * is written back to the DataObject and triggers list refreshes in NaviDataDownload. At the end
 * the thread sets the object's flag, calls DownLoadManager.startAnother and, for the resource zip,
 * broadcasts an unzip intent.
 */
package com.ellaza.android.trybuynavi.download;

import android.content.Intent;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.MMapActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class DownloadThreads extends Thread {

	private DataObject dtObject;
	private NaviDataDownload mNDataDownload;
	private MMapActivity mvActivity;
	/**
	 * Volatile because kill() runs on another thread; the read loop polls it between chunks.
	 */
	private volatile boolean killThread = false;
	private String packageName;
	private int temp = 0 ;
	/**
	 * Consecutive failures allowed before giving up, with retry_delay_time milliseconds between
	 * attempts.
	 */
	private final int retry_times = 6; // 下载失败重试次数
	private final int retry_delay_time = 10000; // 下载失败重试隔的时间
	private final int timeout = 30000;
	
	
	public DownloadThreads(DataObject dtObject) {
		this(null, null, dtObject);
	}
	
	public DownloadThreads(MMapActivity mvActivity, NaviDataDownload mNDataDownload, DataObject dtObject) {
		super();
		this.dtObject = dtObject;
		this.mNDataDownload = mNDataDownload;
		this.mvActivity = mvActivity;
		killThread = false;
	}

	@Override
	public void run() {
		boolean issuccess = false;
		int retryCount = 0;
		if (mNDataDownload != null) {
			this.packageName = new String(mNDataDownload.getPackageName());
		}
		long fileSize = 0;
		if (dtObject != null) {
			fileSize = dtObject.getFileSize();
		}
		String zipName = dtObject.getProvinceName();
		List<DownLoadObject> downloadObjList = dtObject.getDownLoadList();
		for (int i = 0; downloadObjList != null && i < downloadObjList.size(); i++) {
			temp = i;
			InputStream is = null;
			RandomAccessFile fos = null;
			DownLoadObject downloadobj = downloadObjList.get(i);
			// Entries not marked for download are passed over and leave issuccess unchanged.
			if (!downloadobj.isDownload()) {
				continue;
			}
			String dirPath = downloadobj.getDirPath().replace("\\",File.separator);
			String fileName = downloadobj.getFileName();
			File file;
			if(!zipName.equals(DownLoadZip.name)){
					file = new File(dirPath+ File.separator);
			}else{
				file = new File(dirPath);
			}
			if (!file.exists()) {
				file.mkdirs();
			}
			File existsFile = new File(file,fileName);
			// Canonical-path checks skip any name that resolves outside the directory, such as one
			// starting with "../".
			if (fileName == null || !isInsideDir(file, existsFile)
					|| !isInsideDir(file, new File(file, fileName + ".down"))) {
				continue;
			}
			if (existsFile.exists()) {
				String md5 = "";
				try {
					md5 = DownLoadManager.getHash(existsFile,"MD5");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A matching hash and size counts as success without any network request.
				if (md5.equals(downloadobj.getMd5()) && existsFile.length() == downloadobj.getFileSize()) {
					issuccess = true;
					continue;
				}
			}
			// 未完成的下载先写入 .down 临时文件，断点续传时从其长度处继续
			File downloadTempFile = new File(file, fileName + ".down");
			long range = 0;
			if (downloadTempFile.exists()) {
				range = downloadTempFile.length();
			}
			try {
				URL url = new URL(HttpHandler.serverUrl(downloadobj.getDownloadUrl()));

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// A Range header is sent only when a partial temp file exists, so a fresh download
				// requests the whole file.
				if (range > 0) {
					conn.setRequestProperty("User-Agent", "NetFox");
					conn.setRequestProperty("RANGE", "bytes=" + range + "-");
				}

				conn.setRequestProperty("Keep-Alive", "300");
				conn.setRequestProperty("Connection", "keep-alive");
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.connect();
				// A server that ignores the range answers with something other than 206 and the
				// full body, so writing restarts at offset 0.
				if (range > 0 && conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					range = 0;
				}

				is = conn.getInputStream();
				fos = new RandomAccessFile(downloadTempFile, "rw");
				fos.seek(range);
				byte[] buf = new byte[1024];

				// curSize continues from the package's stored byte count, so progress is
				// cumulative across all entries.
				long curSize = 0, preSize = 0;

				if (dtObject != null) {
					curSize = dtObject.getLocalFileSize();
				}
				int downloadedSize = 0;
				while (!killThread) {
					int numread = is.read(buf);
					if (numread <= 0) {
						System.out.println("下载线程结束：" + downloadobj.getFileName() + "[" + downloadedSize + "/"
								+ downloadobj.getFileSize() + "]");
						break;
					}
					preSize = curSize;
					if (!killThread) {
						fos.write(buf, 0, numread);
						curSize += numread;
						downloadedSize += numread;
						if (dtObject != null) {
							dtObject.setLocalFileSize(curSize);
						}
						// 进度百分比变化时刷新列表
						if (mNDataDownload != null) {
							// Refreshes only when the integer percent rises, e.g. fileSize 2000,
							// preSize 990, curSize 1010 gives 49 then 50, so the list updates.
							if (((int) (100 * curSize / fileSize)) > ((int) (100 * preSize / fileSize))) {
								mNDataDownload.updateList();
							}
						}
					}
					// Any successful read resets the retry counter, so only consecutive failures
					// count toward the limit.
					retryCount = 0;
				}

				// Reaching end of stream without a kill counts as success for this entry.
				if (!killThread) {
					issuccess = true;
					System.out.println(downloadobj.getFileName() + " 下载完成");
				}
			} catch (Exception e) {
				System.out.println("下载线程联网异常");
				issuccess = false;
				e.printStackTrace();
			} finally {
				try {
					if (is != null)
						is.close();
					if (fos != null)
						fos.close();
				} catch (Exception e) {
				}
			}
			// A kill abandons the remaining entries and takes the failure path below.
			if (killThread) {
				issuccess = false;
				break;
			}
			// A failure decrements i so the same entry runs again after the delay; the sixth
			// consecutive failure shows an error and stops the loop.
			if (!issuccess) {
				retryCount ++;
				System.out.println("下载失败重连" + retryCount + "次");
				if (retryCount >= retry_times) {
					if (mNDataDownload != null) {
						mNDataDownload.showErrMsg();
					}
					break;
				} else {
					i--;
				}
				try {
					Thread.sleep(retry_delay_time);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Any old file is deleted first so the temp file can be renamed onto its name.
			if (issuccess) {
				File downloadFile = new File(file, fileName);
				if (downloadFile.exists() && downloadFile.isFile()) {
					downloadFile.delete();
				}
				downloadTempFile.renameTo(downloadFile);
			}
		}
		// The final state depends on issuccess as the loop left it.
		if (issuccess) {
			if (dtObject != null) {
				dtObject.setFlag(DataObject.FLAG_DOWNLOADED);
			}
			DownLoadManager.startAnother();
			if (mvActivity != null && dtObject != null) {
				Intent in = new Intent("com.ellaza.android.map.sms.SmsAttentionService");
				in.putExtra("showMsg", true);
				in.putExtra("msg", dtObject.getProvinceName() + "数据下载完毕");
				mvActivity.startService(in);
			}
			if (mNDataDownload != null) {
				mNDataDownload.updateList();
			}
			// Finishing the nationwide road data clears the manager's pending China update.
			if (zipName.equals("全国路网数据")) {
				DownLoadManager.isUpdateChina = false;
			}
			// The resource zip clears zipUpdate and broadcasts an unzip request carrying this
			// app's package name, sent through whichever context is available.
			if (zipName.equals(DownLoadZip.name)) {
				DownLoadZip.zipUpdate = false;
				Intent intent = new Intent("com.ellaza.rsf.upzip");
				intent.putExtra("mapbarTargetPackage", packageName);
				if (mNDataDownload != null) {
					mNDataDownload.sendBroadcast(intent);
				}else if (mvActivity != null) {
					mvActivity.sendBroadcast(intent);
				}
			}
		} else {
			// On failure the package goes back to FLAG_NONE and the next queued download is
			// started.
			if (dtObject != null) {
				dtObject.setFlag(DataObject.FLAG_NONE);
			}
			DownLoadManager.startAnother();
			if (mNDataDownload != null) {
				mNDataDownload.updateList();
			}
		}
	}

	/**
	 * Only requests a stop; the thread exits after its current read or connection attempt returns.
	 */
	public void kill() {
		this.killThread = true;
	}

	/**
	 * Appending a separator to the base keeps a sibling such as "/data/map2" from matching
	 * "/data/map"; any IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File target) {
		try {
			String base = dir.getCanonicalPath();
			String path = target.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	public DataObject getDtObject() {
		return dtObject;
	}

	public void setDtObject(DataObject dtObject) {
		this.dtObject = dtObject;
	}

	public NaviDataDownload getmNDataDownload() {
		return mNDataDownload;
	}

	public void setmNDataDownload(NaviDataDownload mNDataDownload) {
		this.mNDataDownload = mNDataDownload;
	}

	public MMapActivity getMvActivity() {
		return mvActivity;
	}

	public void setMvActivity(MMapActivity mvActivity) {
		this.mvActivity = mvActivity;
	}

	/**
	 * Index of the list entry the thread is processing or last processed.
	 */
	public int getTemp() {
		return temp;
	}

	public void setTemp(int temp) {
		this.temp = temp;
	}
}
