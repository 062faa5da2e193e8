/*
 * Lists transfer routes for search type 0, reusing BusChangeActivity's query, list and detail flow
 * and reading its cache from ResultContainer.busChange_info_lessfoot.
 */
package com.ellaza.android.trybuynavi;

import com.ellaza.android.statistics.MapbarExternal;

public class BusChangeLessFootActivity extends BusChangeActivity
{
	private static String TAG = "BusChangeLessFootActivity";
	
	/**
	 * Checks the less-foot cache. Being private, it is called only from this class's onResume, not
	 * from the base class's.
	 */
	private void init()
	{
		if (ResultContainer.busChange_info_lessfoot == null)
		{
			searchNet(null);
		}
		else
		{
			busChange_info = ResultContainer.busChange_info_lessfoot;
			showList();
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
		DebugManager.println(TAG, "====================onResume");
		// Set after super.onResume, so this class's init and any request it starts use type 0.
		ResultContainer.busChange_searchType = 0;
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
