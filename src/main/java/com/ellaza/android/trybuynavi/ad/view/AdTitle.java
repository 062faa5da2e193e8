/*
 * Title bar that inflates R.layout.route_title into itself when constructed, and lets a caller
 * attach a click listener to its left button. Both constructors set mContext before calling init,
 * because init needs it to get the inflater.
 */
package com.ellaza.android.trybuynavi.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ellaza.android.trybuynavi.R;

/**
 * @功能 顶头标题栏
 */
public class AdTitle extends RelativeLayout {

	public Context mContext = null;
	
	/**
	 * @功能 导航顶头标题栏类构造函数
	 */
	public AdTitle(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * @功能 导航顶头标题栏类构造函数
	 */
	public AdTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	
	/**
	 * @功能 添加返回按钮监听
	 * @param btnBackListener 返回按钮监听
	 */
	public void addBackBtnListener(final OnClickListener btnBackListener){
		// 左侧按钮
		View leftBt = findViewById(R.id.route_btn_left);
		// The left button lives in the inflated child, so it can only be found after init has run.
		// If it is not found, this call throws.
		leftBt.setOnClickListener(btnBackListener);
	}
	

	public void init(){
		// 构建标题栏内容
		LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.route_title, null);
		this.addView(view);

	}
	
}
