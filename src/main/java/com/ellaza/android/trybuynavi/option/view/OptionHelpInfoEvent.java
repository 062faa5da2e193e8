/*
 * Runs the help information option screen, made of a header with a back button and a list whose
 * items open sub-pages. registerListener binds both views, setViewData fills them for a view type,
 * and refreshView reports a resume to MapbarExternal and redraws the list. The back button and the
 * back key both report a matching onPause under the same screen name before goBack. An item click
 * maps the item's "option_name" text to an action type and pushes that action with history.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.R;

import java.util.HashMap;

/**
 * 类说明:选项帮助信息模块事件类.
 */

public class OptionHelpInfoEvent extends ViewEventAbs {
	private OptionTopView optionTopView;// 公共头部
	private OptionCenterView optionCenterView;//公共中部

	/**
	 * Only hands the arguments to the superclass; the views are bound later in registerListener.
	 */
	public OptionHelpInfoEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	OnClickListener BtnBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Paired with the onResume in refreshView under the same screen name.
			MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.HelpInfoActivity");
			back();
		}
	};

	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			ListView parent = (ListView) adapterView;
			ViewPara optionPara = new ViewPara();
			// Each list item is a map, and its display name is stored under "option_name".
			HashMap<String, String> para = (HashMap<String, String>) parent.getItemAtPosition(position);
			String option_name = para.get("option_name");
			// The name is matched against string resources, so the match follows the current
			// locale. For example, the icon explanation entry yields 80, the disclaimer 81 and the
			// voice command 82.
			if (option_name.equals(context.getString(R.string.option_icon_explain))) {// 图标说明
				optionPara.actionType = 80;
			} else if(option_name.equals(context.getString(R.string.option_disclaimer))){//免责声明
				optionPara.actionType = 81;
			} else if (option_name.equals(context.getString(R.string.option_voice_command))) {//语音助手
				optionPara.actionType = 82;
			}
			// The action is sent even when no name matched, and in that case actionType keeps the
			// value a new ViewPara starts with.
			sendActionAndPushHistory(optionPara);
		}
	};

	@Override
	public void registerListener(View v) {
		parentView = v;
		/* 加载公共头部 */
		optionTopView = (OptionTopView) parentView.findViewById(R.id.option_top_layout);
		optionTopView.addBackBtnListener(BtnBackListener);
		
		
		optionCenterView = (OptionCenterView) parentView.findViewById(R.id.option_center_layout);
		optionCenterView.addOnitemClickListener(onItemClickListener);
	}

	/**
	 * Needs registerListener first, because both views are looked up there.
	 */
	public void setViewData(OPTION_VIEW_TYPE optionHelpInfo, Object obj) {
		optionTopView.setTopView(optionHelpInfo, false);
		optionCenterView.setViewData(optionHelpInfo,obj,true);
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {
	}

	@Override
	public void ModuleEvent(ActPara actPara) {
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void refreshView(int type, Object obj) {
		MapbarExternal.onResume(context, "com.ellaza.android.trybuynavi.HelpInfoActivity");
		 ((BaseAdapter) optionCenterView.getListView().getAdapter()).notifyDataSetChanged();
	}
	@Override
	public void registerListener(Dialog dialog) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public boolean keyBack() {
		// Reports the pause before leaving and returns true so the back key is consumed.
		MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.HelpInfoActivity");
		goBack();
		return true;
	}

	public void back() {
		MapbarExternal.onPause(context, "com.ellaza.android.trybuynavi.HelpInfoActivity");
		goBack();
	}
}
