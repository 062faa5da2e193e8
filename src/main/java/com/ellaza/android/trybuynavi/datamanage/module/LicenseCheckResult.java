/*
 * Holds bit-flag constants for a navi data license code and decodes a code into a
 * BaseNaviDataItem.VerifyState for display. The static booleans and string are process-wide flags
 * that other code reads and sets. getStateByCode only reads the district, exist and valid bits.
 * The version and vendor bits are never consulted there.
 */
package com.ellaza.android.trybuynavi.datamanage.module;

import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseNaviDataItem;

public class LicenseCheckResult {

    /**
     * Sentinel value, checked before any bit test in getStateByCode.
     */
    public static final int NaviDataState_ready = -1;
    
	public final  static int NaviDataState_all_doNotUseIt=31;  // 1_1111
	public final  static int NaviDataState_districtAuthorized=16;  // 1_0000
	public final  static int NaviDataState_exist=1; // 0_0001
	public final  static int NaviDataState_versionAuthorized=8;  // 0_1000
	public final  static int NaviDataState_vendorAuthorized=4;  // 0_0100
	public final  static int NaviDataState_valid=2; // 0_0010
	public final  static int NaviDataState_exist_districtAuthorized=1+16;  // 1_0001
	public static boolean isLicenseValidate=false;
	public static boolean isCameraRight=false;
	public static boolean NaviDataState_TryData=false;
	
	public  static boolean checkLicense_complete = false;
	public  static  String isLicenseCache = "old_cache";
	
	
	/**
	 * (获取)证书检查结果  转换为 界面显示状态
	 */
	public static BaseNaviDataItem.VerifyState getStateByCode( int licenseStateCode){
		// Must come first: -1 has every bit set, so it would otherwise match the district and
		// exist branch.
		if (licenseStateCode==NaviDataState_ready) {
			return BaseNaviDataItem.VerifyState.authedAndValidData;	
		 }else if (((licenseStateCode&NaviDataState_districtAuthorized)==NaviDataState_districtAuthorized)&&
		    ((licenseStateCode&NaviDataState_exist)==NaviDataState_exist) ) {
			// Example: 17 (16+1) has the district and exist bits set and lands here.
			return BaseNaviDataItem.VerifyState.authedAndInvalidData;	
		}else if (((licenseStateCode&NaviDataState_districtAuthorized)==NaviDataState_districtAuthorized)&&
			    ((licenseStateCode&NaviDataState_exist)!=NaviDataState_exist) ) {
			// Example: 16 has the district bit without the exist bit.
			return BaseNaviDataItem.VerifyState.authedAndNoData;	
		}else if ((!((licenseStateCode&NaviDataState_districtAuthorized)==NaviDataState_districtAuthorized))&&
				((licenseStateCode&NaviDataState_exist)==NaviDataState_exist)&&
				((licenseStateCode&NaviDataState_valid)==NaviDataState_valid)) {		
			// Example: 3 (1+2) has exist and valid but no district bit.
			return BaseNaviDataItem.VerifyState.unAuthedAndValidData;
		}else if ((!((licenseStateCode&NaviDataState_districtAuthorized)==NaviDataState_districtAuthorized))&&
				((licenseStateCode&NaviDataState_exist)==NaviDataState_exist)&&
				((licenseStateCode&NaviDataState_valid)!=NaviDataState_valid)) {		
			// Example: 1 has exist without valid or district.
			return BaseNaviDataItem.VerifyState.unAuthedAndInvalidData;	
		}else {
			// Reached when neither the district bit nor the exist bit is set, for example 0 or 2.
			return BaseNaviDataItem.VerifyState.unAuthedAndNoData;
		}
		
	}
	

}
