/*
 * Carries what is shared between the producing module and the share module as plain fields with
 * getters and setters; ShareViewHandle reads the name, link, bitmap and resource id.
 */
package com.ellaza.android.trybuynavi.share.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 分享的内容：文字、链接和图片（位图或资源），隔离产生分享内容的模块和分享模块
 */
public class ShareModel {

	private String name;
	private String mUrl;
	private Bitmap image;
	/**
	 * Zero means no resource; ShareViewHandle decodes it only when image is null.
	 */
	private int resId;
	private ImageView.ScaleType scaleType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getmUrl() {
		return mUrl;
	}

	public void setmUrl(String mUrl) {
		this.mUrl = mUrl;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public ImageView.ScaleType getScaleType() {
		return scaleType;
	}

	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}
}
