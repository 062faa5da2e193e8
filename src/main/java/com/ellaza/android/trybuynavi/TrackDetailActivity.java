/*
 * Shows the track held in ResultContainer.my_TrackInfo: its name, the names of nearby points for
 * its start and end positions, its times, length and duration. A checkbox stores or clears the
 * track's filename as the history show track. The title bar's right button opens MMapActivity for
 * the track. The left button and the Back key return to MyTrackActivity, and both paths finish
 * this screen. The lifecycle methods log and pass resume and pause to MapbarExternal.
 */
package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.util.Date;

public class TrackDetailActivity extends MTitleSubActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener
{
	private final static String TAG="TrackDetailActivity";
	
	private TextView   tv_track_detail_name;
	private TextView   tv_track_detail_start_name;
	private TextView   tv_track_detail_start_time;
	
	private TextView   tv_track_detail_end_name;
	private TextView   tv_track_detail_end_time;
	
	private TextView   tv_track_detail_time;
	private TextView   tv_track_detail_length;
	private Button btn_track_viewmap;
	
	/**
	 * Looked up in init rather than onCreate, so it stays null when no track info is present.
	 */
	private CheckBox tv_show_on_map_setting;
	
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        DebugManager.println(TAG,"====================onCreate");
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.layer_track_detail);
        
        setMyTitle();
        
        tv_track_detail_name = (TextView)findViewById(R.id.tv_track_detail_name);
        tv_track_detail_start_name = (TextView)findViewById(R.id.tv_track_detail_start_name);
        tv_track_detail_start_time = (TextView)findViewById(R.id.tv_track_detail_start_time);
        tv_track_detail_end_name = (TextView)findViewById(R.id.tv_track_detail_end_name);
        tv_track_detail_end_time = (TextView)findViewById(R.id.tv_track_detail_end_time);
        tv_track_detail_time = (TextView)findViewById(R.id.tv_track_detail_time);
        tv_track_detail_length = (TextView)findViewById(R.id.tv_track_detail_length);
        MapbarJNI.getInstance(this).showTrack("");
		init();
    }
	
	private void init()
	{
		// Without track info, none of the views are filled and no checkbox listener is attached.
		if(ResultContainer.my_TrackInfo!=null)
    	{
    		tv_track_detail_name.setText(ResultContainer.my_TrackInfo.name);
    		// Falls back to the view_text_noinfo string when no nearby point is found; the same is
    		// done for the end position.
    		POIObject mStartPoi = ResultContainer.getNearbyPoint(this,ResultContainer.my_TrackInfo.startPos);
    		String startName;
    		if(mStartPoi!=null)
    			startName = mStartPoi.getName();
    		else
    			startName = getString(R.string.view_text_noinfo);
    		
    		POIObject mEndPoi = ResultContainer.getNearbyPoint(this,ResultContainer.my_TrackInfo.endPos);
    		String endName;
    		if(mEndPoi != null)
    			endName = mEndPoi.getName();
    		else
    			endName = getString(R.string.view_text_noinfo);
    		
    		tv_track_detail_start_name.setText(startName);
    		tv_track_detail_end_name.setText(endName);
    		tv_track_detail_start_time.setText(ResultContainer.my_TrackInfo.startTime);
    		tv_track_detail_end_time.setText(ResultContainer.my_TrackInfo.endTime);
     				
			tv_track_detail_length.setText(Utils.formatKM(ResultContainer.my_TrackInfo.length));
			// Date.parse turns each time string into milliseconds, and a string it cannot read
			// throws IllegalArgumentException here. For example, a start of 10:00:00 and an end of
			// 10:30:00 on the same date give 1800000 ms, passed on as 1800 seconds.
			long time = Date.parse(ResultContainer.my_TrackInfo.endTime) - Date.parse(ResultContainer.my_TrackInfo.startTime);
			tv_track_detail_time.setText(Utils.formatTimeCN((int)(time/1000), this));
			
			tv_show_on_map_setting = (CheckBox)findViewById(R.id.tv_show_on_map_setting);
			
			String historyShowTrackName = ResultContainer.getHistoryShowTrack(this);
			// The box is pre-checked only when this track's filename equals the stored name. This
			// happens before the listener is attached, so the initial setChecked does not write
			// the setting back.
			if(historyShowTrackName != null && ResultContainer.my_TrackInfo.filename.equals(historyShowTrackName))
				tv_show_on_map_setting.setChecked(true);
			
			tv_show_on_map_setting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking stores this track's filename; unchecking stores an empty name, so
					// no track stays recorded.
					if(isChecked)
						ResultContainer.setHistoryShowTrack(ResultContainer.my_TrackInfo.filename,TrackDetailActivity.this);
					else
						ResultContainer.setHistoryShowTrack("",TrackDetailActivity.this);
				}
			});
    	}
	}
	
	/**
	 * Sets up the custom title bar with a View button on the right and a back action on the left.
	 */
	private void setMyTitle()
    {
        // 使用自定义标题
        setCustomTitle();
        // 具体设置标题
        setTitle(R.string.title_track_detail);// 标题
        
        // 具体设置顶部右边显示文字／按钮显示的文字
        setTopRightViewTitle(getResources().getString(R.string.button_text_view));
        // 具体设置顶部右边按钮的Click事件
        setTopRightViewClick(new View.OnClickListener()
        {	
            @Override
            public void onClick(View v)
            {
            	// With no track info, the right button does nothing and the screen stays open.
            	if(ResultContainer.my_TrackInfo!=null)
            	{
            		Intent intentMap = new Intent();
            		intentMap.setClass(TrackDetailActivity.this, MMapActivity.class);
            		
            		// FROM_WHERE 31 and ACTION_FLAG 7 are the extras MMapActivity receives from
            		// this screen.
            		intentMap.putExtra("FROM_WHERE", 31);
            		intentMap.putExtra("ACTION_FLAG", 7);
            		TrackDetailActivity.this.startActivity(intentMap);
            		// Finishing keeps this screen off the back stack once the map is opened.
            		finish();
            	}
            	
            }
        });
        // 具体设置顶部左边按钮的Click事件
        setTopLeftViewClick(new View.OnClickListener()
        {	
            @Override
            public void onClick(View v)
            {
            	backActivity();
            }
        });
    }
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The radio group and checkedId are not read. The index is 1 when Configs.SETTINGS_TRACK
		// is 0 and 0 otherwise, and it is passed to SettingsUtils.updateState along with 1 and 0.
		int index = Configs.SETTINGS_TRACK==0?1:0;
		SettingsUtils.updateState(this, 1, index, 0);
	}
	
	/**
	 * Opens MyTrackActivity explicitly and finishes, instead of relying on the back stack.
	 */
	private void backActivity()
    {
    	Intent intentTrack = new Intent();
		intentTrack.setClass(TrackDetailActivity.this,MyTrackActivity.class);
		startActivity(intentTrack);
		finish();
    }

	@Override
	public void onClick(View view)
	{
	}
	
	/**
     * 点击返回按钮返回回来的监听事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
    	boolean bUsed= false;
    	// Back is consumed and returns true; every other key goes to the superclass.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
        {
    		backActivity();
    		bUsed=true;
        }
    	else
    	{
    		bUsed= super.onKeyDown(keyCode, event);
    	}
        return bUsed;
    }
	
 	@Override
    public void onStart()
	{
        super.onStart();
        DebugManager.println(TAG,"====================onStart");
    }
    
    @Override
    public void onStop()
	{
        super.onStop();
        DebugManager.println(TAG,"====================onStop");
    }
    
    @Override
    public void onResume()
	{
        super.onResume();
        // MapbarExternal.onResume here pairs with MapbarExternal.onPause in onPause.
        MapbarExternal.onResume(this);
        DebugManager.println(TAG,"====================onResume");
    }
	
	@Override
    public void onRestart()
	{
        super.onRestart();
        DebugManager.println(TAG,"====================onReStart");
    }
	
	@Override
    public void onPause()
	{
        super.onPause();
        MapbarExternal.onPause(this);
        DebugManager.println(TAG,"====================onPause");
    }

	@Override
    public void onDestroy()
	{
		super.onDestroy();
		DebugManager.println(TAG,"====================onDestroy");
	}
	
}
