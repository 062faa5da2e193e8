/*
 * Runs the GPS trace option screen, which has a switch that turns trace recording on or off and a
 * button that deletes the recorded trace files. registerListener must run before any click. It
 * loads the stored switch state from the default shared preferences key "SETTINGGPSTRACE" into the
 * static isTraceing flag, binds the header and buttons, and sets the switch image to match. Each
 * toggle changes the flag, the image and the stored preference together. Deleting first asks for
 * confirmation, then removes every entry in the strgpsdata folder under the SdcardExtendUtil path.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellaza.android.framework.core.view.IActivityProxy;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ActPara;
import com.ellaza.android.framework.struct.ModType;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.gps.GPSDebug;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.util.sdcard.SdcardExtendUtil;

import java.io.File;

/**
 * 选项-行车数据-事件处理类.
 */
public class OptionGpsTraceEvent extends ViewEventAbs {
	/**
	 * Assigned from the root view in registerListener and null until then.
	 */
	private Context context;
	private OptionTopView optionTopView;// 公共头部
	// 开启行车记录按钮
	private ImageView traceBtn;
	// 开启行车记录
	public static boolean isTraceing = false;
	/**
	 * Assigned in registerListener, so the switch listener must not fire before that call.
	 */
	private SharedPreferences sp;
	// 删除记录按钮
	private View delTraceBtn;

	/**
	 * Only hands the arguments to the superclass; no views are bound until registerListener.
	 */
	public OptionGpsTraceEvent(ModType tag, ViewPara viewPara, IActivityProxy proxy) {
		super(tag, viewPara, proxy);
	}

	OnClickListener BtnBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			back();
		}
	};
	OnClickListener traceBtnListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Turning the switch off also calls NaviManager clean(), while turning it on only
			// updates the flag, image and preference.
			if (isTraceing) {
				traceBtn.setImageResource(R.drawable.switch_off);
				isTraceing = false;
				NaviManager.getNaviManager().clean();
				// commit() writes synchronously, so the stored value matches isTraceing before the
				// handler returns.
				Editor ed = sp.edit();
				ed.putBoolean("SETTINGGPSTRACE", false);
				ed.commit();
			} else {
				traceBtn.setImageResource(R.drawable.switch_on);
				isTraceing = true;
				Editor ed = sp.edit();
				ed.putBoolean("SETTINGGPSTRACE", true);
				ed.commit();
			}
		}
	};
	OnClickListener delTraceBtnListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The dialog is shown before setContentView so the custom delete layout replaces the
			// default AlertDialog content; the two buttons are then found inside that layout.
			final AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
			dialog.show();
			dialog.setContentView(R.layout.option_dialog_delete);
			TextView confirm = (TextView) dialog.findViewById(R.id.route_dialog_confirm);
			TextView cancle = (TextView) dialog.findViewById(R.id.route_dialog_cancel);
			confirm.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Confirm deletes the files before calling clean(), while cancel only
					// dismisses.
					delTrace();
					NaviManager.getNaviManager().clean();
					dialog.dismiss();
				}
			});
			cancle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}
	};

	@Override
	public void registerListener(View v) {
		parentView = v;
		context = v.getContext();
		sp = PreferenceManager.getDefaultSharedPreferences(context);
		// On first use the key is absent, so false is written to make later reads find a stored
		// value.
		if (!sp.contains("SETTINGGPSTRACE")) {
			Editor ed = sp.edit();
			ed.putBoolean("SETTINGGPSTRACE", false);
			ed.commit();
			isTraceing = false;
		} else {
			if (sp.getBoolean("SETTINGGPSTRACE", false)) {
				isTraceing = true;
			} else {
				isTraceing = false;
			}
		}
		/* 加载公共头部 */
		optionTopView = (OptionTopView) v.findViewById(R.id.option_top_layout);
		optionTopView.addBackBtnListener(BtnBackListener);
		optionTopView.setTopView(R.string.option_gps_trace, 0);

		traceBtn = (ImageView) v.findViewById(R.id.system_setting_btn_trace);
		delTraceBtn = v.findViewById(R.id.option_soft_view_trace);

		// The switch image is set from the loaded flag before the listeners are attached.
		if (isTraceing) {
			traceBtn.setImageResource(R.drawable.switch_on);
		} else {
			traceBtn.setImageResource(R.drawable.switch_off);
		}

		traceBtn.setOnClickListener(traceBtnListener);
		delTraceBtn.setOnClickListener(delTraceBtnListener);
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
	public void registerListener(Dialog dialog) {
	}

	@Override
	public Object storeUIData() {
		return null;
	}

	@Override
	public boolean keyBack() {
		goBack();
		// Returning true marks the back key as consumed after goBack.
		return true;
	}

	public void back() {
		goBack();
	}

	private void delTrace() {
		// If the folder does not exist, nothing is deleted and the flag is left untouched.
		File file = new File(SdcardExtendUtil.getSdcardMapbarPath() + "strgpsdata/");
		try {
			if (file.exists()) {
				// The flag is cleared while files are removed and restored afterwards, so deleting
				// never changes the switch state the user chose.
				boolean temp = isTraceing;
				if (isTraceing) {
					isTraceing = false;
				}
				// 正在写的轨迹文件也删掉：下一个定位写到新文件里
				GPSDebug.close();
				// list() returns bare names, so each one is joined again with the same folder path
				// before deleting.
				String[] fileList = file.list();
				for (int i = 0; i < fileList.length; i++) {
					File fileTemp = new File(SdcardExtendUtil.getSdcardMapbarPath() + "strgpsdata/" + fileList[i]);
					if (fileTemp != null && fileTemp.exists()) {
						fileTemp.getAbsoluteFile().delete();
					}
				}
				isTraceing = temp;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
