/*
 * Stand-in for the engine's world region tree (com.ellaza.mapdal.WorldManager), stubs/ only.
 * The tree is built from the regions of the shared POI table: the country, its provinces, their
 * cities and the cities' districts. A province whose only city bears its name is a
 * municipality (special administrative level).
 */
package com.ellaza.mapdal;

import android.graphics.Point;

import com.ellaza.stubs.PoiTable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorldManager {
	static final class Region {
		final int id, parent, level;
		final String name;
		boolean specialAdmin;
		final List<Integer> children = new ArrayList<Integer>();
		long sumX, sumY;
		int count;

		Region(int id, int parent, int level, String name) {
			this.id = id;
			this.parent = parent;
			this.level = level;
			this.name = name;
		}

		Point center() {
			return count == 0 ? new Point() : new Point((int) (sumX / count), (int) (sumY / count));
		}
	}

	private static WorldManager instance;
	private final Map<Integer, Region> regions = new LinkedHashMap<Integer, Region>();
	private final Map<String, Integer> byPath = new LinkedHashMap<String, Integer>();
	private static final int ROOT = 1;

	private WorldManager() {
		regions.put(ROOT, new Region(ROOT, 0, 0, "中国"));
		for (PoiTable.Poi p : PoiTable.ROWS) {
			int prov = child(ROOT, 1, p.province, p.province);
			int city = child(prov, 2, p.province + "/" + p.city, p.city);
			int area = child(city, 3, p.province + "/" + p.city + "/" + p.area, p.area);
			for (int id : new int[] { ROOT, prov, city, area }) {
				Region r = regions.get(id);
				r.sumX += p.lon;
				r.sumY += p.lat;
				r.count++;
			}
		}
		for (Region r : regions.values())
			if (r.level == 1 && r.children.size() == 1 && regions.get(r.children.get(0)).name.startsWith(r.name)) {
				r.specialAdmin = true;
				regions.get(r.children.get(0)).specialAdmin = true;
			}
	}

	private int child(int parent, int level, String path, String name) {
		Integer id = byPath.get(path);
		if (id == null) {
			id = regions.size() + 1;
			byPath.put(path, id);
			regions.put(id, new Region(id, parent, level, name));
			regions.get(parent).children.add(id);
		}
		return id;
	}

	public static synchronized WorldManager getInstance() {
		if (instance == null)
			instance = new WorldManager();
		return instance;
	}

	Region region(int id) {
		return regions.get(id);
	}

	public int getRoot() {
		return ROOT;
	}

	/** The regions directly under a region. */
	public int[] getChildren(int id) {
		Region r = regions.get(id);
		int[] ids = new int[r == null ? 0 : r.children.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = r.children.get(i);
		return ids;
	}

	/** The city the nearest place of the table lies in. */
	public int getIdByPosition(Point p) {
		PoiTable.Poi near = PoiTable.nearest(p.x, p.y);
		return byPath.get(near.province + "/" + near.city);
	}

	/** Province, city and district of a point; a municipality is named once. */
	public String getCompleteRegionName(Point p, int flags) {
		PoiTable.Poi near = PoiTable.nearest(p.x, p.y);
		String head = near.city.startsWith(near.province) ? near.city : near.province + near.city;
		return head + near.area;
	}

	/** Regions at a level (1 province, 2 city, 3 district; other values any) whose name holds the keyword. */
	public int[] queryByKeywordOrPY(int parent, String keyword, int max, int level) {
		List<Integer> found = new ArrayList<Integer>();
		for (Region r : regions.values()) {
			if (found.size() >= max)
				break;
			if (r.id == ROOT || (level >= 1 && level <= 3 && r.level != level))
				continue;
			if (parent > 0 && !under(r, parent))
				continue;
			if (keyword != null && keyword.length() > 0 && r.name.contains(keyword))
				found.add(r.id);
		}
		int[] ids = new int[found.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = found.get(i);
		return ids;
	}

	private boolean under(Region r, int ancestor) {
		for (Region x = r; x != null; x = regions.get(x.parent))
			if (x.id == ancestor)
				return true;
		return false;
	}
}
