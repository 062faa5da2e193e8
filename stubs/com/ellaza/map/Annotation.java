/*
 * Stand-in for the map engine's annotation (a marker icon with a callout at a world point), stubs/ only.
 */
package com.ellaza.map;

import android.graphics.Point;

public class Annotation {
	final int layer;
	final Point position;
	final int iconId;
	final Vector2D pivot;
	private String title, subtitle, iconText;
	private int iconTextColor;
	private Vector2D iconTextPivot;
	private CalloutStyle calloutStyle = new CalloutStyle();
	boolean clickable, selected, calloutShown;

	public Annotation(int layer, Point position, int iconId, Vector2D pivot) {
		this.layer = layer;
		this.position = new Point(position);
		this.iconId = iconId;
		this.pivot = pivot;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String t) {
		title = t;
	}

	public void setSubtitle(String s) {
		subtitle = s;
	}

	public void setIconText(String text, int color, Vector2D pivot) {
		iconText = text;
		iconTextColor = color;
		iconTextPivot = pivot;
	}

	public CalloutStyle getCalloutStyle() {
		return calloutStyle;
	}

	public void setCalloutStyle(CalloutStyle s) {
		calloutStyle = s;
	}

	public void setClickable(boolean c) {
		clickable = c;
	}

	public void setSelected(boolean s) {
		selected = s;
	}

	public void showCallout(boolean show) {
		calloutShown = show;
	}
}
