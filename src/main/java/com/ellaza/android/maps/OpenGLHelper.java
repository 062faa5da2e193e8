package com.ellaza.android.maps;

import android.graphics.Bitmap;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reads the frame just drawn into a bitmap.
 */
public class OpenGLHelper {
	/** Copies the GL frame buffer (RGBA, bottom row first) into bmp; false when it cannot. */
	public static boolean snapshot(GL10 gl, Bitmap bmp) {
		if (gl == null || bmp == null)
			return false;
		int w = bmp.getWidth(), h = bmp.getHeight();
		int[] rgba = new int[w * h];
		IntBuffer buf = IntBuffer.wrap(rgba);
		buf.position(0);
		gl.glReadPixels(0, 0, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buf);
		int[] argb = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int p = rgba[y * w + x];
				// bytes R,G,B,A read as a little-endian int: 0xAABBGGRR
				argb[(h - 1 - y) * w + x] = (p & 0xff00ff00) | ((p << 16) & 0x00ff0000) | ((p >> 16) & 0xff);
			}
		}
		bmp.setPixels(argb, 0, w, 0, 0, w, h);
		return true;
	}
}
