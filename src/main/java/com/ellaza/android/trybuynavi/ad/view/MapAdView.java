/*
 * A map overlay bar that holds two image buttons, an activity ad button and a wuba button, and
 * shows or hides itself as navigation views change. On creation it inflates map_top_adbar and
 * registers with NaviManager both as a navi view controller, which delivers onNaviViewChangeEvent,
 * and as the wuba show listener, which delivers isShow. The activity button stays hidden until its
 * image has been downloaded over HTTP; only then does it get its own click handler. Both buttons
 * push AdAction with actionType 7 through mViewEvent, so setViewEvent must be called before either
 * button is clicked.
 */
package com.ellaza.android.trybuynavi.ad.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.ad.action.AdAction;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.map.view.NaviViewEvents;
import com.ellaza.android.trybuynavi.util.MapHttpHandler;
import com.ellaza.android.trybuynavi.util.Utility;
import com.umeng.analytics.MobclickAgent;

public class MapAdView extends LinearLayout implements View.OnClickListener,NaviViewEvents,NaviManager.WubaShowChanged{

    private ViewEventAbs mViewEvent;
    private Context mContext;
    /**
     * Default shared preferences, assigned in initView; getSwitchTime reads the saved time from
     * it.
     */
    private SharedPreferences sp = null;
    private View  map_adview;
    private ImageButton activityView,activityViewWuba;
    
    public MapAdView(Context context) {
        super(context);
        initView(context);
    }

    public MapAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Inflated with no parent and then added to this layout, so the layout params come from
        // addView.
        map_adview = LayoutInflater.from(mContext).inflate(R.layout.map_top_adbar,
                null);
        activityView = (ImageButton) map_adview.findViewById(R.id.activity_on_map);
        activityViewWuba = (ImageButton) map_adview.findViewById(R.id.activity_on_map_wuba);
        // This listener only reacts to the wuba id, so tapping the activity button does nothing
        // until showActivityView replaces its listener.
        activityView.setOnClickListener(this);
        
        activityViewWuba.setOnClickListener(this);
        
        
        // From here on NaviManager sends view change events to this bar.
        NaviManager.getNaviManager().addNaviViewControllers(this);
        
        NaviManager.getNaviManager().setWubaShowListener(this);
        
        addView(map_adview);
        // The bar is made visible straight away, while the activity button appears only after its
        // image download succeeds.
        updateAllViewAndShowThis();  
        
       
		if(System.currentTimeMillis() > getSwitchTime() + 24 * 3600 * 1000){
    		checkGone();
    	}
      // When the SETTINGGPWUBA key is missing it defaults to true, so the wuba button is shown.
      boolean b=  PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SETTINGGPWUBA", true);
      isShow(b);
    }
    
    
    /**
     * 显示自己
     */
    private void updateAllViewAndShowThis() {
        updateActivityView();
        setVisibility(View.VISIBLE);
        
    }
    
    /**
     * 更新活动
     */
    private void updateActivityView() {
       // MapActivityButtonSetter decides whether an activity is configured; when it returns false
       // the button is set to GONE.
       boolean aciti =  MapActivityButtonSetter.isShow();
       Log.e("data", "aciti=="+aciti);
       if (aciti) {
           showActivityView();
       } else {
           hideActivityView();
       }
    }

    private void updateEcarView() {
    }

    /**
     * 更新语音
     */
    private void updateVoiceView() {
        MapVoiceButtonSetter.check();
    }
    
    public void setViewEvent(ViewEventAbs viewEvent) {
        mViewEvent = viewEvent;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_on_map_wuba:
            MobclickAgent.onEvent(mContext, "index_map_wuba","地图首界面58");
            ViewPara aPara = new ViewPara();
			aPara.actionType = 7;
			// Passes the setter's configuration content to AdAction as the ViewPara object.
			aPara.setObj(MapActivityButtonSetter.getConfigurationContent(""));
			this.mViewEvent.sendActionAndPushHistory(aPara,AdAction.class);
            
            break;
        }
    }

    @Override
    public void onNaviViewChangeEvent(int eventId, Object obj) {
        // Events 1, 4, 7, 14 and 15 always hide the bar. Events 5 and 6 show it only when the navi
        // controller has no route. Events 10002 and 10001 refresh a single button without changing
        // the bar's visibility. Event 19 repositions the bar for the current orientation.
        switch (eventId) {
        case 1:
        	setVisibility(View.GONE);
            break;
        case 4:
        	setVisibility(View.GONE);
            break;
        case 5:
            
            if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
                setVisibility(View.GONE);
            } else {
                updateAllViewAndShowThis();
            }
            break;
        case 6:
            if (!NaviManager.getNaviManager().getNaviController().isRouteExist()) {
                updateAllViewAndShowThis();
            }else {
                setVisibility(View.GONE);
            }
           
            break;
        case 7:
            setVisibility(View.GONE);
            break;
        case 14:
            setVisibility(View.GONE);
            break;
        case 15:
            setVisibility(View.GONE);
            break;
        
        case 10002:
            updateActivityView();
            break;
            
        case 10001:
            // 语音按钮更新
            updateVoiceView();
            break;
        case 19:
            Configuration c = mContext.getResources().getConfiguration();
            if (c.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // In portrait there is no right margin; in landscape the bar keeps clear of the
                // bottom button group.
                switchViewStype(2);
            } else {
                switchViewStype(1);
            }
            break;
        }
    }

    private void switchViewStype(int orType){

        // Assumes the parent is a ViewGroup that contains bottombar_btn_group.
        ViewGroup bar_group = (ViewGroup) getParent();
        switch (orType) {
        case 1:
            View v = bar_group.findViewById(R.id.bottombar_btn_group);
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int bottomHeight = Utility.dipTopx(mContext, 0);
            // The smaller measured side becomes the right margin. For example, a group that
            // measures 120 by 48 px gives a 48 px margin, clearing the group's short edge.
            int rightWidth = Math.min(v.getMeasuredWidth(), v.getMeasuredHeight());
            setRelativePosition(bottomHeight, rightWidth);
            break;
        case 2:
            bottomHeight = Utility.dipTopx(mContext, 0);
            rightWidth = 0;
            setRelativePosition(bottomHeight, rightWidth);
            break;
        default:
            break;
        }
    }
    
    public void setRelativePosition(int bottomHeight, int rightWidth) {
        // Casts to RelativeLayout.LayoutParams, so the parent must be a RelativeLayout or this
        // throws. The first argument becomes topMargin.
        RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) getLayoutParams();
        viewParams.rightMargin = rightWidth;
        viewParams.topMargin = bottomHeight;
        setLayoutParams(viewParams);
    }
    
    private void checkGone() {
    }
    
    private void saveSwitch(boolean b,long time){
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putBoolean("MAP_AD_SWITCH", b);
    	editor.putLong("MAP_AD_SAVE_TIME", time);
    	editor.commit();
    }
    
    private long getSwitchTime(){
    	return sp.getLong("MAP_AD_SAVE_TIME", 0);
    }

    
    public void showActivityView() {
        // Each call creates a new request; the one-month cache lets repeated calls reuse the
        // stored image instead of downloading it again.
        HttpHandler  http= new MapHttpHandler(NaviApplication.getInstance());
        http.setRequest(MapActivityButtonSetter.getConfigurationContent()
                .getImageUrl(), HttpHandler.HttpRequestType.GET);
        http.setCache(HttpHandler.CacheType.ONE_MONTH);
        http.setGzip(false);
        http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
            
            @Override
            public void onResponse(int status, String info, byte[] body) {
                // Any status other than 200 leaves the button as it was, hidden after
                // updateActivityView.
                if (status == 200) {
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(body,
                            0, body.length);
                    // The bitmap is decoded in the callback, but the button is changed only inside
                    // a runnable posted to the application handler.
                    NaviApplication.getHandler().post(new Runnable() {
                        
                        @Override
                        public void run() {
                            activityView.setBackgroundDrawable(new BitmapDrawable(
                                    getContext().getResources(), bitmap));
                            activityView.setOnClickListener(new View.OnClickListener() {
                                
                                @Override
                                public void onClick(View v) {
                                	// The analytics call is wrapped so that a failure there cannot
                                	// stop the navigation below.
                                	try{
                                		MobclickAgent.onEvent(mContext, "index_map_ad","地图界面豪车试驾");//umeng 试驾活动点击
                                	}catch(Exception e){
                               
                                	}
                                    ViewPara aPara = new ViewPara();
                    				aPara.actionType = 7;
                    				aPara.setObj(MapActivityButtonSetter.getConfigurationContent());
                    				MapAdView.this.mViewEvent.sendActionAndPushHistory(aPara,
                    						AdAction.class);
                                    // Runs after the action is sent, so AdAction receives the
                                    // content that was current at the moment of the click.
                                    MapActivityButtonSetter.nextToLoad();
                                }
                            });
                            
                            activityView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        });
        http.execute();
    }

    public void hideActivityView() {
        activityView.setVisibility(View.GONE);
    }

	@Override
	public void isShow(boolean b) {
		if(b){
			activityViewWuba.setVisibility(View.VISIBLE);
		}else{
			activityViewWuba.setVisibility(View.GONE);
		}
		
	}
	
    
}
