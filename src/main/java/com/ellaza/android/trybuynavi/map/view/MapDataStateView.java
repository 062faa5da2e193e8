/*
 * Banner over the map that offers a data update and remembers a "don't show again" choice in
 * default SharedPreferences. Each constructor inflates the layout, wires both buttons, then
 * decides visibility from the stored flag and DataManager.isUpdateData(). setMapViewEvent has to
 * be called before the yes button is pressed, because that handler uses mMapViewEvent.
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

import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;

public class MapDataStateView extends LinearLayout {
	private CheckBox mNextDisplay ;
	private View mParentLayout ;
	private MapViewEvent mMapViewEvent ;
	/**
	 * Preference key; when true the banner is hidden at construction whatever the data state.
	 */
	private static final String mDisplayView = "mapdatastateview_state";
	public MapDataStateView(Context context) {
		super(context);
		initView();
		initListener();
		initState();
	}
	public MapDataStateView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView();
		initListener();
		initState();
	}
	
	/**
	 * Writes the checkbox state either way, so an unticked box clears an earlier never-show
	 * choice.
	 */
	private void checkSaveState() {
		if (mNextDisplay.isChecked()) {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
			sp.edit().putBoolean(mDisplayView, true).commit();
		} else {
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
			sp.edit().putBoolean(mDisplayView, false).commit();
		}
	}
	
	/**
	 * Read once at construction: hidden when the flag is set, otherwise shown only if
	 * DataManager.isUpdateData() is true.
	 */
	private void initState() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		boolean isNeverShow = sp.getBoolean(mDisplayView, false); 
		if (isNeverShow) {
			setVisibility(View.GONE);
		} else {
			if (DataManager.isUpdateData()) {
				setVisibility(View.VISIBLE);
			} else {
				setVisibility(View.GONE);
			}
		}
	}
	
	private void initView() {
		mParentLayout = LayoutInflater.from(getContext()).inflate(R.layout.map_data_state, null);
		addView(mParentLayout,new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		mNextDisplay = (CheckBox) mParentLayout.findViewById(R.id.cb_update_data_never);
	}
	
	public void setMapViewEvent(MapViewEvent mapViewEvent) {
		mMapViewEvent = mapViewEvent ;
	}
	
	private void initListener() {
		mParentLayout.findViewById(R.id.btn_update_data_yes).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkSaveState();
				setVisibility(View.GONE);
				ViewPara vp = new ViewPara();
				// The state is saved and the banner hidden before a ViewPara with action type 1001
				// and DataAction.class go through sendActionAndPushHistory.
				vp.actionType = 1001;
				mMapViewEvent.sendActionAndPushHistory(vp, DataAction.class);
			}
		});
		
		mParentLayout.findViewById(R.id.btn_update_data_no).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				checkSaveState();
				setVisibility(View.GONE);
			}
		});
	}
	
}
