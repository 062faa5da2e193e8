/*
 * Models a route as a list of segments plus a total distance text and a link; each segment carries
 * its instruction text and the map point where that action happens.
 */
package com.ellaza.android.search.route;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;

/**
 * 一条公交或步行路线：总距离（公里），按段的说明与动作点（经纬度×100000），公交方案的链接（取它的换乘详情）
 */
public class RouteObject implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept as text starting at "0", and link starts empty, so an unfilled route gives zero and an
	 * empty string rather than null.
	 */
	private String dis = "0";
	private String link = "";
	private List<SegInfo> segInfos = new ArrayList<SegInfo>();

	/**
	 * 路线的一段
	 */
	public static class SegInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * Transient, so a deserialized segment keeps its text but its point is null.
		 */
		private transient Point actPoint;
		private String info = "";

		public Point getActPoint() {
			return actPoint;
		}

		public void setActPoint(Point actPoint) {
			this.actPoint = actPoint;
		}

		public String getInfo() {
			return info;
		}

		public void setInfo(String info) {
			this.info = info;
		}
	}

	/** 总距离（公里） */
	public String getDis() {
		return dis;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public List<SegInfo> getSegInfos() {
		return segInfos;
	}
}
