/*
 * Static lookup tables that turn small integer codes into drawable resource ids, so callers can
 * pick an icon by index instead of naming each resource. Two 31-entry turn-icon tables differ only
 * in twelve slots, and turnIcons points at whichever one is active. The route list adapter indexes
 * it with a step's action code clamped to 0..30. Separate tables cover 36 car images, their 36 GPS
 * counterparts and 26 camera images. arActions then maps a turn icon's resource id, not its index,
 * to one of a few AR arrow drawables.
 */
package com.ellaza.android.trybuynavi;

import java.util.HashMap;
import java.util.Map;

public class ResParamer {
	/**
	 * Position is the action code, so the array must keep exactly 31 entries in this order;
	 * RouteInfoActivity clamps codes outside 0..30 to 0 before indexing.
	 */
	public static int turnIcons_right[] = new int[] {
			R.drawable.turn_icons0, R.drawable.turn_icons1,
			R.drawable.turn_icons2, R.drawable.turn_icons3,
			R.drawable.turn_icons4, R.drawable.turn_icons5,
			R.drawable.turn_icons6, R.drawable.turn_icons7,
			R.drawable.turn_icons8, R.drawable.turn_icons9,
			R.drawable.turn_icons10, R.drawable.turn_icons11,
			R.drawable.turn_icons12, R.drawable.turn_icons13,
			R.drawable.turn_icons14, R.drawable.turn_icons15,
			R.drawable.turn_icons16, R.drawable.turn_icons17,
			R.drawable.turn_icons18, R.drawable.turn_icons19,
			R.drawable.turn_icons20, R.drawable.turn_icons21,
			R.drawable.turn_icons22, R.drawable.turn_icons23,
			R.drawable.turn_icons24, R.drawable.turn_icons25,
			R.drawable.turn_icons26, R.drawable.turn_icons27,
			R.drawable.turn_icons28, R.drawable.turn_icons29,
			R.drawable.turn_icons30 };
	
	/**
	 * Same length and order as turnIcons_right, but indices 2, 4, 7 and 12 through 20 hold the _l
	 * drawables. Every other slot has the same id as the right table, so switching tables changes
	 * only those twelve icons.
	 */
	public static int turnIcons_left[] = new int[] {
		R.drawable.turn_icons0, R.drawable.turn_icons1,
		R.drawable.turn_icons2_l, R.drawable.turn_icons3,
		R.drawable.turn_icons4_l, R.drawable.turn_icons5,
		R.drawable.turn_icons6, R.drawable.turn_icons7_l,
		R.drawable.turn_icons8, R.drawable.turn_icons9,
		R.drawable.turn_icons10, R.drawable.turn_icons11,
		R.drawable.turn_icons12_l, R.drawable.turn_icons13_l,
		R.drawable.turn_icons14_l, R.drawable.turn_icons15_l,
		R.drawable.turn_icons16_l, R.drawable.turn_icons17_l,
		R.drawable.turn_icons18_l, R.drawable.turn_icons19_l,
		R.drawable.turn_icons20_l, R.drawable.turn_icons21,
		R.drawable.turn_icons22, R.drawable.turn_icons23,
		R.drawable.turn_icons24, R.drawable.turn_icons25,
		R.drawable.turn_icons26, R.drawable.turn_icons27,
		R.drawable.turn_icons28, R.drawable.turn_icons29,
		R.drawable.turn_icons30 };

	
	/**
	 * This is an alias of turnIcons_right, not a copy. Reassigning it to turnIcons_left switches
	 * every reader, such as the route list, at once, and writing into its elements also changes
	 * the right table.
	 */
	public static int[] turnIcons = turnIcons_right;

	/**
	 * 36 entries, valid indices 0 to 35; nothing here bounds-checks, so an index outside that
	 * range throws ArrayIndexOutOfBoundsException in the caller.
	 */
	public static int car3DIcons[] = new int[] { R.drawable.cars3d0,
			R.drawable.cars3d1, R.drawable.cars3d2, R.drawable.cars3d3,
			R.drawable.cars3d4, R.drawable.cars3d5, R.drawable.cars3d6,
			R.drawable.cars3d7, R.drawable.cars3d8, R.drawable.cars3d9,
			R.drawable.cars3d10, R.drawable.cars3d11, R.drawable.cars3d12,
			R.drawable.cars3d13, R.drawable.cars3d14, R.drawable.cars3d15,
			R.drawable.cars3d16, R.drawable.cars3d17, R.drawable.cars3d18,
			R.drawable.cars3d19, R.drawable.cars3d20, R.drawable.cars3d21,
			R.drawable.cars3d22, R.drawable.cars3d23, R.drawable.cars3d24,
			R.drawable.cars3d25, R.drawable.cars3d26, R.drawable.cars3d27,
			R.drawable.cars3d28, R.drawable.cars3d29, R.drawable.cars3d30,
			R.drawable.cars3d31, R.drawable.cars3d32, R.drawable.cars3d33,
			R.drawable.cars3d34, R.drawable.cars3d35 };

	/**
	 * Parallel to car3DIcons with the same 36 entries, so one index selects the matching image
	 * from either table.
	 */
	public static int car3DGpsIcons[] = new int[] { R.drawable.cars3d_gps0,
			R.drawable.cars3d_gps1, R.drawable.cars3d_gps2,
			R.drawable.cars3d_gps3, R.drawable.cars3d_gps4,
			R.drawable.cars3d_gps5, R.drawable.cars3d_gps6,
			R.drawable.cars3d_gps7, R.drawable.cars3d_gps8,
			R.drawable.cars3d_gps9, R.drawable.cars3d_gps10,
			R.drawable.cars3d_gps11, R.drawable.cars3d_gps12,
			R.drawable.cars3d_gps13, R.drawable.cars3d_gps14,
			R.drawable.cars3d_gps15, R.drawable.cars3d_gps16,
			R.drawable.cars3d_gps17, R.drawable.cars3d_gps18,
			R.drawable.cars3d_gps19, R.drawable.cars3d_gps20,
			R.drawable.cars3d_gps21, R.drawable.cars3d_gps22,
			R.drawable.cars3d_gps23, R.drawable.cars3d_gps24,
			R.drawable.cars3d_gps25, R.drawable.cars3d_gps26,
			R.drawable.cars3d_gps27, R.drawable.cars3d_gps28,
			R.drawable.cars3d_gps29, R.drawable.cars3d_gps30,
			R.drawable.cars3d_gps31, R.drawable.cars3d_gps32,
			R.drawable.cars3d_gps33, R.drawable.cars3d_gps34,
			R.drawable.cars3d_gps35 };

	/**
	 * 26 entries, valid indices 0 to 25, with no range check here.
	 */
	public static int cameraIcons[] = new int[] { R.drawable.speed0,
			R.drawable.speed1, R.drawable.speed2, R.drawable.speed3,
			R.drawable.speed4, R.drawable.speed5, R.drawable.speed6,
			R.drawable.speed7, R.drawable.speed8, R.drawable.speed9,
			R.drawable.speed10, R.drawable.speed11, R.drawable.speed12,
			R.drawable.speed13, R.drawable.speed14, R.drawable.speed15,
			R.drawable.speed16, R.drawable.speed17, R.drawable.speed18,
			R.drawable.speed19, R.drawable.speed20, R.drawable.speed21,
			R.drawable.speed22, R.drawable.speed23, R.drawable.speed24,
			R.drawable.speed25 };

	/**
	 * Keyed by drawable id rather than by action code. For example, turnIcons_right[3] is
	 * turn_icons3, which maps to ar_left. The _l ids are never inserted as keys, so looking up an
	 * id taken from turnIcons_left at indices 2, 4, 7 or 12 to 20 makes HashMap.get return null.
	 */
	public static Map<Integer, Integer> arActions = new HashMap<Integer, Integer>();
	
	static {
		// Filled once during class initialization, before any static field of this class can be
		// read. Several turn icons share the same AR arrow.
		arActions.put(R.drawable.turn_icons0, R.drawable.ar_straight);
		arActions.put(R.drawable.turn_icons1, R.drawable.ar_straight);
		arActions.put(R.drawable.turn_icons2, R.drawable.ar_leftturn);
		arActions.put(R.drawable.turn_icons3, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons4, R.drawable.ar_right);
		arActions.put(R.drawable.turn_icons5, R.drawable.ar_straight);
		arActions.put(R.drawable.turn_icons6, R.drawable.ar_right);
		arActions.put(R.drawable.turn_icons7, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons8, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons9, R.drawable.ar_right);
		arActions.put(R.drawable.turn_icons10, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons11, R.drawable.ar_right);
		arActions.put(R.drawable.turn_icons12, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons13, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons14, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons15, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons16, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons17, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons18, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons19, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons20, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons21, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons22, R.drawable.ar_right);
		arActions.put(R.drawable.turn_icons23, R.drawable.ar_leftturn);
		arActions.put(R.drawable.turn_icons24, R.drawable.ar_rightturn);
		arActions.put(R.drawable.turn_icons25, R.drawable.ar_leftturn);
		arActions.put(R.drawable.turn_icons26, R.drawable.ar_left);
		arActions.put(R.drawable.turn_icons27, R.drawable.ar_right);
		arActions.put(R.drawable.turn_icons28, R.drawable.ar_rightturn);
		arActions.put(R.drawable.turn_icons29, R.drawable.ar_straight);
		arActions.put(R.drawable.turn_icons30, R.drawable.ar_straight);
	}
	
}
