/*
 * Hosts the native 3D renderer in an Android GL surface: it picks a 16-bit colour config and
 * attaches a DemoRenderer that carries the given listener.
 */
package com.zz.m3d;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class DemoGLSurfaceView extends GLSurfaceView {
    public DemoGLSurfaceView(Context context, RendererListener rendererListener) {
        super(context);
        // Use a surface format without an Alpha channel:
        setEGLConfigChooser(5, 6, 5, 0, 16, 0);

        // Set the renderer
        setRenderer(new DemoRenderer(rendererListener));
    }


    public static native void nativeMsg(int msg, int wParam, int lParam);
    public static native void setRoute(int[] routes, int routesNum);
    public static native void nativePause();
}
