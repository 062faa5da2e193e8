/*
 * Shows a grid of thumbnails from MiniImageManager, each with a check mark, lets the user toggle
 * picks, and on the menu's select item writes the picks into static ResultContainer fields before
 * returning to SendPhotoEditorActivity. The FROM_WHERE value picks the mode. With 46, the chosen
 * MiniImages are appended to location_Photo_sendImages, at most three in total, and a file name
 * already queued is rejected. With any other value, earlier picks are restored from
 * location_Photo_selecteds and the new picks are stored back as indices, at most three. The
 * bSelects array runs parallel to the image vector by position and is shared by the adapter, the
 * click handler and select. The back key returns without saving anything.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.File;
import java.util.Vector;

public class SelectPhotoActivity extends MSubActivity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "LocationPhotoActivity";

	private GridView gv_photo_grid;
	/**
	 * Running count of checked images, compared against the limit of three in select.
	 */
	private int selectNum = 0;
	private LayoutInflater mInflater;
	private int nFromWhere = -1;
	/**
	 * One flag per image index. It stays null when there are no images.
	 */
	private boolean bSelects[] = null;
	private String add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// An orientation of 1 gives four columns, and any other value gives three.
		// onConfigurationChanged repeats this rule.
		int orientation = display.getOrientation();

		// Must precede init, which branches on nFromWhere.
		getFromWhere();
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.layer_location_photo_grid);
		init();

		gv_photo_grid = (GridView) findViewById(R.id.gv_photo_grid);
		if (orientation == 1) {
			gv_photo_grid.setNumColumns(4);
		} else {
			gv_photo_grid.setNumColumns(3);
		}
		gv_photo_grid.setAdapter(new EfficientAdapter(this));
		gv_photo_grid.setOnItemClickListener(this);
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// getInt yields 0 when the key is missing, which takes the non-46 path.
				nFromWhere = extras.getInt("FROM_WHERE");
				add = extras.getString("add");
			}
		}
	}

	private void init() {
		if (MiniImageManager.getAllMiniImages() != null && 
				!MiniImageManager.getAllMiniImages().isEmpty()) {
			bSelects = new boolean[MiniImageManager.getAllMiniImages().size()];
			// Empty slots hold -1, and indices past the current image count are skipped. For
			// example, slots {2,-1,-1} with five images check image 2 and set selectNum to 1.
			if( nFromWhere != 46 ){
				int len = ResultContainer.location_Photo_selecteds.length;
				for( int i = 0; i < len; i ++ ){
					int index = ResultContainer.location_Photo_selecteds[i];
					if( index != -1 && index < MiniImageManager.getAllMiniImages().size() ){
						selectNum ++;
						bSelects[index] = true;
					}
				}
			}
		}
	}
	
	private void backActivity() {
		Intent intentSendPhotoEditor = new Intent();
		intentSendPhotoEditor.setClass(this,SendPhotoEditorActivity.class);
		// Hands the incoming add value back so the editor gets it again.
		intentSendPhotoEditor.putExtra("add", add);
		startActivity(intentSendPhotoEditor);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			// Returning true consumes the key, so leaving by back never calls select and saves
			// nothing.
			b = true;
		}else{
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		// The flag flips in every case, but selectNum and the icon change only when the item view
		// contains the check ImageView.
		bSelects[position] = !bSelects[position];
		ImageView ivAction = (ImageView) view.findViewById(R.id.iv_photo_action);
		if (ivAction != null) {
			if (bSelects[position] == true) {
				selectNum++;
				ivAction.setBackgroundResource(R.drawable.btn_check_on);
			} else {
				selectNum--;
				ivAction.setBackgroundResource(R.drawable.btn_check_off);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		// The menu's select item is handled in onOptionsItemSelected, which calls select.
		inflater.inflate(R.menu.contactor_list_menu, menu);
		return b;
	}

	private void dialogShow(String word) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(word);
		// A null listener means the OK button only dismisses the dialog.
		alertDialogBuilder.setNegativeButton(
				getString(R.string.button_text_ok), null);
		alertDialogBuilder.show();
	}

	/**
	 * Compares only the last path segment, so images with the same file name in different folders
	 * count as queued. Callers check that the vector is non-null first.
	 */
	private boolean isQueued(MiniImage mMiniImage) {
		for (MiniImage objMiniImage : ResultContainer.location_Photo_sendImages) {
			if (new File(mMiniImage.getOrigImageName()).getName().equals(
					new File(objMiniImage.getOrigImageName()).getName())) {
				return true;
			}
		}
		return false;
	}
	
	private void select() {
		if( nFromWhere == 46 ){
			int tmp = 0;
			if (ResultContainer.location_Photo_sendImages != null) {
				tmp = ResultContainer.location_Photo_sendImages.size();
			}
			// The free room is three minus the queued count. For example, with 1 queued and 3
			// checked, 3 > 2, so the dialog reports 1 queued and 2 left, and nothing is saved.
			if (selectNum > 3 - tmp) {
				dialogShow(getString(R.string.dialog_message64)
						+ tmp + getString(R.string.dialog_message65)
						+ (3 - tmp)
						+ getString(R.string.dialog_message66));
				return;
			} else {
				int num = 0;
				int len = bSelects != null ? bSelects.length : 0;
				if (ResultContainer.location_Photo_sendImages != null) {
					// This first pass checks every checked image before any is appended, so a
					// duplicate aborts without a partial append.
					for (int i = 0; i < len; i++) {
						if (bSelects[i] && isQueued((MiniImage) MiniImageManager.getAllMiniImages()
								.elementAt(i))) {
							dialogShow(getString(R.string.dialog_message67));
							return;
						}
					}
				}
				for (int i = 0; i < len; i++) {
					if (bSelects[i]) {
						MiniImage mMiniImage = MiniImageManager.getAllMiniImages()
								.elementAt(i);

						if (ResultContainer.location_Photo_sendImages != null) {// 已经存在的图片不需要重复选择
							boolean bExit = false;
							for (MiniImage objMiniImage : ResultContainer.location_Photo_sendImages){
								if (new File(mMiniImage.getOrigImageName()).getName().equals(
										new File(objMiniImage.getOrigImageName()).getName())) {
									bExit = true;
									break;
								}
							}
							if (bExit) {
								dialogShow(getString(R.string.dialog_message67));
								return;
							}
						}
						if (mMiniImage != null) {
							if (ResultContainer.location_Photo_sendImages == null) {
								ResultContainer.location_Photo_sendImages = new Vector<MiniImage>();
							}
							ResultContainer.location_Photo_sendImages.addElement(mMiniImage);
						}
						// Checked indices are packed from slot 0 in grid order, and the loop below
						// marks the unused slots with -1.
						ResultContainer.location_Photo_selecteds[num] = i;
						num++;	// 选择的ID ++
					}
				}

				for (int i = num; i < ResultContainer.location_Photo_selecteds.length; i++) {
					ResultContainer.location_Photo_selecteds[i] = -1;
				}
			}
		}else{
			// For example, with images 1 and 4 checked, the selecteds become {1,4,-1,...}.
			if (selectNum > 3) {
				dialogShow(getString(R.string.dialog_message72));
				return;
			} else{
				if( bSelects != null ){
					int num = 0;
					int len = bSelects.length;
					for( int i = 0; i < len; i ++ ){
						if( bSelects[i] ){
							ResultContainer.location_Photo_selecteds[num ++] = i;
						}
					}
					for( int i = num; i < ResultContainer.location_Photo_selecteds.length; i ++ ){
						ResultContainer.location_Photo_selecteds[i] = -1;
					}
				}
			}
		}
		
		// Reached only when no limit or duplicate check returned early.
		backActivity();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass runs first, and its result is returned whichever item was chosen.
		boolean b = super.onOptionsItemSelected(item);
		// Handle item selection
		int itemID = item.getItemId();
		switch (itemID) {
		case R.id.contactor_list_menu_select:
			select();
			break;
		default:
			break;
		}
		return b;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugManager.println(TAG, "====================onConfigurationChanged");

		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		if (display.getOrientation() == 1) {
			gv_photo_grid.setNumColumns(4);
		} else {
			gv_photo_grid.setNumColumns(3);
		}
	}

	private class EfficientAdapter extends BaseAdapter {
		public EfficientAdapter(Context context) {
		}

		@Override
		public int getCount() {
			int count = 0;
			// Reads the shared image vector directly on each call, so the grid follows its current
			// size.
			if (MiniImageManager.getAllMiniImages() != null)
				count = MiniImageManager.getAllMiniImages().size();
			return count;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			MiniImage mMiniImage = MiniImageManager.getAllMiniImages()
					.elementAt(position);
			// The first use inflates the layout and caches both ImageViews in the tag. Recycled
			// views reuse that holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_item, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.icon2 = (ImageView) convertView
						.findViewById(R.id.iv_photo_action);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the two
				// ImageViews.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.icon1.setImageBitmap(mMiniImage.getMiniBitmap());
			holder.icon2.setVisibility(View.VISIBLE);
			// The icon is set from bSelects on every bind, so a recycled view shows its new
			// position's state.
			if (bSelects[position]) {
				holder.icon2.setBackgroundResource(R.drawable.btn_check_on);
			} else {
				holder.icon2.setBackgroundResource(R.drawable.btn_check_off);
			}

			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			ImageView icon2;
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Paired with the MapbarExternal.onPause call in onPause.
		MapbarExternal.onResume(this);
		
		DebugManager.println(TAG, "====================onResume");
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MapbarExternal.onPause(this);
		
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
}
