/*
 * Bridges GLSurfaceView's render-thread callbacks to native code. On surface creation it runs
 * nativeInit and then notifies the listener, size changes go to nativeResize, and each frame calls
 * nativeRender.
 */
package com.zz.m3d;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class DemoRenderer implements GLSurfaceView.Renderer {
	private RendererListener mRendererListener;
    public DemoRenderer(RendererListener rendererListener)
    {
    	mRendererListener = rendererListener;
    }
    public void onDrawFrame(GL10 gl) {
        nativeRender();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height);
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeInit();
    	// The listener is optional, and it is notified only after nativeInit returns, so native
    	// state already exists.
    	if (mRendererListener != null) {
    		mRendererListener.onSurfaceCreated();
    	} 
    }
    
    private static native void nativeInit();
    public static native void nativeDone();
    private static native void nativeResize(int w, int h);
    private static native void nativeRender();
}
