/*
 * Feeds the POI detail gallery one ImageView per image path. Each bitmap is decoded from its local
 * copy on the SD card every time a view is requested, with no cache.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;

import java.util.List;

/**
 * POI详情页图片条的适配器：图片是已下载到SD卡poi/image下、以路径最后一段为名的文件
 */
@SuppressWarnings("deprecation")
public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private Gallery gallery;
	private List<String> imgList;

	public GalleryAdapter(Context context, Gallery gallery, List<String> imgList) {
		this.context = context;
		this.gallery = gallery;
		this.imgList = imgList;
	}

	@Override
	public int getCount() {
		return imgList.size();
	}

	@Override
	public Object getItem(int position) {
		return imgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		String path = imgList.get(position);
		// Only the last path segment is kept, slash included, so a path ending in "/a/b.jpg" reads
		// the file b.jpg under poi/image.
		String file = SdcardExtendUtil.getSdcardMapbarPath() + "poi/image" + path.substring(path.lastIndexOf("/"));
		// decodeFile returns null for a missing or unreadable file, and the ImageView is then left
		// empty.
		Bitmap bitmap = BitmapFactory.decodeFile(file);
		imageView.setImageBitmap(bitmap);
		imageView.setAdjustViewBounds(true);
		// Before the gallery is laid out its height is 0, so images fall back to wrapping their
		// content. After layout each image takes the gallery's height, and adjustViewBounds keeps
		// its aspect ratio for the width.
		int height = gallery.getHeight() > 0 ? gallery.getHeight() : Gallery.LayoutParams.WRAP_CONTENT;
		imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT, height));
		return imageView;
	}
}
