package com.ellaza.android.trybuynavi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;

/**
 * 界面尺寸与图片工具。
 */
public class Utility {

	/**
	 * dip换算为像素，四舍五入。
	 */
	public static int dipTopx(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 屏幕宽高（像素）：[0]宽，[1]高。
	 */
	public static int[] getScreenWH(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * 把截取的视图图片复制为一张不透明背景图（绘图缓存在调用后会被释放，所以要复制）。
	 */
	public static Bitmap getBitmapBg(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		Bitmap bg = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bg);
		canvas.drawBitmap(bm, 0, 0, null);
		return bg;
	}
}
