/*
 * Stand-in for the map engine's icon overlay (an image at a world point), stubs/ only.
 */
package com.ellaza.map;

public class IconOverlay extends Overlay {
	final String imagePath;
	private float orientAngle;
	private float scaleFactor = 1f;

	public IconOverlay(String imagePath, boolean fromAssets) {
		this.imagePath = imagePath;
	}

	public float getOrientAngle() {
		return orientAngle;
	}

	public void setOrientAngle(float angle) {
		orientAngle = angle;
	}

	public void setScaleFactor(float f) {
		scaleFactor = f;
	}

	public boolean isClickable() {
		return clickable;
	}

	public void setClickable(boolean c) {
		clickable = c;
	}

	public void setSelected(boolean s) {
		selected = s;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String s) {
		subtitle = s;
	}

	public CalloutStyle getCalloutStyle() {
		return calloutStyle;
	}

	public void setCalloutStyle(CalloutStyle s) {
		calloutStyle = s;
	}
}
