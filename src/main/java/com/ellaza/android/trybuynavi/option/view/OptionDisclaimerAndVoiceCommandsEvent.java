/*
 * Drives the options page that shows either the disclaimer or the voice-command list.
 * registerListener binds the top bar and content view and must run before setViewData, which fills
 * them according to the requested page type. The back button and the back key both return to the
 * previous page through goBack.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.trybuynavi.R;

public class OptionDisclaimerAndVoiceCommandsEvent extends ViewEventAbs {
	private OptionDisclaimerAndVoiceCommandsView optionDisclaimerAndVoiceCommandsView;
	private OptionTopView optionTopView;
	private SharedPreferences mPreferences;


	public OptionDisclaimerAndVoiceCommandsEvent(ModType tag, ViewPara viewPara,
			IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	@Override
	public void doRefreshView(ViewPara viewPara) {

	}

	public Object storeUIData() {
		return null;
	}

	public void registerListener(View view) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Stored so the framework base class can reach the page's root view.
		parentView = view;
		optionTopView = (OptionTopView) view.findViewById(R.id.option_top_layout);
		optionTopView.addBackBtnListener(BtnBackListener);
		optionDisclaimerAndVoiceCommandsView = (OptionDisclaimerAndVoiceCommandsView) view
				.findViewById(R.id.option_disclaimer_voice_commands_layout);
		
	}
	/**
     * 如果UI做一些设置，那么实现这个方法
     * @param tag
     */
	public void setViewData(OPTION_VIEW_TYPE tag, Object obj) {
		// The disclaimer case sets a fixed title and the terms-of-service text; the voice-command
		// case configures the top bar from the tag and makes the command list visible.
		switch(tag) {
		case option_disclaimer:
			optionTopView.setTopView(R.string.disclaimer_title,0);
			int text = R.string.option_terms_service;
			optionDisclaimerAndVoiceCommandsView.setTextContent(text);
			break;
			case option_voice_command :
				optionTopView.setTopView(tag,false);
				optionDisclaimerAndVoiceCommandsView.setHide();
				break;
		}
	}


	@Override
	public void ModuleEvent(ActPara moduleParas) {

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void registerListener(Dialog dialog) {

	}
	@Override
	public boolean keyBack() {
		// Handles the hardware back key the same way as the top bar's back button.
		goBack();
		return false;
	}

	View.OnClickListener BtnBackListener = new View.OnClickListener() {
		public void onClick(View v) {
			back();
		}
	};
	/**
	 * 返回上一页面
	 */
	public void back(){
		goBack();
	}

}
