/*
 * Builds the two confirmation dialogs asked before leaving, each with OK and cancel, where cancel
 * only closes the dialog. exit's OK ends the map, raises the frame's exit flag and finishes the
 * screen. exitNavi's OK only ends the navigation.
 */
package com.ellaza.android.trybuynavi.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.map.view.MapViewEvent;
import com.ellaza.android.trybuynavi.util.FrameHelper;

/**
 * The two questions asked before leaving: quitting the program (the map saves its state, the shared
 * services are shut down and the screen closes) and ending a navigation.
 */
public class ConfirmExit {

	public void exit(final Context context, final MapViewEvent viewEvent) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.confirm_exit_title)
				.setMessage(R.string.confirm_exit_message)
				.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						viewEvent.exit();
						// The map is told to exit before the flag is raised and the screen
						// finishes.
						FrameHelper.setExit(true);
						// A context that is not an Activity is not finished; only the map exit and
						// the flag take effect.
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				})
				.setNegativeButton(R.string.confirm_cancel, null)
				.show();
	}

	public void exitNavi(Context context, final MapViewEvent viewEvent) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.mapbar_prompt)
				.setMessage(R.string.confirm_exit_navi_message)
				.setPositiveButton(R.string.confirm_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						viewEvent.exitNavi();
					}
				})
				.setNegativeButton(R.string.confirm_cancel, null)
				.show();
	}
}
