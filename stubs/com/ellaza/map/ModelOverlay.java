/*
 * Stand-in for the map engine's 3D model overlay (the car model), stubs/ only. Drawn like an icon.
 */
package com.ellaza.map;

public class ModelOverlay extends Overlay {
	final String modelPath;
	private int heading;
	private float scaleFactor = 1f;

	public ModelOverlay(String modelPath, boolean fromAssets) {
		this.modelPath = modelPath;
	}

	/** Model size in pixels at scale 1, as the stand-in draws it. */
	public float getSize() {
		return 32 * scaleFactor;
	}

	public void setHeading(int heading) {
		this.heading = heading;
	}

	public void setScaleFactor(float f) {
		scaleFactor = f;
	}
}
