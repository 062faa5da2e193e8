/*
 * Answers whether a data package is downloading, paused, updatable or unauthorized, and which one,
 * by scanning three sources in a fixed order. The order is the auto-download package from
 * DataManager, then each package from getAllDataPackages, then the package from
 * getAdvancedCmrData. Each get method returns the first match in that order, or null when nothing
 * matches. Its boolean twin runs the same scan. The class keeps no state, so results reflect
 * DataManager only at the moment of the call.
 */
package com.ellaza.android.trybuynavi.datamanage.module;

import com.ellaza.android.trybuynavi.datamanage.module.pojo.AutoDownPackage;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseDataPackage;

/**
 * 数据状态管理工具类
 * 状态码：1 暂停，2 下载中，5 未授权
 */
public class DataStateManager {
	
	
	/**
	 * 获取 已存在的正在下载任务
	 */
	public  static BaseDataPackage  getExsitsLoading(){
		AutoDownPackage autoDown = DataManager.getAutoDownPackage();
		// The auto-download package is checked first, so it is the one returned when it and a list
		// package are both in state 2.
		if (autoDown.getState() == 2) {
			return autoDown;
		}
		// The collection is copied with toArray before looping, so the loop walks a snapshot of
		// the collection taken at this moment.
		for (BaseDataPackage base : DataManager.getAllDataPackages().toArray(new BaseDataPackage[0])) {
			if(base.getState() == 2)
				return base;
			
		}
		// Checked last, so any matching list package is returned ahead of this one.
		BaseDataPackage obj = DataManager.getAdvancedCmrData();
		if (obj.getState() == 2) {
			return obj;
		}
		return null;
	}
	
	/**
	 * 判断 是否存在正在下载任务
	 */
	public static boolean isExsitsLoading(){
		// Uses the same order and test as getExsitsLoading, so on unchanged data this returns true
		// exactly when that method returns non-null.
		if (DataManager.getAutoDownPackage().getState() == 2) {
			return true;
		}
		for (BaseDataPackage base : DataManager.getAllDataPackages().toArray(new BaseDataPackage[0])) {
			if(base.getState() == 2)
				return true;		
		}
		BaseDataPackage obj = DataManager.getAdvancedCmrData();
		if ( obj.getState() == 2) {
			return true;
		}
	
		return false;
			
	}
	

	
	/**
	 * 获取 已存在的暂停任务
	 */
	public  static BaseDataPackage  getExsitsPause(){
		AutoDownPackage autoDown = DataManager.getAutoDownPackage();
		if (autoDown.getState() == 1) {
			return autoDown;
		}
		for (BaseDataPackage base : DataManager.getAllDataPackages().toArray(new BaseDataPackage[0])) {
			if(base.getState() == 1)	
				return base;
			
		}
		BaseDataPackage obj = DataManager.getAdvancedCmrData();
		if (obj.getState() == 1) {
			return obj;
		}
		return null;
	}
	/**
	 * 判断 是否存在暂停
	 */
	public static boolean isExsitsPause(){
		if (DataManager.getAutoDownPackage().getState() == 1) {
			return true;
		}
		for (BaseDataPackage base : DataManager.getAllDataPackages().toArray(new BaseDataPackage[0])) {
			if(base.getState() == 1)
				return true;			
		}
		BaseDataPackage obj = DataManager.getAdvancedCmrData();
		if ( obj.getState() == 1) {
			return true;
		}
	
		return false;
			
	}
	
	
	/**
	 * 获取 已存在的可更新任务
	 */
	public  static BaseDataPackage  getExsitsUpdate(){
		AutoDownPackage autoDown = DataManager.getAutoDownPackage();
		// Matches on the isUpdate() flag rather than on a state code.
		if (autoDown.isUpdate()) {
			return autoDown;
		}
		for (BaseDataPackage base : DataManager.getAllDataPackages().toArray(new BaseDataPackage[0])) {
			if(base.isUpdate())	return base;
			
		}
		BaseDataPackage obj = DataManager.getAdvancedCmrData();
		if (obj.isUpdate()) {
			return obj;
		}
		return null;
	}
	/**
	 * 判断 是否存在可更新任务
	 */
	public static boolean isExsitsUpdate(){
		if (DataManager.getAutoDownPackage().isUpdate()) {
			return true;
		}
		for (BaseDataPackage base : DataManager.getAllDataPackages().toArray(new BaseDataPackage[0])) {
			if(base.isUpdate()) return true;
		
		}
		BaseDataPackage obj = DataManager.getAdvancedCmrData();
		if (obj.isUpdate()) {
			return true;
		}
		return false;
			
	}
	
	
	/**
	 * 获取 已存在的未授权任务
	 */
	public  static BaseDataPackage  getExsitsUnAuthored(){
		AutoDownPackage autoDown = DataManager.getAutoDownPackage();
		// The auto-download package is tested on its own state, while the list and advanced
		// packages below are tested on their navi data item's state.
		if (autoDown.getState() == 5) {
			return autoDown;
		}
		for (BaseDataPackage base : DataManager.getAllDataPackages().toArray(new BaseDataPackage[0])) {
			// Code 5 is read from getNaviDataItem() here, so the package's own state plays no part
			// for list packages.
			if(base.getNaviDataItem().getState() == 5)	
				return base;
			
		}
		BaseDataPackage obj = DataManager.getAdvancedCmrData();
		if (obj.getNaviDataItem().getState() == 5) {
			return obj;
		}
		return null;
	}
	
	
	/**
	 * 判断 是否存在未授权任务
	 */
	public static boolean isExsitsUnAuthored(){
		// Mirrors getExsitsUnAuthored, including the mixed source of the state code.
		if (DataManager.getAutoDownPackage().getState() == 5) {
			return true;
		}
		for (BaseDataPackage base : DataManager.getAllDataPackages().toArray(new BaseDataPackage[0])) {
			if(base.getNaviDataItem().getState() == 5)	{
					
				return true;
			}
			
		}
		BaseDataPackage obj = DataManager.getAdvancedCmrData();
		if (obj.getNaviDataItem().getState() == 5) {
			
			return true;
		}
		return false;
			
	}
	
	

	
	
	

}
