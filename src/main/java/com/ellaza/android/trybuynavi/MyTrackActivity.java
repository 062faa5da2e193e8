/*
 * Lists the saved tracks from the native track manager and lets the user open, rename or delete
 * them. The title bar's right button switches into an edit mode (operator 1). In that mode,
 * checked rows store their positions in selectItems, and a second press confirms and deletes those
 * tracks. A long press opens a menu dialog (id 0) that leads either to a single-track delete
 * confirmation (dialog 1) or to a rename box, both acting on currentPosition. After each change,
 * init or rename fetches a fresh track list and rebuilds the adapter. Back first leaves edit mode,
 * and only then returns to SoftFunctionActivity.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.TrackInfo;
import com.ellaza.android.TrackManager;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * 我的轨迹
 */
public class MyTrackActivity extends MTitleSubActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private final static String TAG = "MyTrackActivity";

	/**
	 * Read by getView to decide whether checkboxes show, and by the title button and Back to
	 * choose between entering or leaving edit mode and confirming deletion.
	 */
	private int operator = 0; // 1 代表删除; 0 代表初始状态

	/**
	 * Adapter positions of checked rows, later used by delete as indices into vTrackInfos; cleared
	 * after a deletion and when Back leaves edit mode.
	 */
	private List<Integer> selectItems;
	/**
	 * Static, so the value read from the launching intent stays set across instances of this
	 * activity; it is -1 until an intent with extras has been read.
	 */
	private static int from_where = -1;
	private TextView tv_favorite_manager_text;
	private ListView lv_favorite_manager_list;
	/**
	 * Row last tapped or long-pressed; the long-press menu, rename and single-track delete all act
	 * on this index.
	 */
	private int currentPosition;
	private TrackManager mTrackManager;
	private LayoutInflater mInflater;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.layer_favorite_manager);
		selectItems = new ArrayList<Integer>();
		getFormWhere();
		setMyTitle();
		tv_favorite_manager_text = (TextView) findViewById(R.id.tv_favorite_manager_text);
		lv_favorite_manager_list = (ListView) findViewById(R.id.lv_favorite_manager_list);
		// Must run after both views are found, since init either attaches the adapter to the list
		// or swaps the list for the empty-state text.
		init();
	}

	/**
	 * Re-reads the track list from native code on every call, so it also serves as the refresh
	 * after edits and mode changes. A new adapter makes every row redraw with the current operator
	 * value. With no manager, the edit button is hidden and the text view replaces the list.
	 */
	public void init() {
		mTrackManager = MapbarJNI.getInstance(this).getTracks();

		if (mTrackManager != null) {
			lv_favorite_manager_list.setAdapter(new FavoriteAdapter());
			lv_favorite_manager_list.setOnItemClickListener(this);
			lv_favorite_manager_list.setOnItemLongClickListener(this);
		} else {
			operator = 0;
			setHideTopRightView(true);
			lv_favorite_manager_list.setVisibility(View.GONE);
			tv_favorite_manager_text.setVisibility(View.VISIBLE);
		}
	}

	private void setMyTitle() {
		setCustomTitle();
		setTitle(R.string.title_mytrack);
		setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
		// The first press enters edit mode and calls init so rows are rebuilt with visible
		// checkboxes. A later press goes to the delete confirmation, which shows nothing if no row
		// is checked.
		setTopRightViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				if (operator == 0) {
					operator = 1;
					setTopRightViewTitle(getResources().getString(
							R.string.button_text_delete));
					init();
				} else {
					deleteAlert();
				}
			}

		});
		setTopLeftViewClick(new View.OnClickListener() {
			public void onClick(View v) {
				backActivity();
			}
		});
	}

	/**
	 * In edit mode Back only leaves edit mode: the selection is dropped and rows are rebuilt
	 * without deleting anything. Otherwise it opens SoftFunctionActivity and finishes; from_where
	 * 97 and every other value take that same route.
	 */
	private void backActivity() {
		if (operator == 1) {
			operator = 0;
			selectItems.clear();
			setTopRightViewTitle(getResources().getString(
					R.string.button_text_edit));
			init();

		} else {
			switch (MyTrackActivity.from_where) {
			case 97: {
				Intent functionIntent = new Intent();
				functionIntent.setClass(MyTrackActivity.this,
						SoftFunctionActivity.class);
				startActivity(functionIntent);
				MyTrackActivity.this.finish();
				break;
			}
			default: {
				Intent defaultIntent = new Intent();
				defaultIntent.setClass(MyTrackActivity.this,
						SoftFunctionActivity.class);
				startActivity(defaultIntent);
				MyTrackActivity.this.finish();
				break;
			}
			}
		}
	}

	/**
	 * 点击返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			return true;

		default:
			break;
		}
		// Only back is consumed here; other keys go to the system.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Copies FROM_WHERE into the static from_where. With extras present but no such key,
	 * Bundle.getInt gives 0; with no extras the earlier value is kept.
	 */
	private void getFormWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				MyTrackActivity.from_where = extras.getInt("FROM_WHERE");
			}
		}
	}

	/**
	 * Adapter over the current mTrackManager.vTrackInfos, only constructed when mTrackManager is
	 * non-null; items and ids are simply the row positions.
	 */
	private class FavoriteAdapter extends BaseAdapter implements View.OnClickListener {

		public FavoriteAdapter() {
		};

		@Override
		public int getCount() {
			return mTrackManager.vTrackInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			TrackInfo mTrackInfo = mTrackManager.vTrackInfos.elementAt(position);
			// Recycled rows reuse their ViewHolder tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_spinner_item,
						null);
				holder = new ViewHolder();
				holder.item_ic = (ImageView) convertView.findViewById(R.id.icon1);
				holder.item_title = (TextView) convertView.findViewById(R.id.text1);
				holder.item_description = (TextView) convertView.findViewById(R.id.text2);
				holder.item_ck = (CheckBox) convertView.findViewById(R.id.checkbox1);
				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			String name = mTrackInfo.name;
			String distance = Utils.formatKM(mTrackInfo.length);
			// The check state is taken from selectItems rather than left on the recycled view, so
			// a reused row does not carry another row's mark.
			if ((selectItems != null && selectItems.contains(position))) {
				holder.item_ck.setChecked(true);
			} else
				holder.item_ck.setChecked(false);
			holder.item_ic.setVisibility(View.GONE);
			// Titles are 1-based: a track named Home at position 0 shows as "1.Home".
			holder.item_title.setText(new StringBuilder(String
					.valueOf(position + 1)).append(".").append(name).toString());
			holder.item_description.setText(distance);
			holder.item_ck.setOnClickListener(this);
			// The checkbox id is set to the row position so onClick can tell which track the box
			// belongs to.
			holder.item_ck.setId(position);

			// Checkboxes are made visible only in edit mode; otherwise their visibility stays as
			// the inflated or recycled view had it.
			if (operator == 1) {
				holder.item_ck.setVisibility(View.VISIBLE);
			}
			convertView.setId(position);

			return convertView;
		}

		/**
		 * Keeps selectItems in step with the checkbox: checking adds its position only if it is
		 * not already present, and unchecking removes entries equal to it.
		 */
		public void onClick(View v) {
			CheckBox ck = (CheckBox) v;
			if (ck.isChecked()) {
				if (selectItems != null && !selectItems.contains(ck.getId())) {
					selectItems.add(ck.getId());
				}
			} else {
				if (selectItems != null && selectItems.size() > 0) {
					for (int i = 0; i < selectItems.size(); i++)
						if (ck.getId() == selectItems.get(i)) {
							selectItems.remove(i);
						}
				}
			}
		}

		class ViewHolder {
			ImageView item_ic;
			TextView item_title;
			TextView item_description;
			CheckBox item_ck;
		}
	}

	/**
	 * Serves both the track list and the menu list from dialog 0, told apart by the adapter's id.
	 * A tap on the track list sets currentPosition and opens its details. In the menu, position 1
	 * swaps to the delete confirmation and position 2 to rename. Any other menu position, such as
	 * 0, opens details for currentPosition.
	 */
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
		boolean bAlertDel = false;
		boolean bRename = false;
		if (adapter.getId() == R.id.lv_favorite_manager_list) {
			currentPosition = position;
		} else {
			if (position == 1) {
				bAlertDel = true;
			} else if (position == 2) {
				bRename = true;
			}
		}
		if (bAlertDel) {
			dismissDialog(0);
			showDialog(1);
		} else if (bRename) {
			dismissDialog(0);
			showEditDialog();
		} else {
			if (mTrackManager != null) {
				// Bounds check so a currentPosition taken from an older, longer list does not
				// index past the end.
				if (currentPosition < mTrackManager.vTrackInfos.size()) {
					// The chosen track goes to TrackDetailActivity through the static
					// ResultContainer field rather than the intent, and this activity then
					// finishes.
					ResultContainer.my_TrackInfo = mTrackManager.vTrackInfos
							.elementAt(currentPosition);
					if (ResultContainer.my_TrackInfo != null) {
						Intent intentTrackDetail = new Intent();
						intentTrackDetail.setClass(MyTrackActivity.this,
								TrackDetailActivity.class);
						startActivity(intentTrackDetail);
						finish();
					}
				}
			}
		}
	}

	/**
	 * Prefills the input with the name of the track at currentPosition; OK passes the trimmed text
	 * to rename, and Cancel just closes.
	 */
	private void showEditDialog() {
		Vector<TrackInfo> vTrackInfos = mTrackManager.vTrackInfos;

		TrackInfo mTrackInfo = vTrackInfos.elementAt(currentPosition);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = LayoutInflater.from(this);
		final View ll = factory.inflate(R.layout.alert_input_text, null);
		final EditText etTmp = (EditText) ll.findViewById(R.id.tv_alert_text);
		etTmp.setText(mTrackInfo.name);
		builder.setTitle(getString(R.string.dialog_message30));
		builder.setView(ll);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						rename(etTmp.getText().toString().trim());
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), null);
		builder.show();
	}

	/**
	 * Rejects an empty name, or one equal to any existing track name (this track's own included),
	 * with a toast. Otherwise it asks native code to rename by file name and reloads the list. For
	 * example, input "  A  " arrives trimmed as "A", and if any track is already named "A" nothing
	 * changes.
	 */
	private void rename(String newName) {
		if (mTrackManager == null) {
			return;
		}
		Vector<TrackInfo> vTrackInfos = mTrackManager.vTrackInfos;

		if (newName.length() != 0) {
			// 这里判断是否已经有重名了
			Iterator<TrackInfo> iterator = vTrackInfos.iterator();
			TrackInfo mTrackInfo;
			while (iterator.hasNext()) {
				mTrackInfo = iterator.next();
				if (mTrackInfo.name.equals(newName)) {
					Toast.makeText(this,
							getResources().getString(R.string.dialog_message58),
							2000).show();
					return;
				}
			}
		} else {
			Toast.makeText(this,
					getResources().getString(R.string.dialog_message57),
					2000).show();
			return;
		}

		if (vTrackInfos != null && currentPosition < vTrackInfos.size()) {
			TrackInfo mTrackInfo = vTrackInfos.elementAt(currentPosition);
			MapbarJNI.getInstance(this).renameTrack(mTrackInfo.filename, newName);
		}

		// Reloaded from native code so the new name shows; the adapter is replaced rather than
		// notified.
		mTrackManager = MapbarJNI.getInstance(this).getTracks();

		if (mTrackManager != null) {
			lv_favorite_manager_list.setAdapter(new FavoriteAdapter());
		} else {
			lv_favorite_manager_list.setAdapter(null);
			lv_favorite_manager_list.setVisibility(View.GONE);
			tv_favorite_manager_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the confirmation only when tracks exist and at least one row is checked; otherwise the
	 * delete button does nothing.
	 */
	private void deleteAlert() {
		if (mTrackManager == null) {
			return;
		}
		Vector<TrackInfo> vTrackInfos = mTrackManager.vTrackInfos;

		if (vTrackInfos == null || vTrackInfos.size() == 0 || selectItems == null
				|| selectItems.size() == 0)
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_message21));
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int witchDialog) {
						delete();
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_cancel), null);
		builder.show();

	}

	/**
	 * Deletes each selected track by file name, indexing the vector that was read before any
	 * deletion, then clears the selection and calls init. init leaves operator unchanged unless no
	 * manager is returned, so an edit-mode list stays in edit mode.
	 */
	private void delete() {
		if (mTrackManager == null) {
			return;
		}
		Vector<TrackInfo> vTrackInfos = mTrackManager.vTrackInfos;

		if (vTrackInfos != null && selectItems != null) {
			for (int i = 0; i < selectItems.size(); i++) {
				TrackInfo mTrackInfo = vTrackInfos.elementAt(selectItems.get(i));
				MapbarJNI.getInstance(this).deleteTrackItem(mTrackInfo.filename);
			}
			selectItems.clear();
		}

		init();
	}

	/**
	 * Dialog 0 is the long-press menu built from track_list_longclick_menu, whose clicks return to
	 * onItemClick. Dialog 1 confirms deleting the single track at currentPosition. Managed dialogs
	 * are created on the first showDialog for an id and reused afterwards.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			LayoutInflater inflater = LayoutInflater.from(this);
			ListView mList = (ListView) inflater.inflate(
					R.layout.single_choice_list, null);
			mList.setOnItemClickListener(this);

			String[] strs = getResources().getStringArray(
					R.array.track_list_longclick_menu);
			ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
					this, R.layout.simple_list_item, strs);
			mList.setAdapter(adapter);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.dialog_title_chose);
			builder.setView(mList);
			builder.setCancelable(true);
			dialog = builder.create();
			break;
		case 1:
			AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
			builder1.setMessage(getString(R.string.dialog_message21));
			builder1.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// Replacing the selection instead of adding to it means only the
							// long-pressed track is deleted, even if rows were checked in edit
							// mode.
							selectItems.clear();
							selectItems.add(currentPosition);
							delete();
						}
					});
			builder1.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), null);
			dialog = builder1.create();
			break;
		default:
			return super.onCreateDialog(id);
		}
		return dialog;
	}

	public boolean onItemLongClick(AdapterView<?> adapter, View view,
			int position, long id) {
		// Returning true consumes the long press, so the list does not also report a click for the
		// same gesture.
		currentPosition = position;
		showDialog(0);
		return true;
	}

	/**
	 * 
	 * @see android.app.Activity#onStart()
	 */
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	/**
	 * 
	 * @see android.app.Activity#onStop()
	 */
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	/**
	 * 
	 * @see android.app.Activity#onResume()
	 */
	public void onResume() {
		super.onResume();
		// Statistics hook, paired with the one in onPause.
		MapbarExternal.onResume(this);
		DebugManager.println(TAG, "====================onResume");
	}

	/**
	 * 
	 * @see android.app.Activity#onRestart()
	 */
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	/**
	 * 
	 * @see android.app.Activity#onPause()
	 */
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	/**
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
}
