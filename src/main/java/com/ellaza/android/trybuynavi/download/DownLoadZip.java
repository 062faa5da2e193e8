/*
 * Queries the data server for the base resource zip and wraps the reply as a DataObject holding
 * one DownLoadObject. getDataObject builds the query URL from a screen-size tier and the locally
 * saved zip version, reads the JSON reply and copies its fields into static fields.
 * DownloadThreads later compares a package name with name and clears zipUpdate. The installed
 * version lives in default SharedPreferences under "zipVer", reached through the NaviDataDownload
 * context kept by setNaviDataDownload, so that context must be set before setZipVer is called.
 */
package com.ellaza.android.trybuynavi.download;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.Configs;
import com.ellaza.android.trybuynavi.ResultContainer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class DownLoadZip {

	public static String newZipVer = "";
	public static String oldZipVer = "";
	public static String zipPath = Configs.MAPBAR_DATA_PATH;
	private static String url;
	public static String name = "基础资源";//文件名称
	public static String files = "mapbar.zip";//文件
	public static String urls = "http://datamobile.example/data/mapbar.zip";//下载路径
	/**
	 * name, files, urls and datalens keep these defaults until a successful reply overwrites them.
	 */
	public static long datalens = 26638212;//文件大小
	public static boolean zipUpdate = false;//zip是否需要更新
	public static boolean zipLost = false;//zip包信息是否缺失
	private static NaviDataDownload naviDataDownload;

	public static DataObject getDataObject(NaviDataDownload navi) {
		setNaviDataDownload(navi);
		DataObject zipObj = new DataObject();
		// 按屏幕像素数选择资源包类型
		String zipType = "soft_android_android002";
		// Pixel count picks the tier, e.g. 600x700 gives 420000, which is at least 384000, so
		// android003; counts between the two bounds keep android002.
		int screenSize = ResultContainer.SCREEN_WIDTH * ResultContainer.SCREEN_HEIGHT;
		if (screenSize >= 384000) {
			zipType = "soft_android_android003";
		} else if (screenSize <= 76800) {
			zipType = "soft_android_android001";
		}
		url = "http://datahome.example/app/?tp=118&sv=";
		url += zipType;
		// Both branches append the saved version; the else branch also sets zipLost when either
		// the extracted resources or the country config file is absent.
		if (ResultContainer.isExtendsZip("解压后资源")&&ResultContainer.isExtendsZip("国家配置文件")) {
			oldZipVer = getZipVer();
			if (!"".equals(oldZipVer)) {
				url += "." + oldZipVer;
			}
		}else{
			zipLost = true;
			oldZipVer = getZipVer();
			if (!"".equals(oldZipVer)) {
				url += "." + oldZipVer;
			}
		}
		Log.i("x", url);
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet get = new HttpGet(HttpHandler.serverUrl(url));
		StringBuilder sb = new StringBuilder();
		HttpResponse res;
		JSONObject json = null;
		
		try {
			res = httpClient.execute(get);
			int mHttpState = res.getStatusLine().getStatusCode();
			if (mHttpState == 200) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(res.getEntity().getContent()));
				String line = reader.readLine();
				while (line != null) {
					sb.append(line);
					line = reader.readLine();
				}
				reader.close();
				String temp = sb.toString();
				// Drops any text before the first brace so JSONObject can parse the body; a body
				// with no brace makes substring throw, which the catch below absorbs.
				if(!temp.startsWith("{")){
					temp = temp.substring(temp.indexOf("{"));
				}
				Log.i("x", temp);
				json = new JSONObject(temp);
				error_id = json.getString("error_id");
				soft_data_result = json.getString("soft_data_result");
				newZipVer = json.getString("ver");
				name = json.getString("name");
				files = json.getString("files");
				urls = json.getString("urls");
				if (DownLoadManager.isIpNet) {
					urls = DownLoadManager.replaceToIp(urls, "192.168.0.168");
				}
				datalens = json.getLong("datalens");
			}
		} catch (Exception el) {
			el.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// A non-200 status or any failure while reading or parsing leaves json null, so null is
		// returned; otherwise error_id must be "000".
		if (json==null || !"000".equals(error_id)) {
			return null;
		}
		zipObj.setProvinceName(name);
		zipObj.setFileSize(datalens);
		zipObj.setDirPath(zipPath);
		// Result "0" with zero length marks the package as needing an update and its data as lost.
		if ("0".equals(soft_data_result) && datalens == 0) {
			zipObj.setUpdate(true);
			zipUpdate = true;
			zipLost = true;
		}
		DownLoadObject downObj = new DownLoadObject();
		downObj.setDownloadUrl(urls);
		downObj.setDirPath(zipPath);
		downObj.setCityName("");
		downObj.setFileName(files);
		downObj.setFileSize(datalens);
		// DownloadThreads hashes an existing file with MD5 and compares it with this value to
		// decide whether to skip the download.
		downObj.setMd5(newZipVer);
		ArrayList<DownLoadObject> zipObjList = new ArrayList<DownLoadObject>();
		zipObjList.add(downObj);
		zipObj.setDownLoadList(zipObjList);
		return zipObj;
	}

	/**
	 * Only the first non-null context is kept; later calls never replace it.
	 */
	public static void setNaviDataDownload(NaviDataDownload navidd){
		if (naviDataDownload == null) {
			naviDataDownload = navidd;
		}
	}
	
	public static void setZipVer(String  zipVer){
		// Uses commit, so the value is written before this method returns.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(naviDataDownload);
		sp.edit().putString("zipVer", zipVer).commit();
	}
	
	/**
	 * Without a context this returns "", and getDataObject then adds no version suffix to the URL.
	 */
	public static String getZipVer(){
		if (naviDataDownload == null) {
			return "";
		}
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(naviDataDownload);
		return sp.getString("zipVer", "");
	}
	
	/**
	 * Logs each line of the local file content with its index.
	 */
	public static void getInformbin(){
		Vector<String> informbin = ResultContainer.getLocalFileContent();
		for(int i=0;i<informbin.size();i++){
			Log.i("x",i+": "+informbin.get(i));
		}
	}
	public static String error_id;
	public static String soft_data_result;
}
