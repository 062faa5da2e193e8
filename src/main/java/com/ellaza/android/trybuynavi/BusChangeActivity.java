/*
 * Lists bus transfer routes between the origin and destination held in ResultContainer and opens a
 * detail screen for the route the user picks. onResume sets ResultContainer.busChange_searchType
 * to 2 and calls init. init either reuses ResultContainer.busChange_info_lesschange or calls
 * searchNet(null) to fetch the list. searchNet shows progress dialog 21 and posts either a list
 * query or, for a picked entry, a detail query built from its link. The response callback parses
 * the data, stores the result in ResultContainer and sends a result code to mHandler, which
 * updates the screen or starts BusChangeDetailActivity. The two subclasses set search types 3 and
 * 0 in their own onResume.
 */
package com.ellaza.android.trybuynavi;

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
import android.widget.Toast;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

public class BusChangeActivity extends MSubActivity implements AdapterView.OnItemClickListener
{
	private static String TAG = "BusChangeActivity";
	private LayoutInflater mInflater ;
	private ListView lv_bus_change_list;
	private TextView tv_bus_change_noresult, tv_bus_change_orig, tv_bus_change_decs;

	/**
	 * The list behind the adapter. It stays null until a list is loaded and is public so that
	 * subclasses can assign it.
	 */
	public Vector<BusChangeInfo> busChange_info = null;
	/**
	 * Holds the latest request so that the progress dialog's back key can cancel it.
	 */
	private NaviHttpHandler http;

	/**
	 * Only fills in the origin and destination labels. Both ResultContainer.citybus_buschange_orig
	 * and citybus_buschange_desc must be non-null before this activity starts, and the list is
	 * loaded later, in onResume.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_buschange);
		mInflater = LayoutInflater.from(this);
		tv_bus_change_noresult = (TextView) findViewById(R.id.tv_bus_change_noresult);
		lv_bus_change_list = (ListView) findViewById(R.id.lv_bus_change_list);
		tv_bus_change_orig = (TextView) findViewById(R.id.tv_bus_change_orig);
		tv_bus_change_decs = (TextView) findViewById(R.id.tv_bus_change_decs);

		tv_bus_change_orig.setText(getString(R.string.view_text_orig)
				+ ResultContainer.citybus_buschange_orig.getName());
		tv_bus_change_decs.setText(getString(R.string.view_text_decs)
				+ ResultContainer.citybus_buschange_desc.getName());
		
		lv_bus_change_list.setVisibility(View.VISIBLE);
		tv_bus_change_noresult.setVisibility(View.GONE);
	}

	/**
	 * Uses the cached list when one exists, so returning to this screen makes no new request.
	 */
	private void init()
	{
		if (ResultContainer.busChange_info_lesschange == null)
		{
			searchNet(null);
		}
		else
		{
			busChange_info = ResultContainer.busChange_info_lesschange;
			showList();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
	{
		if (busChange_info != null)
		{
			// Sends the object returned by BusChangeInfo.cloneInfo, not the list element, so the
			// callback's setOrig and setDecs calls act on that returned object.
			BusChangeInfo buschange = BusChangeInfo.cloneInfo(busChange_info.elementAt(position));
			searchNet(buschange);
		}
	}
	
	public void searchNet(final BusChangeInfo buschange)
	{
		// Id 21 is handled in onCreateDialog, which builds the cancelable progress dialog.
		showDialog(21);
		StringBuffer url = new StringBuffer();
		// A null argument means a list query. The city name comes from the origin's coordinates,
		// ltp carries the current search type, and q holds the encoded origin lon,lat then the
		// destination lon,lat, joined by ";".
		if (buschange == null)
		{
			int cityID = MapbarJNI.getInstance(BusChangeActivity.this).getCityIDByPoint(
					ResultContainer.citybus_buschange_orig.getLon(),
					ResultContainer.citybus_buschange_orig.getLat());
			String cityName = MapbarJNI.getInstance(BusChangeActivity.this)
					.getCityNameByCityId(cityID);
			url.append("http://wireless.example/").append("bus/?gb=02&")
					.append("ct=" + DataAnalysis.encodeUTF8(cityName))
					.append("&ltp=" + ResultContainer.busChange_searchType)
					.append("&ch=utf-8&tp=7_1&mapbar=3.6T&q=")
					.append(DataAnalysis.getEncryptNum(ResultContainer.citybus_buschange_orig.getLon()))
					.append(",")
					.append(DataAnalysis.getEncryptNum(ResultContainer.citybus_buschange_orig.getLat()))
					.append(";")
					.append(DataAnalysis.getEncryptNum(ResultContainer.citybus_buschange_desc.getLon()))
					.append(",")
					.append(DataAnalysis.getEncryptNum(ResultContainer.citybus_buschange_desc.getLat()))
					.append("&st=1");
		}
		else
		{
			// Detail query: the entry's link is URL-encoded and appended after the fixed
			// parameters.
			url.append("http://wireless.example/").append(
					"bus/?gb=02&ch=utf-8&tp=7_2&mapbar=3.6T").append(
					DataAnalysis.encodeUTF8(buschange.getLink()));
		}
		
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener()
		{
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] data)
			{
				// The response is handled only when dismissProgressDialog returns true.
				if (dismissProgressDialog())
				{
					// 0: error, 1: no result, 2: show list, 3: show detail
					int resultCode = 0;
					// Null data leaves resultCode at 0, which mHandler shows as the error toast.
					if (data != null)
					{
						if (buschange == null)
						{
							Vector<BusChangeInfo> result = DataAnalysis
									.getREQ_BUSCHANGE(new String(data));
							if ((result == null) || (result.isEmpty()))
							{
								resultCode = 1;
							}
							else
							{
								busChange_info = result;
								// The list is cached under the field for the current type (2 less
								// change, 3 fast arrive, 0 less foot), and a later init for that
								// type reuses it. Any other type is shown but not cached.
								if (ResultContainer.busChange_searchType == 2)
									ResultContainer.busChange_info_lesschange = result;
								else if (ResultContainer.busChange_searchType == 3)
									ResultContainer.busChange_info_fastarrive = result;
								else if (ResultContainer.busChange_searchType == 0)
									ResultContainer.busChange_info_lessfoot = result;
								resultCode = 2;
							}
						}
						else
						{
							// Origin and destination are attached before parsing so the detail
							// screen can show their names.
							buschange.setOrig(POIObject.clonePOI(ResultContainer.citybus_buschange_orig));
							buschange.setDecs(POIObject.clonePOI(ResultContainer.citybus_buschange_desc));
							BusChangeInfo result = DataAnalysis.getREQ_BUSCHANGE_DETAIL(
									new String(data), buschange);
							if (result == null)
							{
								resultCode = 1;
							}
							else
							{
								ResultContainer.busChange_itemInfo = result;
								resultCode = 3;
							}
						}
					}
					// The result goes through mHandler, which was created on the thread that built
					// the activity, so the view changes run there rather than in the network
					// callback.
					Message msg = mHandler.obtainMessage();
					msg.arg1 = resultCode;
					mHandler.sendMessage(msg);
				}
			}
		});
		http.execute(url.toString());
	}
	
	/**
	 * A null list shows the no-result text. An empty response never reaches here: it gives code 1,
	 * a toast, and the previous list stays on screen.
	 */
	public void showList()
	{
		if (busChange_info != null)
		{
			lv_bus_change_list.setAdapter(new FavoriteAdapter());
			lv_bus_change_list.setOnItemClickListener(this);
		}
		else
		{
			lv_bus_change_list.setVisibility(View.GONE);
			tv_bus_change_noresult.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The adapter reads busChange_info each time it is asked for its count or a row, so it
	 * reflects whatever list the field holds. getItem returns the position, not the entry.
	 */
	private class FavoriteAdapter extends BaseAdapter
	{
		public FavoriteAdapter()
		{
		}
		
		public int getCount()
		{
			int count = 0;
			if (busChange_info != null)
			{
				count = busChange_info.size();
			}
			return count;
		}

		public Object getItem(int position)
		{
			return position;
		}

		public long getItemId(int position)
		{
			return position;
		}

		class ViewHolder
		{
			ImageView item_ic;
			TextView item_title;
			TextView item_description;
		}

		/**
		 * Rows are recycled through the ViewHolder tag so findViewById runs only once per inflated
		 * row. Numbering starts at 1, so position 0 shows "1.", and the second line shows the
		 * transfer count, then the total distance in km.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			BusChangeInfo bus = busChange_info.elementAt(position);
			
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_spinner_item, null);
				holder = new ViewHolder();
				holder.item_ic = (ImageView) convertView.findViewById(R.id.icon1);
				holder.item_title = (TextView) convertView.findViewById(R.id.text1);
				holder.item_description = (TextView) convertView.findViewById(R.id.text2);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}

			holder.item_ic.setVisibility(View.GONE);
			String trance = String.format(getString(R.string.view_text_bus_transfernum), bus.getTransferNum());
			holder.item_title.setText((position+1)+"."+bus.getShortInfo());
			holder.item_description.setText(trance + " "+getString(R.string.view_text_totaldis)+bus.getDistance()+"km");
			
			convertView.setId(position);
			return convertView;
		}
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// Codes 2 show the list, and 3 opens the detail screen with FROM_WHERE 39, 95 or 96
			// for search types 2, 3 or 0, then finishes this one. Codes 0 and 1 show the error and
			// no-result toasts.
			switch (msg.arg1)
			{
				case 2:
					showList();
					break;
				case 3:
					Intent infoIntent = new Intent();
					infoIntent.setClass(BusChangeActivity.this, BusChangeDetailActivity.class);
					if (ResultContainer.busChange_searchType == 2)
						infoIntent.putExtra("FROM_WHERE", 39);
					else if (ResultContainer.busChange_searchType == 3)
						infoIntent.putExtra("FROM_WHERE", 95);
					else if (ResultContainer.busChange_searchType == 0)
						infoIntent.putExtra("FROM_WHERE", 96);
					startActivity(infoIntent);
					finish();
					break;
				case 0:
					Toast.makeText(BusChangeActivity.this, 
							getString(R.string.dialog_message79), 2000).show();
					break;
				case 1:
					Toast.makeText(BusChangeActivity.this, 
							getString(R.string.toast_text_noresult), 2000).show();
					break;
			}
		}
	};

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch (id)
		{
			case 21:
				// The dialog is stored both in the local variable returned here and in the
				// inherited dialog field.
				dialog = this.dialog = new ProgressDialog(this);
				this.dialog.setMessage(getString(R.string.dialog_message24));
				this.dialog.setIndeterminate(true);
				this.dialog.setCancelable(true);
				this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{
					// Returning true swallows the search key. Back cancels the request but returns
					// false, so the dialog still handles back as a cancelable dialog.
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent evnet)
					{
						boolean ret = false;
						if (keyCode == KeyEvent.KEYCODE_SEARCH)
							ret = true;
						if (keyCode == KeyEvent.KEYCODE_BACK)
							http.cancel(true);
						return ret;
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	/**
	 * Clears ResultContainer state under code 39, then returns to CityBusSearchActivity and closes
	 * this screen.
	 */
	private void backActivity()
	{
		ResultContainer.destroy(39);
		Intent intentCityBusSearch = new Intent();
		intentCityBusSearch.setClass(this, CityBusSearchActivity.class);
		startActivity(intentCityBusSearch);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed here, so the default finish-only behaviour never runs.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop()
	{
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume()
	{
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		// The type must be set before init, because searchNet and the response callback both read
		// it.
		ResultContainer.busChange_searchType = 2;
		init();
		MapbarExternal.onResume(this);
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
	}
}
