package com.ellaza.android.trybuynavi.map.view;

import com.ellaza.android.trybuynavi.ResParamer;

import java.util.HashMap;
import java.util.Map;

/**
 * Pictures of the engine's turn codes (0 to 30) for the new map screens. They are the same
 * pictures the old map uses ({@link ResParamer}), looked up by code.
 */
public class MNaviElements {
	/** turn picture by code, for the navigation bar */
	public static int[] imgActions = ResParamer.turnIcons_right;
	/** turn picture by code, for the route's step list */
	public static int[] imgActions_white = ResParamer.turnIcons_right;
	/** the AR view's arrow by code (as a decimal string); codes without one are not keys */
	public static Map<String, Integer> arActions = new HashMap<String, Integer>();

	static {
		for (int i = 0; i < imgActions.length; i++) {
			Integer ar = ResParamer.arActions.get(imgActions[i]);
			if (ar != null) {
				arActions.put("" + i, ar);
			}
		}
	}

	/** the HUD's turn picture for a turn code; codes out of range show "straight on" (1) */
	public static int engineIconId2ActionHudIconResourceId(int engineIconId) {
		if (engineIconId < 0 || engineIconId >= imgActions.length) {
			engineIconId = 1;
		}
		return imgActions[engineIconId];
	}
}
