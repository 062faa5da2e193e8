/*
 * Runs the city bus search screen, which offers three searches: a transfer route between an origin
 * and a destination, a station keyword search and a bus line keyword search. onCreate picks the
 * city and fills the fields back in from static state kept in ResultContainer and in this class.
 * onClick checks the input and starts search, searchBus or searchDetail; each one shows progress
 * dialog 21, sends a request through NaviHttpHandler and posts the parsed result to mHandler with
 * a result code in arg1 and a search type in arg2. mHandler either opens a result activity or
 * fixes the origin or destination and clicks the transfer button again, so a transfer search
 * resolves the origin, then the destination, then the route.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MUtils;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CityBusSearchActivity extends MSubActivity implements
		View.OnClickListener {
	private static final String TAG = "CityBusSearchActivity";
	private EditText et_city;
	private EditText et_orig_keyword;
	private Button btn_orig_other;
	private Button btn_turn;
	private EditText et_desc_keyword;
	private Button btn_desc_other;
	private Button btn_buschange;
	private EditText et_station_keyword;
	private Button btn_station_search;
	private EditText et_busline_keyword;
	private Button btn_busline_search;

	/**
	 * Holds the list dialog shown last by either showAlert overload; the item click listeners
	 * dismiss it through this field, so only the most recent dialog can be dismissed this way.
	 */
	private Dialog alertDialog;
	/**
	 * doAction matches the chosen label against indices 0 to 3, so the order of
	 * R.array.bus_list_select fixes each action: 0 uses the GPS position, 1 picks on the map, 2
	 * lists favorites, 3 lists location SMS.
	 */
	private String[] operates;
	/**
	 * Filled only on the first favorites choice that finds entries; while it stays null, later
	 * choices query the favorites again.
	 */
	private Vector<POIObject> favoritePois;
	/**
	 * getLocSms never returns null, so after the first SMS choice even an empty list stays cached
	 * and the SMS store is not read again by this instance.
	 */
	private Vector<POIObject> smsPois;

	private String sign = null;
	/**
	 * Used as the city code when the launching intent's "sign" extra is "defaultcity".
	 */
	public static int cityBusid=-1;
	/**
	 * Static, so it outlives this activity; onCreate and setOrigDesc write the current city here,
	 * and onCreate falls back to it when "sign" matches neither known value.
	 */
	private static int defaultcity=-1;
	/**
	 * -1 means no city chosen yet; onCreate then tries the car position.
	 */
	private int cityCode = -1;

	/**
	 * Points at the latest request; the back key handler of progress dialog 21 cancels whatever
	 * request this field holds when the key is pressed.
	 */
	private NaviHttpHandler http;

	private String title_orig;
	private String title_desc;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		getFromWhere();

		setContentView(R.layout.layer_citybus_search);

		et_city = (EditText) findViewById(R.id.et_city);

		et_orig_keyword = (EditText) findViewById(R.id.et_orig_keyword);
		btn_orig_other = (Button) findViewById(R.id.btn_orig_other);

		btn_turn = (Button) findViewById(R.id.btn_turn);

		et_desc_keyword = (EditText) findViewById(R.id.et_desc_keyword);
		btn_desc_other = (Button) findViewById(R.id.btn_desc_other);

		btn_buschange = (Button) findViewById(R.id.btn_buschange);

		et_station_keyword = (EditText) findViewById(R.id.et_station_keyword);
		btn_station_search = (Button) findViewById(R.id.btn_station_search);
		


		et_busline_keyword = (EditText) findViewById(R.id.et_busline_keyword);
		btn_busline_search = (Button) findViewById(R.id.btn_busline_search);

		et_city.setOnClickListener(this);

		btn_orig_other.setOnClickListener(this);
		btn_turn.setOnClickListener(this);
		btn_desc_other.setOnClickListener(this);

		btn_buschange.setOnClickListener(this);
		btn_station_search.setOnClickListener(this);
		btn_busline_search.setOnClickListener(this);
		// The city comes from the last city manager entry, from cityBusid, or from the value kept
		// in defaultcity, in that order of checks.
		if(sign != null && "citymanager".equals(sign)){
			 cityCode = ResultContainer.getLastTermData(this);
		}else if(sign != null && "defaultcity".equals(sign)){
			 cityCode = cityBusid;
		}else{
			 cityCode =defaultcity;
		}
		 // Stored before the fallbacks below, so defaultcity can still hold -1 or 0 even when the
		 // screen goes on to show another city.
		 defaultcity=cityCode;
		
		if (cityCode == -1 && ResultContainer.mCarPoint != null) {
			cityCode = MapbarJNI.getInstance(this).getCityIDByPoint(
					ResultContainer.mCarPoint.x, ResultContainer.mCarPoint.y);
		}
		// A city id of 0 from the lookup is replaced by 2 before the name is shown.
		if (cityCode == 0)
			cityCode = 2;
		et_city.setText(MapbarJNI.getInstance(CityBusSearchActivity.this)
				.getCityNameByCityId(cityCode));

		// A transfer origin chosen earlier is kept only if it lies in the current city; otherwise
		// the general origin point is taken if it lies there; otherwise it is cleared, so
		// searchOrigDesc does a keyword search instead of using coordinates from another city.
		if (ResultContainer.citybus_buschange_orig != null
				&& cityCode == MapbarJNI.getInstance(this).getCityIDByPoint(
						ResultContainer.citybus_buschange_orig.getLon(),
						ResultContainer.citybus_buschange_orig.getLat())) {
			et_orig_keyword
					.setText(ResultContainer.citybus_buschange_orig.getName());
		} else if (ResultContainer.mOrigPoint != null
				&& cityCode == MapbarJNI.getInstance(this).getCityIDByPoint(
						ResultContainer.mOrigPoint.getLon(),
						ResultContainer.mOrigPoint.getLat())) {
			ResultContainer.citybus_buschange_orig = POIObject
					.clonePOI(ResultContainer.mOrigPoint);
			et_orig_keyword
					.setText(ResultContainer.citybus_buschange_orig.getName());
		} else {
			ResultContainer.citybus_buschange_orig = null;
		}
		// Same rule as for the origin, applied to the destination and to mDecsPoint.
		if (ResultContainer.citybus_buschange_desc != null
				&& cityCode == MapbarJNI.getInstance(this).getCityIDByPoint(
						ResultContainer.citybus_buschange_desc.getLon(),
						ResultContainer.citybus_buschange_desc.getLat())) {
			et_desc_keyword
					.setText(ResultContainer.citybus_buschange_desc.getName());
		} else if (ResultContainer.mDecsPoint != null
				&& cityCode == MapbarJNI.getInstance(this).getCityIDByPoint(
						ResultContainer.mDecsPoint.getLon(),
						ResultContainer.mDecsPoint.getLat())) {
			ResultContainer.citybus_buschange_desc = POIObject
					.clonePOI(ResultContainer.mDecsPoint);
			et_desc_keyword
					.setText(ResultContainer.citybus_buschange_desc.getName());
		} else {
			ResultContainer.citybus_buschange_desc = null;
		}

		// Keywords stored by earlier station and bus line searches are put back into their fields.
		if (ResultContainer.citybus_station_keyword != null) {
			et_station_keyword
					.setText(ResultContainer.citybus_station_keyword);
		}
		if (ResultContainer.citybus_busline_keyword != null) {
			et_busline_keyword
					.setText(ResultContainer.citybus_busline_keyword);
		}

		title_orig = getString(R.string.dialog_title_chose)
				+ getString(R.string.title_bus_change_start);
		title_desc = getString(R.string.dialog_title_chose)
				+ getString(R.string.title_bus_change_end);

		operates = getResources().getStringArray(R.array.bus_list_select);

	}

	/**
	 * A missing FROM_WHERE extra gives 0 from Bundle.getInt; backActivity later switches on this
	 * stored value.
	 */
	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle bundle = tmpIntent.getExtras();
			if (bundle != null) {
				ResultContainer.citybus_from_where = bundle
						.getInt("FROM_WHERE");
				sign = bundle.getString("sign");
			}
		}
	}

	public void onClick(View v) {
		// Hides the keyboard first; any exception, such as a null result from getCurrentFocus, is
		// caught and ignored so the click still runs.
		try {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
		}

		// search types: 1 station, 2 bus line, 10 origin, 11 destination
		switch (v.getId()) {
		case R.id.et_city:
			// Finishing here leaves only ResultContainer and the static fields to carry state to
			// the next instance of this screen.
			Intent intent = new Intent();
			intent.setClass(this, CityManagerActivity.class);
			intent.putExtra("FROM_WHERE", 94);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_orig_other:
			showAlert(10, operates, title_orig);
			break;
		case R.id.btn_turn:
			// Swaps the field texts and the stored POIs together, so searchOrigDesc still finds
			// each stored POI's name equal to its field and keeps it.
			String tmp = et_orig_keyword.getText().toString();
			et_orig_keyword.setText(et_desc_keyword.getText().toString());
			et_desc_keyword.setText(tmp);
			POIObject tmpOrig = null;
			if (ResultContainer.citybus_buschange_orig != null)
				tmpOrig = POIObject
						.clonePOI(ResultContainer.citybus_buschange_orig);
			POIObject tmpDesc = null;
			if (ResultContainer.citybus_buschange_desc != null)
				tmpDesc = POIObject
						.clonePOI(ResultContainer.citybus_buschange_desc);
			ResultContainer.citybus_buschange_orig = tmpDesc;
			ResultContainer.citybus_buschange_desc = tmpOrig;
			break;
		case R.id.btn_desc_other:
			showAlert(11, operates, title_desc);
			break;
		case R.id.btn_buschange:
			String origKeyword = et_orig_keyword.getText().toString().trim();
			String descKeyword = et_desc_keyword.getText().toString().trim();
			// When both fields are empty, only the origin message shows, because the first empty
			// check matches.
			if ((origKeyword.length() > 0) && (descKeyword.length() > 0)) {
				searchOrigDesc(new String[] { origKeyword, descKeyword });
			} else if (origKeyword.length() == 0) {
				Toast
						.makeText(this, R.string.text_input_orig,
								Toast.LENGTH_SHORT).show();
			} else if (descKeyword.length() == 0) {
				Toast
						.makeText(this, R.string.text_input_desc,
								Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_station_search:
			String keyword = et_station_keyword.getText().toString().trim();
			if (keyword.length() > 0) {
				// Stored before searching so onCreate can fill the field back in on a later visit.
				ResultContainer.citybus_station_keyword = keyword;
				search(1, keyword);
			} else {
				Toast.makeText(this, R.string.text_input_station,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_busline_search:
			keyword = et_busline_keyword.getText().toString().trim();
			if (keyword.length() > 0) {
				ResultContainer.citybus_busline_keyword = keyword;
				search(2, keyword);
			} else {
				Toast.makeText(this, R.string.text_input_busline,
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Builds a one-choice list from the action labels; a click first dismisses the dialog, then
	 * passes the chosen label to doAction.
	 */
	private void showAlert(final int searchType, final String[] operates,
			String title) {
		ListView view = (ListView) LayoutInflater.from(this).inflate(
				R.layout.single_choice_list, null);

		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_list_item, operates);

		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				alertDialog.dismiss();
				doAction(searchType, operates, operates[position]);
			}
		});

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(title);
		builder.setView(view);
		alertDialog = builder.show();
	}

	private void doAction(int searchType, String[] operates, String action) {
		if (action.equals(operates[0])) {
			// A position is used only when GPS or the cell location is connected; otherwise only a
			// notice is shown.
			if((GpsInfo.mConnected || GpsInfo.bCellConnected)==false){
				Toast.makeText(this, getString(R.string.view_text_gps_notice), Toast.LENGTH_SHORT).show();
			}else{
				// The nearest point to the current longitude and latitude becomes the origin or
				// destination, according to searchType.
				POIObject poi = ResultContainer.getNearbyPoint(this, new Point(
						GpsInfo.rLongitude, GpsInfo.rLatitude));
				setOrigDesc(searchType, poi);
			}
		} else if (action.equals(operates[1])) {
			// Tells the map screen which side to fill: true only for search type 10.
			ResultContainer.citybus_select_orig = searchType == 10 ? true
					: false;
			Intent intent = new Intent();
			intent.setClass(CityBusSearchActivity.this, MMapActivity.class);
			intent.putExtra("FROM_WHERE", 94);
			intent.putExtra("ACTION_FLAG", 20);
			intent.putExtra("citycode", cityCode);
			startActivity(intent);
			finish();
		} else if (action.equals(operates[2])) {
			if (favoritePois == null) {
				SearchResult mSearchResult = MapbarJNI.getInstance(this)
						.getFavorite();
				// Favorites are cached only when the result has at least one entry.
				if (mSearchResult != null && mSearchResult.getTotalCount() > 0) {
					favoritePois = mSearchResult.getPOIs();
				}
			}
			if (favoritePois != null && !favoritePois.isEmpty()) {
				showAlert(searchType, favoritePois);
			} else {
				Toast.makeText(
						this,
						getString(R.string.title_favorite_manager)
								+ getString(R.string.view_text_noresult),
						Toast.LENGTH_SHORT).show();
			}
		} else if (action.equals(operates[3])) {
			if (smsPois == null) {
				smsPois = getLocSms();
			}
			if (smsPois != null && !smsPois.isEmpty()) {
				showAlert(searchType, smsPois);
			} else {
				Toast.makeText(
						this,
						getString(R.string.menu_text_map_smsmanager)
								+ getString(R.string.view_text_noresult),
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Turns each stored location SMS whose text matches the pattern into a POI; messages that do
	 * not match are skipped. Group 2 is split on single backslashes into name, address and phone,
	 * so "A\B" sets only name A and address B. The part of group 6 before the first '|' is decoded
	 * by MUtils.decodeID into longitude, latitude and type.
	 */
	private Vector<POIObject> getLocSms() {
		Vector<POIObject> vPois = new Vector<POIObject>();
		LocationMessage[] messages = LocationSmsUtil.queryAllLocSms(this);
		if (messages != null && messages.length > 0) {
			for (LocationMessage locM : messages) {
				// Group 2 takes the text between the bracketed prefix and a fixed parenthesized
				// marker, group 4 may run over line breaks through [\s\S], and group 6 takes what
				// follows ") ID:" to the end.
				Pattern pattern = Pattern
						.compile("^(\\[\u5bfc\u822a\u670d\u52a1\\])(.*?)(\\(\u9644\u52a0\u4fe1\u606f:)([\\s\\S]*)(\\) ID:)(.*?)$");
				Matcher m = pattern.matcher(locM.content);
				if (m.find()) {
					POIObject poi = new POIObject();
					String[] info = m.group(2).split("\\\\");
					if (info.length > 0) {
						poi.setName(info[0]);
					}
					if (info.length > 1) {
						poi.setAddress(info[1]);
					}
					if (info.length > 2) {
						poi.setPhone(info[2]);
					}
					int[] latlon = MUtils.decodeID(m.group(6).split("\\|")[0]);
					poi.setLon(latlon[0]);
					poi.setLat(latlon[1]);
					poi.setType(latlon[2]);
					vPois.add(poi);
				}
			}
		}
		return vPois;
	}

	/**
	 * A stored POI is dropped when its field text no longer equals its name, which means the user
	 * typed something else. The origin is searched before the destination; mHandler clicks the
	 * transfer button again after each side is resolved. Example: two freshly typed names lead to
	 * search(10), then search(11) on the repeated click, then searchBus on the third click.
	 */
	private void searchOrigDesc(String[] keyword) {
		if (ResultContainer.citybus_buschange_orig != null) {
			if (!et_orig_keyword.getText().toString().equals(
					ResultContainer.citybus_buschange_orig.getName())) {
				ResultContainer.citybus_buschange_orig = null;
			}
		}
		if (ResultContainer.citybus_buschange_desc != null) {
			if (!et_desc_keyword.getText().toString().equals(
					ResultContainer.citybus_buschange_desc.getName())) {
				ResultContainer.citybus_buschange_desc = null;
			}
		}
		// The route search needs both points and a distance between them, as returned by
		// MapbarJNI.distance, greater than 100; otherwise only the too-near message shows.
		if ((ResultContainer.citybus_buschange_orig != null)
				&& (ResultContainer.citybus_buschange_desc != null)) {
			// 增加起点到终点的判断
			if (MapbarJNI.getInstance(this).distance(
					ResultContainer.citybus_buschange_orig.getLon(),
					ResultContainer.citybus_buschange_orig.getLat(),
					ResultContainer.citybus_buschange_desc.getLon(),
					ResultContainer.citybus_buschange_desc.getLat()) > 100) {
				// Search type 0 makes mHandler treat the response as transfer routes and open
				// BusSearchActivity.
				searchBus(0,
						ResultContainer.busChange_searchType,
						ResultContainer.citybus_buschange_orig.getPoint(),
						ResultContainer.citybus_buschange_desc.getPoint());
			} else {
				Toast.makeText(this, getString(R.string.toast_text_toonear),
						Toast.LENGTH_SHORT).show();
			}
		} else if (ResultContainer.citybus_buschange_orig == null) {
			search(10, keyword[0]);
		} else if (ResultContainer.citybus_buschange_desc == null) {
			search(11, keyword[1]);
		}
	}

	/**
	 * Builds the query from the city name in et_city and the keyword, both UTF-8 encoded. Types 1
	 * and 2 add bus parameters and replace the first "search" in the URL, the path segment, with
	 * "bus"; types 10 and 11 keep the search path with their own parameters; any other type gets
	 * no extra parameters.
	 */
	private void search(final int searchType, String keyword) {
		showDialog(21);
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.example/").append("search/?gb=02&");
		url.append("&ch=UTF-8&pn=1&rn=100&ct=");
		url.append(DataAnalysis.encodeUTF8(et_city.getText().toString()));
		url.append("&q=" + DataAnalysis.encodeUTF8(keyword));
		switch (searchType) {
		case 1:
			url.append("&fd=1");
			url.append("&tp=7_7");
			url = new StringBuffer(url.toString().replaceFirst("search", "bus"));
			break;
		case 2:
			url.append("&fd=1");
			url.append("&tp=7_4&st=1");
			url = new StringBuffer(url.toString().replaceFirst("search", "bus"));
			break;
		case 10:
		case 11:
			url.append("&fd=2");
			url.append("&tp=1_12");
			url.append("&type=1");
			break;
		}
		// Read here on the calling thread for the station parser used in the response callback.
		final String text_routes = getString(R.string.view_text_routes);

		http = new NaviHttpHandler(this);

		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				// The response is used only when dismissProgressDialog returns true; otherwise it
				// is dropped.
				if (dismissProgressDialog()) {
					// The code starts at 1 and drops to 2 when parsing gives no POIs, or to 3 when
					// no data arrived; the result goes through mHandler so the UI work runs on the
					// thread mHandler was created on.
					int result_code = 1;
					Vector<POIObject> vPois = null;
					if (data != null) {
						SearchResult sr;
						if (searchType == 1) {
							sr = DataAnalysis.getREQ_POI_STATION(new String(
									data), text_routes);
						} else {
							sr = DataAnalysis
									.getREQ_POI_SIMPLES(new String(data));
						}
						if (sr != null) {
							vPois = sr.getPOIs();
						}
						if (vPois == null || vPois.isEmpty()) {
							result_code = 2;
						}
					} else {
						result_code = 3;
					}
					Message msg = mHandler.obtainMessage();
					msg.obj = vPois;
					msg.arg1 = result_code;
					msg.arg2 = searchType;
					mHandler.sendMessage(msg);
				}
			}
		});
		http.execute(url.toString());
	}

	/**
	 * The route request encodes each coordinate with getEncryptNum as "origX,origY;descX,descY";
	 * ltp carries ResultContainer.busChange_searchType, and search_type is copied into a final
	 * local for the callback.
	 */
	private void searchBus(int search_type, int ltp, Point orig, Point desc) {
		showDialog(21);

		StringBuffer url = new StringBuffer();
		url.append("http://wireless.example/").append("bus/?gb=02&")
				.append("ct=" + DataAnalysis.encodeUTF8(et_city.getText().toString()))
				.append("&ltp="+ltp).append("&ch=utf-8&tp=7_1&mapbar=3.6T&q=");
		url.append(DataAnalysis.getEncryptNum(orig.x)).append(",").append(
				DataAnalysis.getEncryptNum(orig.y)).append(";");
		url.append(DataAnalysis.getEncryptNum(desc.x)).append(",").append(
				DataAnalysis.getEncryptNum(desc.y)).append(
				"&st=1");
		final int searchType = search_type;
		http = new NaviHttpHandler(this);

		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				if (dismissProgressDialog()) {
					int result_code = 1;
					Vector<BusChangeInfo> vBus = null;
					if (data != null) {
						vBus = DataAnalysis.getREQ_BUSCHANGE(new String(data));
						if (vBus == null || vBus.isEmpty()) {
							result_code = 2;
						}
					} else {
						result_code = 3;
					}
					Message msg = mHandler.obtainMessage();
					msg.obj = vBus;
					msg.arg1 = result_code;
					msg.arg2 = searchType;
					mHandler.sendMessage(msg);
				}
			}
		});
		http.execute(url.toString());
	}

	/**
	 * Fetches the details of a listed POI that has a link; the result is posted with the caller's
	 * search type 10 or 11, so mHandler handles it like a keyword result for that side.
	 */
	private void searchDetail(final int searchType, String link) {
		showDialog(21);
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.example/").append("search/?gb=02&");
		url.append("&fd=2&ch=utf-8&rn=100" + DataAnalysis.encodeUTF8(link) + "&tp=3");

		http = new NaviHttpHandler(this);

		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				if (dismissProgressDialog()) {
					int result_code = 1;
					Vector<POIObject> vPois = null;
					if (data != null) {
						vPois = DataAnalysis.getREQ_POI_DETAIL(new String(data));
						if (vPois == null || vPois.isEmpty()) {
							result_code = 2;
						}
					} else {
						result_code = 3;
					}
					Message msg = mHandler.obtainMessage();
					msg.obj = vPois;
					msg.arg1 = result_code;
					msg.arg2 = searchType;
					mHandler.sendMessage(msg);
				}
			}
		});
		http.execute(url.toString());
	}

	/**
	 * Both poi and its name must be non-null. The cursor goes to the end of the new text, and the
	 * city is then worked out again from the POI's coordinates, so the shown city and defaultcity
	 * follow the point picked last.
	 */
	private void setOrigDesc(int searchType, POIObject poi) {
		if (searchType == 10) {
			ResultContainer.citybus_buschange_orig = poi;
			et_orig_keyword.setText(poi.getName());
			et_orig_keyword.setSelection(poi.getName().length());
		} else {
			ResultContainer.citybus_buschange_desc = poi;
			et_desc_keyword.setText(poi.getName());
			et_desc_keyword.setSelection(poi.getName().length());
		}
		cityCode = MapbarJNI.getInstance(CityBusSearchActivity.this)
				.getCityIDByPoint(poi.getLon(), poi.getLat());
		defaultcity=cityCode;
		et_city.setText(MapbarJNI.getInstance(CityBusSearchActivity.this)
				.getCityNameByCityId(cityCode));
	}

	/**
	 * Lists POI names for one side; picking an entry with a non-empty link starts a detail search,
	 * while any other entry is taken at once. Taking an entry here does not click the transfer
	 * button again.
	 */
	private void showAlert(final int searchType,
			final Vector<POIObject> vPois) {
		ListView view = (ListView) LayoutInflater.from(this).inflate(
				R.layout.single_choice_list, null);
		String[] name = new String[vPois.size()];
		for (int i = 0; i < vPois.size(); i++) {
			POIObject poi = vPois.elementAt(i);
			name[i] = poi.getName();
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_list_item, name);

		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View itemView, int position,
					long id) {
				// getLink must not return null, because its length is read directly.
				POIObject poi = vPois.elementAt(position);
				if (poi.getLink().length() > 0) {
					searchDetail(searchType, poi.getLink());
				} else {
					setOrigDesc(searchType, poi);
				}
				alertDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		if (searchType == 10) {
			builder.setTitle(title_orig);
		} else {
			builder.setTitle(title_desc);
		}
		builder.setView(view);
		alertDialog = builder.show();
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// arg1: 1 results, 2 no result, 3 no data
			int result = msg.arg1;
			if (result == 3) {
				Toast.makeText(CityBusSearchActivity.this,
						getString(R.string.dialog_message79), Toast.LENGTH_SHORT)
						.show();
			} else if (result == 2) {
				Toast.makeText(CityBusSearchActivity.this,
						getString(R.string.toast_text_noresult),
						Toast.LENGTH_SHORT).show();
			} else {
				// arg2 0 marks transfer routes, which are stored in ResultContainer before
				// BusSearchActivity opens.
				int searchType = msg.arg2;
				if (searchType == 0) {
					ResultContainer.busChange_info_lesschange = (Vector<BusChangeInfo>) msg.obj;
					Intent intent = new Intent();
					intent.setClass(CityBusSearchActivity.this,
							BusSearchActivity.class);
					startActivity(intent);

					finish();
				} else {
					Vector<POIObject> vPois = (Vector<POIObject>) msg.obj;
					if (searchType == 10
							|| searchType == 11) {
						// Only the first element is checked: if it reports isEmpty, the whole list
						// is shown to choose from; otherwise it is taken at once and the transfer
						// search is clicked again to resolve the other side.
						POIObject poi = vPois.elementAt(0);
						if (poi.isEmpty()) {
							showAlert(searchType, vPois);
						} else {
							setOrigDesc(searchType, poi);
							// 再次触发公交换乘查询
							onClick(btn_buschange);
						}
					} else {
						// Station and bus line results are handed over through ResultContainer,
						// not through the intent.
						ResultContainer.search_result_searchType = searchType;
						Intent intent = new Intent();
						intent.setClass(CityBusSearchActivity.this,
								SearchResultNetActivity.class);
						ResultContainer.search_result_vPois_byNet = vPois;
						intent.putExtra("CURRENT_ITEM", 93);
						intent.putExtra("FROM_WHERE", 94);
						startActivity(intent);
						finish();
					}
				}
			}
		}

	};

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 21:
			// The dialog is kept in the inherited dialog field as well as returned; since
			// showDialog builds it once per id, the key listener reads http at key time and so
			// cancels the current request.
			this.dialog = new ProgressDialog(this);
			this.dialog.setMessage(getString(R.string.dialog_message24));
			this.dialog.setIndeterminate(true);
			this.dialog.setCancelable(true);
			this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					switch (keyCode) {
					// Returning false after cancelling lets the cancelable dialog still close on
					// back; the search key is consumed and does nothing.
					case KeyEvent.KEYCODE_BACK:
						http.cancel(true);
						return false;
					case KeyEvent.KEYCODE_SEARCH:
						return true;
					default:
						return false;
					}
				}
			});
			dialog = this.dialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	/**
	 * Only a FROM_WHERE of 84 opens MoreServicesActivity first; every other value just clears the
	 * ResultContainer state for 94 and finishes.
	 */
	private void backActivity() {
		switch (ResultContainer.citybus_from_where) {
		case 84:
			Intent intent = new Intent();
			intent.setClass(this, MoreServicesActivity.class);
			startActivity(intent);
			break;
		}
		ResultContainer.destroy(94);
		finish();
	}
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	public void onResume() {
		super.onResume();
 		//开启统计
		MapbarExternal.onResume(this);
		DebugManager.println(TAG, "====================onResume");
	}

	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	public void onPause() {
		super.onPause();
		//关闭统计
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}

}
