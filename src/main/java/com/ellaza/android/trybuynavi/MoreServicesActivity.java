/*
 * On creation, copies a non-zero FROM_WHERE extra into the shared ResultContainer.more_from_where.
 * It also holds a dialog helper: OK clears ResultContainer.alertNet, opens CityBusSearchActivity
 * with FROM_WHERE 84 and finishes this screen, while Cancel only closes the dialog.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.ellaza.android.navi.activity.MSubActivity;

public class MoreServicesActivity extends MSubActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getFromWhere();
		
	}
	
	/**
	 * 获得传递过来的参数
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();

		if (tmpIntent != null) {
			Bundle tmpBundle = tmpIntent.getExtras();
			if (tmpBundle != null) {
				int tmpFrom = tmpBundle.getInt("FROM_WHERE");
				// A missing key reads as 0 and leaves the shared value unchanged.
				if (tmpFrom != 0) {
					ResultContainer.more_from_where = tmpFrom;
				}
			}
		}

	}
	
	private void showAlert(String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setMessage(word);

		builder.setPositiveButton(
				getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// The flag is cleared before the search screen starts.
						ResultContainer.alertNet = false;

						busSearch();
					}
				});
		builder.setNegativeButton(
				getString(R.string.button_text_cancle), null);
		builder.show();

	}

	private void busSearch() {
		Intent intent = new Intent();
		intent.setClass(this,
				CityBusSearchActivity.class);
		intent.putExtra("FROM_WHERE",
				84);
		startActivity(intent);

		// Finishing removes this screen from the back stack, so back from the search screen skips
		// it.
		finish();
	}
}
