/*
 * Converts dip to pixels, reads the screen size, copies view snapshots into opaque bitmaps, and
 * binds nearby-search categories from MPoiSearcher to a grid.
 */
package com.ellaza.android.trybuynavi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.ellaza.android.search.offline.MPoiSearcher;
import com.ellaza.android.search.poi.InfoTypeObject;
import com.ellaza.android.trybuynavi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面尺寸与图片工具。
 */
public class Utility {

	/**
	 * dip换算为像素，四舍五入。
	 */
	public static int dipTopx(Context context, float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds, e.g. 13dip at density 1.5 is 19.5 and becomes 20.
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
		// RGB_565 has no alpha channel, so the copy is opaque and takes two bytes per pixel.
		Bitmap bg = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bg);
		canvas.drawBitmap(bm, 0, 0, null);
		return bg;
	}

	/**
	 * 周边检索的类别（名称与类型码）。
	 */
	public static List<InfoTypeObject> getNearbyTypeInfo() {
		return MPoiSearcher.getTypeList();
	}

	/**
	 * 让表格按顺序显示各类别的名称；返回表格显示的类别，点击的位置就是它的下标。
	 */
	public static List<InfoTypeObject> updateGridView(GridView gridView, Context context,
			List<InfoTypeObject> categoryList) {
		// A null list becomes an empty one, leaving the grid empty and returning a list the caller
		// can still index.
		List<InfoTypeObject> categories = categoryList != null ? categoryList
				: new ArrayList<InfoTypeObject>();
		List<String> names = new ArrayList<String>();
		for (InfoTypeObject category : categories) {
			names.add(category.getTypeName());
		}
		// Each cell uses nearby_grid_list_item with the name written into tv_near.
		gridView.setAdapter(new ArrayAdapter<String>(context, R.layout.nearby_grid_list_item,
				R.id.tv_near, names));
		return categories;
	}
}
