/*
 * Shows the images held by MiniImageManager in a grid and lets the user open one, take a new
 * photo, or tick images and delete their files. The bManager flag switches the adapter between two
 * layouts. In browse mode cell 0 is the camera cell and image i sits at position i+1. In manage
 * mode image i sits at position i and shows a check icon backed by bSelects. Routing state is
 * shared through static ResultContainer fields: location_Photo_from_where and
 * old_location_Photo_from_where decide which activity back navigation and photo picks open next.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.File;

public class LocationPhotoActivity extends MTitleSubActivity implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "LocationPhotoActivity";
	private GridView gv_photo_grid;
	private LayoutInflater mInflater;
	private Menu mMenu;
	private MenuInflater mMenuInflater;

	/**
	 * Manage-mode flag. Toggling it changes the adapter's count and position offset, so every
	 * toggle is followed by init() to rebuild the adapter.
	 */
	private boolean bManager = false;
	/**
	 * One selection flag per mini image, indexed like MiniImageManager's list. init() reallocates
	 * it all false, so ticks are dropped whenever the grid is reset.
	 */
	private boolean bSelects[] = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DebugManager.println(TAG, "====================onCreate");
		// Reads the caller's FROM_WHERE code before any layout is set up.
		getFromWhere();
		
		WindowManager windowManager = getWindowManager(); 
        Display display = windowManager.getDefaultDisplay(); 
        
        // The display rotation picks the column count: only ROTATION_90 gives 4 columns, while
        // ROTATION_0, 180 and 270 give 3.
        int orientation = display.getOrientation();

		mInflater = LayoutInflater.from(this);

		setContentView(R.layout.layer_location_photo_grid);
		gv_photo_grid = (GridView) findViewById(R.id.gv_photo_grid);
		if(orientation ==  Surface.ROTATION_90){
			gv_photo_grid.setNumColumns(4);
		}else{
			gv_photo_grid.setNumColumns(3);
		}

		setMyTitle();
		init();
	}

	private void setMyTitle(){
		setCustomTitle();
		
		setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
		setTitle(R.string.title_location_photo);
		// The first tap enters manage mode, relabels this button as delete and rebuilds the grid.
		// Later taps go to the delete confirmation.
		this.setTopRightViewClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bManager == false) {
					bManager = true;
					setTopRightViewTitle(getResources().getString(R.string.button_text_delete));
					init();
				} else {
					deleteAlert();
				}

			}
		});

		super.setTopLeftViewClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}
	/**
	 * Records the FROM_WHERE extra in ResultContainer. For 45 it only requests orientations 1 then
	 * 4 and leaves the stored code unchanged. For 78 it first saves the current code into
	 * old_location_Photo_from_where so it can be restored later. A missing key reads as 0 from
	 * Bundle.getInt, which is stored and later routes back to MMapActivity through the default
	 * case.
	 */
	private void getFromWhere() {

		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				if (extras.getInt("FROM_WHERE") == 45) {
					setRequestedOrientation(1);
					setRequestedOrientation(4);
				} else if (extras.getInt("FROM_WHERE") == 78) {
					ResultContainer.old_location_Photo_from_where = ResultContainer.location_Photo_from_where;
					ResultContainer.location_Photo_from_where = extras.getInt("FROM_WHERE");
				} else {
					ResultContainer.location_Photo_from_where = extras.getInt("FROM_WHERE");
				}
			}
		}
	}

	// 初始化组件
	private void init() {
		// Does nothing while the image list is null. Otherwise a fresh adapter is set so the grid
		// re-reads bManager and the image count.
		if (MiniImageManager.getAllMiniImages() != null) {	
			bSelects = new boolean[MiniImageManager.getAllMiniImages().size()];		

			// 为GridView设置自定义的适配器
			EfficientAdapter mEfficientAdapter = new EfficientAdapter(this);
			gv_photo_grid.setAdapter(mEfficientAdapter);
			gv_photo_grid.setOnItemClickListener(this);
			// With no images there is nothing to manage, so manage mode is left and the edit
			// button is hidden.
			if(bSelects.length == 0){
				bManager = false;
				setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
				this.setHideTopRightView(true);
			}
		}

	}

	/**
	 * In manage mode, back only returns to browse mode. Otherwise it picks the next activity from
	 * the stored FROM_WHERE code, calls ResultContainer.destroy(43) and finishes. The 97 and 78
	 * cases also call finish before the shared finish.
	 */
	private void backActivity() {
		if (bManager == true) {
			bManager = false;
			setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
			init();
		} else {
			// With an empty image list no photo can stay linked, so the photo path of the POI
			// being edited is cleared.
			if (bSelects != null && bSelects.length == 0
					&& ResultContainer.detail_edit_poi != null) {
				ResultContainer.detail_edit_poi.setPhotoPath("");
			}
			// -1 marks that nothing was saved. For example, saved 14 with current 78 routes back
			// to SearchNearbyAroundActivity.
			if (ResultContainer.old_location_Photo_from_where != -1) {
				ResultContainer.location_Photo_from_where = ResultContainer.old_location_Photo_from_where;
			}
			Intent intent;
			switch (ResultContainer.location_Photo_from_where) {
			case 1:
				intent = new Intent();
				intent.setClass(this, MMapActivity.class);
				startActivity(intent);
				break;
			case 45:
				intent = new Intent();
				intent.setClass(this, SoftFunctionActivity.class);
				startActivity(intent);
				break;
			case 14:
				intent = new Intent();
				intent.setClass(this, SearchNearbyAroundActivity.class);
				startActivity(intent);
				break;
			case 5:
				intent = new Intent();
				intent.setClass(this, SearchActivity.class);
				intent.putExtra("CURRENT_ITEM", 5);
				startActivity(intent);	
				break;
			case 97:
				intent = new Intent();
				intent.setClass(this, SoftFunctionActivity.class);
				startActivity(intent);	
				finish();
				break;
			case 78:
				intent = new Intent();
				intent.setClass(this, DetailEditExActivity.class);
				intent.putExtra("CURRENT_ITEM", 78);
				startActivity(intent);
				finish();
				break;
			default:
				intent = new Intent();
				intent.setClass(this, MMapActivity.class);
				startActivity(intent);
				break;
			}			
			ResultContainer.destroy(43);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through backActivity, so it follows the same mode
		// and routing rules as the title's left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Reapplies the onCreate column rule, 4 columns at ROTATION_90 and 3 otherwise, after a
	 * rotation.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		DebugManager.println(TAG, "====================onConfigurationChanged");
		
		WindowManager windowManager = getWindowManager(); 
        Display display = windowManager.getDefaultDisplay(); 
		
		 if(display.getOrientation() ==  Surface.ROTATION_90){
			gv_photo_grid.setNumColumns(4);
		}else{
			gv_photo_grid.setNumColumns(3);
		}
	}

	/**
	 * Click positions mean different things by mode. In manage mode the position is the image
	 * index and toggles that image's flag and check icon. In browse mode position 0 is the camera
	 * cell and position p opens image p-1.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

		if (bManager == true) {
			ImageView mImageView = (ImageView) view.findViewById(R.id.iv_photo_action);
			if (mImageView != null) {
				boolean bSelect = false;
				if (bSelects[position] == false) {
					bSelect = true;
				}

				if (bSelect) {
					mImageView.setImageResource(R.drawable.btn_check_on);
				} else {
					mImageView.setImageResource(R.drawable.btn_check_off);
				}

				bSelects[position] = bSelect;
			}

		} else {			
			if (position == 0) {
				// The camera opens only if either the GPS or the cell connection flag is set. With
				// both flags false, only a toast is shown.
				if (GpsInfo.mConnected == false && GpsInfo.bCellConnected == false) {
					
					Toast.makeText(this, this.getString(R.string.dialog_message32), 2000).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(this, CameraActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				// Removes the camera-cell offset: position 3 opens image index 2.
				ResultContainer.location_Photo_currentPosition = position - 1;
				ResultContainer.location_Photo_niniImage = MiniImageManager
						.getMiniImage(position - 1);
				if (ResultContainer.location_Photo_niniImage != null) {
					// Under code 78 the pick links the photo to the POI being edited. It restores
					// the saved code, clones mPOIObject into detail_edit_poi if none exists yet,
					// stores the image's original file name as its photo path, and returns to
					// DetailEditExActivity.
					if (ResultContainer.location_Photo_from_where == 78) {
						ResultContainer.location_Photo_from_where = ResultContainer.old_location_Photo_from_where;

						if (ResultContainer.detail_edit_poi == null
								&& ResultContainer.mPOIObject != null) {
							ResultContainer.detail_edit_poi = POIObject
									.clonePOI(ResultContainer.mPOIObject);
						}
						// 将照片与对应的地理位置联系起来
						if (ResultContainer.detail_edit_poi != null) {
							ResultContainer.detail_edit_poi
									.setPhotoPath(MiniImageManager.getMiniImage(
											position - 1).getOrigImageName());
						}
						if (bManager == true) {
							bManager = false;
							setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
							init();
						} else {
							if (bSelects != null && bSelects.length == 0
									&& ResultContainer.detail_edit_poi != null) {
								ResultContainer.detail_edit_poi.setPhotoPath("");
							}
							Intent intent = new Intent();
							intent.setClass(this, DetailEditExActivity.class);
							intent.putExtra("CURRENT_ITEM", 78);
							startActivity(intent);
							finish();
						}
					} else {

						// Under any other code it looks up a point near the photo's longitude and
						// latitude, in that argument order. It attaches the original image path to
						// it and opens DetailAddressActivity with FROM_WHERE 43 and CURRENT_ITEM
						// 79.
						ResultContainer.mPOIObject = ResultContainer
								.getNearbyPoint(
										this,
										new Point(
												ResultContainer.location_Photo_niniImage
														.getLongitude(),
												ResultContainer.location_Photo_niniImage
														.getLatitude()));
						ResultContainer.mPOIObject
								.setPhotoPath(ResultContainer.location_Photo_niniImage
										.getOrigImageName());

						Intent viewPhotoIntent = new Intent();
						viewPhotoIntent.setClass(this,
								DetailAddressActivity.class);
						viewPhotoIntent.putExtra("FROM_WHERE",
								43);
						viewPhotoIntent.putExtra("CURRENT_ITEM",
								79);
						startActivity(viewPhotoIntent);
						finish();
					}
				}
			}
		}

	}

	/**
	 * The count is images + 1 in browse mode and images in manage mode. If the list is null it
	 * falls back to 1 or 0, so browse mode always keeps the camera cell.
	 */
	private class EfficientAdapter extends BaseAdapter {
		public EfficientAdapter(Context context) {
		}

		public int getCount() {
			if (MiniImageManager.getAllMiniImages() != null) {
				if (bManager == true)
					return MiniImageManager.getAllMiniImages().size();
				else
					return MiniImageManager.getAllMiniImages().size() + 1;
			}
			if (bManager == true)
				return 0;
			else
				return 1;
		}

		/**
		 * Both the item and the id are just the position; cell content is read straight from
		 * MiniImageManager in getView.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled cells reuse the two ImageViews cached in the tag. This avoids a
			// findViewById for every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.photo_item, null);

				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				holder.icon2 = (ImageView) convertView
						.findViewById(R.id.iv_photo_action);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// In browse mode cell 0 shows the camera icon and later cells are shifted by one
			// image. The check icon is hidden.
			if (!bManager) {
				if (position == 0) {
					holder.icon1.setImageResource(R.drawable.photo_take);
				} else {
					MiniImage mMiniImage = MiniImageManager
							.getAllMiniImages().elementAt(position - 1);
					holder.icon1.setImageBitmap(mMiniImage.getMiniBitmap());

				}
				holder.icon2.setVisibility(View.GONE);
			} else {
				MiniImage mMiniImage = MiniImageManager
						.getAllMiniImages().elementAt(position);
				holder.icon1.setImageBitmap(mMiniImage.getMiniBitmap());

				holder.icon2.setVisibility(View.VISIBLE);
				if (bSelects[position] == true) {
					holder.icon2.setImageResource(R.drawable.btn_check_on);
				} else {
					holder.icon2.setImageResource(R.drawable.btn_check_off);
				}
			}

			// The view id is set to the position so selectall can find a cell with
			// findViewById(i). Only cells currently attached to the grid are found this way.
			convertView.setId(position);

			return convertView;
		}

		class ViewHolder {
			ImageView icon1;
			ImageView icon2;
		}
	}

	
	
	/**
	 * On OK it shows dialog 5, the progress dialog, and runs deleteSelected on a new thread. The
	 * result then comes back through mHandler.
	 */
	private void showDeleteDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(this.getString(R.string.loc_message_delete_nophoto));
		builder.setPositiveButton(this.getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				showDialog(5);

        		new Thread () {
        			public void run () {
        			        deleteSelected();
        			}
        		}.start();

			}
		});
		builder.setNegativeButton(this.getString(R.string.button_text_cancle), null);
		builder.show();
	}
	
    /**
     * The confirmation appears only when the flags match the current image count, the list is
     * non-empty, and at least one image is ticked. Otherwise the tap does nothing. On OK the
     * deletion runs on the UI thread and init() clears the ticks.
     */
    private void deleteAlert(){
		if (bSelects != null
				&& MiniImageManager.getAllMiniImages() != null
				&& (bSelects.length == MiniImageManager.getAllMiniImages()
						.size())
				&& !(MiniImageManager.getAllMiniImages().size() == 0))	{
			boolean isSelected = false;
			for (int i = 0; i < bSelects.length; i++) {			
				if (bSelects[i] == true) {
					isSelected = true;
					break;
				}
			}
			if(isSelected){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(LocationPhotoActivity.this
						.getString(R.string.dialog_message21));

				builder.setPositiveButton(LocationPhotoActivity.this
						.getString(R.string.button_text_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int witchDialog) {
								deleteSelected();
								init();
						}});
				builder.setNegativeButton(LocationPhotoActivity.this
						.getString(R.string.button_text_cancel), null);
				builder.show();
			}			
		}
    }
    
	/**
	 * Returns early if the flag array is out of step with the image list. For example, flags
	 * {false, true, true} over 3 images delete the original files of images 1 and 2.
	 */
	private void deleteSelected() {
		if(bSelects == null || MiniImageManager.getAllMiniImages() == null)
		{
			return;
		}
		if (bSelects.length != MiniImageManager.getAllMiniImages().size())
			return;
		boolean bHaveDel = false;
		for (int i = 0; i < bSelects.length; i++) {
			if (bSelects[i] == true) {
				
				MiniImage mMiniImage = MiniImageManager
						.getAllMiniImages().elementAt(i);

				File f = new File(mMiniImage.getOrigImageName());
				f.delete();
				
				bHaveDel = true;
			}
		}
		if(bHaveDel){
			// After deletions the manager is deactivated. If getAllMiniImages then reports zero
			// images, the thumbnail data is deleted and the manager deactivated again.
			MiniImageManager.deactivate();
			if (MiniImageManager.getAllMiniImages().size() == 0) {
				MiniImageManager.deleteMiniThumbData();
				MiniImageManager.deactivate();
			}
			mHandler.sendEmptyMessage(0);
		}else{
			mHandler.sendEmptyMessage(1);
		}
		
	}
	/**
	 * The handler is created with the activity, so messages sent from the delete thread run on
	 * that thread's looper. Message 1, meaning nothing was ticked, shows a toast asking for a
	 * selection.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				break;
			case 1:
		    	Toast.makeText(LocationPhotoActivity.this,
						LocationPhotoActivity.this.getString(R.string.toast_text_select), 2000).show(); 
				
				break;
			default:
				break;
			}

		}
	};
	
	
	/**
	 * Builds dialog 5, the indeterminate progress shown while deleting. Other ids get null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog mDialog;
		switch (id) {
		case 5:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage(this.getString(R.string.dialog_message95));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            	// 屏蔽搜索键和返回键
            	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent evnet) {
            	    // Search and back are swallowed so those keys cannot close the progress dialog
            	    // mid-delete.
            	    if (keyCode == KeyEvent.KEYCODE_SEARCH
            		    || keyCode == KeyEvent.KEYCODE_BACK)
            		return true;
            	    else
            		return false;
                }
            });
			mDialog = dialog;
			return mDialog;
		}
		return null;
	}
	
	/**
	 * Sets every flag to bSelect and updates the check icon of each cell found by id. Cells not
	 * found still get their flag set and draw the right icon when getView binds them.
	 */
	private void selectall(boolean bSelect) {
		for (int i = 0; i < bSelects.length; i++) {
			View view = gv_photo_grid.findViewById(i);
			if (view != null) {
				ImageView mImageView = (ImageView) view
						.findViewById(R.id.iv_photo_action);

				if (mImageView != null)
					if (bSelect == true) {
						mImageView.setImageResource(R.drawable.btn_check_on);
					} else {
						mImageView.setImageResource(R.drawable.btn_check_off);
					}
			}
			bSelects[i] = bSelect;
		}
	}

	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	/**
	 * The statistics class is told about each resume and pause of this activity.
	 */
	public void onResume() {
		super.onResume();
		MapbarExternal.onResume(this);
		
		DebugManager.println(TAG, "====================onResume");
	}
	
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}
	
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");

	}
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
}
