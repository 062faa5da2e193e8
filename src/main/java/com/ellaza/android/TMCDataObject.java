/*
 * Holds one traffic item's id, length, type, zoom, center and name, with static helpers that turn
 * a code into text from a string array resource.
 */
package com.ellaza.android;

import android.content.Context;

import com.ellaza.android.trybuynavi.R;

public class TMCDataObject {
	public long id;
	public int  len; 
	public int  type;
	public int  mZoom;
	public Point mCtrPoint;
	public String name;
	
	public static String getSpeed(int _type, Context context){
		String[] tmc_speed = context.getResources().getStringArray(R.array.tmc_speed);
		// Codes 0 to 3 select the matching array entry, and any other code falls back to entry 0,
		// so the array needs at least four entries.
		switch (_type) {
		case 0:
			return tmc_speed[0];
		case 1:
			return tmc_speed[1];		
		case 2:
			return tmc_speed[2];		
		case 3:
			return tmc_speed[3];	
		default:
			return tmc_speed[0];
		}
	}
	
	public static String getType(int _type, Context context){
		String[] tmc_type = context.getResources().getStringArray(R.array.tmc_type);
		switch (_type) {
		case 0:
			return tmc_type[0];
		case 1:
			return tmc_type[1];		
		case 2:
			return tmc_type[2];		
		case 3:
			return tmc_type[3];	
		default:
			return tmc_type[0];
		}
	}

}
