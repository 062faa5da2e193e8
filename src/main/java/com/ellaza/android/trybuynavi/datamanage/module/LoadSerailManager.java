/*
 * Keeps a list of province-to-serial-code pairs and persists it as JSON in shared data under a key
 * built from the class's simple name. getLoadSerialManager loads the stored JSON lazily once and
 * caches the result in a static field. saveLoadSerialManager builds a fresh list from
 * DataManager.getLoaddingDataPackages and writes it. It does not touch the cached instance, which
 * keeps whatever it loaded until mInstance is reset.
 */
package com.ellaza.android.trybuynavi.datamanage.module;

import android.content.Context;

import com.google.gson.Gson;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;
import com.ellaza.android.trybuynavi.util.FrameHelper;

import java.util.LinkedList;
import java.util.List;

public class LoadSerailManager {
	private List<LoadSerialItem> mSerialList;
	/**
	 * Static, so Gson skips it when serializing, and only mSerialList is written to the JSON.
	 */
	private static LoadSerailManager mInstance;
	public LoadSerailManager(){
		mSerialList = new LinkedList<LoadSerialItem>();
	}
	
	public List<LoadSerialItem> getSerialItems() {
		return mSerialList;
	}
	
	public void setSerialItems(List<LoadSerialItem> list) {
		mSerialList = list;
	}
	
	/**
	 * Returns the serial of the first item whose province name equals the argument, or 0 when
	 * there is no match or the list is empty.
	 */
	public int getSerialCode(String provinceName) {
		int result = 0;
		int size = mSerialList.size();
		for (int i = 0; i < size; ++i) {
			LoadSerialItem item = mSerialList.get(i);
			if (item.getProvinceName().equals(provinceName)) {
				result = item.getSerial();
				break;
			}
		}
		return result;
	}
	
	/**
	 * 获取key
	 */
	private static String getShareKey() {
		StringBuilder builder = new StringBuilder();
		// Renaming the class changes this key, and data saved under the old key would not be
		// found.
		builder.append(LoadSerailManager.class.getSimpleName());
		builder.append(".json");
        return builder.toString();
    }
	
	public static LoadSerailManager getLoadSerialManager(Context context) {
		if (mInstance == null) {
			String jsonText = FrameHelper.readSharedData(context, getShareKey());
			// Missing or blank stored text, or JSON that parses to null, falls back to an empty
			// manager.
			if (jsonText != null && !"".equals(jsonText.trim())) {
				Gson gson = new Gson();
				LoadSerailManager manager = gson.fromJson(jsonText, LoadSerailManager.class);
				if (manager == null) {
					mInstance = new LoadSerailManager();
				}
				else {
					mInstance = manager;
				}
			}
			else {
				mInstance = new LoadSerailManager();
			}
		}
		return mInstance;
	}
	
	public static void saveLoadSerialManager(Context context) {
		LoadSerailManager manager = new LoadSerailManager();
		List<BaseDataPackage> list = DataManager.getLoaddingDataPackages();
		// With no loading packages the method returns early, leaving the previously saved JSON in
		// place.
		if (list == null || list.size() == 0) {
			return;
		}
		
		int listSize = list.size();
		for (int i = 0; i < listSize; ++i) {
			LoadSerialItem item = new LoadSerialItem();
			item.setProvinceName(list.get(i).getProvinceName());
			item.setSerail(list.get(i).getDownSerialCode());
			manager.getSerialItems().add(item);
		}
		
		Gson gson = new Gson();
		String jsonText = gson.toJson(manager);
		if (jsonText != null && !"".equals(jsonText.trim())) {
			FrameHelper.saveSharedData(context, getShareKey(), jsonText);
		}
	}
}
