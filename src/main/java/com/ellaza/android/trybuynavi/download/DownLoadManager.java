/*
 * Keeps the map-data catalog and download state in static fields shared by the download screen,
 * the map screen and the download threads. loadDataFromServer fetches a JSON array, turns it into
 * DataObject groups of DownLoadObject files, adds the zip package group and stores the sorted
 * result as the server list. loadLocalData then checks each file and its ".down" partial on disk,
 * moves groups that already have bytes into the local list and removes them from the server list,
 * so it must run after a fetch. startDownload, stopDownload and startAnother drive DownloadThreads
 * through flags 0 stopped, 1 downloading, 2 waiting, 3 finished and 4 paused, with -1 for the
 * title row and 5 for the update bar.
 */
package com.ellaza.android.trybuynavi.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.MMapActivity;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ResultContainer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ClassName: DownLoadManager Function: 下载数据管理
 */
public class DownLoadManager {
	/**
	 * Replaced as a whole only when a fetch parses at least one group; loadLocalData and
	 * addLocalFile remove entries from it as they move into mLocalList.
	 */
	private static ArrayList<DataObject> mServerList = null;	// 服务端数据列表
	/**
	 * Stays null until loadLocalData moves a group or addLocalFile creates it; addLocalFile puts a
	 * title row (flag -1) at index 0, and startDownload and stopDownload read index 1 for the
	 * update bar (flag 5).
	 */
	private static ArrayList<DataObject> mLocalList = null;		// 本地数据列表
	private static ArrayList<DownLoadObject> mLocalList2 = new ArrayList<DownLoadObject>();		// 本地数据列表2
														
	/**
	 * Plain unsynchronized flags: the server flag turns away overlapping fetches, and
	 * loadLocalData calls setupList only when the server flag is clear.
	 */
	private static boolean mLocalDataLoading = false;	// 本地数据加载中标记
	private static boolean mServerDataLoading = false;	// 服务端数据加载中标记
	/**
	 * Compared with the count of flag-1 groups in startDownload: with three groups running, a
	 * fourth is set to flag 2 and waits.
	 */
	private static int download_max_thread = 3;			// 最大下载任务数
	
	/**
	 * 强制暂停任务数
	 */
	private static int mPauseTask = 0;
	
	/**
	 * 升级任务数
	 */
	private static int mUpgradeTask = 0;
	
	/**
	 * 取得程序中强制暂停任务数
	 */
	public static synchronized int getPauseTaskCount() {
		return mPauseTask;
	}
	
	/**
	 * 加入一个强制暂停任务
	 */
	public static synchronized void addPauseTask() {
		mPauseTask++;
	}
	
	/**
	 * 移除一个强制暂停任务
	 */
	public static synchronized void removePauseTask() {
		mPauseTask--;
	}
	
	/**
	 * 取得程序中升级任务数
	 */
	public static synchronized int getUpgradeTaskCount() {
		return mUpgradeTask;
	}
	
	/**
	 * 加入一个升级任务
	 */
	public static synchronized void addUpgradeTask() {
		mUpgradeTask++;
	}
	
	/**
	 * 移除一个升级任务
	 */
	public static synchronized void removeUpgradeTask() {
		mUpgradeTask--;
	}
	
	/**
	 * Written from the fetch's response status, but getHttpState overwrites it with 200 before
	 * returning it.
	 */
	private static int mHttpState = 0;		// http状态码
	
	/**
	 * 是否是旧的zip下载方式
	 */
	public static final boolean isOldZipDownload = true;
	
	// 全国模式
	public static final String chinaName = "中国";
	public static final String chinaNameTemp = "全国路网数据";
	
	/**
	 * Carries the value from a stopped thread's getTemp into the next thread that startDownload
	 * creates.
	 */
	private static int temp = 0;	// 下载用到的临时变量
	private static MMapActivity mvActivity;
	private static NaviDataDownload mNaviActivity;
	/**
	 * Every catalog dirpath is appended to this base, and isInDownPath drops files that resolve
	 * outside it.
	 */
	public static String down_path = new StringBuilder().append(Configs.MAPBAR_DATA_PATH).append("cn").toString();
    /**
     * Rewritten in place by replaceToIp when isIpNet is set, so later fetches reuse the rewritten
     * address.
     */
    public static String DATA_URL = "";		// 全目录地址
    public static final String ipUrl = "192.168.0.168";
    /**
     * Set when china.red matches its server size and cleared by the next china.cmr, so it relies
     * on china.red coming first in a group's file list.
     */
    public static boolean isUpdateChina = false;		// 是否有全国更新
    public static boolean isIpNet = false;				// 是否使用ip地址访问
    public static boolean isCmrRight = false;			// 是否全国cmr包正确
    public static boolean isReqCmrRight = false;		// 全国cmr是否请求过
    public static boolean isUpdate = false;				// 是否有更新
    /**
     * Summed in startDownload and subtracted from free space inside checkFreeSpaceOfDL; it keeps
     * its last value until the next startDownload resets it, so upAllZip's check also sees it.
     */
    public static long needSpace = 0;		// 下载时，需要的剩余空间
    /**
     * 25 * 1024 * 1024 = 26,214,400 bytes kept free on top of what the download needs.
     */
    public static final long FreeNum = 25 * 1024 * 1024;		// 预留空间大小(25M)
    public static AlertDialog spaceDialog;				// 空间不足对话框
  	public static final String ALLMVF_FILENAME_DONE_UP = "_all";
  	/**
  	 * A file still downloading is stored as its name plus this suffix and renamed to the bare name
  	 * once complete.
  	 */
  	public static final String DATA_DOWNLOADING_SUFFIX = ".down";	// 下载中文件后缀
	/**
	 * Function：加载服务端数据列表
	 * @param context : 上下文
	 * @param showUpgradeDialog : 是否显示升级对话框标记
	 */
	public static void loadDataFromServer(Context context, boolean showUpgradeDialog) {
		// A call made while a fetch is in progress returns at once; the flag is cleared on a
		// non-200 status, after parsing, or after the catch block handles an exception.
		if (mServerDataLoading == false){
    		mServerDataLoading = true;
    		HttpClient client = new DefaultHttpClient();
    		if (isIpNet)
    			DATA_URL = replaceToIp(DATA_URL, ipUrl);
    		HttpGet get = new HttpGet(HttpHandler.serverUrl(DATA_URL));
			StringBuilder result = new StringBuilder();
			try {
				HttpResponse response = client.execute(get);
				
				// 获取http状态
				mHttpState = response.getStatusLine().getStatusCode();
				// On a non-200 status the previous mServerList is kept; the finally block still
				// shuts the client down.
				if (mHttpState != HttpStatus.SC_OK) {
					mServerDataLoading = false;
					return;
				}
				
                BufferedReader br = new BufferedReader(new InputStreamReader(
                		response.getEntity().getContent()));
                String line = br.readLine();
                while (line != null) {
                    result.append(line);
                    line = br.readLine();
                }
                String jString = result.toString();
                // 此处进行json内容格式判断，以避免出错
                if (!jString.startsWith("[")) {
                	jString = jString.substring(jString.indexOf("["));
                }
					JSONArray jsonArray = new JSONArray(jString);
					
					DataObject dtObject = null;
					DownLoadObject doObject = null;
					ArrayList<DownLoadObject> doList = null;
					ArrayList<DataObject> dtObjectList = new ArrayList<DataObject>();
					
					// 根据adlevel判断（没有子节点和有子节点显示效果都一致）
					for (int i = 0; i < jsonArray.length(); i++) {
						// Sum of datalen over the files actually kept, so a file skipped by
						// isInDownPath does not count toward the group size.
						int fileSize = 0; 
						doList = new ArrayList<DownLoadObject>();
						dtObject = new DataObject();
						JSONObject childObject = jsonArray.getJSONObject(i);
						String dirPath = childObject.getString("dirpath");
						int adlevel = childObject.getInt("adlevel");
						if (adlevel == 1) {
							String mName = childObject.getString("name");
							// The group name and each file's city name both carry the replaced
							// text, which is the same text as chinaNameTemp.
							if (mName.equals("中国")) {
								mName = "全国路网数据";
							}
							dtObject.setProvinceName(mName);
							dtObject.setDirPath(new StringBuilder(down_path).append(
									dirPath.replace("\\", File.separator)).toString());
							JSONArray urls = childObject.getJSONArray("urls");
							JSONArray md5s = childObject.getJSONArray("md5s");
							JSONArray files = childObject.getJSONArray("files");
							JSONArray datalens = childObject.getJSONArray("datalens");
							// urls, md5s, files and datalens are parallel arrays indexed by f; if
							// any of them is shorter than files, getString or getInt throws and
							// the whole parse is abandoned.
							for(int f = 0; f < files.length(); f++) {
								doObject = new DownLoadObject();
								String urlsRec = urls.getString(f);
								if (isIpNet)
						    		urlsRec = replaceToIp(urlsRec, ipUrl);
								String fileName = files.getString(f);
								String md5 = md5s.getString(f);
								// Read with getInt, so each length must fit in an int even though
								// it is stored as a long.
								long datalen = datalens.getInt(f);
								// Skips a file whose canonical path leaves down_path: with
								// down_path "/d/cn" and dirpath "\\bj", a file "../../a" resolves
								// to "/d/a" and is dropped.
								if (!isInDownPath(new StringBuilder(down_path).append(
										dirPath.replace("\\", File.separator)).toString(), fileName)) {
									continue;
								}
								fileSize += datalen;
								
								doObject.setCityName(mName);
								doObject.setDownloadUrl(urlsRec);
								doObject.setMd5(md5);
								doObject.setFileName(fileName);
								doObject.setDirPath(new StringBuilder(down_path).append(
										dirPath.replace("\\", File.separator)).toString());
								doObject.setFileSize(datalen);
								if (doObject != null) {
									doList.add(doObject);									
								}
							}
							dtObject.setFileSize(fileSize);
							dtObject.setDownLoadList(doList);
							if (dtObject != null) {
								dtObjectList.add(dtObject);
							}
						}
						if (adlevel == 2) {
							String mName = childObject.getString("name");
							dtObject.setProvinceName(mName);
							dtObject.setDirPath(new StringBuilder(down_path).append(
									childObject.getString("dirpath").replace("\\", File.separator)).toString());
							JSONArray urls = childObject.getJSONArray("urls");
							JSONArray md5s = childObject.getJSONArray("md5s");
							JSONArray files = childObject.getJSONArray("files");
							JSONArray datalens = childObject.getJSONArray("datalens");
							for(int f = 0; f < files.length(); f++) {
								doObject = new DownLoadObject();
								String urlsRec = urls.getString(f);
								if (isIpNet)
						    		urlsRec = replaceToIp(urlsRec, ipUrl);
								String fileName = files.getString(f);
								String md5 = md5s.getString(f);
								long datalen = datalens.getInt(f);
								if (!isInDownPath(new StringBuilder(down_path).append(
										dirPath.replace("\\", File.separator)).toString(), fileName)) {
									continue;
								}
								fileSize += datalen;
								
								doObject.setCityName(mName);
								doObject.setDownloadUrl(urlsRec);
								doObject.setMd5(md5);
								doObject.setFileName(fileName);
								doObject.setDirPath(new StringBuilder(down_path).append(
										dirPath.replace("\\", File.separator)).toString());
								doObject.setFileSize(datalen);
								if (doObject != null) {
									doList.add(doObject);									
								}
							}
							// 有子节点的情况，子节点紧跟在父节点之后
							JSONArray childnodes = childObject.getJSONArray("childnodes");
							if (childnodes.length() > 0) {
								// Children are taken by position: for a parent at i = 4 with three
								// childnodes, elements 5, 6 and 7 are read, and an array that ends
								// early throws.
								for (int ci = i + 1; ci <= childnodes.length() + i; ci++) {
									JSONObject childObjectSingle = jsonArray.getJSONObject(ci);
									String mNameSingle = childObjectSingle.getString("name");
									String dirPathSingle = childObjectSingle.getString("dirpath");
									// Plain substring containment on the raw dirpath strings,
									// tested before backslashes are replaced, so only children
									// under the parent's path contribute files.
									if (dirPathSingle.indexOf(dirPath) >= 0) {
										JSONArray urlsSingle = childObjectSingle.getJSONArray("urls");
										JSONArray md5sSingle = childObjectSingle.getJSONArray("md5s");
										JSONArray filesSingle = childObjectSingle.getJSONArray("files");
										JSONArray datalensSingle = childObjectSingle.getJSONArray("datalens");
										for(int f = 0; f < filesSingle.length(); f++) {
											doObject = new DownLoadObject();
											String urlsRec = urlsSingle.getString(f);
											if (isIpNet)
									    		urlsRec = replaceToIp(urlsRec, ipUrl);
											String fileName = filesSingle.getString(f);
											// Each child file is checked against the child's own
											// dirpath, and it is skipped before its md5 or length
											// is read.
											if (!isInDownPath(new StringBuilder(down_path).append(
													dirPathSingle.replace("\\", File.separator)).toString(), fileName)) {
												continue;
											}
											String md5 = md5sSingle.getString(f);
											long datalen = datalensSingle.getInt(f);
											fileSize += datalen;
											
											doObject.setCityName(mNameSingle);
											doObject.setDownloadUrl(urlsRec);
											doObject.setMd5(md5);
											doObject.setFileName(fileName);
											doObject.setDirPath(new StringBuilder(down_path).append(
													dirPathSingle.replace("\\", File.separator)).toString());
											doObject.setFileSize(datalen);
											if (doObject != null) {
												doList.add(doObject);									
											}
										}
									}
								}
							}
							dtObject.setFileSize(fileSize);
							dtObject.setDownLoadList(doList);
							if (dtObject != null) {
								dtObjectList.add(dtObject);
							}
						}
					}
	                
	                // 在列表首位加入zip数据包
	            	if (dtObjectList != null && !dtObjectList.isEmpty()) {
	            		// Marks the zip package lost if either extracted resource is absent;
	            		// nothing here sets it back to false.
	            		if (!ResultContainer.isExtendsZip("解压后资源") || !ResultContainer.isExtendsZip("国家配置文件")) {
	            			DownLoadZip.zipLost = true;
	            		}
            			dtObject = new DataObject();
            			dtObject.setProvinceName(DownLoadZip.name);
            			dtObject.setFileSize(DownLoadZip.datalens);
            			dtObject.setDirPath(DownLoadZip.zipPath);
            			
    					DownLoadObject downloadObj = new DownLoadObject();
    					downloadObj.setDownloadUrl(DownLoadZip.urls);
    					downloadObj.setDirPath(DownLoadZip.zipPath);
    					downloadObj.setCityName("");
    					// The zip entry has an empty md5; loadLocalData compares the server md5
    					// with DownLoadZip.getZipVer() instead of a file hash.
    					downloadObj.setFileName("mapbar.zip");
    					downloadObj.setFileSize(DownLoadZip.datalens);
    					downloadObj.setMd5("");
    					ArrayList<DownLoadObject> downloadObjList = new ArrayList<DownLoadObject>(); 
    					downloadObjList.add(downloadObj);
    					dtObject.setDownLoadList(downloadObjList);
            			
            			dtObjectList.add(0, dtObject);
            			// Sorting follows the insert, so where the zip group ends up depends on
            			// DataObject's ordering and not on index 0.
            			Collections.sort(dtObjectList);
            			mServerList = dtObjectList;
	            	}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				client.getConnectionManager().shutdown();
			}
			mServerDataLoading = false;
    	}
	}
    
	/**
	 * Function：加载本地数据列表
	 */
    public static void loadLocalData() {
		// Set without checking whether a local load is already running.
		mLocalDataLoading = true;
		
		// With no catalog, the screen is rebuilt at once, and mLocalList is left as it was.
		if (mServerList == null || mServerList.size() == 0) {
			mLocalDataLoading = false;
			if (mNaviActivity != null) {
				mNaviActivity.setupList();
			}
			return;
		}
		ArrayList<DataObject> localDataObjList = new ArrayList<DataObject>();
		ArrayList<DownLoadObject> downloadObjList = null;
		ArrayList<DataObject> tempServerDataObjList = new ArrayList<DataObject>();
		DataObject serverDataObj = null;
		DataObject localDataObj = null;
		DownLoadObject serverDownloadObj = null;
		DownLoadObject localDownLoadobj = null;
		File file = null;
		File fileTemp = null;
		long fileLength = 0;
		long localFileSize = 0;
		long localTempFileSize = 0;
		int serverSize = mServerList.size();
		int removeCount = 0;
		// Loops over a snapshot so that index i stays on the original order while mServerList
		// shrinks. For example, if groups 0 and 2 both move, remove(0) is followed by remove(2 -
		// 1), which is the original group 2.
		for (DataObject obj : mServerList) {
			tempServerDataObjList.add(obj);
		}
		for(int i = 0; i < serverSize; i++){
			serverDataObj = tempServerDataObjList.get(i);
			localDataObj = new DataObject();
			downloadObjList = new ArrayList<DownLoadObject>();
			fileLength = 0;
			// Each server file gets a local copy that is listed when work remains, listed as
			// complete, or left out when a finished partial is renamed into place.
			for (int j = 0; serverDataObj!=null && serverDataObj.getDownLoadList()!=null 
				&& j < serverDataObj.getDownLoadList().size(); j++) {
				serverDownloadObj = serverDataObj.getDownLoadList().get(j);
				String filePath = serverDownloadObj.getDirPath();
				String fileName = serverDownloadObj.getFileName();
			    file = new File(filePath,fileName);
			    // The finished file and its partial are checked separately; most branches below
			    // prefer the partial when both exist.
			    fileTemp = new File(filePath,fileName+DATA_DOWNLOADING_SUFFIX);// 下载中的缓存文件
			    localDownLoadobj = new DownLoadObject();
		    	localDownLoadobj.setFileSize(serverDownloadObj.getFileSize());
		    	localDownLoadobj.setFileName(fileName);
		    	localDownLoadobj.setDirPath(filePath);
		    	localDownLoadobj.setDownloadUrl(serverDownloadObj.getDownloadUrl());
		    	localDownLoadobj.setCityName(serverDownloadObj.getCityName());
		    	
			    // Enters when the item is the zip package and it is not lost, or when the finished
			    // file is already on disk.
			    if (((serverDownloadObj.getDownloadUrl().equals(DownLoadZip.urls)) 
							&& !DownLoadZip.zipLost) || file.exists()) {
					if (serverDownloadObj.getDownloadUrl().equals(DownLoadZip.urls)) {
						if (!DownLoadZip.zipLost) {
							if (fileTemp.exists()) {// 存在残留文件
								DownLoadZip.zipUpdate = true;
    							if (serverDownloadObj.getDownloadUrl().equals(DownLoadZip.urls)) {
			    					localDownLoadobj.setMd5(DownLoadZip.getZipVer());
			    				} else {
									try {
										localDownLoadobj.setMd5(getHash(fileTemp, "MD5"));
									} catch (Exception e) {
										e.printStackTrace();
									}
    							}
			    				
    							// A partial whose version matches counts its bytes. If it is
    							// shorter than the server size it stays listed, for example 400 of
    							// 1000 bytes; otherwise it replaces the finished file by rename
    							// and is not listed.
    							localTempFileSize = fileTemp.length();
    							if (serverDownloadObj.getMd5().equalsIgnoreCase(localDownLoadobj.getMd5())) {
    								fileLength+=localTempFileSize;// 已下载大小为缓存数据大小
    								localDownLoadobj.setLocalFileSize(localTempFileSize);
    								if (localDownLoadobj.getLocalFileSize() < serverDownloadObj.getFileSize()) {// 未下载完成
										downloadObjList.add(localDownLoadobj);
    								} else {
    									if (file.exists()) {// 存在同名文件则删除
		    				            	file.delete();
		    				            }
		    				            fileTemp.renameTo(file);// 重命名缓存文件
    								}
    							} else {
    								// 若md5不相同的话，删除残留文件，重新下载
    								if (fileTemp.exists()) {
    									fileTemp.delete();
    				            	}
    			            		downloadObjList.add(serverDownloadObj);// 存放服务端的数据
    							}
							} else {
				            	// With no zip partial, a group marked for update reports zero
				            	// progress with flag 0 and raises the global isUpdate. Otherwise
				            	// the whole group counts as downloaded with flag 3.
				            	localDownLoadobj.setMd5(DownLoadZip.getZipVer());
				            	if (serverDataObj.isUpdate()) {// 需要升级
	    							localDataObj.setUpdate(true);
	    							isUpdate = true;
	    							fileLength = 0;
	    							localDataObj.setFlag(0);
	    							localDownLoadobj.setLocalFileSize(fileLength);
	    			            	downloadObjList.add(localDownLoadobj);
	    						} else {
		    						localDownLoadobj.setDownload(false);
									fileLength = serverDataObj.getFileSize();
									localDataObj.setFlag(3);// 已下载完成而不用更新
									localDownLoadobj.setLocalFileSize(fileLength);
			            			downloadObjList.add(localDownLoadobj);
	    						}
							}
							// The zip item skips the size and hash checks further down.
							continue;
						}
						// A non-zip file with both a finished copy and a partial is judged only by
						// the partial. The partial is accepted when its hash matches the server
						// md5 or its recorded md5 is "", and otherwise deleted so the server entry
						// is queued again.
						if (fileTemp.exists()) {// 存在残留文件
							if (serverDownloadObj.getDownloadUrl().equals(DownLoadZip.urls)) {
		    					localDownLoadobj.setMd5(DownLoadZip.getZipVer());
		    				} else {
								try {
									localDownLoadobj.setMd5(getHash(fileTemp, "MD5"));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
		    				
							localTempFileSize = fileTemp.length();
							if (serverDownloadObj.getMd5().equalsIgnoreCase(localDownLoadobj.getMd5()) || 
	    								"".equals(localDownLoadobj.getMd5())) {
								fileLength+=localTempFileSize;// 已下载大小为缓存数据大小
								localDownLoadobj.setLocalFileSize(localTempFileSize);
								if (localDownLoadobj.getLocalFileSize() < serverDownloadObj.getFileSize()) {// 未下载完成
			                    	downloadObjList.add(localDownLoadobj);
								} else {
									if (file.exists()) {// 存在同名文件则删除
			    				    	file.delete();
			    				    }
			    				    fileTemp.renameTo(file);// 重命名缓存文件
			                	}
							} else {
								// 若md5不相同的话，删除残留文件，重新下载
								if (fileTemp.exists()) {
									fileTemp.delete();
				            	}
			            		downloadObjList.add(serverDownloadObj);// 存放服务端的数据
							}
							continue;
						}
					} else {
						try {
							// getHash digests only the first read of up to 100 bytes, and that
							// result is compared with the server md5.
							localDownLoadobj.setMd5(getHash(file, "MD5"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					localFileSize = file.length();
					// china.red大小一致时，china.cmr视为已更新
					if ("china.red".equals(fileName) && localFileSize == serverDownloadObj.getFileSize()) {
						isUpdateChina = true;
					}
					if ("china.cmr".equals(fileName) && isUpdateChina) {
						localFileSize = serverDownloadObj.getFileSize();
						localDownLoadobj.setMd5(serverDownloadObj.getMd5());
						isUpdateChina = false;
					}
					// A file is complete only when both its md5 and its exact length match. It is
					// still listed when it does not match, but its bytes are not added to
					// fileLength, and the group is marked for update.
					if (serverDownloadObj.getMd5().equalsIgnoreCase(localDownLoadobj.getMd5())
							&& localFileSize == serverDownloadObj.getFileSize()) {// 已下载完成
						localDownLoadobj.setDownload(false);
						fileLength += localFileSize;
						if (fileTemp.exists()) {
							fileTemp.delete();
						}
					} else {// 需要更新
						localDataObj.setUpdate(true);
						isUpdate = true;
					}
					localDownLoadobj.setLocalFileSize(localFileSize);
					downloadObjList.add(localDownLoadobj);
				    continue;
				}// 若文件不存在
		    	// With no finished file, the same partial rules apply; with neither file nor
		    	// partial, the server entry itself is queued.
		    	if (fileTemp.exists()) {// 存在残留文件
					if (serverDownloadObj.getDownloadUrl().equals(DownLoadZip.urls)) {
    					localDownLoadobj.setMd5(DownLoadZip.getZipVer());
    				} else {
						try {
							localDownLoadobj.setMd5(getHash(fileTemp, "MD5"));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
    				
					localTempFileSize = fileTemp.length();
					if (serverDownloadObj.getMd5().equalsIgnoreCase(localDownLoadobj.getMd5()) || 
        								"".equals(localDownLoadobj.getMd5())) {
						fileLength+=localTempFileSize;// 已下载大小为缓存数据大小
						localDownLoadobj.setLocalFileSize(localTempFileSize);
						if (localDownLoadobj.getLocalFileSize() < serverDownloadObj.getFileSize()) {// 未下载完成
                    		downloadObjList.add(localDownLoadobj);
						} else {
							if (file.exists()) {// 存在同名文件则删除
			    				file.delete();
			    			}
			    			fileTemp.renameTo(file);// 重命名缓存文件
                    	}							
					} else {
				    	// 若md5不相同的话，删除残留文件，重新下载
				    	if (fileTemp.exists()) {
				    		fileTemp.delete();
		            	}
	            		downloadObjList.add(serverDownloadObj);// 存放服务端的数据
					}
				} else {
					downloadObjList.add(serverDownloadObj);// 若文件不存在，将服务端信息赋予下载对象
				}
  
			}

			// A group that produced no entries keeps whatever download list a new DataObject
			// starts with.
			if (downloadObjList.size() > 0) {
				localDataObj.setDownLoadList(downloadObjList);
			}
			localDataObj.setDirPath(serverDataObj.getDirPath());
			localDataObj.setProvinceName(serverDataObj.getProvinceName());
			localDataObj.setLocalFileSize(fileLength);
			localDataObj.setFileSize(serverDataObj.getFileSize());
			// A group moves to the local list only when some bytes are counted, or when it ends
			// with the zip item and is marked for update. serverDownloadObj is the last file
			// handled, which for a group with no files is the previous group's last file.
			if (fileLength > 0) {
				localDataObjList.add(localDataObj);
				mServerList.remove(i-removeCount);
				removeCount++;
			} else {
				if (serverDownloadObj != null && serverDownloadObj.getDownloadUrl().equals(DownLoadZip.urls) 
					&& localDataObj.isUpdate()) {
					localDataObjList.add(localDataObj);
					mServerList.remove(i-removeCount);
					removeCount++;
				}
			}

		}
		// If nothing moved, the previous mLocalList is kept.
		if (localDataObjList.size() > 0) {
			mLocalList = localDataObjList;
		}
		
		mLocalDataLoading = false;
		// While a fetch is still running, the screen is not notified here.
		if (mServerDataLoading==false) {// 都加载完成
			if (mNaviActivity != null) {
				mNaviActivity.setupList();
			}
		}
	}
	
    /**
     * 
     * Function：向管理器中添加一个本地数据
     * 
     * @param objlocal
     * @param dataDownloadAct
     */
    public static void addLocalFile(DataObject objlocal, NaviDataDownload dataDownloadAct) {
    	// Matches by province name only; getmServerList must be non-null before this is called.
    	boolean bFind = false;
    	for (int i = 0; i <DownLoadManager.getmServerList().size(); i++) {
    		if (objlocal.getProvinceName().equals(DownLoadManager.getmServerList().get(i).getProvinceName())) {
    			bFind = true;// 找到 并将其从服务端列表删除
    			DownLoadManager.getmServerList().remove(i);
    			// After the removal, a server list of exactly two entries whose first is a title
    			// (-1) or update bar (5) is emptied completely.
    			if ( DownLoadManager.getmServerList().size() == 2 && 
    					(DownLoadManager.getmServerList().get(0).getFlag() == -1 
    					|| DownLoadManager.getmServerList().get(0).getFlag() == 5)) {
    				DownLoadManager.getmServerList().clear();
    			}
    			break;
    		}
    	}
		if (DownLoadManager.getmLocalList() == null) {// 若本地列表为null，初始化
			DownLoadManager.setmLocalList(new ArrayList<DataObject>());
		}
		// The title row with flag -1 is inserted the first time, so it takes index 0.
		if (DownLoadManager.getmLocalList().size() == 0) {// 若本地列表数据为0，添加标题
			DataObject title = new DataObject();
			title.setFlag(-1);
			title.setTitle(dataDownloadAct.getResources().getString(
					R.string.rsf_finished_download_data));
			DownLoadManager.getmLocalList().add(title);
		}
	
		// When no server entry matched, the local list may still gain a title, but objlocal is not
		// added and the screen is not refreshed.
		if (bFind) {
	        DownLoadManager.getmLocalList().add(objlocal);// 添加到集合
	        Collections.sort(DownLoadManager.getmLocalList());// 排序
			dataDownloadAct.updateList();// 通知显示更新
		}
    }
    
    /**
     * 
     * Function：开始下载
     * 
     * @param obj  下载对象
     * @param alert 是否需要提示
     */
    public static synchronized void startDownload2(DataObject obj, boolean alert) {
			// Starts a thread for obj with no space check, flag change or limit on running tasks;
			// alert is not used.
			DownloadThreads dThreads = new DownloadThreads(obj);	
			dThreads.start();
	}
	public static synchronized boolean startDownload(DataObject obj, boolean alert) {
		// While the low-space dialog is open, every start request is refused.
		if (spaceDialog != null && spaceDialog.isShowing()) {// 显示对话框中，退出
			return false;
		}
		
		// Adds the remaining bytes of each partly downloaded local group and subtracts obj's full
		// size when obj is among them. For example, A at 40 of 100 and B = obj at 10 of 50 give 60
		// + 40 - 50 = 50.
		needSpace = 0;// 初始目标数据大小
		
		// 统计数据
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				if (mLocalList.get(i).getLocalFileSize() != 0) {
					needSpace += mLocalList.get(i).getFileSize() - mLocalList.get(i).getLocalFileSize();// 未下载部分的大小
				}
				if (obj.getProvinceName().equals(mLocalList.get(i).getProvinceName()) &&
						mLocalList.get(i).getLocalFileSize() != 0) {
					needSpace -= obj.getFileSize();
				}
			}
		}
		// The toast and dialog use mNaviActivity, so it must be set before a download can be
		// refused.
		if (!checkSdAvailable()) {// 若没有安装sd卡，提示
			Toast.makeText(mNaviActivity, mNaviActivity.getString(R.string.sd_unavailable_fail), Toast.LENGTH_LONG).show();
			return false;
		} else if (!checkFreeSpaceOfDL(down_path, obj.getFileSize()-obj.getLocalFileSize())) {// 若空间不够,提示
			// 预留空间25M+文件大小
			needSpace += FreeNum + obj.getFileSize();
			spaceDialog = new AlertDialog.Builder(mNaviActivity)
			.setCancelable(true)
			.setTitle(R.string.dialog_message61)
			.setMessage(String.format(mNaviActivity.getString(R.string.need_space), 
					new DecimalFormat("##0.00 ").format((needSpace)/1024.0/1024)))// bytes to M
			.setPositiveButton(R.string.cmd_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
				
			}).show();
			return false;
		} else {
			// 状态为 0：停止，2：等待，4：暂停
			if (obj != null && (obj.getFlag() == 0  
					|| obj.getFlag() == 2 
					|| obj.getFlag() == 4)) {	
				needSpace += obj.getFileSize();// 累加当前停止下载的文件大小
				
				// Counts flag-1 groups in the local list; obj is not among them because its flag
				// is 0, 2 or 4 here.
				int alive = 0;
				if (mLocalList != null) {
					for (int i = 0; i < mLocalList.size(); i++) {
						DataObject dtObj = mLocalList.get(i);
						if (dtObj != null && dtObj.getFlag() == 1) {// 正在下载
							alive++;
						}
					}
				}
				// A paused group lowers the pause count even if it ends up waiting instead of
				// running.
				if (obj.getFlag() == 4) {
					// 取消暂停任务标记
					removePauseTask();
				}
				if (alive < download_max_thread) {// 当前正在下载任务数小于最大任务数
					// 状态为正在下载，并且生成下载线程
					obj.setThread(null);
					obj.setFlag(1);
					// The new thread receives both activities and the saved temp value, and obj
					// keeps a reference to it so stopDownload can kill it.
					DownloadThreads thread = new DownloadThreads(mvActivity,mNaviActivity,obj);
					obj.setThread(thread);
					thread.setTemp(temp);
					thread.start();
					needSpace += obj.getFileSize();// 累加正在下载的文件大小
					
					if (isUpdate || obj.isUpdate() || DownLoadZip.zipUpdate) {
						int hasDown = 0;// 待更新的任务数
						// Counts update groups that are still stopped, waiting or paused. When
						// there are none and index 1 holds the update bar, the bar is removed, so
						// the local list must have at least two entries here.
						for (int i = 0; i < getmLocalList().size(); i++) {
							DataObject updateobj = getmLocalList().get(i);
							if (updateobj.isUpdate() && 
									(updateobj.getFlag() == 2 || 
											updateobj.getFlag() == 4 ||
											updateobj.getFlag() == 0)) {
								hasDown++;
							} 
						}
						// 没有待更新的任务时移除更新栏
						if (hasDown == 0 && 5 == getmLocalList().get(1).getFlag()) {
							getmLocalList().remove(1);
						}
					}
				} else {// 已达到最大任务数
					// A waiting group is started later by startAnother; 2000 is passed as the
					// toast duration.
					if (obj.getFlag() != 2) {
						obj.setFlag(2);// 状态标记为等待中
					}
					if (mNaviActivity != null && alert) {
						String msg ="最多下载任务数为" + download_max_thread + "个," + obj.getProvinceName() + "下载处于等待中";
						Toast.makeText(mNaviActivity, msg, 2000).show();
					}
				}
			}
		}
		return true;		
	}
	
	/**
	 * 
	 * Function：停止下载
	 * 
	 * @param obj
	 */
	public static void stopDownload(DataObject obj) {
		// Kills the running thread and detaches it in both directions, keeping its temp value for
		// the next start.
		DownloadThreads thread = obj.getThread();
		if (thread != null) {
			temp = thread.getTemp();
			thread.kill();
			thread.setDtObject(null);
			obj.setThread(null);
		}
		// The flag is set to paused even when no thread was attached.
		obj.setFlag(4);// 暂停
		// 添加更新栏
		if (obj.isUpdate() && 5 != getmLocalList().get(1).getFlag()) {
			DataObject tmpObject = new DataObject();
			tmpObject.setFlag(5);
			tmpObject.setTitle("allupdate");
			getmLocalList().add(1, tmpObject);
		}
        // Raised on every call, including repeated stops of the same group.
        addPauseTask();
	}
	
	/**
	 * 
	 * Function：开始下一个等待中的任务
	 * 
	 */
	public static synchronized void startAnother() {
		// Starts only the first flag-2 group in list order, with no toast; each call starts at
		// most one group.
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				DataObject obj = mLocalList.get(i);
				if (obj != null && obj.getFlag() == 2) {
					startDownload(obj, false);
					return;
				}
			}
		}
	}
    
	/**
	 * @return 服务端数据列表
	 */
	public static ArrayList<DataObject> getmServerList() {
		return mServerList;
	}

	/**
	 * @param mServerList 服务端数据列表
	 */
	public static void setmServerList(ArrayList<DataObject> mServerList) {
		DownLoadManager.mServerList = mServerList;
	}

	/**
	 * @return 本地数据列表
	 */
	public static ArrayList<DataObject> getmLocalList() {
		return mLocalList;
	}

	/**
	 * @param mLocalList 本地数据列表
	 */
	public static void setmLocalList(ArrayList<DataObject> mLocalList) {
		DownLoadManager.mLocalList = mLocalList;
	}

	/**
	 * @return 本地列表2
	 */
	public static ArrayList<DownLoadObject> getmLocalList2() {
		return mLocalList2;
	}

	/**
	 * @param mLocalList2 本地列表2
	 */
	public static void setmLocalList2(ArrayList<DownLoadObject> mLocalList2) {
		DownLoadManager.mLocalList2 = mLocalList2;
	}

	/**
	 * @return 地图类
	 */
	public static MMapActivity getMvActivity() {
		return mvActivity;
	}

	/**
	 * Function：获取(http)状态码
	 * <p>直接返回200</p>
	 * @return
	 */
	public static int getHttpState() {
		// Returns 200 whatever status the last fetch recorded, and also overwrites the stored
		// value.
		mHttpState = 200;
		return mHttpState;
	}
	
	/**
	 * @param mvActivity 地图类 引用
	 */
	public static void setMvActivity(MMapActivity mvActivity) {
		// Running threads are given the new reference so that they report to the current activity
		// instance.
		DownLoadManager.mvActivity = mvActivity;
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				DataObject obj = mLocalList.get(i);
				if (obj != null && obj.getThread() != null) {
					obj.getThread().setMvActivity(mvActivity);
				}
			}
		}
	}

	/**
	 * @return 数据下载类
	 */
	public static NaviDataDownload getmNaviActivity() {
		return mNaviActivity;
	}

	/**
	 * @param mNaActivity 数据下载类 引用
	 */
	public static void setmNaviActivity(NaviDataDownload mNaActivity) {
		// Same hand-off as setMvActivity, for the download screen.
		DownLoadManager.mNaviActivity = mNaActivity;
		if (mLocalList != null) {
			for (int i = 0; i < mLocalList.size(); i++) {
				DataObject obj = mLocalList.get(i);
				if (obj != null && obj.getThread() != null) {
					obj.getThread().setmNDataDownload(mNaviActivity);
				}
			}
		}
	}

    /**
	 * Function:检测是否有sdcard
	 */
	public static boolean checkSdAvailable() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}
	
	/**
	 * 
	 * Function：判断更新时可用空间是否足够
	 * 
	 * @param path 路径
	 * @param mustSize 需要的空间大小
	 * @return
	 */
	public static boolean checkFreeSpace(String path, long mustSize) {
		try {
			// Creates down_path, not path, before StatFs is asked about path; any failure returns
			// false.
			File f = new File(down_path);
			if (!f.exists()) {
				f.mkdirs();
			}
			StatFs statfs = new StatFs(path);
			long blocSize = statfs.getBlockSize(); // 块大小
			long availaBlock = statfs.getAvailableBlocks(); // 可用块数
			long totalSpace = availaBlock * blocSize;
			// Strict comparison: 1000 free blocks of 4096 bytes give 4,096,000 bytes, so a need of
			// exactly that size fails.
			if (mustSize < totalSpace) // 空间足够
			{
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 
	 * Function：下载时的空间校验
	 * 
	 * @param path  路径
	 * @param mustSize 需要的空间大小
	 * @return
	 */
	public static boolean checkFreeSpaceOfDL(String path, long mustSize) {
		try {
			File f = new File(down_path);
			if (!f.exists()) {
				f.mkdirs();
			}
			StatFs statfs = new StatFs(path);
			long blocSize = statfs.getBlockSize(); // 块大小
			long availaBlock = statfs.getAvailableBlocks(); // 可用块数
			// For example, 200 MiB free, the 25 MiB reserve and needSpace of 50 MiB leave 125 MiB,
			// which mustSize must stay below.
			long totalSpace = availaBlock * blocSize - FreeNum - needSpace;
			if (mustSize < totalSpace) { //是否可以下载
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
    
    /**
	 * Function:停止所有下载线程
	 */
    public static void stopAllDownload(){
    	if (DownLoadManager.getmLocalList() != null && DownLoadManager.getmLocalList().size() != 0) {
    		for (int m = 0; m < DownLoadManager.getmLocalList().size(); m++) {
    			DataObject dataObj = DownLoadManager.getmLocalList().get(m);
    			if(dataObj != null && dataObj.getThread() != null){
    				// Groups marked finished are skipped; each stop also raises the pause count
    				// and may add the update bar.
    				if(dataObj.getFlag() != 3)
    					DownLoadManager.stopDownload(dataObj);
    			}
    		}
    	}
    }
    
    /**
	 * 
	 * Function：解压zip数据包
	 * 
	 * @param mNDataDownload  NDataDownload对象
	 * @return 是或否
	 */
	public static boolean upAllZip(NaviDataDownload mNDataDownload) {
		try {
			int size = 0;
			// The archive path is zipPath and the file name joined directly, with no separator
			// added.
			File file = new File(DownLoadZip.zipPath + DownLoadZip.files);
			if (!file.exists()) {
				file = new File(DownLoadZip.zipPath + DownLoadZip.files);
			}
	        if (file.exists()) {	        
		        ZipFile zf = new ZipFile(file);
		        try {
		        // Adds each entry's declared uncompressed size into an int as the space the
		        // extraction needs.
		        Enumeration<?> entries = zf.entries();	//获取zip包中的所有文件名的迭代器
		        while(entries.hasMoreElements()) {	//遍历zip包中所有文件
		            ZipEntry entry = (ZipEntry) entries.nextElement();
		            size += entry.getSize();
		        }
		        } finally {
		        	zf.close();
		        }
		        // The space check includes the current needSpace and the 25 MiB reserve; a missing
		        // archive returns false without sending any message.
		        if (checkFreeSpaceOfDL(DownLoadZip.zipPath, size)) {
		        	ZipUtil.upZipFile(file, DownLoadZip.zipPath, null);
		        	mNDataDownload.updateList();
		        	
		        	return true;
		        } else {
		        	// Waits one second and then sends message 5 on low space; any exception sends
		        	// message 4 instead.
		        	Thread.sleep(1000);
		        	if (mNDataDownload != null) {
		        		mNDataDownload.getZipHandler().sendEmptyMessage(5);
		        	}
		        }
	        }
    	} catch (Exception e) {
    		try {
	        	Thread.sleep(1000);
	        	if (mNDataDownload != null) {
	        		mNDataDownload.getZipHandler().sendEmptyMessage(4);
	        	}
    		} catch (Exception err) { 
    			
    		}
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * 
	 * Function：获取文件前100字节的摘要
	 * 
	 * @param fileName 文件名
	 * @param hashType MD5
	 * @return
	 * @throws Exception
	 */
	public static String getHash(File fileName, String hashType) throws Exception {
		
		InputStream fis = new FileInputStream(fileName);
		byte[] buffer = new byte[100];
		int numRead = 0;
		MessageDigest md5 = MessageDigest.getInstance(hashType);
		// Digests the bytes of a single read of up to 100, so an empty file gives the digest of no
		// input.
		if ((numRead = fis.read(buffer)) > 0) {
			md5.update(buffer, 0, numRead);
		}
		fis.close();
		return toHexString(md5.digest());
	}

	/**
	 * 
	 * Function：字节数组转十六进制字符串
	 * 
	 * @param b b
	 * @return
	 */
	public static String toHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (int i = 0; i < b.length; i++) {
			// Each byte becomes two lowercase hex digits, high nibble first: 0xA7 gives "a7", so a
			// 16-byte MD5 gives 32 characters.
			sb.append(hexChar[(b[i] & 0xf0) >>> 4]);// 高4位
			sb.append(hexChar[b[i] & 0x0f]);// 低4位
		}
		return sb.toString();
	}

	/**
	 * 十六进制的字符
	 */
	public static char hexChar[] = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * 
	 * Function：将数据服务器域名替换为ip地址
	 * 
	 * @param url
	 * @param ip
	 * @return
	 */
	public static String replaceToIp(String url, String ip) {
			// A null url gives a single space; otherwise every occurrence of the host name is
			// replaced with the given address.
			return url != null ? url.replace("datamobile.example", ip) : " ";					
	}

	/**
	 * 判断目录与文件名组成的路径是否位于下载目录之内
	 */
	private static boolean isInDownPath(String dirPath, String fileName) {
		try {
			// Canonical paths resolve ".." and links before the prefix test.
			String base = new File(down_path).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/d/cn2/x" from passing for the base
			// "/d/cn".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			String target = new File(dirPath, fileName).getCanonicalPath();
			return target.startsWith(base);
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside, so the catalog entry is skipped.
			return false;
		}
	}
}
