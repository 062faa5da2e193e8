/*
 * Stand-in for the engine's world region record (com.ellaza.mapdal.WmrObject), stubs/ only.
 */
package com.ellaza.mapdal;

import android.graphics.Point;

public class WmrObject {
	private final int id;
	public String chsName;
	public Point pos;
	public boolean specialAdmin;

	public WmrObject(int id) {
		this.id = id;
		WorldManager.Region r = WorldManager.getInstance().region(id);
		if (r != null) {
			chsName = r.name;
			pos = r.center();
			specialAdmin = r.specialAdmin;
		}
	}

	public int getId() {
		return id;
	}
}
