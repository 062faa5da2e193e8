package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;

/**
 * The map screen switches between browsing, real-time navigation and simulated navigation. It also
 * receives clicks, GPS results and speech callbacks.
 */
public class MMapActivity extends MSubActivity 
							implements View.OnClickListener,GpsResultListener,MAitalkListener{
	
	private MenuInflater mMenuInflater;
	private Menu mMenu;
	public int  map_action = 0;
	private Button btn_map_service,btn_map_search,btn_map_nearby,btn_map_route,btn_map_function;
	private ImageButton btn_map_tmc_manager,btn_map_aitalk;
	private boolean bViewRoute;
	private boolean bSimulationNavi     = false;//true 仿真导航模式
	private boolean bPauseSimulationNavi= false;//true 仿真导航已暂停
	private boolean bRealTimeNavi       = false;//true 实时导航模式 
	private long startUnLockTime;
	private MNaviImageButton btn_navi_north_icon;
	private MNaviImageView iv_navi_car_icon;
	
	private RelativeLayout rl_map_gps_stateinfo,rl_navi_north_icon;
	private TextView ll_navi_top,tv_navi_arroad;
	private RelativeLayout.LayoutParams midleRl;
	private View ll_navi_left,ll_navi_midle;
	private LinearLayout ll_navi_other;
	private LinearLayout ll_navi_view;
	private LinearLayout ll_navi_ardis;
	private LinearLayout ll_navi_artime;
	private LinearLayout ll_navi_ad;//广告信息部分
	
	private Handler mHandler;
	private LayoutInflater mInflater;
	private int curManeuver; 
	private boolean bStopSimulationNavi,bPauseSimNaviBackground,isGone,isShowDialog;
	private boolean isShowExpandView;//是否展开高速导航窗口
	private boolean bLockMapUpChanged;
	private DialogInterface.OnClickListener mCancleClick; 
	

	private View createHighwayGuideItemView(int type,int distance,String name,int j,boolean bLeftMargin){
		View view = mInflater.inflate(R.layout.layer_highwayguide_item,null);
		// Each level of j makes the text 2 smaller and the item 10 narrower. For example, j=0
		// gives size 19 and width plus 30, and j=2 gives size 15 and width plus 10.
		int wid,hig,textSize =19-j*2;
		((TextView)view.findViewById(R.id.tv_type)).setText(ResultContainer.highwayGuideType[type]);
		((TextView)view.findViewById(R.id.tv_type)).setTextSize(textSize);
		((TextView)view.findViewById(R.id.tv_name)).setText(name.split(";")[0]);
		((TextView)view.findViewById(R.id.tv_name)).setTextSize(textSize);
		((TextView)view.findViewById(R.id.tv_distance)).setText(getTranslatedDistance(distance));
		((TextView)view.findViewById(R.id.tv_distance)).setTextSize(textSize);
		// A zero measure spec is UNSPECIFIED, so the view reports its natural size for the text
		// just set.
		view.measure(0, 0);
		wid=view.getMeasuredWidth()+30-10*j;
		hig=view.getMeasuredHeight();
		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(wid,hig);
		view.setLayoutParams(ll);
		// midleRl is shared, so the last call with bLeftMargin set decides the middle part's
		// margin.
		if (bLeftMargin)midleRl.leftMargin = wid;//给中间部分留出位置
		return view;
	}
	

	public boolean isLockMapUpChanged() {
		return bLockMapUpChanged;
	}
	
	/**
	 * 设置车标及指南针的指向
	 * @param naviData
	 */
	private void setTurnImage(NaviRealtimeData naviData){
		if (naviData != null) {
			DebugManager.println("MMapActivity", "[P0]setTurnImage");
			ResultContainer.mCarPoint = naviData.carPos;
			if ( ResultContainer.bLockMap) {
				if (Configs.SETTINGS_MAPTYPE==2) {
					ResultContainer.carRotate = naviData.carOri;
				} else {
					// Turning the map to 90 minus the heading keeps the car facing one screen
					// direction. For example, heading 120 gives -30, which wraps to 330. mapRotate
					// plus carOri is then 90 or 450 for any heading.
					ResultContainer.mapRotate = 90 - naviData.carOri;
					ResultContainer.mapRotate = ResultContainer.mapRotate<0 ? ResultContainer.mapRotate +360 : ResultContainer.mapRotate;
					if (Configs.SETTINGS_MAPTYPE==0) {
						//GPS已连接且非仿真导航时用GPS车标，否则用普通车标
						if (GpsInfo.mConnected && !bSimulationNavi) {
							iv_navi_car_icon.setImageResource(ResParamer.car3DGpsIcons[com.ellaza.android.tools.Utils.angle2ImageID(ResultContainer.mapRotate + naviData.carOri)]);
						} else {
							iv_navi_car_icon.setImageResource(ResParamer.car3DIcons[com.ellaza.android.tools.Utils.angle2ImageID(ResultContainer.mapRotate + naviData.carOri)]);
						}
					}
					// Simulation sets the rotation directly; real-time navigation goes through the
					// engine's inertia rotation.
					if (bSimulationNavi) {
						setRotate(ResultContainer.mapRotate);
					} else {
						MapbarJNI.getInstance(this).setRotateWithInertia(ResultContainer.mapRotate);
					}
					// False after a locked update has turned the map to the heading, true after an
					// unlocked update has turned only the car icon.
					bLockMapUpChanged = false;
				}
				//以回调返回的车标位置为地图中心
				setCenter(ResultContainer.mCarPoint);
			} else {
				if (Configs.SETTINGS_MAPTYPE==2) {
					ResultContainer.carRotate = naviData.carOri;
				} else {
					// When unlocked, the map keeps its own rotation and only the car icon turns.
					// For example, map 300 plus heading 100 gives 400, which becomes 40. Only one
					// 360 is taken off, and exactly 360 is kept.
					ResultContainer.carRotate = MapbarJNI.getInstance(this).getRotate()+naviData.carOri;
					ResultContainer.carRotate = ResultContainer.carRotate>360 ? ResultContainer.carRotate -360: ResultContainer.carRotate;
					bLockMapUpChanged = true;
					if (Configs.SETTINGS_MAPTYPE==0) {
						//GPS已连接且非仿真导航时用GPS车标，否则用普通车标
						if (GpsInfo.mConnected && !bSimulationNavi) {
							iv_navi_car_icon.setImageResource(ResParamer.car3DGpsIcons[com.ellaza.android.tools.Utils.angle2ImageID(ResultContainer.carRotate)]);
						} else {
							iv_navi_car_icon.setImageResource(ResParamer.car3DIcons[com.ellaza.android.tools.Utils.angle2ImageID(ResultContainer.carRotate)]);
						}
					}
				}
				showCarPoint();
				showCursor();
			}
		}
	}
	
	private void startTimeNavi(){
		DebugManager.println("MMapActivity", "[P0]startTimeNavi");
		curManeuver = -1;//强制刷新选路条目
		setAutoScale(true);
		// Sound is not turned on while a phone call is running.
		if (!ResultContainer.isPhoneRuning) {
			MapbarJNI.getInstance(this).enableSound(ResultContainer.bSoundEnable);
		}
		bRealTimeNavi = true;
		// The navigation panels are shown only when the map is locked.
		if (ResultContainer.bLockMap) {
			ll_navi_top.setVisibility(View.VISIBLE);
			ll_navi_left.setVisibility(View.VISIBLE);
			ll_navi_midle.setVisibility(View.VISIBLE);
			ll_navi_other.setVisibility(View.VISIBLE);
			ll_navi_view.setVisibility(View.GONE);
			ll_navi_ad.setVisibility(View.GONE);
		}
	}
	//结束实时导航
	private void endRealTimeNavi() {
		DebugManager.println("MMapActivity", "[P0]endRealTimeNavi");
		lockMap(true);
		// The flag is cleared before auto scale is turned off and the map reset below.
		bRealTimeNavi = false;
		isShowExpandView = false;
		showExpandView(false);
		setExpandViewEnable(false);
		MapbarJNI.getInstance(this).removeCurrentRoute();
		initRouteInfo();		
		setCtrPointAddr();
		setAutoScale(false);
		setRotate(0);
		refresh();      
		setMapScale();
		checkZoomBtnAvail();
		initTurnImage();
		if (!ResultContainer.bCameraNavi) {
			setFunVisibility(View.VISIBLE);
		}
	}

	private void setSimSpeedIcon(){
        startUnLockTime = System.currentTimeMillis();
	    	String[] speeds = getResources().getStringArray(R.array.simulation_speeds);
	    	Drawable img  = null;
	    	// simSpeedPosition must be one of 0.5, 1, 2, 3 or 5, as setSimSpeedUp keeps it. Any
	    	// other value leaves img null before setBounds. Lower speeds map to higher indexes in
	    	// simulation_speeds: 0.5 gives 4 and 5 gives 0.
	    	int selectedIndex = 3;
	    	//设置速度
	    	if(ResultContainer.simSpeedPosition == 0.5){
	    		selectedIndex = 4;
	    		img = getResources().getDrawable(R.drawable.sim_05px);
	    	}else if(ResultContainer.simSpeedPosition == 1){
	    		selectedIndex = 3;
	    		img = getResources().getDrawable(R.drawable.sim_1px);
	    	}else if(ResultContainer.simSpeedPosition == 2){
	    		selectedIndex = 2;
	    		img = getResources().getDrawable(R.drawable.sim_2px);
	    	}else if(ResultContainer.simSpeedPosition == 3){
	    		selectedIndex = 1;
	    		img = getResources().getDrawable(R.drawable.sim_3px);
	    	}else if(ResultContainer.simSpeedPosition == 5){
	    		selectedIndex = 0;
	    		img = getResources().getDrawable(R.drawable.sim_5px);
	    	}
	    	
	    	btn_map_route.setText(speeds[selectedIndex]);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_route.setCompoundDrawables(null, img, null, null);
	        btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_default);
	        btn_map_service.setBackgroundResource(R.drawable.bottom_middle_default);
	    	//设置速度上加减按钮示能
	    	btn_map_nearby.setEnabled(ResultContainer.simSpeedPosition>0.5);
	    	btn_map_service.setEnabled(ResultContainer.simSpeedPosition<5);
	    	
	    	btn_map_service.setBackgroundResource(R.drawable.bottom_middle_bg);
	    	btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_bg);
	    	
	        if (!btn_map_nearby.isEnabled()) {
	        	btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_disabled);
	        	btn_map_service.setBackgroundResource(R.drawable.bottom_middle_default);
			}
	        if (!btn_map_service.isEnabled()) {
	        	btn_map_service.setBackgroundResource(R.drawable.bottom_middle_disabled);
	        	btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_default);
			}
    }
	private void setSimPauseIcon(){
		if (bPauseSimulationNavi) {
			btn_map_search.setText(R.string.button_text_resume);
        	Drawable img = getResources().getDrawable(R.drawable.sim_start);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_search.setCompoundDrawables(null, img, null, null);
		}else {
			btn_map_search.setText(R.string.button_text_pause);
	    	Drawable img = getResources().getDrawable(R.drawable.sim_stop);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_search.setCompoundDrawables(null, img, null, null);
		}
    }
	
	private void setSimulationIcon(){
		if (bSimulationNavi) {
			btn_map_service.setVisibility(View.VISIBLE);
			btn_map_service.setEnabled(true);

			setSimPauseIcon();
			btn_map_nearby.setText(R.string.button_text_slowdown);//设置减速按钮的文本为“减速”
			setSimSpeedIcon();
			btn_map_service.setText(R.string.button_text_speedup);//设置加速按钮的文本为“加速”
			btn_map_function.setText(R.string.button_text_end);//设置功能按钮的文本为“结束”
			Drawable img = getResources().getDrawable(R.drawable.sim_less);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_nearby.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.sim_add);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_service.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.sim_end);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_function.setCompoundDrawables(null, img, null, null);
		}
		else
		{
			// Without full function, the service and speech buttons stay hidden in normal mode.
			if (!ResultContainer.bFullFunction) {
					btn_map_service.setEnabled(false);
					btn_map_service.setVisibility(View.GONE);
					btn_map_aitalk.setVisibility(View.GONE);
			}
			
			btn_map_search.setText(R.string.button_text_search);
			btn_map_nearby.setText(R.string.button_text_nearby);
			btn_map_route.setText(R.string.title_busline_detail);
			btn_map_service.setText(R.string.menu_text_map_service);
			btn_map_function.setText(R.string.title_function);
			Drawable img = getResources().getDrawable(R.drawable.search);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_search.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.nearby);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_nearby.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.line);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_route.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.life);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_service.setCompoundDrawables(null, img, null, null);
	        img = getResources().getDrawable(R.drawable.menu);
	        img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
	        btn_map_function.setCompoundDrawables(null, img, null, null);
			btn_map_nearby.setEnabled(true);
			btn_map_service.setEnabled(true);
			btn_map_search.setPressed(false);
			btn_map_nearby.setPressed(false);
			btn_map_route.setPressed(false);
			btn_map_service.setPressed(false);
			btn_map_function.setPressed(false);
		}
		// Both middle buttons end with the normal background in either mode.
		btn_map_service.setBackgroundResource(R.drawable.bottom_middle_bg);
    	btn_map_nearby.setBackgroundResource(R.drawable.bottom_middle_bg);
	}
	
	/**
	 * 调节模拟导航的速度<br>
	 * bSpeedUp=true，加速，否则减速
	 * **/
	private void setSimSpeedUp(boolean bSpeedUp){
		if (bSpeedUp) {
			ResultContainer.simSpeedPosition += 1;
			// Speed steps are 0.5, 1, 2, 3 and 5. Going up from 0.5 gives 1.5, which is pulled
			// back to 1; going up from 3 gives 4, which is pushed on to 5.
			if (ResultContainer.simSpeedPosition==1.5f) {
				ResultContainer.simSpeedPosition = 1;
			}else if (ResultContainer.simSpeedPosition==4) {
				ResultContainer.simSpeedPosition += 1;
			}
			if (ResultContainer.simSpeedPosition>5) {
				ResultContainer.simSpeedPosition = 5;
			}
		} else {
			// Going down from 1 gives 0, which becomes 0.5; going down from 5 gives 4, which drops
			// on to 3. Going down from 0.5 gives -0.5, which becomes 0.5 again, so 0.5 is the
			// floor.
			ResultContainer.simSpeedPosition -= 1;
			if (ResultContainer.simSpeedPosition==0) {
				ResultContainer.simSpeedPosition = 0.5f;
			}else if (ResultContainer.simSpeedPosition==4) {
				ResultContainer.simSpeedPosition -= 1;
			}
			if (ResultContainer.simSpeedPosition<0) {
				ResultContainer.simSpeedPosition = 0.5f;
			}
		}
		// The engine takes the step times 100, so 0.5 sends 50 and 5 sends 500.
		MapbarJNI.getInstance(this).setSimSpeed((int)(ResultContainer.simSpeedPosition*100));
		setSimSpeedIcon();
	}
	
	private void startSimulationNavi(){
		DebugManager.println("MMapActivity", "[P0]startSimulationNavi");
		// A repeated start while simulation runs is ignored.
		if (!bSimulationNavi) {
			setCarVisibility(View.VISIBLE);
			saveMapParameter();
			ResultContainer.simSpeedPosition = 1;
			// 100 matches the starting step 1 times 100.
			MapbarJNI.getInstance(this).setSimSpeed(100);
			curManeuver = -1;//强制刷新选路条目
			setAutoScale(true);
			setRotate(0);
			// The saved point must be stored before mCarPoint is overwritten with the route origin
			// below.
			ResultContainer.mSimCarOrig = ResultContainer.mCarPoint;//启动仿真导航时的车标位置,用于停止仿真时还原
			ResultContainer.simCarRotate = ResultContainer.carRotate;
			ResultContainer.mCarPoint = new Point(ResultContainer.mOrigPoint.getLon(), ResultContainer.mOrigPoint.getLat());
			//注意：车标位置一定要在开始仿真导航前更新
			bSimulationNavi = true;
			bRealTimeNavi = false;
			lockMap(true);
			MapbarJNI.getInstance(this).startSimulationNavi();//须在runSimulationNavi()开启定时器之前调用
			runSimulationNavi();
			setSimulationIcon();
			setCarIcon();
		}
	}
	/**
	 * 根据时间循环触发更新仿真导航的时钟
	 * **/	
	private void runSimulationNavi() {
		if (bSimulationNavi) {
			// The stop flag is cleared once it is seen, so 1004 is posted only once per end
			// request.
			if (bStopSimulationNavi) {
				//按下“结束”按钮时，立即暂停仿真导航
				bPauseSimulationNavi = true;
				bStopSimulationNavi = false;//复位
				mHandler.sendEmptyMessage(1004);
			} else {
				if (!bPauseSimulationNavi) {
					// Removing first keeps at most one pending 1001 tick. The 200 ms delay applies
					// only to map type 0 with no route view and no 2.5D map; all other cases tick
					// every 100 ms.
					mHandler.removeMessages(1001);
					if (Configs.SETTINGS_MAPTYPE==0 && !bViewRoute && !NaviSwitch.b25DMap) {
						mHandler.sendEmptyMessageDelayed(1001, 200);
					} else {
						mHandler.sendEmptyMessageDelayed(1001, 100);
					}
				}
			}
		}
	}
	
	/**
	 * 恢复模拟导航起始点的指南针和车标指向
	 * **/	
	private void initTurnImage(){
		DebugManager.println("MMapActivity", "[P0]initTurnImage");
		if (Configs.SETTINGS_MAPTYPE==2) {
			btn_navi_north_icon.setImageResource(R.drawable.me_compass);
		} else {
			btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
		}
		// Rotation is reset before setCarIcon so the icon is drawn pointing to 0.
		ResultContainer.carRotate = 0;
		setCarIcon();
	}
	
	/** 设置是否自动缩放；开启仅在地图锁定且处于导航中时生效 **/
	private void setAutoScale(boolean auto) {
		// Turning auto scale on needs a locked map and an active navigation; turning it off is
		// always passed to the engine.
		if (auto) {
			if (ResultContainer.bLockMap && (bSimulationNavi||bRealTimeNavi)) {
				MapbarJNI.getInstance(this).setAutoScale(auto);
			}
		} else {
			MapbarJNI.getInstance(this).setAutoScale(auto);
		}
	}
	
	private void stopSimulationNavi(){	
		isGone= false;
		ResultContainer.curRealData = null;//清空仿真导航数据
		MapbarJNI.getInstance(this).endSimulationNavi();
		rl_navi_north_icon.setVisibility(View.VISIBLE);
		rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
		if (ResultContainer.bFullFunction) {
			btn_map_tmc_manager.setVisibility(View.VISIBLE);
			btn_map_aitalk.setVisibility(View.VISIBLE);
		}
		
		// The two checks give the same restore. Either no GPS fix or being outside the country
		// brings back the car point and rotation saved at start.
		if (!GpsInfo.mConnected){//GPS未连接,则用仿真导航前保存的数据还原
			ResultContainer.carRotate = ResultContainer.simCarRotate;
			ResultContainer.mCarPoint = ResultContainer.mSimCarOrig;
		}
		if (!GpsInfo.bInCurrentCountry){//不在本国,则用仿真导航前保存的数据还原
			ResultContainer.carRotate = ResultContainer.simCarRotate;
			ResultContainer.mCarPoint = ResultContainer.mSimCarOrig;
		}
		refreshM3d(-1, ResultContainer.mCarPoint);//更新车标位置
		if (GpsInfo.bInCurrentCountry) {
			setCenter(ResultContainer.mCarPoint);//设置地图中心点为车标位置
		} else {
			setCenterToCursor(ResultContainer.mOrigPoint.getPoint());
		}
		setCtrPointAddr();		
		setCarIcon();
		if (Configs.SETTINGS_MAPTYPE<2) {
			btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
		}
		setAutoScale(false);
		setZoomLevel(ResultContainer.zoomLevel);
		if (mMenuInflater != null) {
			cleanMenu();//先清除菜单，再重新加载
			mMenuInflater.inflate(R.menu.main_options_menu, mMenu);
		}
		// Drops a stop message still queued, so simulation end is not run twice.
		mHandler.removeMessages(1004);
		
		// Both flags must be cleared before setSimulationIcon below, or it would redraw the
		// simulation buttons.
		bSimulationNavi = false;
		bPauseSimulationNavi= false;
		lockMap(GpsInfo.bInCurrentCountry);//如果在本国，则锁定,否则解锁		
		isShowExpandView = false;
		showExpandView(false);
		setExpandViewEnable(false);
		//不在本国时，地图方向复位
		if (!GpsInfo.bInCurrentCountry) {
			setRotate(0);
		}
		refreshWithNoThread();
		setMapScale();
		checkZoomBtnAvail();//每次退出仿真导航，设置缩放按钮可用性
		setAppTitle();
		showNaviInfo(true);
		if (!ResultContainer.bCameraNavi) {
			setFunVisibility(View.VISIBLE);
		}
		setSimulationIcon();		
		setCarIcon();
		if (ResultContainer.bCameraNavi) {
			ll_navi_ardis.setVisibility(View.GONE);
			ll_navi_artime.setVisibility(View.GONE);
			tv_navi_arroad.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 暂停模拟导航
	 * **/
	private void pauseSimulationNavi(boolean bPause) {
		DebugManager.println("MMapActivity", "[P0]pauseSimulationNavi");
		startUnLockTime = System.currentTimeMillis();
		bPauseSimulationNavi = bPause;
		if (bPause) {
			MapbarJNI.getInstance(this).pauseSimulationNavi();		
			// Take one step so that paused simulation still has data to show. Existing data is
			// kept.
			if (ResultContainer.curRealData == null) {
				ResultContainer.curRealData = MapbarJNI.getInstance(this).stepSimulationNavi();
			}
		} else {
			ResultContainer.curRealData = null;//暂停时的数据作废，重新获取数据
			MapbarJNI.getInstance(this).playSimulationNavi();
		}
		setPauseSimMenu();
		if (!bPauseSimulationNavi) {
			runSimulationNavi();//取消暂停时，必须触发仿真导航
		}
	}
/********模拟导航 end******************************************/
	/**
	 * 根据仿真导航是否暂停，设置暂停/继续菜单项
	 * **/
	private void setPauseSimMenu() {
		// Does nothing until the options menu has been created.
		if (bPauseSimulationNavi && mMenu!=null) {
			mMenu.findItem(R.id.main_options_simnavi_pause).setTitle(getString(R.string.menu_text_simcontinue));
			mMenu.findItem(R.id.main_options_simnavi_pause).setIcon(R.drawable.ic_simulation_play);
		} else if(mMenu!=null){
			mMenu.findItem(R.id.main_options_simnavi_pause).setTitle(getString(R.string.menu_text_simpause));
			mMenu.findItem(R.id.main_options_simnavi_pause).setIcon(R.drawable.ic_simulation_pause);
		}
	}
	/**
	 * 在仿真导航运行时，退到后台或从后台回到前台时调用<br>
	 * 如果是退到后台，暂停仿真导航；如果是回到前台，则继续仿真导航。
	 * **/
	private void pauseSimNaviBackground(boolean bPause) {
		// This only acts on a real change of background state and only while not paused by the
		// user. Coming back to the foreground therefore never resumes a simulation the user
		// paused.
		if (bSimulationNavi && !bPauseSimulationNavi
				&& bPauseSimNaviBackground!=bPause) {
			bPauseSimNaviBackground = bPause;
			mHandler.removeMessages(1001);//先去除，防止重复触发
			if (bPause) {
				MapbarJNI.getInstance(this).pauseSimulationNavi();
			} else {
				MapbarJNI.getInstance(this).playSimulationNavi();
				//触发下一步，防止只暂停，而未恢复!
				mHandler.sendEmptyMessage(1001);
			}
		}
	}
	private void endSimulationNavi() {
		DebugManager.println("MMapActivity", "[P0]endSimulationNavi");
		setAutoScale(false);
		//模拟导航结束，先暂停模拟导航
		bStopSimulationNavi = true;
		// While paused, runSimulationNavi queues no 1001, so it is called here so the stop request
		// is seen.
		if (bPauseSimulationNavi) {
			//如果现在已经暂停，那么直接push message，让仿真定时器触发
			runSimulationNavi();
		}
		// After simulation ends, the screen always returns to the default action 0.
		map_action = 0;//当结束仿真导航之后，界面一定进入默认界面
	}
	
	private void dialogViapointShow(final POIObject mPoi) {
		// isShowDialog stops a second dialog from opening while one is shown. The OK and cancel
		// paths clear it.
		if (!isShowDialog) {
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(MMapActivity.this);				
			builder.setMessage(getString(R.string.dialog_message25));			
			builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {							
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {	
					isShowDialog = false;
					int tmp = MapbarJNI.getInstance(MMapActivity.this).getDestinationNum();
					// Only with more than two route points is the point at index tmp-2 replaced;
					// for example, 4 points replace index 2. The old point is kept in mTmpPoi
					// first.
					if (tmp > 2) {
						ResultContainer.tmpPoiAction = 14;
						ResultContainer.mTmpPoi = MapbarJNI.getInstance(MMapActivity.this).getRoutePoint(tmp-2);
						MapbarJNI.getInstance(MMapActivity.this).updateRoutePoint(tmp-2,mPoi.getNaviLon(),
								mPoi.getNaviLat(),com.ellaza.android.tools.Utils.formatStr(mPoi.getName()));
						startRoute();	
					}
					
				}
				});
			builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), mCancleClick);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {						
				@Override
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;							
				}
			});
			builder.show();	
		}
	}
}
