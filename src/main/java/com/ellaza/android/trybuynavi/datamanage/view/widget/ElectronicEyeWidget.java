/*
 * Shows the distance to the current electronic eye. Each constructor inflates the
 * ui8_wg_electronic_eye layout into this RelativeLayout and registers a listener with the shared
 * UsuallyElectronicEyeHelper. When the helper fires, the listener reads its current CameraData and
 * shows the distance in metres, or clears the text when there is no data or the distance is
 * negative.
 */
package com.ellaza.android.trybuynavi.datamanage.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.view.UsuallyElectronicEyeHelper;
import com.ellaza.navi.CameraData;

/**
 * 电子眼绘制界面
 */
public class ElectronicEyeWidget extends RelativeLayout {
	/**
	 * 供外界调用
	 * @param context
	 */
	public ElectronicEyeWidget(Context context) {
		super(context);
		mContext = context;
		initView();
	}
	
	public ElectronicEyeWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
		
	}
	
	public ElectronicEyeWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
	} 
	
	protected Context mContext;
	protected LayoutInflater linflater;
	/** 主布局 */
	protected View widgetLayout;
	/** 电子眼距离 */
	protected TextView naviEyeDistanceTxt;
	private ElectronicEyeListener electronicEyeListener = new ElectronicEyeListener();
	/**
	 * 初始化界面元素
	 */
	public void initView() {
		// Each call adds another listener to the singleton, so every instance, and every extra
		// initView call, receives events.
		UsuallyElectronicEyeHelper.getInstance().add(electronicEyeListener);
		linflater = (LayoutInflater) mContext.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Because no parent is given, the layout_ attributes on the XML root are not applied
		// before addView.
		widgetLayout = linflater.inflate(R.layout.ui8_wg_electronic_eye, null);
		addView(widgetLayout);

		naviEyeDistanceTxt = (TextView) widgetLayout
				.findViewById(R.id.navi_eye_distance_txt);
	}
	
	private final class ElectronicEyeListener implements Listener.SuccinctListener{

		@Override
		public void onEvent() {
			CameraData electronicEye = UsuallyElectronicEyeHelper.getInstance().getElectronicEye();
			// A distance of 120 shows "120m". Null data or a distance of -1 shows an empty string,
			// and a distance of 0 still shows "0m".
			if (electronicEye!=null&&electronicEye.distance>=0) {
				naviEyeDistanceTxt.setText(electronicEye.distance + "m");
			}else {
				naviEyeDistanceTxt.setText("");
			}
		}
	}	
}
