/*
 * Collects one page of POI search results with paging counters and two flags. A searcher fills it
 * through addObject and the setters, and readers get entries back from getList in the order they
 * were added.
 */
package com.ellaza.android.search.poi;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一页 POI 检索结果
 */
public class POISearchResult implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * getList hands out this list itself, not a copy, so changes made through it show up in the
	 * result.
	 */
	private List<POIObject> objects = new ArrayList<POIObject>();
	/**
	 * Stored on its own rather than computed from currentPage and pageCount, so whoever builds the
	 * result must keep the three consistent.
	 */
	private boolean hasNextPage;
	private int totalCount;
	private int pageCount;
	/** 当前页，从 1 开始 */
	private int currentPage;
	/** 本页条数 */
	private int pageSize;
	/** 没有找到完全匹配的结果 */
	private boolean noData;
	/**
	 * Nothing here derives this flag from the other fields; it holds only what setOffline was
	 * given.
	 */
	private boolean offline;

	public void addObject(POIObject poi) {
		objects.add(poi);
	}

	public List<POIObject> getList() {
		return objects;
	}

	public boolean isHasNextPage() {
		return hasNextPage;
	}

	public void setHasNextPage(boolean hasNextPage) {
		this.hasNextPage = hasNextPage;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public boolean isNoData() {
		return noData;
	}

	public void setNoData(boolean noData) {
		this.noData = noData;
	}

	public boolean isOffline() {
		return offline;
	}

	public void setOffline(boolean offline) {
		this.offline = offline;
	}
}
