/*
 * Lists location messages in two tabs, an inbox and an outbox, and runs one edit mode over both.
 * The top-right button first turns the managed flag on and rebuilds the current tab's list adapter
 * in selection mode. A second press asks before deleting that tab's static selectedMessage
 * entries. Back, the top-left button and setManagedAndExit all go through backActivity. It leaves
 * edit mode if that is on; otherwise it returns to the screen in
 * ResultContainer.loc_message_from_where and finishes. Messages and selections live in static
 * fields of the two tab activities.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ellaza.android.CountryInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.navi.activity.MTitleTabActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;
import com.ellaza.sms.SMSReceiver;

import java.io.File;

public class LocMessageActivity extends MTitleTabActivity
{
	private static String TAG = "LocMessageActivity";
	
	/**
	 * True while the lists show selection and the top-right button reads delete.
	 * isHidenTitleEditButton forces it false when the current tab has no messages.
	 */
	private boolean managed = false;
	
	public boolean isManaged()
	{
		return managed;
	}
	
	/**
	 * With true, backActivity redraws the current list in normal mode and clears the flag without
	 * leaving. With false, it navigates away and finishes.
	 */
	public void setManagedAndExit(boolean managed)
	{
		this.managed = managed;
		
		backActivity();
	}
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		DebugManager.println(TAG, "====================onCreate");
		
		// getFromWhere runs first, so itemState is set before the starting tab is chosen.
		getFromWhere();
		setMyTitle();
		
		Intent intentInbox = getIntent(this, LocMessageInboxActivity.class);
		// Both tabs' static managed flags are reset to false before either tab is created.
		LocMessageInboxActivity.managed = false;
		Intent intentOutbox = getIntent(this, LocMessageOutboxActivity.class);
		LocMessageOutboxActivity.managed = false;
		
		int currentTab = 0;
		
		// CURRENT_ITEM 41 opens the inbox and 42 the outbox. Any other value keeps the inbox,
		// including 0 from a missing extra.
		if (itemState != -1)
		{
			switch (itemState)
			{
			case 41:
				currentTab = 0;
				break;
				
			case 42:
				currentTab = 1;
				break;
			}
		}
		
		final TabHost tabHost = getTabHost();
		
		tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(getString(R.string.loc_message_inbox), getResources().getDrawable(R.drawable.ic_tab_inbox)).setContent(intentInbox));
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getString(R.string.loc_message_outbox), getResources().getDrawable(R.drawable.ic_tab_outbox)).setContent(intentOutbox));
		
		tabHost.setCurrentTab(currentTab);
		
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			// Rebuilds the newly shown list with the current managed flag, so edit mode carries
			// across tabs, then re-checks the edit button for that tab.
			public void onTabChanged(String tabId)
			{
				if("tab1".equals(tabId))
				{
					ListView inboxLv = (ListView) getTabHost().getCurrentView().findViewById(R.id.lv_favorite_manager_list);
					inboxLv.setAdapter(new LocMessageInboxActivity.MyListAdapter(managed));
				}
				else
				{
					ListView outboxLv = (ListView) getTabHost().getCurrentView().findViewById(R.id.lv_favorite_manager_list);
					outboxLv.setAdapter(new LocMessageOutboxActivity.MyListAdapter(managed));
				}
				
				isHidenTitleEditButton();
			 
				// Recolors every tab title, taking child 1 of each indicator as its TextView. The
				// casts need each indicator to be a RelativeLayout with the title at that index.
				TabWidget tw = tabHost.getTabWidget();
				for(int i=0;i<tw.getChildCount();i++) {
					TextView tv = (TextView) ((RelativeLayout)tw.getChildAt(i)).getChildAt(1);
					int color = R.color.tab_title_color;
					
					if (i == tabHost.getCurrentTab()) {
						color = R.color.selected_tab_title_color;
					}
					tv.setTextColor(getResources().getColorStateList(color));
				}
			}
		});
		
		isHidenTitleEditButton();
		
		SMSReceiver.cancelSMSNotify(this);
	}
	
	//设置自定义标题
	private void setMyTitle()
	{
		// The label starts as edit; the click handler below moves between the two modes.
		this.setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
		setTitle(R.string.loc_message);
		
		this.setTopRightViewClick(new View.OnClickListener()
		{
			public void onClick(View v)
			{ 
				// The first press enters edit mode and rebuilds only the current tab's list; the
				// other tab picks up the flag through onTabChanged. A second press goes to the
				// delete prompt.
				if (!managed)
				{
					managed = true;
					setTopRightViewTitle(getResources().getString(R.string.button_text_delete));
					
					int currentTab = getTabHost().getCurrentTab();
					
					if (currentTab == 0)
					{
						ListView inboxLv = (ListView) getTabHost().getCurrentView().findViewById(R.id.lv_favorite_manager_list);
						inboxLv.setAdapter(new LocMessageInboxActivity.MyListAdapter(true));
					}
					else
					{
						ListView outboxLv = (ListView) getTabHost().getCurrentView().findViewById(R.id.lv_favorite_manager_list);
						outboxLv.setAdapter(new LocMessageOutboxActivity.MyListAdapter(true));
					}
				}
				else
				{
					deleteAlert();
				}
			}
		});
		
		this.setTopLeftViewClick(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				backActivity();
			}
		});
	}
  
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back is always consumed here. In edit mode it only leaves edit mode.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			backActivity();
			return true;
		}
				
		return super.onKeyDown(keyCode, event);
	}
	 
	//删除短信之前提示
	private void deleteAlert()
	{
		if (managed)
		{
			int currentTab = getTabHost().getCurrentTab();
			
			// Prompts only when the current tab's selection list is non-null and non-empty. For
			// example, on tab 0 with an empty inbox selection the first clause is false and
			// nothing shows, whatever the outbox holds.
			if ((currentTab != 0 || (LocMessageInboxActivity.selectedMessage != null && LocMessageInboxActivity.selectedMessage.size() != 0)) && (currentTab != 1 || (LocMessageOutboxActivity.selectedMessage != null && LocMessageOutboxActivity.selectedMessage.size() != 0)))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
			  	builder.setMessage(getString(R.string.dialog_message21));
			   	builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener()
			   	{
		   			public void onClick(DialogInterface dialog, int witchDialog)
		   			{
		   				deleteLocalMessage();
					}
			   	});
			   			   	
			   	builder.setNegativeButton(getString(R.string.button_text_cancle), null);
			 
			   	builder.show();
			}
		}
	}
	 
	//批量删除本地短信
	private void deleteLocalMessage()
	{
		// Each selected entry is an index into that tab's messages array. The row is deleted by
		// id, and for type 0 messages with a non-empty other path the file at that path is removed
		// too.
		int currentTab = getTabHost().getCurrentTab();
		
		if (currentTab == 0)
		{
			for (int i = 0; i < LocMessageInboxActivity.selectedMessage.size(); i++)
			{
				LocationMessage message = LocMessageInboxActivity.messages[LocMessageInboxActivity.selectedMessage.get(i).intValue()];
				LocationSmsUtil.deleteSmsByID(this, message.id);
				
				if(message.type == 0 && message.other != null && message.other.length() > 0)
				{
					File file = new File(message.other);

					if (file.exists())
					{
						file.delete();
					}
				}
			}
			
			// Clearing after the loop keeps old indexes out of the next delete. The list is
			// rebuilt still in edit mode.
			LocMessageInboxActivity.selectedMessage.clear();
			
			ListView inboxLv = (ListView) getTabHost().getCurrentView().findViewById(R.id.lv_favorite_manager_list);
			inboxLv.setAdapter(new LocMessageInboxActivity.MyListAdapter(true));
		}
		else
		{
			for (int i = 0; i < LocMessageOutboxActivity.selectedMessage.size(); i++)
			{
				LocationMessage message = LocMessageOutboxActivity.messages[LocMessageOutboxActivity.selectedMessage.get(i).intValue()];
				LocationSmsUtil.deleteSmsByID(this, message.id);
				
				if(message.type == 0 && message.other != null && message.other.length() > 0)
				{
					File file = new File(message.other);

					if (file.exists())
					{
						file.delete();
					}
				}
			}
			
			LocMessageOutboxActivity.selectedMessage.clear();
			
			ListView outboxLv = (ListView) getTabHost().getCurrentView().findViewById(R.id.lv_favorite_manager_list);
			outboxLv.setAdapter(new LocMessageOutboxActivity.MyListAdapter(true));
		}
		
		// If the tab's messages array is now empty, this hides the edit button and leaves edit
		// mode.
		isHidenTitleEditButton();
	}
	
	protected Dialog onCreateDialog(int id)
	{   
		switch (id)
		{
		// Warning dialog 9 with only an ok button; other ids go to the superclass.
		case 9:
			return new AlertDialog.Builder(this)
			.setTitle(R.string.dialog_title_warn)
			.setMessage(getString(R.string.dialog_message59))
			.setPositiveButton(R.string.cmd_ok, null).create();
						
		}
		return super.onCreateDialog(id);
	}
	
	/**
	 * Stays -1 without extras. getFromWhere sets it to CURRENT_ITEM, or 0 when that key is absent.
	 */
	int itemState = -1;
	
	private void getFromWhere()
	{
		Intent tmpIntent = getIntent();
		
		if (tmpIntent != null)
		{
			Bundle extras = tmpIntent.getExtras();
			int tmp;
            
    		if (extras != null)
			{
    			tmp = extras.getInt("CURRENT_ITEM");
    			itemState = tmp;
                
    			//保存来自哪个界面
    			tmp = extras.getInt("FROM_WHERE");
    			
                // A FROM_WHERE of 0, which getInt also returns when the key is missing, keeps the
                // earlier stored origin. Reopening without the key therefore returns to the last
                // recorded screen.
                if(tmp != 0)
                {
                	ResultContainer.loc_message_from_where = tmp;
                }
			}
		}
	}
	
	private void backActivity()
	{
		setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
		
		// In edit mode, only the current tab is redrawn without selection controls. The other tab
		// keeps its adapter until onTabChanged rebuilds it.
		if (managed)
		{
			int currentTab = getTabHost().getCurrentTab();
			
			if (currentTab == 0)
			{
				ListView inboxLv = (ListView) getTabHost().getCurrentView().findViewById(R.id.lv_favorite_manager_list);
				inboxLv.setAdapter(new LocMessageInboxActivity.MyListAdapter(false));
			}
			else
			{
				ListView outboxLv = (ListView) getTabHost().getCurrentView().findViewById(R.id.lv_favorite_manager_list);
				outboxLv.setAdapter(new LocMessageOutboxActivity.MyListAdapter(false));
			}
		}
		
		if (managed)
		{ 
			managed = false;
		}
		else
		{
			// Origin 97 goes to SoftFunctionActivity, 5 to SearchActivity on item 5 and 14 to the
			// nearby search. Anything else returns to the map with ACTION_FLAG 3.
			switch(ResultContainer.loc_message_from_where)
			{
			case 97:
				Intent functionIntent = new Intent();
				functionIntent.setClass(this, SoftFunctionActivity.class);
				this.startActivity(functionIntent);  
				break;
				
			case 5:
				Intent intentSearchKeyword = new Intent();
				intentSearchKeyword.setClass(this, SearchActivity.class);
				intentSearchKeyword.putExtra("CURRENT_ITEM", 5);
				startActivity(intentSearchKeyword);
				break;
			case 14:
				Intent aroundIntent = new Intent();
				aroundIntent.setClass(this, SearchNearbyAroundActivity.class);
				this.startActivity(aroundIntent);
				break;
						
			default:
				// If the selected POI lies outside the current country, this saves the car center
				// point, stores the POI's country index in setting 22 and switches country before
				// the map opens.
				if (ResultContainer.mPOIObject != null) {
					if (!ResultContainer.isInCurrentCountry(this, ResultContainer.mPOIObject.getNaviLon(), ResultContainer.mPOIObject.getNaviLat())) {
						ResultContainer.saveLastCenterCarPoint(this);
						CountryInfo ci = MapbarJNI.getInstance(this).getCountryInfoByPoint(ResultContainer.mPOIObject.getNaviLon(), ResultContainer.mPOIObject.getNaviLat());
						SettingsUtils.updateState(this, 22, ci.mIndex, 0);
						ResultContainer.setOtherCountryChange(this, ci);
					}
				}
				
				Intent mapIntent = new Intent();
				mapIntent.setClass(this, MMapActivity.class);
				mapIntent.putExtra("ACTION_FLAG", 3);
				startActivity(mapIntent);
				break;
			}
			
			// Reached only when leaving, never when just exiting edit mode.
			finish();
		}
	}
	
	//隐藏标题编辑按钮
	private void isHidenTitleEditButton()
	{
		// Hides the button only when the current tab's array is null or empty. With 3 inbox and 0
		// outbox messages, it hides on tab 1 and shows on tab 0.
		if ((getTabHost().getCurrentTab() == 0 && (LocMessageInboxActivity.messages == null || LocMessageInboxActivity.messages.length == 0)) || (getTabHost().getCurrentTab() == 1 && (LocMessageOutboxActivity.messages == null || LocMessageOutboxActivity.messages.length == 0)))
		{
			managed = false;
			
			this.setTopRightViewTitle(getResources().getString(R.string.button_text_edit));
			
			this.setHideTopRightView(true);
		}
		else
		{
			this.setHideTopRightView(false);
		}
	}
	
	public void onResume()
	{
		super.onResume();
		// the inbox reads its messages as it resumes (just above): 编辑 shows only where there are some
		isHidenTitleEditButton();
		
		MapbarExternal.onResume(this);
	}
	
	protected void onPause()
	{
		super.onPause();
		
		// Forwards pause to the MapbarExternal statistics call, as onResume does for resume.
		MapbarExternal.onPause(this);
	}
	
}
