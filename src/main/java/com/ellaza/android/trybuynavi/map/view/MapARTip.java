/*
 * A RelativeLayout that inflates an AR-mode turn banner and keeps it in step with navigation
 * updates. Each constructor registers it with the shared NaviManager as both a data listener and a
 * view controller. View-change event 20 stores the current view type. In maps mode that event
 * hides the banner; in any other mode it replays the manager's latest data. Data updates are drawn
 * only while the stored type is ar, and they set the turn image, the formatted distance and a
 * progress bar that fills as the distance shrinks.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.MapNaviUtils;

/** 
 * 
 * @Description: AR提示框
 */
public class MapARTip extends RelativeLayout implements NaviManager.NaviDataChange,NaviViewEvents{
	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * 整个控件主界面
	 */
	private View map_ar_tip;

	/**
	 * AR头部布局
	 */
	private RelativeLayout rl_navi_ar;

	/**
	 * 转向图片
	 */
	private Button btn_navi_title_pic_ar;

	/**
	 * 到下一路口距离
	 */
	private TextView btn_navi_bottom_dis_ar;
	
	
	
	/**
	 * 下一路口progress
	 */
	private ProgressBar progressbar_updown_ar;
	
	/**
	 * Stays null until the first event 20 arrives, so data updates are ignored until then.
	 */
	private NaviManager.NaviViewType mType;
	
	private int nowIndex = Integer.MIN_VALUE;



	public MapARTip(Context context) {
		super(context);
		initView(context);
	}

	public MapARTip(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MapARTip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		this.mContext = context;
		// Inflated without a parent, then attached as this layout's child once the views are
		// looked up.
		map_ar_tip = LayoutInflater.from(mContext).inflate(	R.layout.map_ar_tip, null);
		rl_navi_ar = (RelativeLayout) map_ar_tip.findViewById(R.id.rl_navi_ar);
		btn_navi_title_pic_ar=(Button)map_ar_tip.findViewById(R.id.btn_navi_title_pic_ar);
		btn_navi_bottom_dis_ar=(TextView)map_ar_tip.findViewById(R.id.btn_navi_bottom_dis_ar);
		progressbar_updown_ar=(ProgressBar)map_ar_tip.findViewById(R.id.progressbar_updown_ar);
		NaviManager.getNaviManager().addDataChangeListener(this);
		NaviManager.getNaviManager().addNaviViewControllers(this);
		addView(map_ar_tip);
	}


	@Override
	public void onNaviDataChange(NaviData naviData) {
		// Drops updates before any view type is known or while it is not ar.
		if (naviData==null||mType==null||mType!= NaviManager.NaviViewType.ar) {
			return;
		}
		if(rl_navi_ar.getVisibility()!=View.VISIBLE){
			rl_navi_ar.setVisibility(View.VISIBLE);
			btn_navi_title_pic_ar.setVisibility(View.VISIBLE);
		}
		btn_navi_title_pic_ar.setBackgroundResource(MNaviElements.imgActions[naviData.mTurnImgIndex]);
		// arActions is keyed by the turn index as a string; an index with no AR image falls back
		// to the straight arrow.
		if (MNaviElements.arActions.containsKey(""+naviData.mTurnImgIndex)) {
			btn_navi_title_pic_ar.setBackgroundResource(MNaviElements.arActions.get(""+naviData.mTurnImgIndex));
		}else {
			btn_navi_title_pic_ar.setBackgroundResource(R.drawable.ar_straight);
		}
		btn_navi_bottom_dis_ar.setText(MapNaviUtils.formatKM(naviData.mDistanceToNextTurn));
		
		// The bar's max is reset only when the detail position changes, so it holds the distance
		// seen at the start of that segment. nowIndex starts at a value no position takes, so the
		// first update always sets the max.
		if(nowIndex != naviData.mPoisitionForDetail){
			progressbar_updown_ar.setMax(naviData.mDistanceToNextTurn);
		}
		
		// Progress counts the distance already covered: with max 500 and 200 left, the bar shows
		// 300.
		progressbar_updown_ar.setProgress(progressbar_updown_ar.getMax() - naviData.mDistanceToNextTurn);
		
		nowIndex = naviData.mPoisitionForDetail;
		
	}

	@Override
	public void onNaviViewChangeEvent(int event, Object args) {
		switch (event) {
		// 导航视图类型切换
		case 20:
			// args must be a NaviViewType, or this cast throws ClassCastException.
			mType=(NaviManager.NaviViewType)args;
			//maps模式
			if (mType==NaviManager.NaviViewType.maps) {
				rl_navi_ar.setVisibility(View.GONE);
			}else {
				// Replays the latest data so the banner appears as soon as the mode switches,
				// without waiting for the next update.
				onNaviDataChange(NaviManager.getNaviManager().getNaviData());
			}
			
			break;

		default:
			break;
		}
		
	}
}
