package com.ellaza.android.trybuynavi.map.view.tmc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One road of a traffic segment. Filled by Gson from the traffic reply, whose key names the fields
 * carry.
 */
public class TmcRoadInfo implements Parcelable {
	public int road_distance;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(road_distance);
	}

	public static final Creator<TmcRoadInfo> CREATOR = new Creator<TmcRoadInfo>() {
		@Override
		public TmcRoadInfo createFromParcel(Parcel source) {
			TmcRoadInfo info = new TmcRoadInfo();
			info.road_distance = source.readInt();
			return info;
		}

		@Override
		public TmcRoadInfo[] newArray(int size) {
			return new TmcRoadInfo[size];
		}
	};
}
