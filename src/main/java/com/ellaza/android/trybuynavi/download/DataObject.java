/*
 * Describes one downloadable data package as shown in the download list: its state as a FLAG_
 * value, sizes, target directory, the files to fetch and the DownloadThreads worker assigned to
 * it. DownLoadZip builds one such object for the resource zip. DownloadThreads reads the file size
 * and download list, advances localFileSize as bytes arrive, and sets the flag to FLAG_DOWNLOADED
 * or FLAG_NONE when it ends.
 */
package com.ellaza.android.trybuynavi.download;

import java.util.List;

public class DataObject implements Comparable<DataObject>{
	
	/**
	 * Values for flag; setFlag does not check its argument, so callers keep it within these
	 * constants.
	 */
	public static final int FLAG_TITLE = -1; 
	public static final int FLAG_NONE = 0; 
	public static final int FLAG_DOWNLOADING = 1; 
	public static final int FLAG_WAITING = 2; 
	public static final int FLAG_DOWNLOADED = 3; 
	public static final int FLAG_PAUSE = 4; 
	public static final int FLAG_BUTTON = 5; 
	private String title;
	private String provinceName;
	private int viewType;
	private int flag;
	private long fileSize;
	private String dirPath;
	private DownloadThreads thread ;
	/**
	 * Running byte count for the whole package; DownloadThreads starts its progress count from it
	 * and updates it after each write.
	 */
	private long localFileSize;
	/**
	 * Set by DownLoadZip when the server reports result "0" with zero length.
	 */
	private boolean isUpdateObj = false;
	
	public boolean isUpdate() {
		return isUpdateObj;
	}

	public void setUpdate(boolean isUpdate) {
		this.isUpdateObj = isUpdate;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}
	
	private List<DownLoadObject> downLoadList ;

	public List<DownLoadObject> getDownLoadList() {
		return downLoadList;
	}

	public void setDownLoadList(List<DownLoadObject> downLoadList) {
		this.downLoadList = downLoadList;
	}

	/**
	 * Every pair compares equal, so a stable sort leaves the list order unchanged.
	 */
	@Override
	public int compareTo(DataObject another) {
		return 0;
	}

	public long getLocalFileSize() {
		return localFileSize;
	}

	public void setLocalFileSize(long localFileSize) {
		this.localFileSize = localFileSize;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public int getViewType() {
		return viewType;
	}

	public void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public DownloadThreads getThread() {
		return thread;
	}

	public void setThread(DownloadThreads thread) {
		this.thread = thread;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDirPath() {
		return dirPath;
	}

	public void setDirPath(String dirPath) {
		this.dirPath = dirPath;
	}
	
}
