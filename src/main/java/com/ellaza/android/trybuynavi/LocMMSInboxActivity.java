/*
 * Lists location messages, reloading them from LocationSmsUtil.queryAllInLocMms in every onResume
 * and showing a toast instead of a list when none exist. The messages array is shared: the adapter
 * draws rows from it and the click and menu handlers index into it, so it is only replaced
 * together with the adapter in onResume. A tap opens LocMMSShowActivity with the message's id, the
 * delete menu item opens LocMessageManagerActivity, and back opens LocationPhotoActivity; each
 * finishes this screen.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.sms.LocationMessage;
import com.ellaza.sms.LocationSmsUtil;

public class LocMMSInboxActivity extends MSubActivity implements AdapterView.OnItemClickListener {
    private static String TAG = "LocMMSInboxActivity";
	public static int MAX_MESSAGE_COUNT = 20;
    /**
     * Menu item id assigned in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static int FIRST_ITEM = 0; 
	ListView lv_function_list = null;
	private LocationMessage[] messages = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.layer_function);
		lv_function_list = (ListView) findViewById(R.id.lv_function_list);
		lv_function_list.setOnItemClickListener(this);
		setTitle(R.string.loc_mms_inbox);
	}


	@Override
	public void onResume() {
	    DebugManager.println(TAG,"-------onResume------------");
	    messages = null;
        // Reloaded on every resume, so the list reflects the message store each time the screen
        // comes to the front.
        messages = LocationSmsUtil.queryAllInLocMms(this);
        // When there are no messages, a toast is shown and the current adapter is detached.
        if(messages == null||messages.length==0){
			// Clearing the adapter removes rows left from an earlier, non-empty load.
			lv_function_list.setAdapter(null);
			Toast alert = Toast.makeText(this, R.string.loc_message_inbox_is_empty, 2000);
			alert.show();
        }else{
            lv_function_list.setAdapter(new MyListAdapter(this));
        }
		super.onResume();
		MapbarExternal.onResume(this);
	}
    @Override
    public void onStop() {
        super.onStop();
        DebugManager.println(TAG,"-------onStop------------");
    }
	/**
	 * 点击某位置短信跳转到显示短讯内容
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {
		// The position maps straight onto messages because the adapter's row count is
		// messages.length.
		LocationMessage locM = messages[position];
		Intent intent = new Intent();
		intent.setClass(this, LocMMSShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", locM.id);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}    
	
   //构造菜单时被调用Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean r = super.onCreateOptionsMenu(menu);
        menu.add(0, FIRST_ITEM, 0, R.string.loc_message_delete).setIcon(R.drawable.me_toolbar_del);
        return r;
    }

    //菜单项选中回调
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = super.onOptionsItemSelected(item);
        if (item.getItemId() == FIRST_ITEM) {
        	// The delete screen is opened only when messages exist; otherwise the same empty-inbox
        	// toast as in onResume is shown.
        	if(messages == null||messages.length==0){
    			Toast toast = Toast.makeText(this, R.string.loc_message_inbox_is_empty, 2000);
    			toast.show();
        	}else{
        		Intent intent = new Intent();
        		intent.setClass(this, LocMessageManagerActivity.class);
    			Bundle bundle = new Bundle();
    			bundle.putInt("type", 2);
    			bundle.putInt("FROM_WHERE", 47);		
    			intent.putExtras(bundle);
    			startActivity(intent);
    			finish();
        	}
        }
        // The superclass result is returned whichever item was chosen.
        return r;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean r;
        // Back is consumed and routed through backActivity; other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backActivity();
            r = true;
        } else {
            r = super.onKeyDown(keyCode, event);
        }
        return r;
    }
	
    private void backActivity() {
        Intent intentMap = new Intent();
        intentMap.setClass(this, LocationPhotoActivity.class);
        startActivity(intentMap);
        finish();
    }
    @Override
    public void onPause() {
        super.onPause();
        MapbarExternal.onPause(this);
    }
    private class MyListAdapter extends BaseAdapter{
    	Context mContext = null;
		@Override
		public int getCount() {
			// messages is non-null here, since onResume creates this adapter only for a non-empty
			// array.
			return messages.length;
		}
		
		public MyListAdapter(Context _context){
			mContext = _context;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public Object getItem(int potion) {
			return potion;
		}

		@Override
		public long getItemId(int potion) {
			return potion;
		}
		

		
		@Override
		public View getView(int potion, View view, ViewGroup n) {

			// A fresh row is inflated on each call; the recycled view argument is not reused.
			View item = LayoutInflater.from(mContext).inflate(R.layout.qw_message_item, n, false);
			
			TextView name = (TextView) item.findViewById(R.id.locMeg_name);
			TextView time = (TextView) item.findViewById(R.id.locMeg_time);
			LocationMessage message = messages[potion];
			if(message == null){
				item = null;
			}else{
				// The contact name is shown when present; a null or empty name falls back to the
				// number, so name "" with num "555" shows "555".
				if(message.name != null && !message.name.equals("")){
					name.setText(message.name);
				}else{
					name.setText(message.num);
				}
				
				time.setText(Utils.getTime(messages[potion].date));
				ImageView statu = (ImageView) item.findViewById(R.id.locMeg_statu);
				// States 0 and 2 get the reply icon with black bold text, state 1 the read icon
				// with gray normal text; any other state keeps the layout's defaults.
				if(message.state == 0 ||message.state == 2){
					statu.setImageResource(R.drawable.ic_sms_reply);
					name.setTextColor(Color.BLACK);
					name.setTypeface(null, Typeface.BOLD);
					time.setTextColor(Color.BLACK);
					name.setTypeface(null, Typeface.BOLD);
				}else if(message.state == 1){
					statu.setImageResource(R.drawable.ic_sms_mark_as_read);
					name.setTextColor(Color.GRAY);
					name.setTypeface(null, Typeface.NORMAL);
					time.setTextColor(Color.GRAY);
					name.setTypeface(null, Typeface.NORMAL);//正常
				}
			}
			return item;
		}
    	
    }
}
