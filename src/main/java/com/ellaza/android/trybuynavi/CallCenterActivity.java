/*
 * Shows a list of call-center services, taken from a network reply, from the saved history copy or
 * from a built-in default string. When the user picks a service, it checks whether the service is
 * free, allowed or must be bought, may upload the current position, and then places a phone call.
 * For services flagged to get a position, the call's return leads to a request for route points
 * and a direct route calculation on the map. Service data and cross-screen flags live in static
 * fields of ResultContainer, which this activity both reads and writes. Network callbacks post to
 * mHandler, whose message codes drive each next step.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.ServiceInfo;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

/**
 * Serves as both the activity and the click listener of its own list, so list taps arrive in
 * onItemClick.
 */
public class CallCenterActivity extends MSubActivity implements AdapterView.OnItemClickListener {

	private static final String TAG = "CallCenterActivity";

	private ListView lv_callcenter_list;

	private LayoutInflater mInflater;
	/**
	 * Holds one row per service, starting from service index 1; the adapter reads it, and initData
	 * rebuilds it.
	 */
	private Vector<DataItem> vDatas;

	/**
	 * Only one progress dialog is tracked; dissmissServiceDialog reports whether it was still
	 * showing, and every network callback uses that as a gate.
	 */
	private ProgressDialog serviceDialog;
	/**
	 * Holds the most recent request only, since each call replaces it; the dialog's back key
	 * cancels whichever request is stored here.
	 */
	private NaviHttpHandler http;

	/**
	 * Sent as the cd parameter of every request and in the registration SMS; it always starts with
	 * "X", and if the device id cannot be read it is "X" alone.
	 */
	private String deviceId;
	private String phoneNumber;

	/**
	 * Network callbacks run their follow-up through here: 0 rebuilds the list, 1 handles a
	 * position-upload result, and 2 handles returned route points.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				// The flag is cleared before use so the purchase result is shown only once; the
				// check passes false so it cannot open a second pay dialog.
				if (ResultContainer.bCheckPaidComplete == true) {
					ResultContainer.bCheckPaidComplete = false;
					final int tmpIndex = ResultContainer.callCenterServices_current;
					if (bHaveCompetence(tmpIndex, false) == true) {
						showResultAlert(getString(R.string.dialog_message90),
								tmpIndex);
					} else {
						// An index of -1 makes showResultAlert offer only OK and start nothing.
						showResultAlert(getString(R.string.dialog_message91),
								-1);
					}
				}
				initData();
				break;
			// 拨打电话
			case 1:
				// arg1 is the parsed upload result; it stays 1 when no body came back. A value of
				// 1 opens the retry dialog, and any other value dials directly.
				final int tmpIndex = msg.arg2;
				if (msg.arg1 == 1) {
					// 弹对话框
					showAlert(tmpIndex, true);
				} else {
					// 电话
					toTel(tmpIndex);
				}
				break;
			// 重新算路
			case 2:
				final int tmpIndex2 = msg.arg2;
				// A null vector means the reply had no body, so the retry dialog is shown; an
				// empty vector does nothing.
				final Vector<POIObject> vPois = (Vector<POIObject>) msg.obj;
				if (vPois == null) {
					showAlert(tmpIndex2, false);
				} else {
					if (!vPois.isEmpty()) {
						reRoute(vPois);
					}
				}
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_callcenter);

		getFromWhere();

		mInflater = LayoutInflater.from(this);

		lv_callcenter_list = (ListView) findViewById(R.id.lv_callcenter_list);

		// deviceId
		TelephonyManager tmp = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Reading the device id can throw; the fallback keeps both fields non-null, so the request
		// URLs and the SMS still build.
		try {
			deviceId = "X" + tmp.getDeviceId();
			if (phoneNumber == null) {
				phoneNumber = "";
			}
		} catch (Exception e) {
			DebugManager.println(TAG, "getDeviceId failed: " + e);
			deviceId = "X";
			phoneNumber = "";
		}

		// Fetches fresh data when there is no list yet, or when returning from a purchase check,
		// so competence flags are current; otherwise the list in memory is reused.
		if (ResultContainer.callCenterServices == null
				|| ResultContainer.bCheckPaidComplete == true) {
			// 数据请求
			getData();
		} else {
			// 本地加载
			initData();
		}
	}

	private void getFromWhere() {
		final Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			final Bundle bundle = tmpIntent.getExtras();
			if (bundle != null) {
				// The value is kept for backActivity; a missing extra becomes 0, which makes back
				// open no screen.
				ResultContainer.callCenter_frome_where = bundle.getInt(
						"FROM_WHERE", 0);
			}
		}
	}

	// 获取数据
	private void getData() {
		// 没网或者网络参数为不可用
		if (Configs.SETTINGS_NET == 0 && ResultContainer.alertNet == true) {
			// When the network setting is 0 and alertNet is still set, the user is asked first
			// instead of being sent straight to the network.
			showAlert(getString(R.string.dialog_message38));
		} else {
			getDataFromNet();
		}
	}

	private void showAlert(String _str) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(_str);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Clearing alertNet means later calls to getData skip this question and go
						// directly to the network.
						ResultContainer.alertNet = false;
						getDataFromNet();
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_cancle),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 从本地取值
						initData();
					}
				});
		// Back or search only loads local data here; returning false lets the dialog still handle
		// the key itself.
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH
						|| keyCode == KeyEvent.KEYCODE_BACK) {
					// 从本地取值
					initData();
				}
				return false;
			}
		});

		builder.show();
	}

	private void getDataFromNet() {
		// Passing true and true means the back key cancels this request and shows the local list
		// instead.
		showServiceDialog(getString(R.string.dialog_message77), true, true);
		final String url = "http://service.example/lbs/?&ch=UTF-8&cd="
				+ deviceId + "&tp=22_3";
		http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
				// If the dialog was already dismissed by back, the reply is dropped here, so a
				// cancelled load cannot overwrite the list.
				if (dissmissServiceDialog()) {
					if (result != null) {
						Vector<ServiceInfo> tmpS = DataAnalysis
								.getREQ_CALLCENTER_DETAIL(new String(result));
						// The list and history are replaced only when parsing succeeds; message 0
						// is still sent, so initData falls back to the list already held or the
						// cached copy.
						if (tmpS != null) {
							ResultContainer.callCenterServices = tmpS;
							ResultContainer.setHistoryCallCenter(new String(
									result), CallCenterActivity.this);
						}
					}
					mHandler.sendEmptyMessage(0);
				}
			}
		});
		http.execute(url);
	}

	/**
	 * 重新设置算路参数，直接算路
	 */
	private void reRoute(Vector<POIObject> _vTmpPoiS) {

		// The origin is the point nearest the car, the destination is the last element, and all
		// earlier elements become via points in order; for example, three points give two via
		// points plus one destination.
		POIObject mOrigPt = ResultContainer.getNearbyPoint(this, ResultContainer.mCarPoint);
		POIObject mDestPt = _vTmpPoiS.elementAt(_vTmpPoiS.size() - 1);
		//设置起点和终点
		MapbarJNI.getInstance(this).setRouteOrigDest(mOrigPt.getLon(),
				mOrigPt.getLat(), Utils.formatStr(mOrigPt.getName()),
				mDestPt.getLon(), mDestPt.getLat(),
				Utils.formatStr(mDestPt.getName()));
		
		// This value is set together with ACTION_FLAG 5 on the map intent below.
		ResultContainer.tmpPoiAction = 5;
		ResultContainer.mTmpPoi = mOrigPt;
		
		for (int i = 0; i < _vTmpPoiS.size() - 1; i++) {
			POIObject mViaPt = _vTmpPoiS.elementAt(i);
			//添加途经点
			MapbarJNI.getInstance(this).addRouteViapoint(mViaPt.getLon(),
					mViaPt.getLat(), Utils.formatStr(mViaPt.getName()));
		}
		ResultContainer.addHistory(this, mDestPt);
		Intent intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		intentMap.putExtra("ACTION_FLAG", 5);
		startActivity(intentMap);
		finish();
	}

	/**
	 * Retry repeats whichever step failed: the position upload, or the route-point request. The
	 * contact button calls startService without upload, which goes straight to dialing.
	 */
	private void showAlert(final int _index, final boolean _start) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_message79);
		builder.setPositiveButton(getString(R.string.button_text_retry),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (_start) {
							startService(_index, true);
						} else {
							getPosition(_index);
						}
					}
				});
		builder.setNegativeButton(
				getString(R.string.button_text_contactservice),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						startService(_index, false);
					}
				});

		builder.show();
	}

	/**
	 * The message shows the service rates. Buy records the index in ResultContainer and leaves for
	 * the buy screen. Not buy still starts the service when _canUse is true.
	 */
	private void toPay(final int _index, final boolean _canUse) {
		ServiceInfo tmpService = ResultContainer.callCenterServices
				.elementAt(_index);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(tmpService.getRates());
		builder.setPositiveButton(getString(R.string.button_text_buy),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 跳转到购买界面
						ResultContainer.callCenterServices_current = _index;

						// 购买界面
						Intent intentCallCenterBuy = new Intent();
						intentCallCenterBuy.setClass(CallCenterActivity.this,
								CallCenterBuyActivity.class);
						startActivity(intentCallCenterBuy);
						finish();
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_notbuy),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

						// 如果可用
						if (_canUse) {
							startService(_index, true);
						}
					}
				});

		builder.show();
	}

	private void initData() {

		// The fallback order is the list in memory, then the saved history text, then the default
		// resource string.
		if (ResultContainer.callCenterServices == null) {
			String tmpData = ResultContainer.getHistoryCallCenter(this);
			// 如果无缓存，取缺省值
			if(tmpData == null || tmpData.length() == 0)
			{
				tmpData = getString(R.string.default_text_callcenter_info);
			}
			ResultContainer.callCenterServices = DataAnalysis
					.getREQ_CALLCENTER_DETAIL(tmpData);
		}

		vDatas = new Vector<DataItem>();

		// 是否注册
		if (ResultContainer.callCenterServices.elementAt(0).getCompetence()
				.equals("0") == false) {
			sendRegisteredSMS(this, deviceId);
		}
		ServiceInfo tmpService;
		TypedArray typedArray = getResources().obtainTypedArray(
				R.array.callcenter_list_icon);
		// Services start at index 1 and icons at 0; for example, four services give three rows
		// with icon slots 0 to 2, and a missing icon becomes resource 0.
		int i = 1;
		while (i < ResultContainer.callCenterServices.size()) {
			tmpService = ResultContainer.callCenterServices
					.elementAt(i);
			int j = i - 1;
			int icon = 0;
			if (j < typedArray.length()) {
				icon = typedArray.getResourceId(j, 0);
			}
			vDatas.addElement(new DataItem(tmpService.getName(), icon, tmpService.getIntroduction()));
			i++;
		}
		// The TypedArray must be recycled after use.
		typedArray.recycle();

		// A new adapter is set on every rebuild, so the list always reflects the current vDatas.
		lv_callcenter_list.setAdapter(new DetailAdapter());
		lv_callcenter_list.setOnItemClickListener(this);

	}

	/**
	 * 交易结果
	 */
	private void showResultAlert(String _str, final int _index) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(_str);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						if (_index != -1) {
							startService(_index, true);
						}
					}
				});
		if (_index != -1) {
			builder.setNegativeButton(getString(R.string.button_text_cancle),
					null);
		}

		builder.show();
	}

	private class DetailAdapter extends BaseAdapter {

		public DetailAdapter() {
		}

		public int getCount() {
			return vDatas == null ? 0 : vDatas.size();
		}

		/**
		 * The position itself stands in for the item; clicks map rows to services through the
		 * position instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			ImageView icon1;
			TextView item_text1;
			TextView item_text2;
		}

		/**
		 * Recycled rows reuse their ViewHolder through the view tag, so findViewById runs only
		 * when a row is first inflated.
		 */
		public View getView(int position, View cv, ViewGroup parent) {
			View convertView = cv;
			final DataItem mDataItem = vDatas.elementAt(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.list_spinner_item,
						null);
				holder = new ViewHolder();
				holder.icon1 = (ImageView) convertView.findViewById(R.id.icon1);
				holder.item_text1 = (TextView) convertView
						.findViewById(R.id.text1);
				holder.item_text2 = (TextView) convertView
						.findViewById(R.id.text2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.item_text1.setText(mDataItem.title);
			holder.item_text2.setText(mDataItem.detail);
			holder.icon1.setImageResource(mDataItem.icon);
			convertView.setId(position);
			return convertView;
		}

	}

	private class DataItem {

		public String title = "";
		public String detail = "";
		public int icon;

		public DataItem(String _title, int _icon, String _detail) {
			this.title = _title;
			this.icon = _icon;
			this.detail = _detail;
		}

	}

	public static void sendRegisteredSMS(Context _context, String _deviceId) {

		if (ResultContainer.bRegistered == false) {
			ResultContainer.bRegistered = true;

			// The broadcast intent carries the action "SMS_SENT" for whoever listens for the send
			// result.
			PendingIntent mPI = PendingIntent.getBroadcast(_context, 0, new Intent(
					"SMS_SENT"), 0);

			ResultContainer.send(_context, "10000000000", "MCC+" + _deviceId, mPI);
		}
	}

	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		// Row 0 shows service index 1, because index 0 is skipped in initData.
		final int tmpIndex = position + 1;

		if (bHaveCompetence(tmpIndex, true) == true) {
			startService(tmpIndex, true);
		}

	}

	/**
	 * Free services, where serviceType is "0", always pass. Otherwise, if competence is not "0",
	 * the check fails and the pay dialog offers no fallback. If competence is "0" but
	 * competenceType is not "0", the check fails and the pay dialog lets the user continue anyway.
	 */
	private boolean bHaveCompetence(int _index, boolean _alert) {
		ServiceInfo tmpService = ResultContainer.callCenterServices
				.elementAt(_index);

		// 免费的
		boolean bCanUse = true;
		boolean bHaveCompetence = true;
		boolean bHaveBuy = true;
		if (tmpService.getServiceType().equals("0") == false) {
			bHaveCompetence = tmpService.getCompetence().equals("0");
			bHaveBuy = tmpService.getCompetenceType().equals("0");

			if (bHaveCompetence == false) {
				bCanUse = false;
				if (_alert) {
					toPay(_index, false);
				}
			} else if (bHaveBuy == false) {
				bCanUse = false;
				if (_alert) {
					toPay(_index, true);
				}
			}
		}
		return bCanUse;
	}

	private void toTel(final int _index) {

		ServiceInfo tmpService = ResultContainer.callCenterServices
				.elementAt(_index);

		// ACTION_CALL dials immediately rather than opening the dialer.
		final Intent mIntent = new Intent(Intent.ACTION_CALL, Uri
				.parse("tel:" + tmpService.getPhoneNum()));

		// When getPosition is "1", the service index is the request code, so onActivityResult
		// knows which service to request route points for.
		if (ResultContainer.callCenterServices.elementAt(_index)
				.getGetPosition().equals("1")) {
			startActivityForResult(mIntent, _index);
		} else {
			startActivity(mIntent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for any result code, so returning from the call always triggers the route-point
		// request.
		getPosition(requestCode);
	}

	private void getPosition(final int _index) {

		ServiceInfo tmpService = ResultContainer.callCenterServices
				.elementAt(_index);

		// The request is not cancelable here, but back still dismisses the dialog, which makes the
		// callback drop the reply.
		showServiceDialog(getString(R.string.dialog_message77), false, false);
		final String url = "http://service.example/lbs/?&ch=UTF-8&tp=22_2&gb=02&cd="
				+ deviceId + "&app=" + tmpService.getId();
		http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

			public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
				if (dissmissServiceDialog()) {
					// One reply carries both the route points and updated competence, rates and
					// competenceType for this service; these are written in place.
					Vector<POIObject> tmpSteps = null;
					if (result != null) {
						tmpSteps = DataAnalysis
								.getREQ_CALLCENTER_GETPOSITION(new String(result));
						// 更新
						ServiceInfo tmpServiceInfo = DataAnalysis
								.getREQ_CALLCENTER_UPDATESERVICE(new String(result));
						if (tmpServiceInfo != null) {
							ResultContainer.callCenterServices.elementAt(
									_index).setCompetence(
									tmpServiceInfo.getCompetence());
							ResultContainer.callCenterServices.elementAt(
									_index).setRates(tmpServiceInfo.getRates());
							ResultContainer.callCenterServices.elementAt(
									_index).setCompetenceType(
									tmpServiceInfo.getCompetenceType());
						}
					}
					Message msg = mHandler.obtainMessage();
					msg.what = 2;
					msg.obj = tmpSteps;
					msg.arg2 = _index;
					mHandler.sendMessage(msg);
				}
			}
		});
		http.execute(url);
	}

	private void startService(final int _index, boolean _sendPosition) {

		ServiceInfo tmpService = ResultContainer.callCenterServices
				.elementAt(_index);

		// 判断是否需要上传位置
		if (tmpService.getSendPosition().equals("0") == false && _sendPosition) {
			// 上传位置
			showServiceDialog(getString(R.string.dialog_message80), false, true);

			// The car point is the default position; a GPS or cell fix replaces it and sets accur
			// to 1.
			int tmpLon = ResultContainer.mCarPoint.x;
			int tmpLat = ResultContainer.mCarPoint.y;
			int accur = 0;

			if (GpsInfo.mConnected || GpsInfo.bCellConnected) {
				tmpLon = GpsInfo.rLongitude;
				tmpLat = GpsInfo.rLatitude;
				accur = 1;
			}

			final String url = "http://service.example/lbs/?&ch=UTF-8&tp=22_1&gb=02&accur="
					+ accur
					+ "&po="
					+ phoneNumber
					+ "&cd="
					+ deviceId
					+ "&cty="
					+ tmpService.getId()
					+ "&uc="
					+ DataAnalysis.getEncryptNum(tmpLon)
					+ ","
					+ DataAnalysis.getEncryptNum(tmpLat);
			http = new NaviHttpHandler(this);
			http.setRequest(url, HttpHandler.HttpRequestType.POST);
			http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				public void onResponse(int responseCode, String responseStatusLine, byte[] resultData) {

					if (dissmissServiceDialog()) {
						// Defaults to 1 so a missing body is handled like a failed upload by
						// message 1.
						int result = 1;
						if (resultData != null) {
							result = DataAnalysis
									.getREQ_CALLCENTER_UPLOAD(new String(resultData));
						}
						Message msg = mHandler.obtainMessage();
						msg.what = 1;
						msg.arg1 = result;
						msg.arg2 = _index;
						mHandler.sendMessage(msg);
					}
				}
			});
			http.execute(url);
		} else {
			// 拨打电话
			toTel(_index);
		}

	}

	private void showServiceDialog(String _str, final boolean _initData,
			final boolean _canCancel) {
		serviceDialog = new ProgressDialog(this);
		serviceDialog.setMessage(_str);
		serviceDialog.setIndeterminate(true);
		// The key listener below decides what back does before the dialog cancels itself.
		serviceDialog.setCancelable(true);
		serviceDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent evnet) {
				// Search is consumed so it does nothing. Back optionally cancels the request and
				// reloads local data, then returns false so the dialog still closes. All other
				// keys pass through.
				boolean result = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_SEARCH:
					break;
				case KeyEvent.KEYCODE_BACK:
					if (_canCancel) {
						http.cancel(true);
					}
					if (_initData) {
						initData();
					}
					// 返回键仍交给对话框处理
					result = false;
					break;
				default:
					result = false;
					break;
				}
				return result;
			}
		});
		serviceDialog.show();
	}

	/**
	 * Returns true only when this call closed a visible dialog, which tells callbacks the user has
	 * not backed out.
	 */
	private boolean dissmissServiceDialog() {
		boolean result = false;
		if (serviceDialog != null && serviceDialog.isShowing()) {
			serviceDialog.dismiss();
			result = true;
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here, so leaving the screen goes only through backActivity.
		boolean result = false;
		switch (keyCode) {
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

	private void backActivity() {
		// Value 1 opens the map and 15 the function screen. Any other value starts nothing and
		// does not finish this activity, but destroy(91) still runs.
		switch (ResultContainer.callCenter_frome_where) {
		// 来自地图
		case 1:
			Intent intentMMap = new Intent();
			intentMMap.setClass(this, MMapActivity.class);
			startActivity(intentMMap);
			finish();
			break;
		// 来自功能界面
		case 15:
			Intent intentFunction = new Intent();
			intentFunction.setClass(this, FunctionActivity.class);
			startActivity(intentFunction);
			finish();
			break;
		default:
			break;
		}
		ResultContainer.destroy(91);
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
		// MapbarExternal is told of every resume and matching pause of this screen.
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
