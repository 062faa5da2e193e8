/*
 * Lets the user create or edit a favorite place and stores it through MapbarJNI; the form holds
 * name, address, phone and a team picked from a list. onCreate loads the team names, groups the
 * existing favorites by team in hmPois, and fills the form from a POI chosen by the FROM_WHERE
 * extra. Saving runs checkInfo, then save, which calls add or update. Each step leaves its message
 * in alertWord and its outcome in bSaveOK and bUpdateFromCheck. dialogShow reads these to decide
 * whether OK leaves the screen, retries the save as an update, or only closes, and backActivity
 * picks the screen to return to from the FROM_WHERE value kept in ResultContainer.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class FavoriteEditActivity extends MSubActivity implements View.OnClickListener {
	private static final String TAG = "FavoriteEditActivity";
	private EditText favorite_editor_name;
	private EditText favorite_editor_address;
	private EditText favorite_editor_phone;
	private Button favorite_editor_team;
	private LayoutInflater mMainInflater;
	private Dialog alertDialog;
	/**
	 * Existing favorites keyed by team name, with blank or unlisted team names counted under the
	 * default team; add reads it to count a team's entries.
	 */
	private HashMap<String, Vector<POIObject>> hmPois;

	private int fav_lon;
	private int fav_lat;
	private int fav_naviLon;
	private int fav_naviLat;
	private int fav_type;
	/**
	 * -1 means no favorite ID is known, which checkInfo rejects when editing.
	 */
	private int fav_id = -1;

	/**
	 * Set by checkInfo when a favorite with the same type, name and address already exists, so
	 * that a confirmed save updates that entry instead of adding another.
	 */
	private int fav_updateID;

	/**
	 * Message for the next dialogShow; each check or save step overwrites it.
	 */
	private String alertWord = "";
	private List<String> teams;
	/**
	 * True once there is nothing left to retry, either because the save ran or because the store
	 * is full or has no position; it makes the dialog's OK button leave the screen.
	 */
	private boolean bSaveOK = false;
	/**
	 * True while a duplicate was found and the user is being asked whether to overwrite it.
	 */
	private boolean bUpdateFromCheck = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_favorite_editor);
		favorite_editor_name = (EditText) findViewById(R.id.favorite_editor_name);
		favorite_editor_address = (EditText) findViewById(R.id.favorite_editor_address);
		favorite_editor_phone = (EditText) findViewById(R.id.favorite_editor_phone);
		favorite_editor_team = (Button) findViewById(R.id.favorite_editor_team);
		favorite_editor_team.setOnClickListener(this);
		favorite_editor_name.requestFocus(1);
		teams = new ArrayList<String>();
		// split always returns at least one element, so teams.get(0) below always has an entry to
		// read, even for an empty team string.
		String[] t = ResultContainer.getFavoriteTeam(this).split(",");
		for (int i = 0; i < t.length; i++) {
			teams.add(t[i]);
		}
		favorite_editor_team.setText(teams.get(0));
		// 生成Layout动态加载器,并将其赋值给mMainInflater对象
		mMainInflater = LayoutInflater.from(this);
		hmPois = new HashMap<String, Vector<POIObject>>();
		SearchResult mSearchResult = MapbarJNI.getInstance(this).getFavorite();
		if (mSearchResult != null && mSearchResult.getTotalCount() != 0) {
			Vector<POIObject> vPois = mSearchResult.getPOIs();
			if (vPois != null && !vPois.isEmpty()) {
				for (int i = 0; i < vPois.size(); i++) {
					POIObject poi = vPois.elementAt(i);
					String team = poi.getTeamName();
					// A favorite whose team is blank or no longer in the team list is grouped
					// under the default team, so the per-team count in add still includes it.
					if (team.equals("") || !teams.contains(team)) {
						team = ResultContainer.default_useful_favoriteTeam;
					}
					// Reuses the team's existing vector when one is present, otherwise starts a
					// new one; putting back a vector that is already stored changes nothing.
					Vector<POIObject> tmp = new Vector<POIObject>();
					if (hmPois.containsKey(team)) {
						tmp = hmPois.get(team);
					}
					tmp.addElement(poi);
					hmPois.put(team, tmp);
				}
			}
		}
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// A missing ACTION_FLAG reads as 0, which keeps the action already stored in
				// ResultContainer.
				int tmp = extras.getInt("ACTION_FLAG");
				if (tmp != 0) {
					ResultContainer.favoriteEditor_action = tmp;
				}
				// Stored statically so that backActivity can later choose which screen to return
				// to.
				ResultContainer.favoriteEditor_from_where = extras
						.getInt("FROM_WHERE");
				switch (ResultContainer.favoriteEditor_from_where) {
				case 1:
					// Prefills the form from a POI near the map cursor, or, when none is found,
					// from a bare POI holding only the cursor's coordinates.
					Point ctrPt = MapbarJNI.getInstance(this).getCursorPoint();
					POIObject mPoi = ResultContainer.getNearbyPoint(this,
							ctrPt);
					if (mPoi == null) {
						Point pt = MapbarJNI.getInstance(this).getCursorPoint();
						mPoi = new POIObject();
						mPoi.setLon(pt.x);
						mPoi.setLat(pt.y);
					}
					setInfo(mPoi);
					break;
				case 7:
				case 14:
				case 21:
				case 27:
				case 70:
					// These callers hand over the POI through ResultContainer.mPOIObject; its
					// favorite ID is kept so that an edit updates the right entry.
					if (ResultContainer.mPOIObject != null) {
						fav_id = ResultContainer.mPOIObject.getFavID();
						setInfo(ResultContainer.mPOIObject);
					}
					break;
				}
			}
		}
		alertWord = this.getString(R.string.dialog_message6);
		if (ResultContainer.favoriteEditor_action == 2) {
			setTitle(this.getString(R.string.menu_text_edit_favorites));
		} else {
			setTitle(this.getString(R.string.menu_text_map_favorites));
		}
	}

	/**
	 * Copies the coordinates and type into fields for saving and shows the text values. A null POI
	 * leaves the form empty and the coordinates at zero, which checkInfo then rejects.
	 */
	private void setInfo(POIObject mPOIObject) {
		if (mPOIObject != null) {
			fav_lon = mPOIObject.getLon();
			fav_lat = mPOIObject.getLat();
			fav_naviLon = mPOIObject.getNaviLon();
			fav_naviLat = mPOIObject.getNaviLat();
			fav_type = mPOIObject.getType();
			favorite_editor_name.setText(Utils.formatStr(mPOIObject.getName()));
			favorite_editor_address.setText(Utils.formatStr(mPOIObject
					.getAddress()));
			favorite_editor_phone.setText(Utils.formatStr(mPOIObject.getPhone()));
		}
	}

	/**
	 * Returns true only when save may run directly; every other path sets alertWord for
	 * dialogShow. A zero coordinate, or a store already holding 256 favorites, sets bSaveOK so
	 * that OK simply leaves. When adding, a matching existing favorite sets bUpdateFromCheck and
	 * fav_updateID to offer an overwrite. A blank name, or an edit without a favorite ID, only
	 * shows the message.
	 */
	private boolean checkInfo() {
		boolean bCanCheck = false;
		// Cleared on every check, so a match found in an earlier attempt cannot turn a later save
		// into an update.
		bUpdateFromCheck = false;
		if (fav_lon == 0 || fav_lat == 0) {
			alertWord = this.getString(R.string.dialog_message7);
			bSaveOK = true;
		} else {
			String name = favorite_editor_name.getText().toString();
			String address = favorite_editor_address.getText().toString();
			if ("".equals(name.trim())) {
				alertWord = this.getString(R.string.dialog_message8);
			} else {
				if (ResultContainer.favoriteEditor_action == 1) {
					int count = MapbarJNI.getInstance(this).getFavoriteCount();
					if (count >= 256) {
						alertWord = this.getString(R.string.dialog_message10);
						bSaveOK = true;
					} else {
						int findFavID = MapbarJNI.getInstance(this)
								.findFavoriteItem(fav_type, name, address);
						if (findFavID != -1) {
							alertWord = this.getString(R.string.dialog_message11);
							fav_updateID = findFavID;
							bUpdateFromCheck = true;
						} else {
							bCanCheck = true;
						}
					}
				} else {
					if (fav_id == -1) {
						alertWord = this.getString(R.string.dialog_message14);
					} else {
						bCanCheck = true;
					}
				}
			}
		}
		return bCanCheck;
	}

	/**
	 * Writes all form fields and the team over the favorite with the given ID and picks a success
	 * or failure message; it does not show the dialog itself.
	 */
	private void update(int favID) {
		boolean bUpdate = MapbarJNI.getInstance(this).updateFavorite(favID,
				fav_lon, fav_lat, fav_naviLon, fav_naviLat, fav_type,
				favorite_editor_name.getText().toString(),
				favorite_editor_address.getText().toString(),
				favorite_editor_phone.getText().toString(), "", "",
				favorite_editor_team.getText().toString(), "");
		if (bUpdate) {
			alertWord = this.getString(R.string.dialog_message15);
		} else {
			alertWord = this.getString(R.string.dialog_message16);
		}
	}

	/**
	 * Counts the new favorite plus the team's existing entries from hmPois. For example, a team
	 * that already holds 256 entries gives 257, which passes the limit, so only a message naming
	 * the team is set.
	 */
	private void add() {
		boolean isFinishAdd;
		int count = 1;
		String team = favorite_editor_team.getText().toString();
		if (hmPois.containsKey(team)) {
			count += hmPois.get(team).size();
		}
		if (count > 256) {
			alertWord = this.getString(R.string.dialog_message54) + team
					+ this.getString(R.string.dialog_message51);
		} else {
			isFinishAdd = MapbarJNI.getInstance(this).addFavorite(fav_lon,
					fav_lat, fav_naviLon, fav_naviLat, fav_type,
					favorite_editor_name.getText().toString(),
					favorite_editor_address.getText().toString(),
					favorite_editor_phone.getText().toString(), "", "", team,
					"");
			if (isFinishAdd) {
				alertWord = this.getString(R.string.dialog_message6);
			} else {
				alertWord = this.getString(R.string.dialog_message43);
			}
		}
	}

	/**
	 * Action 1 adds, or updates the matched favorite when checkInfo found one. Action 2 updates
	 * fav_id and copies the new text and type into the shared mPOIObject, so the calling screen
	 * shows the edit. bSaveOK is then set so that OK on the result dialog leaves the screen.
	 */
	private void save() {
		switch (ResultContainer.favoriteEditor_action) {
		case 1:
			if (bUpdateFromCheck) {
				update(fav_updateID);
			} else {
				add();
			}
			break;
		case 2:
			update(fav_id);
			if (ResultContainer.mPOIObject != null) {
				String name = favorite_editor_name.getText().toString();
				String address = favorite_editor_address.getText().toString();
				String phone = favorite_editor_phone.getText().toString();
				ResultContainer.mPOIObject.setName(name);
				ResultContainer.mPOIObject.setAddress(address);
				ResultContainer.mPOIObject.setPhone(phone);
				ResultContainer.mPOIObject.setType(fav_type);
			}
			break;
		}
		bSaveOK = true;
		dialogShow();
	}

	/**
	 * Starts the screen that matches the stored FROM_WHERE value; 14 passes 1 as CURRENT_ITEM and
	 * 70 passes its own value. Any other value starts no screen. The shared state is then cleared
	 * through ResultContainer.destroy and this activity finishes.
	 */
	private void backActivity() {
		Intent intentMap;
		switch (ResultContainer.favoriteEditor_from_where) {
		case 1:
			intentMap = new Intent();
			intentMap.setClass(this, MMapActivity.class);
			startActivity(intentMap);
			break;
		case 14:
			Intent intentSearchNearby = new Intent();
			intentSearchNearby.setClass(this, SearchNearbyActivity.class);
			intentSearchNearby.putExtra("CURRENT_ITEM", 1);
			startActivity(intentSearchNearby);
			break;
		case 7:
		case 21:
			Intent intentFavoriteManager = new Intent();
			intentFavoriteManager.setClass(this, FavoriteManagerActivity.class);
			startActivity(intentFavoriteManager);
			break;
		case 27:
			Intent intent = new Intent();
			intent.setClass(this, LocMessageShowActivity.class);
			startActivity(intent);
			break;
		case 70:
			Intent intentDetail = new Intent();
			intentDetail.setClass(this, DetailActivity.class);
			intentDetail.putExtra("CURRENT_ITEM",
					ResultContainer.favoriteEditor_from_where);
			startActivity(intentDetail);
			break;
		}
		ResultContainer.destroy(22);
		this.finish();
	}

	/**
	 * OK leaves when bSaveOK is set. When a duplicate was found, OK runs save again, and with
	 * bUpdateFromCheck still true that save updates fav_updateID. Otherwise OK only closes the
	 * dialog. A cancel button appears only for the duplicate prompt.
	 */
	private void dialogShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(alertWord);
		builder.setPositiveButton(this.getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						if (bSaveOK) {
							backActivity();
						} else if (bUpdateFromCheck) {
							save();
						}
					}
				});
		if (!bSaveOK) {
			if (bUpdateFromCheck) {
				builder.setNegativeButton(this
						.getString(R.string.button_text_disclaimer_cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						});
			}
		}
		builder.show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Back always goes through backActivity, so the calling screen is started again and the
		// shared state is cleared.
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	// 加载menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean b = super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();// 解析menu的xml
		inflater.inflate(R.menu.favorite_editor_menu, menu);
		return b;
	}

	// 控制menu的动作
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is returned even when the save item is handled here.
		boolean b = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		switch (itemID) {
		case R.id.favorite_editor_menu_save:
			// A failed check shows its message instead of saving.
			if (checkInfo()) {
				save();
			} else {
				dialogShow();
			}
			break;
		}
		return b;
	}

	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		switch (viewID) {
		case R.id.favorite_editor_team:
			showAlert();
			break;
		}
	}

	/**
	 * Shows the team names in a list; tapping one puts it on the team button and dismisses the
	 * dialog held in alertDialog, which builder.show assigns before any tap can arrive.
	 */
	private void showAlert() {
		ListView view = (ListView) mMainInflater.inflate(
				R.layout.single_choice_list, null);
		String[] tmp = new String[teams.size()];
		for (int i = 0; i < teams.size(); i++) {
			tmp[i] = teams.get(i);
		}
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_list_item, tmp);
		view.setAdapter(adapter1);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				favorite_editor_team.setText(teams.get(position));
				alertDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		alertDialog = builder.show();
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
		DebugManager.println(TAG, "====================onResume");
		// Set while this editor is in the foreground and cleared again in onPause.
		ResultContainer.isEditFavoriteGet = true;
		favorite_editor_name.clearFocus();
		favorite_editor_name.requestLayout();
		MapbarExternal.onResume(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugManager.println(TAG, "====================onPause");
		ResultContainer.isEditFavoriteGet = false;
		MapbarExternal.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
}
