/*
 * Disclaimer panel over the map that decides at construction whether to appear, using two default
 * SharedPreferences flags, and lets the user accept, refuse, or switch between the disclaimer and
 * service texts. Accepting stores the checkbox choice, clears the first-start flag, hides the
 * panel and then branches on LicenseCheckResult through MapViewEvent; refusing calls exit.
 * setVisibility passes every change to an optional OnVisibilityChangedListener.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.NaviStateInit;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.LicenseCheckResult;

public class MapDisclaimer extends LinearLayout implements View.OnClickListener{
	private TextView btn_ok_dis;
	private TextView btn_not_ok_dis;
	private CheckBox cbx_no_alert; 
	private TextView tv_goto_service_view;
	private TextView btn_close_dis;
	private TextView tv_disclaimer_title;
	private View disclaimerView;
	private MapViewEvent mapViewEvent;
	/**
	 * 0 while the disclaimer text shows and 1 while the service text shows; static, so every
	 * instance shares it.
	 */
	public static int currentViewType = 0;
	private Context mContext;
	private View map_disclaimer_detail_lay;
	private View map_service_detail_lay;
	private SharedPreferences mPreferences;
	public static final String FIRST_START = "first_start";
	public MapDisclaimer(Context context, AttributeSet attrs) {
		super(context, attrs);
		inintView(context);
	}
	
	public MapDisclaimer(Context context) {
		super(context);
		inintView(context);
	}
	private void inintView(Context context){
		mContext=context;
		mPreferences=
			PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isFistSatrt = mPreferences.getBoolean(FIRST_START, true);
		// Both flags default to true, so a fresh install counts as a first start and the panel
		// appears; it stays away only after a start has been recorded and the no-disclaimer flag
		// is true.
		boolean isNeverShow = mPreferences.getBoolean("pre_no_disclaimer", true);
		if (!isFistSatrt && isNeverShow) {
			// On this path nothing is inflated, so the title and layout fields stay null and
			// goToServiceDetail or goToDisclaimerDetail must not be called on such an instance.
			this.setVisibility(View.GONE);
			return;
		} else {
			disclaimerView = LayoutInflater.from(mContext).inflate(R.layout.map_disclaimer, null);
			cbx_no_alert = (CheckBox)disclaimerView.findViewById(R.id.cbx_no_alert);
			// The checkbox starts from the stored flag, which is ticked by default.
			cbx_no_alert.setChecked(isNeverShow);
			tv_disclaimer_title = (TextView)disclaimerView.findViewById(R.id.tv_disclaimer_title);
			btn_ok_dis = (TextView)disclaimerView.findViewById(R.id.btn_ok_dis);
			btn_not_ok_dis = (TextView)disclaimerView.findViewById(R.id.btn_not_ok_dis);
			btn_close_dis = (TextView) disclaimerView.findViewById(R.id.btn_close_dis);
			tv_goto_service_view = (TextView)disclaimerView.findViewById(R.id.tv_goto_service_view);
			btn_ok_dis.setOnClickListener(this);
			btn_not_ok_dis.setOnClickListener(this);
			btn_close_dis.setOnClickListener(this);
			tv_goto_service_view.setOnClickListener(this);
			
			map_disclaimer_detail_lay = disclaimerView.findViewById(R.id.option_dis_lay);
			map_service_detail_lay = disclaimerView.findViewById(R.id.map_service_detail_lay);
			goToDisclaimerDetail();
			this.addView(disclaimerView);
		}
	}
	public interface OnVisibilityChangedListener {
		public void onVisibilityChanged(View view, int visibility);
	}
	private OnVisibilityChangedListener mVisibilityListener;
	public void setOnVisibilityChangedListener(OnVisibilityChangedListener l) {
		mVisibilityListener = l;
	}
	private static final String FIRST_APPSTART_EVENT="FIRST_APPSTART_EVENT";
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tv_goto_service_view:
			goToServiceDetail();
			break;
		case R.id.btn_ok_dis:
			// Stores exactly the checkbox state, so an unticked box brings the disclaimer back on
			// the next start.
			if(cbx_no_alert.isChecked())
				mPreferences.edit().putBoolean("pre_no_disclaimer", true).commit();
			else 
				mPreferences.edit().putBoolean("pre_no_disclaimer", false).commit();
			mPreferences.edit().putBoolean(FIRST_START, false).commit();
			setVisibility(View.GONE);
			
			if(mapViewEvent != null){
				// With a completed license check, an invalid license opens the try-and-buy view
				// and a valid one shows the data download prompt only when
				// DataManager.isAllowEntry() is false; a check still running shows a progress
				// dialog.
				if(LicenseCheckResult.checkLicense_complete && !LicenseCheckResult.isLicenseValidate){
					mapViewEvent.setTryAndBuyView();
				}else if(LicenseCheckResult.checkLicense_complete && LicenseCheckResult.isLicenseValidate){
					if(!DataManager.isAllowEntry()){
						if (mapViewEvent != null)
						mapViewEvent.showDataDownPromptView();
					}
					
				}else if (!LicenseCheckResult.checkLicense_complete){
					mapViewEvent.showPrgressDialog("正在检测授权文件，请稍候...");
				} else {
					new NaviStateInit(mContext, mapViewEvent).checkAll();
				}
			}
			break;
		case R.id.btn_not_ok_dis:
			if (mapViewEvent != null) {
				mapViewEvent.exit();
			}
			break;
		case R.id.btn_close_dis:
			goToDisclaimerDetail();
			break;
		default:
			break;
		}
	}
	public void goToServiceDetail(){
		MapDisclaimer.currentViewType =1;
		tv_disclaimer_title.setText(R.string.option_disclaimer);
		map_disclaimer_detail_lay.setVisibility(View.GONE);
		map_service_detail_lay.setVisibility(View.VISIBLE);
	}
	/**
	 * Calls super first, so the listener sees the new visibility already applied; during
	 * construction no listener is set yet, so the GONE from inintView is not reported.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		if (getOnVisibleChangedListener() != null) {
			getOnVisibleChangedListener().onVisibilityChanged(this, visibility);
		}
	}
	/**
	 * Also called from inintView, so a shown panel always opens on the disclaimer text.
	 */
	public void goToDisclaimerDetail(){
		MapDisclaimer.currentViewType=0;
		tv_disclaimer_title.setText(R.string.disclaimer_title);
		map_disclaimer_detail_lay.setVisibility(View.VISIBLE);
		map_service_detail_lay.setVisibility(View.GONE);
	}
	
	public OnVisibilityChangedListener getOnVisibleChangedListener() {
		return mVisibilityListener;
	}
	
	public void setMapViewEvent(MapViewEvent mapViewEvent) {
		this.mapViewEvent = mapViewEvent;
	}
}
