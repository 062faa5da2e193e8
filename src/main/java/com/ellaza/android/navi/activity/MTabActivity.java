/*
 * Base tab activity that colors tab titles as selected or normal whenever a tab changes or the
 * screen resumes, and shrinks tabs on small displays. onCreate registers the activity as its own
 * tab-change listener, and onResume recolors and resizes the tabs. New intents are passed to
 * MapbarJNI after 200 ms, and the activity finishes when MapbarJNI reports the intent complete.
 */
package com.ellaza.android.navi.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ellaza.android.MapbarJNI;
import com.ellaza.android.trybuynavi.DebugManager;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.SettingsUtils;

public class MTabActivity extends TabActivity implements TabHost.OnTabChangeListener {

    private final static String TAG = "MTabActivity";
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TabHost mTabHost = getTabHost();
        /* 监听标签改变事件 */
        mTabHost.setOnTabChangedListener(this);
        SettingsUtils.setLanguage(this);
    }

    public void onResume() {
        super.onResume();
        
        setTabTitleColor();//动态设置标签字体颜色
        
        setTabHight();
        
    }
    
    /**
     * 动态设置标签高度
     */
    private void setTabHight() {
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		
		// Only when the shorter screen side is under 320 px are icons hidden, tab height set to a
		// tenth of the longer side and titles centered vertically; a 240x400 display gives 40 px
		// tabs.
		if(Math.min(screenWidth, screenHeight) < 320)/*最小边小于320时*/{
			TabWidget tw = getTabHost().getTabWidget();
			
			for(int i = 0; i < tw.getTabCount(); i++){
				
				View relLayout = tw.getChildTabViewAt(i);
				/*去掉按钮中的图标*/
				if(relLayout != null){
					ImageView view = ((ImageView)relLayout.findViewById(android.R.id.icon));
					if(view != null){
						view.setVisibility(View.GONE);
					}
				}
				
				/* 设置 tab 的高度 */
				if(relLayout != null){
					relLayout.getLayoutParams().height = Math.max(screenWidth, screenHeight) / 10;
					
				}

				/*文字垂直居中*/
				if(relLayout != null){
					TextView text = ((TextView)relLayout.findViewById(android.R.id.title));
					if(text != null){
						RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams)text.getLayoutParams();
						// Setting the rule to 0 removes bottom alignment, and vertical centering
						// is added in its place.
						rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
						rl.addRule(RelativeLayout.CENTER_VERTICAL);
					}
				}
				
			}
		}
	}
    
    /**
     * 监听tab标签变化，改变标签的字体颜色
     */
    @Override
    public void onTabChanged(String tabId) {
        setTabTitleColor();/**动态设置标签字体颜色 */
    }
    
    /**
     * 
     * <p>动态设置标签字体颜色</p>
     */
    protected void setTabTitleColor(){
    
        TabWidget tw = getTabHost().getTabWidget();
        for (int i = 0; i < tw.getTabCount(); i++) {
            View relLayout = tw.getChildTabViewAt(i);

            if (relLayout != null) {
                TextView tv = ((TextView) relLayout.findViewById(android.R.id.title));
                
                // The current tab gets selected_tab_title_color and every other tab gets
                // tab_title_color; tabs without a view are skipped.
                if (i == getTabHost().getCurrentTab()) {
                
                    tv.setTextColor(getResources()
                            .getColorStateList(
                                    R.color.selected_tab_title_color));
     
                } else {
                    tv.setTextColor(getResources().getColorStateList(R.color.tab_title_color));
                }
            }
        }
    
    }
    
    /**
     * 
     * @Function 得到Intent
     * @param cls Class
     * @return Intent
     */
    public Intent getIntent(Context context,Class cls){
        Intent intent =new Intent();
        intent.setClass(context, cls);
        // Every intent built here carries noService=true for the target activity to read.
        intent.putExtra("noService", true);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
    	
    	DebugManager.println(TAG, "====================onNewIntent");
        Message msg = this.mHandler.obtainMessage();
        msg.obj = intent;
        this.mHandler.sendMessageDelayed(msg, 200);/* 延时 200ms */
        
    }  
    /**
     * Same deferred check as MSubActivity: after the delay, MapbarJNI decides whether the intent
     * is finished, and if so this activity finishes itself.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            MapbarJNI mapbarJNI = MapbarJNI.getInstance(MTabActivity.this);
            Intent intent = (Intent) msg.obj;
            if(mapbarJNI.isOnNewIntentFinish(intent,MTabActivity.this))/* 当Intent已处理完成，和finish自己 */
            	MTabActivity.this.finish();
			
		}
		
	};
	
}
