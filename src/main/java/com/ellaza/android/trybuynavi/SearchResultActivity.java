/*
 * Shows a list of POI search results kept in ResultContainer's static fields and lets the user
 * pick one, refine the list with a local engine query, or rerun the query online. What a pick does
 * depends on search_result_step: steps 1 and 2 record an origin and then a destination. Otherwise
 * the POI either fills a slot in ViaPointPlanActivity's shared route list, after distance checks,
 * or opens a detail screen. Local refinements from the options menu run on a worker thread under
 * ResultContainer.lockCApi and post message 0 or 1 to mHandler; the network search answers through
 * onResult, which posts 2 or 3. Leaving goes through backActivity, which picks the next screen
 * from search_result_from_where, then calls ResultContainer.destroy(80) and finishes.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.poi.POISearchResult;
import com.ellaza.android.search.poi.POISearcher;
import com.ellaza.android.search.poi.POISearcherImpl;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

public class SearchResultActivity extends MTitleSubActivity implements
		AdapterView.OnItemClickListener, SearcherListener {
	private static final String TAG = "SearchResultActivity";
	/**
	 * Only one of the list and the text view is visible at a time; init shows the list when
	 * search_result_vPois is non-null and the text otherwise.
	 */
	private ListView lv_search_result;
	private TextView tv_search_result;
	private LayoutInflater mInflater;
	private Menu mMenu;
	private MenuInflater mMenuInflater;

	private Button searchByNetBtn;
	/**
	 * Set to true whenever a via-point check rejects the tapped POI and shows an alert; cleared
	 * when that alert's button is pressed.
	 */
	private boolean isFromVia = false;
	/**
	 * Set to true when the user backs out of the network progress dialog, so a late onResult is
	 * dropped; searchNet resets it for each new request.
	 */
	private boolean isSearchOver = false;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		// Runs before init and the from_where checks below, because all of them branch on
		// search_result_from_where.
		getFromWhere();
		setContentView(R.layout.layer_search_result_manager);
		mInflater = LayoutInflater.from(this);
		lv_search_result = (ListView) findViewById(R.id.lv_search_result_manager_list);
		tv_search_result = (TextView) findViewById(R.id.tv_search_result_manager_text);

		setMyTitle();
		// A fresh create passes true, so step 2 swaps the two result lists; a recreation from
		// saved state passes false and leaves the static lists as they are.
		init(savedInstanceState == null);
		lv_search_result.setOnScrollListener(scrollListener);
		// Restores the scroll position that scrollListener stored; -1 means none was stored.
		if (ResultContainer.search_result_listPosition != -1) {
			lv_search_result
					.setSelection(ResultContainer.search_result_listPosition);
		}
		// Runs after setMyTitle and init, so for from_where 92 this title replaces the ones they
		// set.
		if (ResultContainer.search_result_from_where == 92) {
			setTitle(R.string.view_text_moreresult);
		}

		searchByNetBtn = (Button) findViewById(R.id.tv_net_search_btn);
		// 从扫描界面进入时不显示联网搜索按钮
		if (ResultContainer.search_result_from_where == 92) {
			searchByNetBtn.setVisibility(View.GONE);
		}
		searchByNetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation appears only while SETTINGS_NET is 0 and alertNet is still
				// true; confirming clears alertNet, so later presses search directly.
				if ((Configs.SETTINGS_NET == 0) && ResultContainer.alertNet) {
					showAlert(getString(R.string.dialog_message38));
				} else {
					searchNet();
				}
			}

		});
		// Hides the button whenever the full function flag is off, whatever the from_where value.
		if (!ResultContainer.bFullFunction) {
			searchByNetBtn.setVisibility(View.GONE);
		}
	}

	private void setMyTitle() {
		setCustomTitle();
		setTitle(R.string.title_poi_list);
		setHideTopRightView(true);
		// The top-left title button takes the same path as the back key.
		setTopLeftViewClick(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}

	/**
	 * OK clears alertNet and starts the network search; Cancel has no listener and only closes the
	 * dialog.
	 */
	private void showAlert(String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						ResultContainer.alertNet = false;
						searchNet();
					}

				});
		builder.setNegativeButton(getString(R.string.button_text_cancle), null);
		builder.show();

	}

	private void searchNet() {
		// Reset here so that a back press during an earlier request does not cause this request's
		// result to be dropped.
		isSearchOver = false;
		// Dialog 21 is built in onCreateDialog; its back-key handler is what sets isSearchOver.
		showDialog(21);
		POISearcher poiSearcher = new POISearcherImpl(this);
		poiSearcher.setOnResultListener(this);
		// registers the engine query's callback, as the new generation's map start does
		poiSearcher.setParams(3, 200);
		// Only from_where 5, 1 and 14 issue a request; any other value starts no query.
		if (ResultContainer.search_result_from_where == 5
				|| ResultContainer.search_result_from_where == 1) {
			// For keyword searches the city is the one under the map cursor, found by resolving
			// cursor point to city id to city name.
			Point mCurCityPoint = MapbarJNI.getInstance(this).getCursorPoint();
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(
					mCurCityPoint.x, mCurCityPoint.y);
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(
					cityID);
			poiSearcher.searchPoiByKeyword(ResultContainer.searchKey_keyword,
					cityName, 0, 0, "", null, true);
		} else if (ResultContainer.search_result_from_where == 14) {
			// 周边搜索
			Point ctrPt = ResultContainer.searchNearby_center;
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(ctrPt.x,
					ctrPt.y);
			String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(
					cityID);
			// Slashes are stripped from the keyword, and the center is passed as ctrPt.y then
			// ctrPt.x, the reverse of the order used for getCityIDByPoint.
			poiSearcher.searchNearPoiByKeyword(
					ResultContainer.searchNearBy_keyword.replaceAll("/", ""),
					cityName, ctrPt.y, ctrPt.x, "", null, true);
		}
	}

	/**
	 * Hands all UI work to mHandler instead of touching views here. State 200 with a non-null
	 * result is parsed; if parsing yields null, search_result_vPois_byNet keeps its previous value
	 * and message 3 still tests it.
	 */
	@Override
	public void onResult(Object result, int type, int state) {
		// If dismissProgressDialog reports false, nothing is posted and the result is ignored.
		if (!dismissProgressDialog()) {
			return;
		}
		if (isSearchOver) {
			return;
		}
		if (state == 200 && result != null) {
			SearchResult sr = DataAnalysis.getREQ_POILIST(((POISearchResult) result).getList());
			if (sr != null) {
				ResultContainer.search_result_vPois_byNet = sr.getPOIs();
			}
			mHandler.sendEmptyMessage(3);
		} else {
			mHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * Message codes: 0 rebuilds the list after a local search, 1 shows the no-result toast, 2
	 * shows the network failure toast, and 3 either opens SearchResultNetActivity with FROM_WHERE
	 * 80 or shows the no-result toast when the network list is null or empty.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Passes false because a local refinement does not change the step, so no list
				// swap may happen.
				init(false);
				break;
			case 1:
				Toast.makeText(SearchResultActivity.this,
						getString(R.string.toast_text_noresult),
						2000).show();
				break;
			case 2:
				Toast.makeText(SearchResultActivity.this,
						getString(R.string.dialog_message79),
						2000).show();
				break;
			case 3:
				if (ResultContainer.search_result_vPois_byNet == null
						|| ResultContainer.search_result_vPois_byNet.size() == 0) {
					Toast.makeText(SearchResultActivity.this,
							getString(R.string.toast_text_noresult),
							2000).show();
				} else {
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(SearchResultActivity.this,
							SearchResultNetActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 80);
					startActivity(intentSearchResult);
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Message for dialog 0; showAlertDialog stores it before calling showDialog(0), and
	 * onCreateDialog reads it when building the dialog.
	 */
	private String alertInfo = null;

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		// A tap does nothing while search_result_vPois is null.
		if (ResultContainer.search_result_vPois != null) {
			// At step 1 the tapped POI becomes the origin and the step moves to 2. init() then
			// runs with entering true and swaps in the end-point list, or leaves at once if a
			// destination is already set.
			if (ResultContainer.search_result_step == 1) {
				ResultContainer.search_result_orig = ResultContainer.search_result_vPois
						.elementAt(position);
				ResultContainer.search_result_step++;
				init();
			} else if (ResultContainer.search_result_step == 2) {
				ResultContainer.search_result_decs = ResultContainer.search_result_vPois
						.elementAt(position);
				ResultContainer.search_result_step++;
				backActivity();
			} else {
				// Only this branch checks position against the list size before calling elementAt.
				if (position < ResultContainer.search_result_vPois.size()) {
					ResultContainer.mPOIObject = ResultContainer.search_result_vPois
							.elementAt(position);
					// Via_Point_Type 0, 1 or 2 picks the start, end or intermediate slot while a
					// pick is pending (Via_Point_Ok false); in every other case the detail screen
					// opens.
					if (ViaPointPlanActivity.Via_Point_Type != -1
							&& !ViaPointPlanActivity.Via_Point_Ok) {
						switch (ViaPointPlanActivity.Via_Point_Type) {
						case 0:
							viaStartPoint();
							break;
						case 1:
							viaEndPoint();
							break;
						case 2:
							viaPoint();
							break;
						}
						// After an accepted pick, Via_Point_Type becomes 3, a value the switch
						// above has no case for.
						if (ViaPointPlanActivity.Via_Point_Ok) {
							ViaPointPlanActivity.Via_Point_Type = 3;
						}
					} else {
						Intent intentDetail = new Intent();
						intentDetail.setClass(SearchResultActivity.this,
								DetailAddressActivity.class);
						intentDetail.putExtra("FROM_WHERE", 80);
						startActivity(intentDetail);
						finish();
					}
				}
			}
		}
	}

	/** 起点 */
	private void viaStartPoint() {
		// Checks that the POI is a valid point, then that it is not too near the current last
		// entry or any intermediate entry. A rejection shows an alert and returns; otherwise index
		// 0 is replaced. When the list is null or empty, no comparison or replacement happens, yet
		// Via_Point_Ok is still set and the plan screen opens.
		Point pt = new Point(ResultContainer.mPOIObject.getLon(),
				ResultContainer.mPOIObject.getLat());
		if (!ResultContainer.isAvailPoint(SearchResultActivity.this, pt)) {
			showAlertDialog(getString(R.string.dialog_message35));
			isFromVia = true;
		} else {
			if (ViaPointPlanActivity.Via_Points != null
					&& ViaPointPlanActivity.Via_Points.size() > 0) {
				if (ResultContainer.isNearbyNaviPoint(
						SearchResultActivity.this,
						pt,
						ViaPointPlanActivity.Via_Points
								.get(ViaPointPlanActivity.Via_Points.size() - 1)
								.getPoint())) {
					showAlertDialog(getString(R.string.dialog_message34));
					isFromVia = true;
					return;
				}
				// Visits only the intermediate entries, skipping the first and last; with four
				// entries it checks indices 1 and 2, and the alert text puts the index between two
				// strings.
				for (int i = 1; i < ViaPointPlanActivity.Via_Points.size() - 1; i++) {
					POIObject mPoi = ViaPointPlanActivity.Via_Points.get(i);
					if (mPoi != null) {
						int dis = MapbarJNI.getInstance(
								SearchResultActivity.this).distance(
								mPoi.getLon(), mPoi.getLat(), pt.x, pt.y);
						if (dis < Configs.DISTANCE_MIN) {
							showAlertDialog(getString(R.string.dialog_message36)
									+ i
									+ getString(R.string.dialog_message37));
							isFromVia = true;
							return;
						}
					}
				}
			}
			if (ViaPointPlanActivity.Via_Points != null
					&& ViaPointPlanActivity.Via_Points.size() > 0) {
				ViaPointPlanActivity.Via_Points.set(0,
						ResultContainer.mPOIObject);
			}
			ViaPointPlanActivity.Via_Point_Ok = true;

			gotoViaPointPlan();
		}

	}

	/** 终点 */
	private void viaEndPoint() {
		// Valid-point check, then nearness to the start (index 0) and to each intermediate entry.
		// With fewer than two entries the list is left unchanged and Via_Point_Ok stays false, yet
		// the plan screen still opens.
		Point pt = new Point(ResultContainer.mPOIObject.getLon(),
				ResultContainer.mPOIObject.getLat());
		if (!ResultContainer.isAvailPoint(SearchResultActivity.this, pt)) {
			showAlertDialog(getString(R.string.dialog_message35));
			isFromVia = true;
		} else {
			int viaNum = ViaPointPlanActivity.Via_Points.size();
			if (viaNum >= 2) {
				if (ViaPointPlanActivity.Via_Points != null
						&& ViaPointPlanActivity.Via_Points.size() > 0) {
					if (ResultContainer.isNearbyNaviPoint(
							SearchResultActivity.this,
							pt,
							ViaPointPlanActivity.Via_Points.get(0).getPoint())) {
						showAlertDialog(getString(R.string.dialog_message34));
						isFromVia = true;
						return;
					}
					for (int i = 1; i < ViaPointPlanActivity.Via_Points.size() - 1; i++) {
						POIObject mPoi = ViaPointPlanActivity.Via_Points.get(i);
						if (mPoi != null) {
							int dis = MapbarJNI.getInstance(
									SearchResultActivity.this).distance(
									mPoi.getLon(), mPoi.getLat(), pt.x, pt.y);
							if (dis < Configs.DISTANCE_MIN) {
								showAlertDialog(getString(R.string.dialog_message36)
										+ i
										+ getString(R.string.dialog_message37));
								isFromVia = true;
								return;
							}
						}
					}
				}
				// 终点
				if (ViaPointPlanActivity.Via_Points != null
						&& ViaPointPlanActivity.Via_Points.size() > 0) {
					// viaNum - 1 is the last slot, which holds the end point; for a list of three
					// that is index 2.
					ViaPointPlanActivity.Via_Points.set(viaNum - 1,
							ResultContainer.mPOIObject);
				}
				ViaPointPlanActivity.Via_Point_Ok = true;
			}
			gotoViaPointPlan();
		}

	}

	/** 途径点 */
	private void viaPoint() {
		// Checks the POI against the start, the end and every intermediate entry before placing it
		// at Via_Point_Index.
		Point pt = new Point(ResultContainer.mPOIObject.getLon(),
				ResultContainer.mPOIObject.getLat());
		if (!ResultContainer.isAvailPoint(SearchResultActivity.this, pt)) {
			showAlertDialog(getString(R.string.dialog_message35));
			isFromVia = true;
		} else {
			// 是否在规定距离之内
			if (ViaPointPlanActivity.Via_Points != null
					&& ViaPointPlanActivity.Via_Points.size() > 0) {
				// 是否与起点距离过近
				if (ResultContainer.isNearbyNaviPoint(
						SearchResultActivity.this, pt,
						ViaPointPlanActivity.Via_Points.get(0).getPoint())) {
					showAlertDialog(getString(R.string.dialog_message34));
					isFromVia = true;
					return;
				}
				// 是否与终点距离过近
				if (ResultContainer.isNearbyNaviPoint(
						SearchResultActivity.this,
						pt,
						ViaPointPlanActivity.Via_Points
								.get(ViaPointPlanActivity.Via_Points.size() - 1)
								.getPoint())) {
					showAlertDialog(getString(R.string.dialog_message34));
					isFromVia = true;
					return;
				}
				for (int i = 1; i < ViaPointPlanActivity.Via_Points.size() - 1; i++) {
					POIObject mPoi = ViaPointPlanActivity.Via_Points.get(i);
					if (mPoi != null) {
						int dis = MapbarJNI.getInstance(
								SearchResultActivity.this).distance(
								mPoi.getLon(), mPoi.getLat(), pt.x, pt.y);
						if (dis < Configs.DISTANCE_MIN) {
							showAlertDialog(getString(R.string.dialog_message36)
									+ i
									+ getString(R.string.dialog_message37));
							isFromVia = true;
							return;
						}
					}
				}

			}
			// Only a list of more than two entries has an intermediate slot to replace.
			// getRoutePoint for Via_Point_Index is saved into mTmpPoi, with tmpPoiAction 14,
			// before that slot is overwritten.
			if (ViaPointPlanActivity.Via_Points.size() > 2) {
				// ViaPoint state
				ResultContainer.tmpPoiAction = 14;
				ResultContainer.mTmpPoi = MapbarJNI.getInstance(
						SearchResultActivity.this).getRoutePoint(
						ViaPointPlanActivity.Via_Point_Index);
				if (ViaPointPlanActivity.Via_Points != null
						&& ViaPointPlanActivity.Via_Points.size() > 0) {
					ViaPointPlanActivity.Via_Points.set(
							ViaPointPlanActivity.Via_Point_Index,
							ResultContainer.mPOIObject);
				}
				ViaPointPlanActivity.Via_Point_Ok = true;

			}
			gotoViaPointPlan();
		}
	}

	/** 转到路线规划 */
	private void gotoViaPointPlan() {
		// Calls finish() after starting the plan screen, so this screen does not stay behind it.
		Intent intentMap = new Intent();
		intentMap.setClass(SearchResultActivity.this, ViaPointPlanActivity.class);
		startActivity(intentMap);
		finish();
	}

	/**
	 * Shows managed dialog 0 with the given text. The isFromVia flag is set by the callers, not
	 * here.
	 */
	private void showAlertDialog(String word) {
		alertInfo = word;
		showDialog(0);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the managed dialogs: 0 is the message alert, 5 is the local search progress and
		// 21 is the network search progress. Other ids go to the superclass.
		Dialog dialog = null;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(alertInfo);
			builder.setNegativeButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface,
								int which) {
							// Removing dialog 0 makes the next showDialog(0) rebuild it with the
							// current alertInfo; otherwise Android would reuse the first dialog
							// and show its old message.
							SearchResultActivity.this.removeDialog(0);
							if (isFromVia) {
								isFromVia = false;
							}
						}
					});
			dialog = builder.create();
			break;
		case 5:
			ProgressDialog mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.dialog_message2));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setCancelable(true);
			mProgressDialog
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialogInterface,
								int keyCode, KeyEvent evnet) {
							// Dialog 5 consumes the back and search keys, so the keys cannot close
							// it; it closes when the worker thread calls dismissDialog(5).
							if (keyCode == KeyEvent.KEYCODE_SEARCH
									|| keyCode == KeyEvent.KEYCODE_BACK) {
								return true;
							}
							return false;
						}
					});
			dialog = mProgressDialog;
			break;
		case 21:
			ProgressDialog npdialog = new ProgressDialog(this);
			// the network search dialog is also kept in the inherited dialog field
			this.dialog = npdialog;
			npdialog.setMessage(getString(R.string.dialog_message24));
			npdialog.setIndeterminate(true);
			npdialog.setCancelable(true);
			npdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface,
						int keyCode, KeyEvent evnet) {
					// Dialog 21 consumes only the search key. Back sets isSearchOver and returns
					// false, so the default cancel still runs and any later onResult is ignored.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						isSearchOver = true;
						return false;
					}
					return false;
				}
			});
			dialog = npdialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * Holds a row's child views and is stored as the row's tag, so recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		LinearLayout main;
		LinearLayout layout1;
		TextView text1;
		TextView text2;
		TextView text3;
		ImageView img;
	}

	/**
	 * Used on step changes; entering true lets step 2 swap the result lists.
	 */
	public void init() {
		init(true);
	}

	private void init(boolean entering) {
		// Steps 1 and 2 set the title and the empty-list text, and copy the chosen origin's or
		// destination's name into searchKey_keyword, which searchNet and searchBy use as the
		// query.
		if (ResultContainer.search_result_step == 1) {
			setTitle(R.string.title_chose_start);
			tv_search_result.setText("本地没有搜索结果，请选择下面联网搜索！");
			ResultContainer.searchKey_keyword = ResultContainer.search_result_start
					.getName();
		} else if (ResultContainer.search_result_step == 2) {
			// If a destination is already filled, choosing one is skipped: the step moves to 3 and
			// backActivity leaves the screen.
			if (!ResultContainer.search_result_end.isEmpty()) {
				ResultContainer.search_result_step++;
				backActivity();
				return;
			}
			setTitle(R.string.title_chose_end);
			tv_search_result.setText("本地没有搜索结果，请选择下面联网搜索！");

			// Moving into step 2 swaps the two result lists so the list shows end-point
			// candidates; backActivity swaps them back when leaving step 2, and the swaps must
			// stay paired or the lists trade places. A rerun within step 2 keeps them.
			if (entering) {
				Vector<POIObject> tmp = ResultContainer.search_result_vPois;
				ResultContainer.search_result_vPois = ResultContainer.search_result_vPois2;
				ResultContainer.search_result_vPois2 = tmp;
			}
			ResultContainer.searchKey_keyword = ResultContainer.search_result_end
					.getName();
		}
		// A non-null but empty vector still shows the list, empty, and hides the text.
		if (ResultContainer.search_result_vPois != null) {
			lv_search_result.setVisibility(View.VISIBLE);
			tv_search_result.setVisibility(View.GONE);
			// A new adapter is built on each call because the adapter keeps the vector that was
			// current when it was made.
			lv_search_result.setAdapter(new FavoriteAdapter());
			lv_search_result.setOnItemClickListener(this);
		} else {
			lv_search_result.setVisibility(View.GONE);
			tv_search_result.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Keeps its own reference to the search_result_vPois of its construction time; later
	 * reassignment of the static field shows only after init builds a new adapter. The arrow
	 * bitmap is decoded once per adapter and rotated per row.
	 */
	private class FavoriteAdapter extends BaseAdapter {
		private int count;
		private Vector<POIObject> pois = ResultContainer.search_result_vPois;
		private Bitmap bm = BitmapFactory.decodeResource(
				SearchResultActivity.this.getResources(),
				R.drawable.ic_reality_direction);

		public FavoriteAdapter() {
		}

		@Override
		public int getCount() {
			// Returns 0 when pois is null, so the list asks for no rows then.
			if (pois != null) {
				count = pois.size();
				return count;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the POI.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (pois == null) {
				return convertView;
			}
			ViewHolder holder;
			if ((convertView == null)) {
				// Inflated without a parent; the list attaches the row itself.
				convertView = mInflater.inflate(
						R.layout.searchresult_list_item, null);
				holder = new ViewHolder();
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text2 = (TextView) convertView.findViewById(R.id.text2);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);
				holder.img = (ImageView) convertView
						.findViewById(R.id.iv_rotate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			POIObject mPOIObject = pois
					.elementAt(position);
			// Row numbers are 1-based: position 0 shows as "1." followed by the name.
			holder.text1.setText(String.valueOf(position + 1) + "."
					+ mPOIObject.getName());
			holder.text2.setText(com.ellaza.android.tools.Utils
					.formatStr(mPOIObject.getAddress()));

			// Hides the address line when the formatted address is blank, so recycled rows show or
			// hide it according to the current POI.
			if (holder.text2.getText().toString().trim().length() == 0) {
				holder.text2.setVisibility(View.GONE);
			} else {
				holder.text2.setVisibility(View.VISIBLE);
			}

			// 有搜索中心时，先用到中心的距离
			holder.text3.setText("");
			// text3 was cleared just above because a recycled row would otherwise keep the
			// previous row's distance. A language setting of 0 selects formatKM and any other
			// value selects formatKMen.
			if (ResultContainer.searchNearby_center != null) {
				if (!mPOIObject.isEmpty()) {
					int dis = MapbarJNI
							.getInstance(SearchResultActivity.this).distance(
									ResultContainer.searchNearby_center.x,
									ResultContainer.searchNearby_center.y,
									mPOIObject.getLon(), mPOIObject.getLat());
					if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
						holder.text3.setText(com.ellaza.android.tools.Utils
								.formatKM(dis));
					} else {
						holder.text3.setText(com.ellaza.android.tools.Utils
								.formatKMen(dis));
					}
				}
			}
			// 数据里面的距离有值，用数据的
			if (mPOIObject.getDis() > 0) {
				if (Configs.SETTINGS_LANGUAGE_TYPE == 0) {
					holder.text3.setText(com.ellaza.android.tools.Utils
							.formatKM(mPOIObject.getDis()));
				} else {
					holder.text3.setText(com.ellaza.android.tools.Utils
							.formatKMen(mPOIObject.getDis()));
				}
			}
			// Cleared first so a recycled row does not keep the previous arrow.
			holder.img.setImageBitmap(null);
			// The link text is parsed as a whole number and used as the rotation of the arrow
			// bitmap, for example "90" turns it a quarter turn. Text that does not parse throws,
			// is caught, and leaves the image empty.
			if (mPOIObject.getLink() != null && mPOIObject.getLink().length() > 0) {
				try {
					Matrix mt = new Matrix();
					mt.postScale(1f, 1f); // 长和宽放大缩小的比例
					mt.setRotate(Integer.parseInt(mPOIObject.getLink()));
					Bitmap resizeBmp = Bitmap.createBitmap(bm, 0, 0, bm
							.getWidth(), bm.getHeight(), mt, true);

					holder.img.setImageBitmap(resizeBmp);
				} catch (Exception e) {
				}
			}
			// The row view's id is set to its position.
			convertView.setId(position);
			return convertView;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every selected item, including one the superclass handled, starts a local search with
		// its id; ids not matched in searchItBy leave the search type unchanged.
		boolean b = super.onOptionsItemSelected(item);
		int itemID = item.getItemId();
		searchLocal(itemID);
		return b;
	}

	/** 本地搜索 */
	private void searchLocal(final int itemID) {
		// The progress dialog is shown on the UI thread; the engine search runs on a new thread
		// and holds ResultContainer.lockCApi only for the duration of the search.
		showDialog(5);
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (ResultContainer.lockCApi) {
					searchItBy(itemID);
				}
				dismissDialog(5);
			}
		}).start();

	}

	/**
	 * Each menu id toggles its type: choosing the active type again sets -1, the default keyword
	 * search. For example, at type 0, nearby gives -1 and number gives 1. The old type and list
	 * are saved so an empty result can be undone; message 1 reports the undo and message 0 redraws
	 * the list.
	 */
	private void searchItBy(int itemID) {
		int oldtype = ResultContainer.search_result_type;
		switch (itemID) {
		case R.id.search_result_manager_nearby:
			ResultContainer.search_result_type = (ResultContainer.search_result_type == 0) ? -1
					: 0;
			break;
		case R.id.search_result_manager_number:
			ResultContainer.search_result_type = (ResultContainer.search_result_type == 1) ? -1
					: 1;
			break;
		case R.id.search_result_manager_crossing:
			ResultContainer.search_result_type = (ResultContainer.search_result_type == 2) ? -1
					: 2;
			break;
		}
		Vector<POIObject> vOldPois = ResultContainer.search_result_vPois;

		// Cleared so that a null value after searchBy means the query found nothing.
		ResultContainer.search_result_vPois = null;
		searchBy();
		// 如果没有搜索结果，还原
		int resultCode = 0;
		if (ResultContainer.search_result_vPois == null
				|| ResultContainer.search_result_vPois.size() == 0) {
			ResultContainer.search_result_type = oldtype;
			ResultContainer.search_result_vPois = vOldPois;
			resultCode = 1;
		}
		mHandler.sendEmptyMessage(resultCode);
	}

	/**
	 * Applies the default POI type filter and the last city, then runs the query for
	 * search_result_type: 0 nearby around the cursor, 1 keyword with mode 2, 2 intersection, and
	 * any other value keyword with mode 0. A null SearchResult leaves the list null.
	 */
	private void searchBy() {
		MapbarJNI.getInstance(SearchResultActivity.this).setPoiType(
				ResultContainer.default_typeTermData.arg1,
				ResultContainer.default_typeTermData.arg2);
		int cityID = ResultContainer.getLastTermData(SearchResultActivity.this);

		SearchResult sr = null;
		// Reset before each query, so the adapter's center distance appears only after a nearby
		// search.
		ResultContainer.searchNearby_center = null;

		switch (ResultContainer.search_result_type) {
		case 0:
			Point ctr = MapbarJNI.getInstance(SearchResultActivity.this)
					.getCursorPoint();
			// Stored so the adapter can show each result's distance from this center.
			ResultContainer.searchNearby_center = ctr;
			SearchResult SR = MapbarJNI.getInstance(SearchResultActivity.this)
					.searchNearbyKeyword(5000, ctr.x, ctr.y, 0, 100, 1,
							ResultContainer.searchKey_keyword);
			if (SR != null) {
				ResultContainer.search_result_vPois = SR.getPOIs();
			}
			break;
		case 1:
			sr = MapbarJNI.getInstance(SearchResultActivity.this).searchByKeyword(
					cityID, 0, 100, ResultContainer.searchKey_keyword, 2);
			if (sr != null) {
				ResultContainer.search_result_vPois = sr.getPOIs();
			}
			break;
		case 2:
			sr = MapbarJNI.getInstance(SearchResultActivity.this)
					.searchIntersection(cityID, 0, 100,
							ResultContainer.searchKey_keyword, 0);
			if (sr != null) {
				ResultContainer.search_result_vPois = sr.getPOIs();
			}
			break;
		default:
			sr = MapbarJNI.getInstance(SearchResultActivity.this)
					.searchByKeyword(cityID, 0, 100,
							ResultContainer.searchKey_keyword, 0);
			if (sr != null) {
				ResultContainer.search_result_vPois = sr.getPOIs();
			}
			break;
		}
	}

	private void getFromWhere() {
		// The intent is read only while from_where is 0 or below, so a value already in the shared
		// container wins. Bundle.getInt returns 0 for a missing key, which keeps the value at 0.
		if (ResultContainer.search_result_from_where <= 0) {
			Intent tmpIntent = getIntent();
			if (tmpIntent != null) {
				Bundle extras = tmpIntent.getExtras();
				if (extras != null) {
					// 从扫描界面跳转过来时，先设为竖屏，再按传感器决定方向
					if (extras.getInt("FROM_WHERE") == 92) {
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
						this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					ResultContainer.search_result_from_where = extras
							.getInt("FROM_WHERE");
				}
			}
		}
	}

	/**
	 * Chooses the next screen from search_result_from_where; values without a case start nothing
	 * but still clear the container and finish.
	 */
	private void backActivity() {
		switch (ResultContainer.search_result_from_where) {
		case 5:
			Intent intentSearchKeyword = new Intent();
			intentSearchKeyword.setClass(SearchResultActivity.this,
					SearchActivity.class);
			intentSearchKeyword.putExtra("CURRENT_ITEM", 5);
			startActivity(intentSearchKeyword);
			break;
		case 14:
			Intent intentSearchNearBy = new Intent();
			intentSearchNearBy.setClass(SearchResultActivity.this,
					SearchNearbyAroundActivity.class);
			startActivity(intentSearchNearBy);
			break;
		case 1:
			// Going back from step 2 returns to step 1 on this screen. The lists are swapped back,
			// and init() at step 1 does no swap, so each swap stays paired. The return skips
			// destroy and finish.
			if (ResultContainer.search_result_step == 2) {
				ResultContainer.search_result_step--;
				Vector<POIObject> tmp = ResultContainer.search_result_vPois;
				ResultContainer.search_result_vPois = ResultContainer.search_result_vPois2;
				ResultContainer.search_result_vPois2 = tmp;
				init();
				return;
			}
			Intent intentMap = new Intent();
			intentMap.setClass(SearchResultActivity.this, MMapActivity.class);
			// At step 3 both ends are chosen, so the route origin and destination are set and
			// ACTION_FLAG 5 is passed to the map.
			if (ResultContainer.search_result_step == 3) {
				ResultContainer.setRouteOrigDest(SearchResultActivity.this);
				intentMap.putExtra("ACTION_FLAG", 5);
			}
			startActivity(intentMap);
			break;
		case 92:
			// 返回扫描界面前切换为竖屏
			Intent intentScanner = new Intent();
			intentScanner.setClass(SearchResultActivity.this,
					MRealityActivity.class);
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			startActivity(intentScanner);
			break;
		}
		// Runs on every path except the step 2 return above.
		ResultContainer.destroy(80);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through backActivity, so the default handling does not also
		// finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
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
		// Paired with MapbarExternal.onPause in onPause.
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

	/**
	 * Stores the first visible row only when scrolling stops; onCreate restores it through
	 * setSelection.
	 */
	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == SCROLL_STATE_IDLE) {
				ResultContainer.search_result_listPosition = view
						.getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

}
