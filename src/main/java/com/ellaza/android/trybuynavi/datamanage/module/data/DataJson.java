package com.ellaza.android.trybuynavi.datamanage.module.data;

import java.util.LinkedList;
import java.util.List;

/**
 * The data catalogue as the server (or the bundled copy) sends it, read by Gson: the areas with
 * their packages and files, and the purchase notify addresses.
 */
public class DataJson {
	private String notify_url;
	private String dianjoy_notify_url;
	private String dianjoy_currency_params;
	private List<DataArea> areas = new LinkedList<DataArea>();

	/** Links each area, package and file to its parent once Gson has filled the fields. */
	public void init() {
		for (int i = 0, n = areas.size(); i < n; i++) {
			areas.get(i).setParent(this);
		}
	}

	public DataArea getDefaultArea() {
		return areas.isEmpty() ? null : areas.get(0);
	}

	public List<String> getAllBasePaths() {
		List<String> paths = new LinkedList<String>();
		for (int i = 0, n = areas.size(); i < n; i++) {
			for (String path : areas.get(i).getAllBasePath()) {
				if (!paths.contains(path)) {
					paths.add(path);
				}
			}
		}
		return paths;
	}

	public String getNotify_Url() {
		return notify_url;
	}

	public String getDianjoy_notify_url() {
		return dianjoy_notify_url;
	}

	public String getDianjoy_currency_params() {
		return dianjoy_currency_params;
	}
}
