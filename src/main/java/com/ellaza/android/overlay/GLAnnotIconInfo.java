package com.ellaza.android.overlay;

import android.graphics.PointF;

/**
 * How a marker is drawn: its icon, where the icon and its callout are anchored (fractions of the
 * icon), and the text written on the icon.
 */
public class GLAnnotIconInfo {
	public int iconId;
	public PointF iconPvoit;
	public PointF tipPvoit;
	public String iconText;
	public int iconTextColor;
	public PointF iconTextPvoit;
}
