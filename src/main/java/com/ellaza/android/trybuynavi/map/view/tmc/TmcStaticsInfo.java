/*
 * Parcelable traffic segment with a name, a stored distance and its roads. caluDistance totals
 * road_distance over the roads instead of using seg_distance. Fields are written and read in the
 * same order: name, distance, then the road array.
 */
package com.ellaza.android.trybuynavi.map.view.tmc;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.List;

public class TmcStaticsInfo implements Parcelable {
	
	public String segementname;
	public int seg_distance;
	public List<TmcRoadInfo> roads;
	
	/**
	 * 计算本次statics info含有的道路总路程
	 * @return int
	 */
	public int caluDistance() {
		// A null road list counts as zero length.
		if (roads == null) {
			return 0;
		}
		int distance = 0;
		for (TmcRoadInfo road : roads) {
			distance += road.road_distance;
		}
		return distance;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(segementname);
		dest.writeInt(seg_distance);
		if (roads != null) {
			TmcRoadInfo[] arrays = new TmcRoadInfo[roads.size()];
			roads.toArray(arrays);
			dest.writeParcelableArray(arrays, 0);
		} else {
			// A null road list is written as a null array, which reads back as null and leaves
			// roads unset.
			dest.writeParcelableArray((TmcRoadInfo[]) null, 0);
		}
	}
	
	public static final Creator<TmcStaticsInfo> CREATOR = new Creator<TmcStaticsInfo>() {
		@Override
		public TmcStaticsInfo createFromParcel(Parcel source) {
			TmcStaticsInfo segmentInfo = new TmcStaticsInfo();
			segmentInfo.segementname = source.readString();
			segmentInfo.seg_distance = source.readInt();
			Parcelable[] list = source.readParcelableArray(TmcRoadInfo.class.getClassLoader());
			if (list != null) {
				// Arrays.asList gives a fixed-size list, so adding or removing roads on an
				// unparcelled instance throws.
				segmentInfo.roads = Arrays.asList(Arrays.copyOf(list, list.length, TmcRoadInfo[].class));
			}
			return segmentInfo;
		}

		@Override
		public TmcStaticsInfo[] newArray(int size) {
			return null;
		}
	};
}
