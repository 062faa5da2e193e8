/*
 * One-method callback that DemoRenderer invokes after nativeInit when the surface is created.
 */
package com.zz.m3d;

public interface RendererListener {
	public void onSurfaceCreated();
}
