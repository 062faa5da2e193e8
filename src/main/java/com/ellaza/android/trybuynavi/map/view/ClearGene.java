package com.ellaza.android.trybuynavi.map.view;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started once when the AR camera preview is first put into the map (MapViewEvent.registerCamera):
 * a see-through screen that closes at once, so the map screen pauses and resumes and draws its
 * new camera surface.
 */
public class ClearGene extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
