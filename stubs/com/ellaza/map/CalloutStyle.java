/*
 * Stand-in for the map engine's callout (info bubble) style, stubs/ only.
 */
package com.ellaza.map;

public class CalloutStyle {
	public Vector2D anchor = new Vector2D(0.5f, 0f);
	public int leftIcon;
	public int rightIcon;
	public int titleColor = 0xff000000;
	public int subtitleColor = 0xff666666;
}
