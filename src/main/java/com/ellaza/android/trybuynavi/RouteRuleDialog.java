/*
 * Shows the route-rule dialog and saves the choice. openDialog preselects the list row and both
 * boxes from the saved settings. OK writes only the values that changed through SettingsUtils,
 * then calls the positive observer. Cancel writes nothing and calls the negative observer. The
 * title is read when the dialog is built, but the observers are read only when a button is
 * clicked.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;

/**
 * Route rule dialog shown before a route is calculated. The rows are settings_list_routes[1..]
 * (entry 0 is the title); the checked row and the "other" box make the route code (row i gives
 * 2*i when the box is checked, 2*i+1 when not), saved as setting 0; the "default" box is saved
 * as setting 16 (Configs.SETTINGS_ROUTE_DEFAULT), and once set the callers skip the dialog.
 */
public class RouteRuleDialog {

	/**
	 * A callback with no arguments; the positive one runs after the chosen settings are written.
	 */
	public interface IObserver {
		void update();
	}

	private Context mContext;
	private String mTitle;
	private IObserver mPositiveObserver;
	private IObserver mNegativeObserver;

	public RouteRuleDialog(Context context) {
		mContext = context;
	}

	public void setTitle(int resId) {
		mTitle = mContext.getString(resId);
	}

	public void setPositiveButtonObserver(IObserver observer) {
		mPositiveObserver = observer;
	}

	public void setNegativeeButtonObserver(IObserver observer) {
		mNegativeObserver = observer;
	}

	/**
	 * Reads the saved setting, not the on-screen checkbox, so it seeds the box with the stored
	 * value.
	 */
	public boolean getDefaultChecked() {
		return Configs.SETTINGS_ROUTE_DEFAULT == 1;
	}

	public void openDialog() {
		String[] routes = mContext.getResources().getStringArray(R.array.settings_list_routes);
		View modeView = LayoutInflater.from(mContext).inflate(R.layout.layer_routemode, null);
		final ListView dialogList = (ListView) modeView.findViewById(R.id.lv_route_mode);
		final CheckBox cbOther = (CheckBox) modeView.findViewById(R.id.cb_route_mode_other);
		final CheckBox cbDefault = (CheckBox) modeView.findViewById(R.id.cb_route_mode_default);
		dialogList.setItemsCanFocus(false);
		dialogList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Drops entry 0, the title, so the resource array must hold at least that entry; list row
		// i is routes[i+1].
		String[] strs = new String[routes.length - 1];
		for (int i = 1; i < routes.length; i++) {
			strs[i - 1] = routes[i];
		}
		dialogList.setAdapter(new ArrayAdapter<CharSequence>(mContext,
				R.layout.speed_item_single_choice, strs));
		int route = Configs.SETTINGS_ROUTE;
		// Valid codes run from 0 to 2*rows-1; with 3 rows a saved 7 falls back to 1, which is row
		// 0 with the "other" box unchecked.
		if (route < 0 || route >= strs.length * 2) {
			route = 1;
		}
		// The row is code/2 and an even code means "other" is checked: code 5 selects row 2 with
		// the box unchecked.
		dialogList.setItemChecked(route / 2, true);
		cbOther.setChecked(route % 2 == 0);
		cbDefault.setChecked(getDefaultChecked());

		new AlertDialog.Builder(mContext)
				.setTitle(mTitle != null ? mTitle : routes[0])
				.setView(modeView)
				.setPositiveButton(mContext.getString(R.string.button_text_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// getCheckedItemPosition gives -1 when nothing is checked, so row
								// 0 is used instead.
								int row = dialogList.getCheckedItemPosition();
								if (row < 0) {
									row = 0;
								}
								// Row 2 with "other" checked gives 4; unchecked gives 5.
								int code = row * 2 + (cbOther.isChecked() ? 0 : 1);
								// Only a changed value is written, so pressing OK without changes
								// saves nothing.
								if (Configs.SETTINGS_ROUTE != code) {
									SettingsUtils.updateState(mContext, 0, code, 0);
								}
								int routeDefault = cbDefault.isChecked() ? 1 : 0;
								if (Configs.SETTINGS_ROUTE_DEFAULT != routeDefault) {
									SettingsUtils.updateState(mContext, 16, routeDefault, 0);
								}
								// Runs after both settings are written, so the observer sees the
								// new values.
								if (mPositiveObserver != null) {
									mPositiveObserver.update();
								}
							}
						})
				.setNegativeButton(mContext.getString(R.string.button_text_disclaimer_cancle),
						new DialogInterface.OnClickListener() {
							// Cancel leaves every setting as it was.
							public void onClick(DialogInterface dialog, int whichButton) {
								if (mNegativeObserver != null) {
									mNegativeObserver.update();
								}
							}
						})
				.show();
	}
}
