/*
 * Shows a toolbar prompt for installing the package handled by DownLoadQhUtil. Construction
 * inflates the layout and adds it. Either button hides the panel, and the open button first calls
 * DownLoadQhUtil.installApk. Unlike QhGuideView, it keeps no launch counter and never writes
 * Config.isQhFive.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.util.DownLoadQhUtil;

public class QhGuideViewInstall extends LinearLayout implements View.OnClickListener {
	private ImageView installQhView;
	
	private ImageView installQhOpen;
	private ImageView installQhClose;
	private RelativeLayout layout;
	private View qHGudieView;
	private boolean isInstall = true;
	SharedPreferences setting;
	private boolean isInitFive = false;
	private Context mContext;
	private OnVisibilityChangedListener mVisibilityListener;
	private MapViewEvent mapViewEvent;
	/**
	 * A plain alias for setVisibility, so callers still go through the override below.
	 */
	public void setLayoutVisible(int status){
		setVisibility(status);
	}
	
	public QhGuideViewInstall(Context context) {
		super(context);
		initView(context);
	}

	public QhGuideViewInstall(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public QhGuideViewInstall(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		// The layout is inflated without a parent and attached by addView, so this panel holds
		// exactly this one child.
		qHGudieView = LayoutInflater.from(mContext).inflate(
				R.layout.qh_install_guide_install_toolsbar, null);
		installQhOpen = (ImageView) qHGudieView
				.findViewById(R.id.btn_install_qh_open);
		installQhClose = (ImageView) qHGudieView
				.findViewById(R.id.btn_install_qh_close);
		installQhOpen.setOnClickListener(this);
		installQhClose.setOnClickListener(this);
		addView(qHGudieView);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_install_qh_open:
			// installApk is called before hiding, so the prompt stays up until that call returns.
			DownLoadQhUtil.installApk(mContext);
			setVisibility(GONE);
			break;
		case R.id.btn_install_qh_close:
			setVisibility(GONE);
			break;
		}
	}

	

	/**
	 * This is a separate nested type from QhGuideView.OnVisibilityChangedListener despite the same
	 * method signature, so a listener written for one cannot be registered with the other.
	 */
	public interface OnVisibilityChangedListener {
		public void onVisibilityChanged(View v, int newVisibility);
	}

	/**
	 * Register a callback to be invoked when this view's visibility changes.
	 * 
	 * @param listener
	 */
	public void setOnVisibilityChangedListener(
			OnVisibilityChangedListener listener) {
		this.mVisibilityListener = listener;
	}

	public OnVisibilityChangedListener getOnVisibleChangedListener() {
		return this.mVisibilityListener;
	}

	public void setMapViewEvent(MapViewEvent mapViewEvent) {
		this.mapViewEvent = mapViewEvent;
	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (getOnVisibleChangedListener() != null && visibility == View.GONE && !isInitFive) {
		}
	}



}
