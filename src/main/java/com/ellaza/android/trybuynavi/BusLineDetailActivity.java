/*
 * Shows a bus line's name and description from ResultContainer.busLine_info and opens the map for
 * that line when the view button is pressed. If the via stations are already cached in
 * ResultContainer, it goes straight to viewMap. Otherwise searchNet shows progress dialog 21 and
 * requests the stations over HTTP. It stores a non-empty result and posts a message to mHandler,
 * which either calls viewMap or shows a no-result toast. Before starting the map and finishing,
 * viewMap may reverse the line's coordinates so they run in station order. The back key returns to
 * the network search results screen.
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
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.BusLineInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;

import java.util.Vector;

public class BusLineDetailActivity extends MSubActivity implements View.OnClickListener 
{
	private final static String TAG = "BusLineDetailActivity";
	private TextView tv_detail_name;
	private TextView tv_detail_introduction;
	private Button btn_detail_view;
	private NaviHttpHandler http;
	
	/**
	 * Created as a field, so it is bound to the thread that builds the activity; the HTTP callback
	 * posts here so that viewMap and the toast run on that thread. arg1 1 means stations were
	 * stored, and 2 means no data or an empty result.
	 */
	private Handler mHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.arg1)
			{
				case 1:
					viewMap();
					break;
				case 2:
					Toast.makeText(BusLineDetailActivity.this, 
							BusLineDetailActivity.this.getString(R.string.toast_text_noresult),
							2000).show();
					break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		
		setContentView(R.layout.layer_busline_detail);
		setTitle(R.string.title_detail);
		
		tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
		tv_detail_introduction = (TextView) findViewById(R.id.tv_detail_introduction);
		
		btn_detail_view = (Button) findViewById(R.id.btn_detail_view);
		btn_detail_view.setOnClickListener(this);
		
		// 设置浏览模式
		MapbarJNI.getInstance(this).showBusLine(-1);
		
		setLineInfo();
	}

	
	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{
			case R.id.btn_detail_view:
				// Cached stations from an earlier request skip the network; otherwise the line's
				// link is needed to fetch them.
				if(ResultContainer.busLine_viaStations != null)
				{
					viewMap();
				}
				else
				{
					BusLineInfo businfo = ResultContainer.busLine_info;
					String url = businfo.getLink();
					searchNet(url);
				}

				break;
		}
	}
	
	
	/**
	 * 联网
	 */
	private void searchNet(String link) 
	{
		showDialog(21);
		StringBuffer  url = new StringBuffer();
        url.append("http://navi-service.example/")
        	.append("search/?gb=02&")
        	.append("&fd=2&ch=utf-8&rn=100&tp=7_3")
        	.append(DataAnalysis.encodeUTF8(link));
        // Only the first occurrence of "search" in the built URL is swapped for "bus" before the
        // request is sent.
        StringBuffer url1 = new StringBuffer(url.toString().replaceFirst("search", "bus"));

        http = new NaviHttpHandler(this);
		http.setRequest(url1.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() 
		{
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) 
			{
				// The response is processed only when dismissProgressDialog returns true;
				// otherwise no message is sent and the screen stays as it is.
				if(dismissProgressDialog())
				{
					int tag = 1;
					if (data != null)
					{
						String s = new String(data);
						@SuppressWarnings("unchecked")
						Vector<POIObject> result = DataAnalysis.getREQ_BUSLINE_STATION(s);
						
						// Only a non-null, non-empty result replaces the cached stations; anything
						// else leaves them as they were and reports tag 2.
						if(result != null && !result.isEmpty())
						{
							ResultContainer.busLine_viaStations = result;
						}
						else
						{
							tag = 2;
						}
					}
					else
					{
						tag = 2;
					}
					
					Message msg = mHandler.obtainMessage();
					msg.arg1 = tag;
					mHandler.sendMessage(msg);
				}
			}
		});
		
		http.execute(url1.toString());
	}
	
	/**
	 * 浏览路线
	 */
	@SuppressWarnings("unchecked")
	private void viewMap()
	{
		// These are the first and last via stations; the line's first coordinate is compared with
		// both to decide its direction.
		Point lastPoint = ResultContainer.busLine_viaStations.elementAt(0).getPoint();
		Point currentPoint = ResultContainer.busLine_viaStations.elementAt(ResultContainer.busLine_viaStations.size() - 1).getPoint();
		Point temp = ResultContainer.busLine_info.getLatlons().elementAt(0);
		
		// 是否需要颠倒数据
		if(getDistance(temp, lastPoint) > getDistance(temp, currentPoint))
		{
			Vector<Point> latlons = new Vector<Point>();
			for(Point p : ResultContainer.busLine_info.getLatlons())
			{
				latlons.add(0, p);
			}
			
			ResultContainer.busLine_info.setLatlons(latlons);
		}
		
		Intent intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		intentMap.putExtra("FROM_WHERE", 88);
		intentMap.putExtra("ACTION_FLAG", 11);
		startActivity(intentMap);
		// This detail screen closes once the map activity is started.
		finish();
	}
	
	/**
	 * 两点的距离
	 */
	private double getDistance(Point p1, Point p2)
	{
		// 勾股定理
		return Math.sqrt(Math.abs(p1.y - p2.y) * Math.abs(p1.y - p2.y) + Math.abs(p1.x - p2.x) * Math.abs(p1.x - p2.x)) * 100 * 1000;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
	    switch(id) 
	    {
		    case 21:
		        dialog = this.dialog = new ProgressDialog(this);
		        this.dialog.setMessage(getString(R.string.dialog_message24));
		        this.dialog.setIndeterminate(true);
		        this.dialog.setCancelable(true);
		        this.dialog.setOnKeyListener(new DialogInterface.OnKeyListener() 
		        {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent evnet) 
					{
						// The search key is swallowed while loading. The back key cancels the
						// request and returns false, so the cancelable dialog still handles it
						// normally.
						switch (keyCode)
						{
							case KeyEvent.KEYCODE_SEARCH:
								return true;
							case KeyEvent.KEYCODE_BACK:
								http.cancel(true);
								return false;
						}
						return false;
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
	 * 设置公交线路信息
	 */
	private void setLineInfo()
	{
		BusLineInfo businfo = ResultContainer.busLine_info;
		// With no line info, the text views keep their layout defaults.
		if (businfo != null)
		{
			tv_detail_name.setText(businfo.getName());
			// Semicolons in the detail text become line breaks, so "a;b" shows on two lines.
			tv_detail_introduction.setText(businfo.getDetail().replaceAll(";", "\n"));
		}
	}
	
	/**
	 * 返回按钮
	 */
	private void backActivity()
	{
		ResultContainer.destroy(87);
		
		Intent intentSearchResult = new Intent();
		intentSearchResult.setClass(BusLineDetailActivity.this, SearchResultNetActivity.class);
		startActivity(intentSearchResult);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is handled here instead of by the default behaviour, so the search results screen
		// is started explicitly and this one is closed; other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backActivity();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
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
		MapbarExternal.onResume(this);

		DebugManager.println(TAG, "====================onResume");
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
