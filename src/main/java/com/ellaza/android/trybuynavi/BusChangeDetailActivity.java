/*
 * Shows one transfer route from ResultContainer.busChange_itemInfo: its start and end names,
 * transfer count, distance, and a numbered list of its steps. getFromWhere saves the FROM_WHERE
 * extra in ResultContainer before the views are built, and backActivity later passes it to
 * BusSearchActivity as CURRENT_ITEM. The view button and each list tap both open MMapActivity with
 * FROM_WHERE 40, using ACTION_FLAG 12 or 19 respectively, and close this screen.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Vector;

public class BusChangeDetailActivity extends MSubActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener
{
	private static String TAG = "BusChangeDetailActivity";
	private TextView tv_bus_change_start, tv_bus_change_end,
			tv_bus_change_time, tv_bus_change_distance;
	private ListView ll_bus_change_detail;
	private Button btn_bus_change_view;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		getFromWhere();
		setContentView(R.layout.bus_change_detail);
		tv_bus_change_start = (TextView) findViewById(R.id.tv_bus_change_start);
		tv_bus_change_end = (TextView) findViewById(R.id.tv_bus_change_end);
		tv_bus_change_time = (TextView) findViewById(R.id.tv_bus_change_time);
		tv_bus_change_distance = (TextView) findViewById(R.id.tv_bus_change_distance);

		ll_bus_change_detail = (ListView) findViewById(R.id.ll_bus_change_detail);
		btn_bus_change_view = (Button) findViewById(R.id.btn_bus_change_view);
		btn_bus_change_view.setOnClickListener(this);
		init();
	}

	private void getFromWhere()
	{
		Intent tmpIntent = getIntent();
		if (tmpIntent != null)
		{
			Bundle extras = tmpIntent.getExtras();
			if (extras != null)
			{
				// Bundle.getInt returns 0 when the key is absent, so any extras without FROM_WHERE
				// store 0.
				ResultContainer.busChange_itemInfo_from_where = extras.getInt("FROM_WHERE");
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_bus_change_view:
				Intent intentMap = new Intent();
				intentMap.setClass(BusChangeDetailActivity.this, MMapActivity.class);
				intentMap.putExtra("FROM_WHERE", 40);
				intentMap.putExtra("ACTION_FLAG", 12);
				startActivity(intentMap);
				finish();
				break;
		}
	}
	
	private void init()
	{
		BusChangeInfo bus = ResultContainer.busChange_itemInfo;
		// With no item the views keep their inflated defaults and the list stays empty.
		if (bus != null)
		{
			tv_bus_change_start.setText(bus.getOrig().getName());
			tv_bus_change_end.setText(bus.getDecs().getName());
			tv_bus_change_time.setText(bus.getTransferNum() + "");
			tv_bus_change_distance.setText(bus.getDistance() + "km");
			ll_bus_change_detail.setAdapter(createAdapter(bus.getTransferStep()));
			ll_bus_change_detail.setOnItemClickListener(this);
		}
	}

	/**
	 * Labels each step with its 1-based index; three steps named A, B and C become "1. A", "2. B"
	 * and "3. C". detail must not be null.
	 */
	private ArrayAdapter<CharSequence> createAdapter(
			Vector<POIObject> detail)
	{
		int count = detail.size();
		String[] strs = new String[count];
		for (int i = 0; i < count; i++)
		{
			strs[i] = (i + 1) + ". " + detail.elementAt(i).getName();
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
				R.layout.station_spinner_item, strs);
		return adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id)
	{
		// The tapped step's index is stored for the map screen before it starts.
		ResultContainer.routeInfo_currentPosition = position;
		Intent intentMap = new Intent();
		intentMap.setClass(BusChangeDetailActivity.this, MMapActivity.class);
		intentMap.putExtra("FROM_WHERE", 40);
		intentMap.putExtra("ACTION_FLAG", 19);
		startActivity(intentMap);
		finish();
	}

	private void backActivity()
	{
		// Clears ResultContainer state under code 40 before leaving.
		ResultContainer.destroy(40);
		Intent intent = new Intent();
		intent.setClass(this, BusSearchActivity.class);
		intent.putExtra("CURRENT_ITEM",
				ResultContainer.busChange_itemInfo_from_where);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is consumed and goes to BusSearchActivity instead of simply finishing.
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
