/*
 * Renders the native 3D map on a GLSurfaceView. The native view is sized when the surface size
 * changes, and each frame is cleared to transparent black and prints the frame rate since the
 * surface was created. From the fourth frame on, the native map is drawn only when
 * Configs.SETTINGS_MAPTYPE is 0, holding ResultContainer.lockCApi.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.ellaza.android.MapbarJNI;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MRenderer implements GLSurfaceView.Renderer {
	private long start_time,total_count;
	private Context mContext;
	
	
	public MRenderer(Context context){
		mContext = context;
	}

	/** Called when the surface is created or recreated. */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Starting 1 ms back keeps the first frame's fps division from dividing by zero.
		start_time = System.currentTimeMillis() - 1;
		total_count = 0;
		gl.glClearColor(0.0f,0.0f,0.0f,0);
	}
	/** Called when the surface changed size. */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		System.out.println("onSurfaceChanged " + width + " " + height);
		MapbarJNI.getInstance(mContext).init3D(width, height);
	}
	/** Called to draw the current frame. */
	@Override
	public void onDrawFrame(GL10 gl) {
		System.out.println("fps:"+total_count * 1000 /  (System.currentTimeMillis() - start_time));
		total_count = total_count + 1;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		if(total_count > 3){
			if (Configs.SETTINGS_MAPTYPE != 0){
				return;
			}
			synchronized(ResultContainer.lockCApi){
				MapbarJNI.getInstance(mContext).draw3DMap();
			}
		}
	}

}
