/*
 * Stand-in for the engine's route plan (com.ellaza.navi.RoutePlan), stubs/ only.
 * Holds the start, up to three way points and the end, the routing rule, the road types to
 * avoid and whether traffic is used; it saves to and loads from a small text file in the
 * engine's data folder.
 */
package com.ellaza.navi;

import android.graphics.Point;

import com.ellaza.mapdal.NativeEnv;
import com.ellaza.mapdal.PoiFavorite;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class RoutePlan {
	static final int MAX_WAY_POINTS = 3;

	private PoiFavorite start, end;
	private final List<PoiFavorite> ways = new ArrayList<PoiFavorite>();
	private int avoidRoadType, rule;
	private boolean useTmc;

	public RoutePlan() {
	}

	public RoutePlan(RoutePlan other) {
		start = other.start;
		end = other.end;
		ways.addAll(other.ways);
		avoidRoadType = other.avoidRoadType;
		rule = other.rule;
		useTmc = other.useTmc;
	}

	public void setStartPoint(PoiFavorite p) {
		start = p;
	}

	public void setEndPoint(PoiFavorite p) {
		end = p;
	}

	/** Start, way points, end, in route order. */
	public int getDestinationNum() {
		return (start != null ? 1 : 0) + ways.size() + (end != null ? 1 : 0);
	}

	public PoiFavorite getDestination(int i) {
		List<PoiFavorite> all = destinations();
		return i >= 0 && i < all.size() ? all.get(i) : null;
	}

	List<PoiFavorite> destinations() {
		List<PoiFavorite> all = new ArrayList<PoiFavorite>();
		if (start != null)
			all.add(start);
		all.addAll(ways);
		if (end != null)
			all.add(end);
		return all;
	}

	public boolean addWayPoint(PoiFavorite p) {
		if (ways.size() >= MAX_WAY_POINTS)
			return false;
		ways.add(p);
		return true;
	}

	public void setWayPoint(int i, PoiFavorite p) {
		if (i >= 0 && i < ways.size())
			ways.set(i, p);
	}

	public boolean removeWayPoint(int i) {
		if (i < 0 || i >= ways.size())
			return false;
		ways.remove(i);
		return true;
	}

	public void removeAllWayPoint() {
		ways.clear();
	}

	public int getWayPointNumber() {
		return ways.size();
	}

	public int getAvoidRoadType() {
		return avoidRoadType;
	}

	public void setAvoidRoadType(int t) {
		avoidRoadType = t;
	}

	public void setRule(int r) {
		rule = r;
	}

	int getRule() {
		return rule;
	}

	public boolean getUseTmc() {
		return useTmc;
	}

	public void setUseTmc(boolean u) {
		useTmc = u;
	}

	private static File file(String name) {
		return new File(NativeEnv.getDataPath(), name);
	}

	/** One line per destination: role, route x, y, display x, y, name, address, region (tab separated). */
	public void save(String name) {
		// the engine keeps its own files in its data folder, which nothing else makes
		file(name).getParentFile().mkdirs();
		try {
			Writer w = new OutputStreamWriter(new FileOutputStream(file(name)), "UTF-8");
			w.write("rule\t" + rule + "\t" + avoidRoadType + "\t" + useTmc + "\n");
			for (PoiFavorite p : destinations()) {
				String role = p == start ? "S" : p == end ? "E" : "W";
				w.write(role + "\t" + p.pos.x + "\t" + p.pos.y + "\t" + p.displayPos.x + "\t" + p.displayPos.y + "\t"
						+ clean(p.name) + "\t" + clean(p.address) + "\t" + clean(p.regionName) + "\n");
			}
			w.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static String clean(String s) {
		return s == null ? "" : s.replace('\t', ' ').replace('\n', ' ');
	}

	/** Replaces this plan with a saved one; leaves it as it is when there is no such file. */
	public void load(String name) {
		File f = file(name);
		if (!f.isFile())
			return;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
			PoiFavorite s = null, e = null;
			List<PoiFavorite> w = new ArrayList<PoiFavorite>();
			String line;
			while ((line = r.readLine()) != null) {
				String[] c = line.split("\t", -1);
				if (c[0].equals("rule") && c.length >= 4) {
					rule = Integer.parseInt(c[1]);
					avoidRoadType = Integer.parseInt(c[2]);
					useTmc = Boolean.parseBoolean(c[3]);
				} else if (c.length >= 8) {
					PoiFavorite p = new PoiFavorite(new Point(Integer.parseInt(c[1]), Integer.parseInt(c[2])));
					p.displayPos = new Point(Integer.parseInt(c[3]), Integer.parseInt(c[4]));
					p.name = c[5];
					p.address = c[6];
					p.regionName = c[7];
					if (c[0].equals("S"))
						s = p;
					else if (c[0].equals("E"))
						e = p;
					else
						w.add(p);
				}
			}
			r.close();
			start = s;
			end = e;
			ways.clear();
			ways.addAll(w);
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}
}
