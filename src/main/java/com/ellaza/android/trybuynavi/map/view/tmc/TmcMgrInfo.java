/*
 * Parcelable holder for parsed traffic data: a list of segments, each holding roads, plus a stored
 * total distance. writeToParcel and CREATOR use the same field order: segmentNum, my_distance,
 * then the segment array.
 */
package com.ellaza.android.trybuynavi.map.view.tmc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class TmcMgrInfo implements Parcelable {
	
	public int segmentNum;
	public int my_distance;
	public List<TmcStaticsInfo> segments;
	
	/**
	 * 计算本次tmc包含道路总长度
	 * @return int
	 */
	public int caluDistance() {
		// A null segment list counts as zero length.
		if (segments == null) {
			return 0;
		}
		int distance = 0;
		// Sums each segment's own road total rather than its seg_distance; segments with roads of
		// 100 plus 200 and of 50 give 350.
		for (TmcStaticsInfo info : segments) {
			distance += info.caluDistance();
		}
		return distance;
	}
	
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(segmentNum);
		dest.writeInt(my_distance);
		if (segments != null) {
			TmcStaticsInfo[] arrays = new TmcStaticsInfo[segments.size()];
			segments.toArray(arrays);
			dest.writeParcelableArray(arrays, 0);
		} else {
			dest.writeInt(-1);
		}
	}
	
	public static final Creator<TmcMgrInfo> CREATOR = new Creator<TmcMgrInfo>() {

		@Override
		public TmcMgrInfo createFromParcel(Parcel source) {
			TmcMgrInfo mgrInfo = new TmcMgrInfo();
			mgrInfo.segmentNum = source.readInt();
			mgrInfo.my_distance = source.readInt();
			Parcelable[] parcels = source.readParcelableArray(TmcStaticsInfo.class.getClassLoader());
			// Converts the untyped Parcelable array to TmcStaticsInfo[] so it can back a
			// fixed-size list; a null array leaves segments null.
			TmcStaticsInfo[] arrays = parcels == null ? null : Arrays.copyOf(parcels, parcels.length, TmcStaticsInfo[].class);
			if (arrays != null) {
				mgrInfo.segments = Arrays.asList(arrays);
			}
			return mgrInfo;
		}

		@Override
		public TmcMgrInfo[] newArray(int size) {
			return null;
		}

	};
}
