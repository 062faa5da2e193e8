/*
 * Lists coupons near the map center and opens a coupon's detail screen, fetching both over HTTP.
 * Shared static state drives it: requestType 0 means a list search, and 1 means a detail request
 * for the row at currentPosition. couponList caches the results across instances. onResume calls
 * loadData, which may ask for network consent first; startLoadData then either uses cached data or
 * calls getData. The HTTP callback parses the reply, updates couponList and messages mHandler,
 * which dismisses the progress dialog and shows the list, the detail or a retry dialog.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

public class CouponRoundActivity extends MSubActivity implements
		AdapterView.OnItemClickListener {
	private static String TAG = "CouponRoundActivity";
	/**
	 * Cleared by backActivity and by CouponManagerActivity.onCreate; while non-null, a list search
	 * reuses it without a request.
	 */
	public static Vector<POIObject> couponList = null;
	public static int requestType = 0;

	ListView lv_coupon_list = null;
	String strNoResult = null;
	int currentPosition = 0;
	/**
	 * True while a request is in flight, so onResume does not start a second one.
	 */
	boolean loading = false;
	LayoutInflater mInflater = null;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setTitle(getText(R.string.coupon_title));
		setContentView(R.layout.layer_function);

		lv_coupon_list = (ListView) findViewById(R.id.lv_function_list);
		lv_coupon_list.setOnItemClickListener(this);

		strNoResult = getString(R.string.toast_text_noresult);

		mInflater = getLayoutInflater();
	}

	private void loadData() {
		// Asks before going online while the net setting is 0 and the alert has not been accepted;
		// Cancel loads nothing.
		if (Configs.SETTINGS_NET == 0 && ResultContainer.alertNet) {
			// 提示将使用网络
			showAlert(getString(R.string.dialog_message38));
		} else {
			startLoadData();
		}
	}

	private void showAlert(String word) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CouponRoundActivity.this);
		builder.setMessage(word);
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Clearing alertNet lets later loads skip the prompt.
						ResultContainer.alertNet = false;
						startLoadData();
					}
				});
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),
				null);
		builder.show();
	}

	private void startLoadData() {
		StringBuffer url = new StringBuffer();
		if (requestType == 0) {
			if (couponList != null) {
				setList();
				return;
			}
			Point ctrPt = MapbarJNI.getInstance(this).getCenter();
			// The map center is encoded by DataAnalysis.getEncryptNum as "x,y" for the q
			// parameter; rn asks for up to 100 results within nrange 5000.
			String strCtr = new StringBuilder(String.valueOf(DataAnalysis
					.getEncryptNum(ctrPt.x))).append(",")
					.append(DataAnalysis.getEncryptNum(ctrPt.y)).toString();// 经纬度
			url.append("http://search.example/").append("search/?gb=02&").append(
					"&ch=utf-8&tp=2_7&q=" + strCtr + "&pn=1&rn="
							+ 100 + "&nrange=5000&fd=3");
		} else if (requestType == 1) {
			// Needs couponList to be non-null and currentPosition in range, which holds when the
			// position comes from a click on that list.
			POIObject poi = couponList.elementAt(currentPosition);
			String couponTitle = poi.couponTitle;
			// A title of three or more characters is treated as detail already fetched (the entry
			// is replaced with detail below), so no request is sent.
			if (couponTitle != null && couponTitle.length() >= 3) {
				showDetail();
				return;
			}
			url.append("http://search.example/").append("search/?gb=02&").append(
					"&ch=utf-8&tp=3_7&q=").append(poi.getLink()).append("&sp=")
					.append(ResultContainer.mobileOperatorID);
		}
		// With a requestType other than 0 or 1, the URL stays empty.
		getData(url.toString());
	}

	private void getData(String url) {
		// Both the flag and dialog 5 are cleared in mHandler once a response arrives.
		loading = true;
		showDialog(5);
		NaviHttpHandler http = new NaviHttpHandler(this);
		http.setRequest(url, HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			// Only stores data and computes a result code; view work is left to mHandler.
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] data) {
				// 1 means success; it drops to 0 when data is null or the parser returns null.
				int resultCode = 1;
				if (data != null) {
					if (requestType == 0) {
						// 0为没结果,非0为有结果
						couponList = DataAnalysis.getREQ_CouponRoundList(data);
						if (couponList == null) {
							resultCode = 0;
						}
					} else if (requestType == 1) {
						POIObject poi = DataAnalysis.getREQ_COUPON_DETAIL(data);
						if (poi == null) {
							resultCode = 0;
						} else {
							ResultContainer.mPOIObject = poi;
							// 将距离赋值
							poi.setDis(couponList.elementAt(currentPosition)
									.getDis());
							couponList.setElementAt(poi, currentPosition);
						}
					}

				} else {
					resultCode = 0;
				}
				Message msg = mHandler.obtainMessage();
				// mHandler reads only arg2.
				msg.arg2 = resultCode;
				mHandler.sendMessage(msg);
			}
		});
		http.execute(url);
	}

	private void setList() {
		lv_coupon_list.setAdapter(new FavoriteAdapter());
	}

	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		currentPosition = position;
		// Stays 1 until backActivity resets it, so a later resume repeats the detail path for
		// currentPosition.
		requestType = 1;
		loadData();

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before any branch; dialog 9's OK calls loadData again with the same
			// requestType.
			dismissDialog(5);
			loading = false;
			super.handleMessage(msg);
			int resultCode = msg.arg2;
			if (resultCode == 0) {
				showDialog(9);
			} else {
				if (requestType == 1) {
					showDetail();
				} else {
					setList();
				}
			}
		}
	};

	private class FavoriteAdapter extends BaseAdapter {
		public FavoriteAdapter() {
			super();
		}

		public int getCount() {
			int count = 0;
			// No list yields zero rows.
			if (couponList != null) {
				count = couponList.size();
			}
			return count;
		}

		public Object getItem(int position) {
			// Returns the position itself; getView reads row data straight from couponList.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates only when no recycled row is given; recycled rows reuse the views cached in
			// their ViewHolder tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.layer_coupon_list,
						null);
				holder = new ViewHolder();
				holder.image1 = (ImageView) convertView
						.findViewById(R.id.ImageView01);
				holder.text1 = (TextView) convertView.findViewById(R.id.text1);
				holder.text3 = (TextView) convertView.findViewById(R.id.text3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			POIObject poi = couponList.elementAt(position);
			// 不显示小icon
			holder.image1.setVisibility(View.GONE);
			// For example, position 0 with name "Cafe" shows "1.Cafe".
			holder.text1.setText(new StringBuilder(String.valueOf(position + 1))
					.append(".").append(poi.getName()).toString());
			holder.text3.setText(Utils.formatKM(poi.getDis()));
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			ImageView image1;
			TextView text1;
			TextView text3;
		}

	}

	private void showDetail() {
		// Also sets the shared POI that DetailActivity is opened for; the extra 55 is the value
		// that makes CouponManagerActivity open its round-search tab.
		ResultContainer.mPOIObject = couponList.elementAt(currentPosition);
		Intent intentDetail = new Intent();
		intentDetail.setClass(this, DetailActivity.class);
		intentDetail.putExtra("FROM_WHERE", 55);
		startActivity(intentDetail);
		finish();
	}

	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 5:// 用于网络连接
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setTitle(getString(R.string.dialog_title1));
			dialog.setMessage(getString(R.string.dialog_message24));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			// Consuming Search and Back keeps the dialog open against those keys even though it is
			// cancelable.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {// 拦截搜索键和返回键
						public boolean onKey(DialogInterface arg0, int keyCode,
								KeyEvent evnet) {
							if (keyCode == KeyEvent.KEYCODE_SEARCH
									|| keyCode == KeyEvent.KEYCODE_BACK) {
								return (true);
							}
							return false;
						}
					});
			return dialog;
		case 9:// 搜索失败，重试或取消
			return new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title_warn)
					.setMessage(getString(R.string.online_search_fail_and_refresh))
					.setPositiveButton(R.string.cmd_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									loadData();
								}
							})
					.setNegativeButton(R.string.cmd_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface,
										int which) {
									// Cancel leaves the screen and clears the cached search.
									backActivity();
								}
							}).create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back always goes to FunctionActivity through backActivity rather than plain back
			// navigation.
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void backActivity() {
		Intent intentFunction = new Intent();
		intentFunction.setClass(this, FunctionActivity.class);
		startActivity(intentFunction);
		// Reset so the next visit runs a fresh list search.
		requestType = 0;
		couponList = null;// 清掉数据
		finish();
	}

	@Override
    public void onResume() {
        super.onResume();
        DebugManager.println(TAG, "====================onResume");
        // Runs on every resume, so returning here either reuses the cached list or repeats the
        // pending request, unless a request is still loading.
        if (!loading) {
            loadData();
        }
        MapbarExternal.onResume(this);
    }

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}
}
