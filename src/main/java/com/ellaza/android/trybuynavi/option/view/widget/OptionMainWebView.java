/*
 * Shows two service rows in the options screen, and also holds helpers for channel filtering, a
 * screen-offset calculation and handling the result of a cancellable search task. Row taps go
 * through onClick, which turns each one into a ViewPara sent through the event set by
 * setViewEvent. The task key, progress dialog and toast are static, so every instance shares them.
 * onCancel tells SearchAction to stop the task and clears the key, and setEDriveDataView then
 * ignores any result whose key no longer matches.
 */
package com.ellaza.android.trybuynavi.option.view.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.PointF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ellaza.android.framework.struct.FuncPara;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.statistics.data.Collection;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.option.bean.EDriverResult;
import com.ellaza.android.trybuynavi.option.view.AppSuggestView;
import com.ellaza.android.trybuynavi.option.view.OptionMainTabViewEvent;
import com.ellaza.android.trybuynavi.option.view.OptionWebView;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.util.MapNaviAnalysis;
import com.ellaza.android.trybuynavi.util.NetInfoUtil;

public class OptionMainWebView extends LinearLayout implements View.OnClickListener,
		DialogInterface.OnCancelListener {

	private View mParentLayout;
	private OptionMainTabViewEvent mViewEvent;

	private static Toast unDeleteToast;

	public static int WEBVIEW_TYPE = 0;
	/**
	 * Offset in screen pixels by which getCursorPostion moves the point.
	 */
	private int mRadious = 30;
	/**
	 * Android app当中用来显示等待的对话框
	 */
	private static ProgressDialog searchPro = null;
	private static int aTask_key;
	private RelativeLayout app_service;
	private RelativeLayout app_phone;
	private Context mContext;

	public OptionMainWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		mContext = context;

	}

	public OptionMainWebView(Context context) {
		super(context);
		initView(context);
		mContext = context;
	}

	/**
	 * 初始化 view
	 * 
	 * @param context
	 */
	private void initView(Context context) {
		mParentLayout = LayoutInflater.from(context).inflate(
				R.layout.option_owner_service, this);
		app_service = (RelativeLayout) mParentLayout
				.findViewById(R.id.option_owner_service);
		app_phone = (RelativeLayout) mParentLayout
				.findViewById(R.id.option_qihu_view_query_phone_state);
		app_service.setOnClickListener(this);
		app_phone.setOnClickListener(this);
	}

	public boolean isShowApp() {
		Boolean isDisplay = true;
		// Takes the second space-separated word of the channel, lowercased, and returns false when
		// it equals a listed entry. A channel without a space returns true. For each index of
		// OptionWebView.UNDESPLAY_ITEMS, it compares against AppSuggestView.UNDESPLAY_ITEMS at
		// that index.
		for (int j = 0; j < OptionWebView.UNDESPLAY_ITEMS.length; j++) {
			// 指定渠道不显示
			if ((Collection.getChannel(getContext()).split(" ").length > 1 && Collection
					.getChannel(getContext()).split(" ")[1].toLowerCase()
					.equals(AppSuggestView.UNDESPLAY_ITEMS[j]))) {
				isDisplay = false;
				break;
			}

		}
		return isDisplay;
	}

	public void setViewEvent(OptionMainTabViewEvent viewEvent) {
		this.mViewEvent = viewEvent;
	}

	/**
	 * 已知中心点屏幕坐标和角度，求距中心 mRadious 处的点，并转换成世界坐标
	 * angle 使下方滚轮逆时针旋转到正上方的角度
	 */
	public Point getCursorPostion(Point location, double angle,
			MapController proj) {
		// Mutates location in place. A non-negative angle gives arc = 180 - angle and moves the
		// point up; a negative angle gives arc = 180 + angle and moves it down, since screen y
		// grows downward. Example: angle 30 gives arc 150, x ≈ -25.98 and y = 15, so (100, 100)
		// becomes (74, 85) after the compound assignments truncate to int.
		double x;
		double y;
		// 第一象限
		if (angle >= 0) {
			// 因为角度坐标正好相反
			double arc = 180 - angle;
			// 转换成弧度
			double arcAngle = Math.PI * arc / 180.0;
			x = Math.cos(arcAngle) * mRadious;
			y = Math.sin(arcAngle) * mRadious;
			if (arc == 0) {
				// 0度
				location.x += mRadious;
			} else if (arc == 90) {
				// 90度
				location.y -= mRadious;
			} else if (arc == 180) {
				// 180度
				location.x -= mRadious;
			} else {
				location.x += x;
				location.y -= y;

			}
		}
		// 第三象限
		else {
			// 因为角度坐标正好相反
			double arc = 180 + angle;
			// 将角度转换成弧度
			double arcAngle = Math.PI * arc / 180.0;
			x = Math.cos(arcAngle) * mRadious;
			y = Math.sin(arcAngle) * mRadious;
			if (arc == 0) {// 0度
				location.x += mRadious;
			} else if (arc == 90) {// 90度
				location.y += mRadious;
			} else if (arc == 180) {// 180度
				location.x -= mRadious;
			} else {
				location.x += x;
				location.y += y;
			}
		}
		// The shifted point is passed to proj.screen2World and its result is returned.
		return proj.screen2World(new PointF(location.x, location.y));
	}

	public void showToast(Context context, String text) {
		if (unDeleteToast != null) {
			unDeleteToast.setText(text);
			unDeleteToast.setDuration(Toast.LENGTH_SHORT);
		} else {
			// One toast is reused, so a new text replaces the shown one. It is built on the
			// application context, so the static field holds no reference to this view's context.
			unDeleteToast = Toast
					.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		}
		unDeleteToast.show();
	}
	
	
	/**
	 * 隐藏进度条
	 */
	private void hideProgressbar() {
		if (searchPro != null) {
			searchPro.dismiss();
			searchPro = null;
		}
	}

	
	@Override
	public void onCancel(DialogInterface dialog) {
		FuncPara fp = new FuncPara();
		fp.actionType = 5005;
		fp.setaTask_key(aTask_key);
		mViewEvent.sendAction(fp,SearchAction.class);
		// Setting the key to -1 makes setEDriveDataView drop any result that still arrives for the
		// cancelled task.
		aTask_key=-1;
	}
	
	public void setEDriveDataView(ViewPara para){
		// The dialog is hidden before the key check, so even a stale result closes it.
		hideProgressbar();
			if (para.arg2!=aTask_key) {
				return ;
			}
			if (para.getObj() instanceof EDriverResult) {
					EDriverResult eDriverResult = (EDriverResult) para.getObj();
					// Only result code 1 is forwarded, as action 1901 with the same three args.
					// Other codes show a not-found toast, and objects that are not EDriverResult
					// are ignored.
					if (eDriverResult.getResult() != 1) {
						showToast(mContext, "找不到相关结果");
					} else {
						
						ViewPara mpara = new ViewPara();
						mpara.setActionType(1901);
						mpara.arg1 = para.arg1;mpara.arg2 = para.arg2;mpara.arg3 = para.arg3;
						mpara.setObj(eDriverResult);
						mViewEvent.sendActionAndPushHistory(mpara);		
					}	
					return;
			}
		
	}


	// 是否首次进入
		public boolean isFirstClick(String info) {
			// Returns true when nothing is stored under info in the default preferences.
			boolean isFirst = PreferenceManager.getDefaultSharedPreferences(
					mContext).getBoolean(info, true);
			return isFirst;
		}
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.option_qihu_view_query_phone_state:
			//奇虎的查归属地功能
			ViewPara vps = new ViewPara();
			vps.setActionType(8125);
			mViewEvent.sendActionAndPushHistory(vps,
					OptionAction.class);
			break;
		case R.id.option_owner_service:// 应用推荐
			// The app list needs a network link, and the analytics event is logged only when the
			// request is actually sent.
			if (!NetInfoUtil.getInstance().isNetLinked()) {
				Toast.makeText(mContext, "网络暂时无法连接，请稍候再试",
						Toast.LENGTH_SHORT).show();
				return;
			}else {
				MapNaviAnalysis.onEvent(getContext(), "navi_app_view",
						"应用推荐");
				ViewPara vp = new ViewPara();
				vp.setActionType(15);
				mViewEvent.sendActionAndPushHistory(vp,
						OptionAction.class);
			}	
			break;

		default:
			break;
		}
	}
}
