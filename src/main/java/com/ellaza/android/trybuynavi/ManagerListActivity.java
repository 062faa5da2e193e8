/*
 * Shows a checkable list of via points, favorites, history entries or recorded tracks, and lets
 * the user check rows, then delete them or move favorites to another team. Which list is shown
 * depends on two codes that come from the intent extras, or from saved state when the activity is
 * recreated. onCreate reads the codes and sets the title, then init loads the data into vPois or
 * vTrackInfos and sizes selectedItems to match. The adapter, row taps and selectall all share
 * selectedItems and selectNum, which delete and moveto then read. After a delete, a confirmed move
 * or the back key, backActivity starts the activity matching the codes and finishes this one.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.SearchResult;
import com.ellaza.android.TrackInfo;
import com.ellaza.android.TrackManager;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ManagerListActivity extends MSubActivity implements AdapterView.OnItemClickListener {
	private static final String TAG = "ManagerListActivity";
	/**
	 * Stays -1 until set; backActivity only handles 32 (via-point list) and 7 (favorites, history
	 * and tracks).
	 */
	private int nFromWhere = -1;
	/**
	 * Picks the list kind: 29 tracks, 28 favorites of the current team, 21 history, 32 via points,
	 * 7 all favorites.
	 */
	private int iState_type = -1;
	private Vector<POIObject> vPois;
	private Vector<TrackInfo> vTrackInfos;
	/**
	 * One flag per row, indexed by list position; stays null when the loaded list is empty.
	 */
	private boolean[] selectedItems;
	private ListView lv_manager_list;
	private LayoutInflater mInflater;
	private Dialog alertDialog;
	/**
	 * Only filled for state 28, and holds only the teams other than the current one, so every
	 * entry is a valid move target.
	 */
	private List<String> teams;
	/**
	 * Favorites grouped by team name, built only for state 28; showAlert and moveto read team
	 * sizes from it.
	 */
	private HashMap<String, Vector<POIObject>> hmPois;
	/**
	 * Count of checked rows; checkDel and moveto() only test it against zero.
	 */
	private int selectNum = 0;
	private LayoutInflater mMainInflater;
	private String strTitle = "";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		getFromWhere();
		// Saved values override the intent values read just before, so a recreated activity keeps
		// its checked rows and its list kind.
		if (savedInstanceState != null) {
			selectedItems = savedInstanceState.getBooleanArray("selectedItems");
			selectNum = savedInstanceState.getInt("selectNum");
			nFromWhere = savedInstanceState.getInt("nFromWhere");
			iState_type = savedInstanceState.getInt("iState_type");
		}
		// The title depends only on iState_type; any other code leaves it empty.
		switch (iState_type) {
		case 29:
			strTitle = getString(R.string.title_mytrack);
			break;
		case 28:
			strTitle = getString(R.string.title_myfavorite);
			break;
		case 21:
			strTitle = getString(R.string.title_history);
			break;
		case 32:
			strTitle = getString(R.string.title_viapoint_manager);
			break;
		case 7:
			strTitle = getString(R.string.title_favorite_manager);
			break;
		default:
			break;
		}
		setTitle(strTitle);
		mInflater = LayoutInflater.from(this);
		setContentView(R.layout.layer_manager_list);
		lv_manager_list = (ListView) findViewById(R.id.lv_manager_list);
		lv_manager_list.setOnItemClickListener(this);
		mMainInflater = LayoutInflater.from(this);
		// init sets the adapter on lv_manager_list, so it must run after the view is looked up.
		init();
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				int tmp;
				// 得到从哪里跳转过来
				tmp = extras.getInt("FROM_WHERE");
				// Bundle.getInt returns 0 for a missing key, so zero counts as absent and the -1
				// default is kept.
				if (tmp != 0) {
					nFromWhere = tmp;
				}
				// 得到跳转到选择页面后的状态
				tmp = extras.getInt("ISTATE_TYPE");
				if (tmp != 0) {
					iState_type = tmp;
				}
			}
		}
	}

	private void init() {
		switch (nFromWhere) {
		case 32:
			// via points without the start and end point
			vPois = new Vector<POIObject>();
			int size = ResultContainer.viaPoint_vPois.size();
			// Copies only the inner entries of the shared via-point vector; with size 4, indexes 1
			// and 2 are copied, and any size below 3 gives an empty list.
			for (int i = 1; i < size - 1; i++) {
				vPois.addElement(ResultContainer.viaPoint_vPois.elementAt(i));
			}
			break;
		case 7:
			SearchResult sr = null;
			
			switch (iState_type) {
			case 7:
				sr = MapbarJNI.getInstance(this).getFavorite();
				break;
			case 28:
				sr = MapbarJNI.getInstance(this).getFavorite();
				teams = new ArrayList<String>();

				// Team names come from one comma-separated string.
				String[] t = ResultContainer.getFavoriteTeam(this).split(",");
				for (int i = 0; i < t.length; i++) {
					teams.add(t[i]);
				}
				hmPois = new HashMap<String, Vector<POIObject>>();
				// This local shadows the field; the field is only set later from sr.
				Vector<POIObject> vPois;
			    
				if (sr != null && sr.getTotalCount() != 0) {
				
					vPois = sr.getPOIs();
					if (vPois != null && !vPois.isEmpty()) {
						for (int i = 0; i < vPois.size(); i++) {
							POIObject poi = vPois.elementAt(i);
							String team = poi.getTeamName();
							// A favorite with an empty team name, or with a team that is not in
							// the list, is filed under the default team.
							if (team.equals("") || !teams.contains(team)) {
								team = ResultContainer.default_useful_favoriteTeam;
							}
							Vector<POIObject> tmp = new Vector<POIObject>();
							if (hmPois.containsKey(team)) {
								tmp = hmPois.get(team);
							}
							tmp.addElement(poi);
							hmPois.put(team, tmp);
						}
					}
				}
				// After removing the current team, teams lists only move destinations.
				teams.remove(ResultContainer.useful_myfavorite_team);
				vPois = hmPois.get(ResultContainer.useful_myfavorite_team);
				// sr holds only the current team's entries, and is cleared when that team has none.
				if (vPois != null && !vPois.isEmpty()) {
					sr = new SearchResult(vPois.size(), vPois);
				} else {
					sr = null;
				}
				break;
			case 29:
				TrackManager mTrackManager = MapbarJNI.getInstance(this).getTracks();
				// When no track manager is returned, vTrackInfos stays null and the list is empty.
				if (mTrackManager != null)
					vTrackInfos = mTrackManager.vTrackInfos;
				break;

			case 21:
				sr = MapbarJNI.getInstance(this).getHistory();
				
				break;
			default:
				break;
			}
			// For tracks, sr stays null, so vPois is left as it was.
			if (sr != null) {
				this.vPois = sr.getPOIs();
			}
			break;
		default:
			break;
		}
		// A restored array is kept as is; a new array is only made when the list is non-empty, so
		// an empty list leaves it null.
		if (null == selectedItems) {
			if (iState_type == 29) {
				if (vTrackInfos != null && !vTrackInfos.isEmpty())
					selectedItems = new boolean[vTrackInfos.size()];
			} else {
				if (vPois != null && !vPois.isEmpty())
					selectedItems = new boolean[vPois.size()];
			}
		}
		lv_manager_list.setAdapter(new MListAdapter());
	}

	/**
	 * Uses the same 29-versus-other split as getView, so the row count and the data read for each
	 * row agree.
	 */
	private int getListCount() {
		int count = 0;
		if (iState_type == 29) {
			if (vTrackInfos != null)
				count = vTrackInfos.size();
		} else {
			if (vPois != null)
				count = vPois.size();
		}
		return count;
	}

	private class MListAdapter extends BaseAdapter {

		public MListAdapter() {
		}

		@Override
		public int getCount() {
			return getListCount();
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
			if (null == convertView) {
				convertView = mInflater.inflate(R.layout.manager_list_item, null);
				holder = new ViewHolder();

				holder.item_title = (TextView) convertView.findViewById(R.id.text1);
				holder.item_description = (TextView) convertView.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			((ImageView) convertView.findViewById(R.id.icon1)).setVisibility(View.GONE);
			// The icon is hidden first on every bind so a recycled row doesn't keep a via-point
			// icon. Track rows show the name and the formatted length; POI rows show the name,
			// plus either the address or, for via points, an icon taken from getFavID.
			if (iState_type == 29) {
				TrackInfo mTrackInfo = vTrackInfos.elementAt(position);
				holder.item_title.setText(mTrackInfo.name);
				holder.item_description.setText(Utils.formatKM(mTrackInfo.length));
			} else {
				POIObject mPOIObject = vPois.elementAt(position);
				String name = mPOIObject.getName();

				holder.item_title.setText(name);

				if (iState_type == 32) {
					((ImageView) convertView.findViewById(R.id.icon1)).setVisibility(View.VISIBLE);
					((ImageView) convertView.findViewById(R.id.icon1)).setImageResource(mPOIObject.getFavID());
					holder.item_description.setVisibility(View.GONE);
				} else {
					holder.item_description.setText(mPOIObject.getAddress());
				}
			}
			// The array exists whenever the count is above zero, because both are sized from the
			// same list.
			if (selectedItems[position]) {
				((ImageView) convertView.findViewById(R.id.checkmark1)).setImageResource(R.drawable.btn_check_on);
			} else {
				((ImageView) convertView.findViewById(R.id.checkmark1)).setImageResource(R.drawable.btn_check_off);
			}
			// the position is used as view id so selectall() can find the row
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView item_title;
			TextView item_description;
		}
	}

	private void checkDel() {
		// The confirmation dialog is only offered when at least one row is checked; otherwise a
		// toast asks for a selection.
		if (selectNum != 0) {
			dialogShow();
		} else {
			Toast.makeText(this, getString(R.string.toast_text_select), 2000).show();
		}
	}

	private void showAlert() {
		ListView view = (ListView) mMainInflater.inflate(R.layout.single_choice_list, null);
		String[] tmp = new String[teams.size()];
		for (int i = 0; i < teams.size(); i++) {
			String team = teams.get(i);

			int count = 0;
			if (hmPois.containsKey(team)) {
				count = hmPois.get(team).size();
			}
			// Each entry shows the team's current size against the limit of 256, so a team with 12
			// favorites reads as its name followed by (12/256).
			tmp[i] = team + "(" + count + "/" + 256 + ")";
		}
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this, R.layout.simple_list_item, tmp);
		view.setAdapter(adapter1);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// The picker is closed before moveto opens its own result dialog.
				alertDialog.dismiss();
				moveto(teams.get(position));
			}

		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		// The dialog is kept in a field so the item listener above can dismiss it.
		alertDialog = builder.show();
	}

	private void moveto(String team) {
		if (selectedItems == null)
			return;
		int i;
		// The checked rows are counted from the array itself rather than from selectNum.
		int size = selectedItems.length;
		int count = 0;
		for (i = 0; i < size; i++) {
			if (selectedItems[i]) {
				count++;
			}
		}
		if (hmPois.containsKey(team)) {
			count += hmPois.get(team).size();
		}
		// Rejects a move that would exceed 256; for example, 250 favorites already in the team
		// plus 7 checked gives 257, so nothing is changed.
		if (count > 256) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message50) + team + getString(R.string.dialog_message51));
			builder.setPositiveButton(getString(R.string.button_text_ok), null);
			builder.show();
			return;
		}

		// Each checked favorite is rewritten with all of its fields unchanged except the team.
		for (i = 0; i < size; i++) {
			if (selectedItems[i]) {
				POIObject poi = vPois.elementAt(i);
				MapbarJNI.getInstance(this).updateFavorite(poi.getFavID(), poi.getLon(), poi.getLat(), poi.getNaviLon(),
						poi.getNaviLat(), poi.getType(), poi.getName(), poi.getAddress(), poi.getPhone(), poi.getRegionName(),
						poi.getDetail(), team, poi.getPhotoPath());
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_message52) + team + getString(R.string.dialog_message53));
		// The activity only goes back after the user confirms the result message.
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				backActivity();

			}
		});
		builder.show();
	}

	private void moveto() {
		if (selectNum != 0) {
			// teams never contains the current team, so an empty list means there is nowhere to
			// move to.
			if (teams.size() > 0) {
				showAlert();
			} else {
				Toast.makeText(this, getString(R.string.toast_text_favorite_nootherteams), 2000).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.toast_text_select), 2000).show();
		}

	}

	private void delete() {
		TrackInfo mTrackInfo;
		POIObject mPoi;
		if (selectedItems != null) {
			int size = selectedItems.length;
			for (int i = 0; i < size; i++) {
				if (selectedItems[i]) {
					if (iState_type == 29) {
						// Skips flags beyond the current list, which can happen when a restored
						// array is longer than the reloaded list.
						if (vTrackInfos == null || i >= vTrackInfos.size()) {
							continue;
						}
						mTrackInfo = vTrackInfos.elementAt(i);
						MapbarJNI.getInstance(this).deleteTrackItem(mTrackInfo.filename);
					} else {
						if (vPois == null || i >= vPois.size()) {
							continue;
						}
						mPoi = vPois.elementAt(i);
						switch (iState_type) {
						case 21:
							MapbarJNI.getInstance(this).removeHistoryItem(mPoi.getFavID());
							break;
						case 7:
							MapbarJNI.getInstance(this).removeFavItem(mPoi.getFavID());
							break;
						case 32:
							// Via points are removed by object from the shared vector; vPois is a
							// separate copy, so the indexes of the other checked rows stay valid.
							ResultContainer.viaPoint_vPois.removeElement(mPoi);
							break;
						case 28:
							MapbarJNI.getInstance(this).removeFavItem(mPoi.getFavID());
							break;
						default:
							break;
						}
					}
				}
			}
		}
		// Returns to the previous screen once all checked rows have been processed.
		backActivity();
	}

	private void selectall(boolean bSelect) {
		if (selectedItems != null) {
			int size = selectedItems.length;
			// selectNum is set outright to the full size or to zero, instead of being counted up.
			selectNum = bSelect ? size : 0;
			for (int i = 0; i < size; i++) {
				if (bSelect) {
					if (!selectedItems[i]) {
						// Rows are found by the position id that getView assigns; rows that are
						// off-screen aren't found and pick up their check image from the array on
						// their next bind.
						View view = lv_manager_list.findViewById(i);
						if (view != null) {
							ImageView checkMark = (ImageView) view.findViewById(R.id.checkmark1);
							if (checkMark != null) {
								checkMark.setImageResource(R.drawable.btn_check_on);
							}
						}
						selectedItems[i] = true;
					}
				} else {
					if (selectedItems[i]) {
						View view = lv_manager_list.findViewById(i);
						if (view != null) {
							ImageView checkMark = (ImageView) view.findViewById(R.id.checkmark1);
							if (checkMark != null) {
								checkMark.setImageResource(R.drawable.btn_check_off);
							}
						}
						selectedItems[i] = false;
					}
				}
			}
		}
	}

	private void dialogShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_message5));
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				delete();
			}
		});

		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), null);
		builder.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		DebugManager.println(TAG, "====================onSaveInstanceState");
		outState.putInt("selectNum", selectNum);
		// A null array is stored as null and comes back as null on restore.
		outState.putBooleanArray("selectedItems", selectedItems);

		outState.putInt("nFromWhere", nFromWhere);
		outState.putInt("iState_type", iState_type);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);
		// The menu is only inflated when there is something to manage, and the move item is
		// hidden.
		if ((vPois != null && !vPois.isEmpty()) || (vTrackInfos != null && !vTrackInfos.isEmpty())) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.manager_list_menu, menu);
			menu.findItem(R.id.manager_list_menu_moveto).setVisible(false);
		}
		return b;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is returned whatever item was handled here.
		boolean b = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		switch (itemID) {
		case R.id.manager_list_menu_selectall:
			selectall(true);
			break;
		case R.id.manager_list_menu_clearall:
			selectall(false);
			break;
		case R.id.manager_list_menu_moveto:
			moveto();
			break;
		case R.id.manager_list_menu_delete:
			checkDel();
			break;
		}
		return b;
	}

	private void backActivity() {
		// For any nFromWhere other than 32 or 7, nothing happens and the activity stays open.
		switch (nFromWhere) {
		case 32:
			Intent intentViaPointList = new Intent();
			intentViaPointList.setClass(this, ViaPointListActivity.class);
			startActivity(intentViaPointList);
			finish();
			break;
		case 7:
			switch (iState_type) {
			case 29:
				Intent intentUseful = new Intent();
				intentUseful.setClass(this, UsefulActivity.class);
				intentUseful.putExtra("CURRENT_ITEM", 29);
				startActivity(intentUseful);
				finish();
				break;
			case 21:
			case 28:
				
					// Clears the current favorite team before going back to the favorites or
					// history tab.
					ResultContainer.useful_myfavorite_team = null;
				Intent intentFavorite = new Intent();
				intentFavorite.setClass(this, UsefulActivity.class);
				// iState_type is passed as CURRENT_ITEM so the destination opens the tab that
				// matches this list.
				intentFavorite.putExtra("CURRENT_ITEM", iState_type);
				startActivity(intentFavorite);
				finish();
				break;
			default:
				Intent intentFavoriteManager = new Intent();
				intentFavoriteManager.setClass(this, FavoriteManagerActivity.class);
				startActivity(intentFavoriteManager);
				finish();
				break;
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is consumed and replaced by backActivity, so the destination screen is started
		// explicitly.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Flips the tapped row's flag, then updates the check image and selectNum to match.
		selectedItems[position] = !selectedItems[position];
		ImageView checkMark = (ImageView) view.findViewById(R.id.checkmark1);
		if (checkMark != null) {
			if (selectedItems[position]) {
				selectNum++;
				checkMark.setImageResource(R.drawable.btn_check_on);
			} else {
				selectNum--;
				checkMark.setImageResource(R.drawable.btn_check_off);
			}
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
