/*
 * Shows a full-screen try-and-buy prompt whose look is set by upDateUI from the static
 * LicenseCheckResult flags and the trial dates stored in default shared preferences. Its three
 * buttons drive onClick: one swaps in a thanks panel, one sends a buy action carrying the China
 * zone package through NaviManager, and one hides the view and may open the data-download prompt.
 * Hiding goes through the overridden setVisibility, which tells the registered listener only when
 * the view becomes GONE. setMapViewEvent must be called before the buy button is pressed, because
 * that path uses mapViewEvent without a null check.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;
import com.ellaza.android.trybuynavi.datamanage.module.pojo.BaseZonePackage;
import com.ellaza.android.trybuynavi.datamanage.module.task.RequestDataAtask;
import com.ellaza.android.trybuynavi.datamanage.view.DataListViewAdapter;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class TryBuyPrompt extends RelativeLayout implements View.OnClickListener {
	private TextView try_buy_reg;
	private TextView try_buy_goon;
	private TextView try_buy_goon_top;
	private LinearLayout trybuy_congratulations_to_you;
	private LinearLayout trybuy_gratitude;
	private Context mContext;
	private TextView number_of_days_remaining;
	private View tv_notice;
	private View iv_try_and_buy_title ;
	private View iv_try_and_buy_wenzi;
	private View trybuyView;
	public static int currentViewType = 0;

	// 区域信息
	private BaseZonePackage mAreaPackage;
	/**
	 * 通用的事件页面
	 */
	private MapViewEvent mapViewEvent;

	public static final String FIRST_START = "first_start";
	private SharedPreferences mPreferences;
	private static ProgressDialog checkProgressDialog;

	private Date use_time_temp = null;
	private Date end_time_temp = null;
	/**
	 * Dates are parsed with this day-only pattern, so any time of day is dropped and the stored
	 * strings must begin in yyyy-MM-dd form.
	 */
	SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
	List<DataListViewAdapter.ListViewItemEntity> list = new LinkedList<DataListViewAdapter.ListViewItemEntity>();
	private static final String FIRST_FRIEND_EVENT = "FIRST_FRIEND_EVENT";

	/**
	 * 监听器,当此视图visibility属性变为GONE时触发.
	 */
	private OnVisibilityChangedListener mVisibilityListener;

	/**
	 * 试用提示框
	 * 
	 * @param context
	 */
	public TryBuyPrompt(Context context) {
		super(context);
		intView(context);
	}

	public TryBuyPrompt(Context context, AttributeSet attrs) {
		super(context, attrs);
		intView(context);
	}

	/**
	 * The layout is inflated with this view as parent but not attached, so it gets layout params
	 * from this RelativeLayout, and is then added by hand.
	 */
	private void intView(Context context) {
		mContext = context;
		mPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		trybuyView = LayoutInflater.from(mContext).inflate(R.layout.layer_try_buy, this, false);
		tv_notice = trybuyView.findViewById(R.id.tv_notice);// 底图
		number_of_days_remaining = (TextView) trybuyView.findViewById(R.id.number_of_days_remaining);
		trybuy_congratulations_to_you = (LinearLayout) trybuyView.findViewById(R.id.trybuy_congratulations_to_you);
		try_buy_goon_top = (TextView) trybuyView.findViewById(R.id.try_buy_goon_top);// 右下角
																															// 继续使用
		try_buy_reg = (TextView) trybuyView.findViewById(R.id.try_buy_reg);// 中间购买
		try_buy_goon = (TextView) trybuyView.findViewById(R.id.try_buy_goon);// 底部 继续使用
		trybuy_gratitude = (LinearLayout) trybuyView.findViewById(R.id.trybuy_gratitude); // 感谢感谢
		iv_try_and_buy_title = trybuyView.findViewById(R.id.iv_try_and_buy_title);
		iv_try_and_buy_wenzi = trybuyView.findViewById(R.id.iv_try_and_buy_wenzi);
		try_buy_goon_top.setOnClickListener(this);
		try_buy_reg.setOnClickListener(this);
		try_buy_goon.setOnClickListener(this);
		addView(trybuyView);
	}

	/**
	 * Does nothing until the license check has completed; the trial state shows the remaining
	 * days, and any other state shows the expired background and the online button.
	 */
	public void upDateUI() {
		if (LicenseCheckResult.checkLicense_complete) {
			if (LicenseCheckResult.NaviDataState_TryData) {
				tv_notice.setBackgroundResource(R.color.try_and_buy_color);
				iv_try_and_buy_wenzi.setVisibility(View.VISIBLE);
				iv_try_and_buy_title.setVisibility(View.VISIBLE);
				
				number_of_days_remaining.setVisibility(View.VISIBLE);
				
				
				
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
				String end_time = preferences.getString(RequestDataAtask.TRY_END_TIME_DATA, "");
				String current_time_r = preferences.getString(RequestDataAtask.TRY_CURRENT_TIME_DATA, "");
				String gps_time = preferences.getString(RequestDataAtask.TRY_GPS_TIME_DATA, "");
				// With no stored GPS time, the stored current time is used as the start point.
				if (StringUtil.isNull(gps_time)) {
					gps_time = current_time_r;
				}

				// Example: an end date ten days after the use date gives 864,000,000 ms / 1000 /
				// 60 / 60 / 24 = 10, shown as "10天"; integer division drops partial days. If
				// either string fails to parse (an empty string does), the exception is swallowed
				// and the previous text stays.
				try {
					use_time_temp = df.parse(gps_time);
					end_time_temp = df.parse(end_time);

					if ((end_time != null && !"".equals(end_time)) || (gps_time != null && !"".equals(gps_time))) {
						number_of_days_remaining.setText(((end_time_temp.getTime() - use_time_temp.getTime()) / 1000 / 60
								/ 60 / 24) + "天");
					}
				} catch (Exception e) {
				}

				 
			} else {
				tv_notice.setBackgroundResource(R.drawable.try_buy_has_passed);
				try_buy_goon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.try_buy_btn_online));
			}
		}
	}

	/**
	 * Static, so shared by every instance: the buy button sets it to 1 and the continue button
	 * resets it to 0.
	 */
	public static int tryBuyWitchView = 0;

	@Override
	public void onClick(View v) { 
		switch (v.getId()) { 
		// Replaces the headline panel with the thanks panel and hides the day count, picking the
		// trial or online background from the same license flag.
		case R.id.try_buy_goon_top:
			// 如果是试用态、在线态，添加背景图片
		
			iv_try_and_buy_wenzi.setVisibility(View.GONE);
			iv_try_and_buy_title.setVisibility(View.GONE);
			
			trybuy_congratulations_to_you.setVisibility(View.GONE);
			trybuy_gratitude.setVisibility(View.VISIBLE);
			// 试用态
			if (LicenseCheckResult.NaviDataState_TryData) {
				tv_notice.setBackgroundResource(R.drawable.try_buy_gratitude);
			} else {
				tv_notice.setBackgroundResource(R.drawable.try_buy_gratitude_online);
			}

			 

			number_of_days_remaining.setVisibility(View.GONE);

			break;
		case R.id.try_buy_reg:
			// When offline, a short toast is shown and the prompt stays visible.
			if (!NetInfoUtil.getInstance().isNetLinked()) {
				Toast.makeText(mContext, "网络暂时无法连接，请稍候再试", 0).show();
				break;
			}
			mapViewEvent.showPrgressDialog("正在加载购买页面，请稍候...");
			ViewPara para = new ViewPara();
			// The action is pushed onto history with DataAction as the target; the China package
			// is attached only when DataManager returns one.
			para.setActionType(1002);
			// 传入全国区域包
			mAreaPackage = DataManager.getChinaZonePackage();
			if (mAreaPackage != null) {
				para.setObj(mAreaPackage);
			}
			tryBuyWitchView = 1;
			NaviManager.getNaviManager().getMapViewEvent().sendActionAndPushHistory(para, DataAction.class);
			// Hiding through the override also notifies the visibility listener.
			setVisibility(View.GONE);
			MapbarExternal.onEvent(getContext(), "try_buy_view", "点击购买");
			break;

		case R.id.try_buy_goon:
			// The prompt is hidden first, so the visibility listener runs before the
			// download-prompt decision below.
			setVisibility(View.GONE);

			if (tryBuyWitchView != 0) {
				tryBuyWitchView = 0;
			} 
			// The download prompt opens only in the trial state when DataManager does not allow
			// entry and an event page has been set.
			if (!DataManager.isAllowEntry() && LicenseCheckResult.NaviDataState_TryData) {
				if (mapViewEvent != null) {
					mapViewEvent.showDataDownPromptView();
				}
			} else {
				if (DataManager.isAllowEntry()) {

				}
			}
			MapbarExternal.onEvent(getContext(), "try_buy_view", "继续试用");
			break;
		default:
			break;
		}
	}


	public void setMapViewEvent(MapViewEvent mapViewEvent) {
		this.mapViewEvent = mapViewEvent;
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
		mVisibilityListener = listener;
	}

	/**
	 * 获取监听器
	 */
	public OnVisibilityChangedListener getOnVisibleChangedListener() {
		return mVisibilityListener;
	}

	@Override
	public void setVisibility(int visibility) {
		// The listener is called after super, so the view is already gone when it runs; VISIBLE
		// and INVISIBLE notify no one.
		super.setVisibility(visibility);
		if ((getOnVisibleChangedListener() != null)) {
			if (visibility == View.GONE) {
				getOnVisibleChangedListener().onVisibilityChanged(this, visibility);
			}
		}
	}

	/**
	 * 视图状态改变监听器
	 */
	public interface OnVisibilityChangedListener {
		void onVisibilityChanged(View view, int visibility);
	}
}
