package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.NaviRealtimeData;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;
import java.util.List;

public class MMapActivity extends MSubActivity implements View.OnClickListener,GpsResultListener,MAitalkListener{
	
	public int map_action = 0;
	public static boolean outCall = false;
	public static int outCallAction =0;
    private MapView mMapView;
    private List<POIObject> pointList;
    
    private int oldCarLeft,old_car_width;
    int oldCursorLeft;
    private boolean bHaveRoute = false;
    private boolean bSimulationNavi = false;
    private boolean oldPauseSimulationNavi;
    private boolean bPauseSimulationNavi = false;
    private boolean bRealTimeNavi = false;
    private boolean bViewMap;
    private boolean bViewRoute;
    private boolean bViewTrack;
    
    private int expandViewEnable;
    
    private LinearLayout ll_navi_other;
    private TextView ll_navi_top;
    private View ll_navi_left,ll_navi_midle;
    private MNaviImageButton btn_navi_north_icon;
    private Point zoomPt;
    private GpsManager mGpsManager;
	private POIObject mCellTipPOIObject;
	private TextView tv_map_gps_statenum;
	private int privStateNum;
	private ProgressDialog routeProgressDialog;
	private int changeScreenNum = 0;
	private Handler m3DCtlHandler;
	private boolean bShowRerouteAlert;
	public int nFromWhere;
	private boolean isToastShow;
	private static boolean bGPSConnected = false;//gps连接状态
	private boolean bKillThread;
	private AlertDialog isNavi;
	private boolean enableNavi = true;
	private boolean isRecording = false;
	private boolean isShowDialog;
	private Handler mHandler;
	private ImageButton btn_map_tmc_manager;
	private boolean haveResume;
	private ImageButton btn_map_aitalk;
	private Button btn_map_service;
	private LinearLayout ll_navi_view;
	private LinearLayout toastView;
	private Dialog countryDialog;
	private ImageButton btn_map_gps_stateinfo;
	
    // -----------按当前语言格式化距离----------------
    private String getTranslatedDistance(int dis) {
    	return Configs.SETTINGS_LANGUAGE_TYPE == 0 ? com.ellaza.android.tools.Utils.formatKM(dis)
    			: com.ellaza.android.tools.Utils.formatKMen(dis);
    }

    @Override
    public void onStart() {
    	super.onStart();
    	DebugManager.println("MMapActivity","=======================onStart");
    }

    @Override
    public void onStop() {
    	super.onStop();
    	DebugManager.println("MMapActivity","=======================onStop");
    }

    @Override
    public void onResume() {
    	// Auto-rotation is off in system settings (0 is also the default when unset), so the
    	// current requested orientation is applied again.
    	int screenrotationlock_flag=Settings.System.getInt(getContentResolver(),Settings.System.ACCELEROMETER_ROTATION,0);
    	if(screenrotationlock_flag==0){
    		setRequestedOrientation(getRequestedOrientation());
    	}
    	MapbarJNI.getInstance(this).setLanguage(Configs.SETTINGS_LANGUAGE_TYPE);
    	DebugManager.println("MMapActivity","[P0]onResume");
    	zoomPt = null;
    	MapbarJNI.getInstance(this).setMapActivity(this);
    	mHandler.sendEmptyMessageDelayed(14, 200);
		// Pending realtime data is applied once and then cleared, so the next resume does not
		// replay it.
		if (ResultContainer.curRealData != null) {
			NaviRealtimeData mNaviRealtimeData = ResultContainer.curRealData;
			stepRealTimeNavi(mNaviRealtimeData);
			ResultContainer.curRealData = null;
		}
		// An external call forces checkAction to run again on this resume. Its action moves into
		// map_action and is cleared so it is applied only once.
		if(outCall){
			 haveResume = false;
			 outCall = false;
			 map_action = outCallAction;
			 outCallAction = 0;
		}
    	if(!haveResume){
    		haveResume = true;
    		MapbarJNI.getInstance(this).setPoiType(ResultContainer.default_typeTermData.arg1, ResultContainer.default_typeTermData.arg2);
        	checkAction();
    	}
    	if(!ResultContainer.bFullFunction){
    		btn_map_service.setEnabled(false);
    		btn_map_service.setVisibility(View.GONE);
    	}else{
    		btn_map_service.setVisibility(View.VISIBLE);
    		btn_map_service.setEnabled(true);
    	}
    	showGpsNotice();
    	checkHomeKeyDown();
    	checkZoomBtnAvail();
    	super.onResume();
    	checkError();
    	if(GpsInfo.bSatelliteSatus){
    		// Negative satellite counts are shown as 0.
    		setGPSstateNum(GpsInfo.mNumSatellite > 0 ? GpsInfo.mNumSatellite:0);
    	}
    	if(!bViewRoute&&!bViewMap){
    		setCtrPointAddr();
    	}
    	if(NaviSwitch.isRemindDataUpdated){
    		MapbarJNI.getInstance(this).checkDataUpdateByNet();
    	}
    	mHandler.sendEmptyMessageDelayed(20, 200);
    	if(VoiceCommandActivity.Form_Talk){
    		setRecording(true);
    		VoiceCommandActivity.Form_Talk = false;
    	}
    	
    	// A pending outCallAction that is still positive suppresses the reroute prompt on this
    	// resume.
    	if(outCallAction<=0){
    		showRerouteAlert();
    	}
		changeArView();
		// Runs on a new thread each resume, so the UI thread does not wait for it.
		new Thread() {
			@Override
			public void run() {
				MapbarExternal.onResume(MMapActivity.this);
			}
		}.start();
    }

    @Override
    public void onRestart() {
    	super.onRestart();
    	DebugManager.println("MMapActivity","=====================onReStart");
    }

    @Override
    public void onPause() {
    	super.onPause();
    	DebugManager.println("MMapActivity","=====================onPause");
    	if(!isNotSetMapParameter()){
	        saveMapParameter();
    	}
        if(mGpsManager!=null){
        	mGpsManager.removeListener();
        }
        MapbarJNI.getInstance(this).setMapActivity(null);
    	onHomeKeyDown();
    	if(Configs.PROCESS_IS_KILL&&changeScreenNum>1){
    		onDestroy();
    	}
    	new Thread() {
    		@Override
    		public void run() {
    			MapbarExternal.onPause(MMapActivity.this);
    		}
    	}.start();
    }

    // 进入其他activity或退出mapbar
    @Override
    public void onDestroy() {
    	DebugManager.println("MMapActivity","=====================onDestroy");
    	m3DCtlHandler.removeMessages(4);
    	routeProgressDialog = null;
    	Configs.outCallStartpoi = null;
    	Configs.outCallEndpoi = null;
    	outCall = false;
    	pointList = null;
    	if(isToastShow){
    		toastView.setVisibility(View.GONE);
    	}
    	mMapView.recycle();
    	ResultContainer.tmpPoiAction = -1;
    	ResultContainer.mTmpPoi = null;
    	// The shared POI is kept only when nFromWhere is 70.
    	if(nFromWhere!=70){
    		ResultContainer.mPOIObject = null;
    	}
    	// Set before teardown so loops polling bKillThread stop.
    	bKillThread = true;
        if (bViewTrack) {
            MapbarJNI.getInstance(this).showTrack("");
        }
        if(bRealTimeNavi){
        	if(isShowExpandView){
    			isShowExpandView = false;
    			showExpandView(false);
    			setExpandViewEnable(false);
    		}
        }
        if (Configs.PROCESS_IS_KILL) {
            exit();
        }
    	super.onDestroy();
    	MapbarExternal.onEnd(this);
    }

    // -----------设置当前gps卫星数目----------------
    private void setGPSstateNum(int num){
    	// The text is written only when the count changes. privStateNum starts at 0, so an initial
    	// 0 writes nothing.
    	if(num!=privStateNum){
        	tv_map_gps_statenum.setText(String.valueOf(num));
        	privStateNum = num;
    	}
    }
    // -----------扩展view显示状态----------------
    private void setExpandViewEnable(boolean enable){
    	// Acts only with a route and a locked map, when SETTINGS_SHOW_EXPANDVIEW is not 1 and the
    	// map type is not 0 or 3.
    	if(bHaveRoute&&ResultContainer.bLockMap){
    		if(Configs.SETTINGS_SHOW_EXPANDVIEW != 1&&Configs.SETTINGS_MAPTYPE != 0&&Configs.SETTINGS_MAPTYPE != 3){
    			// expandViewEnable holds the inverse of the request: 1 after a disable, 0 after an
    			// enable. The native call runs only when that changes. It starts at 0, so an
    			// enable is a no-op until a disable has been recorded.
    			if(expandViewEnable!=(!enable?1:0)){
    				expandViewEnable = (!enable?1:0);
    	    		MapbarJNI.getInstance(this).showExpandView(enable,0,0);
    			}
    		}
    	}
    }

    // -----------发送消息,设置扩展view---------------
    private void sendMsgForExpandEnable(int delayedTime) {
        // A positive delay defers the enable through handler message 10. Zero or negative enables
        // it at once.
        if (delayedTime > 0) {
        	mHandler.sendEmptyMessageDelayed(10, delayedTime);
        } else {
        	setExpandViewEnable(true);
        }
    }
    // ------------判断是否有路径-----------------
    @Override
    public boolean isHaveRoute(){
    	return bHaveRoute;
    }

    // ----------显示偏航提示------------
    @Override
    public void showRerouteAlert() {
        // Guarded by bShowRerouteAlert, so this runs at most once per activity instance. Without a
        // route it only marks the alert as handled.
        if (!bShowRerouteAlert) {
            bShowRerouteAlert = true;
            if (!bHaveRoute) {
                GpsInfo.bRerouteAlert = true;
            } else {
                if (!GpsInfo.bRerouteAlert) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(getString(R.string.dialog_message96));
                    builder.setPositiveButton(getString(R.string.button_text_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    GpsInfo.bRerouteAlert = true;
                                    // Both buttons feed the last known location back to the GPS
                                    // manager. The new bRerouteAlert state then takes effect
                                    // without waiting for a new fix.
                                    mGpsManager.onLocationChanged(mGpsManager.mLocation, mGpsManager.bCellLocation);
                                }
                            });
                    builder.setNegativeButton(getString(R.string.button_text_cancle),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                	ResultContainer.mOrigPoint = null;
                                	deleteRoute();
                                    GpsInfo.bRerouteAlert = true;
                                    mGpsManager.onLocationChanged(mGpsManager.mLocation, mGpsManager.bCellLocation);
                                }
                            });
                    // Search and Back are consumed, so the dialog can only close through one of
                    // its buttons.
                    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent evnet) {
                            return keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK;
                        }
                    });
                    isNavi = builder.show();
                }
            }
        }
    }
    @Override
    public void showChangeCountryAlert() {
    	// Only one country dialog is shown at a time. A new one is built only when none exists or
    	// the last one was dismissed.
    	if(countryDialog==null||!countryDialog.isShowing()){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.dialog_message115));
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							ResultContainer.saveLastCenterCarPoint(MMapActivity.this);
							CountryInfo ci = MapbarJNI.getInstance(
									MMapActivity.this).getCountryInfoByPoint(
									GpsInfo.mLongitude, GpsInfo.mLatitude);
							if (ci == null) {
								Toast.makeText(
										MMapActivity.this,
										String
												.format(
														getResources()
																.getString(
																		R.string.toast_text_country_notavailable),
														""), Toast.LENGTH_SHORT)
										.show();
							} else {
								SettingsUtils.updateState(MMapActivity.this,
										22,ci.mIndex ,0);
								ResultContainer.setOtherCountryChange(MMapActivity.this, ci);
								if(Configs.SETTINGS_HIDE_DISCLAIMER == 1){
									// The screen is rebuilt in place by calling onCreate and
									// onResume directly. The stored car and cursor positions are
									// zeroed first so layout starts from scratch.
									old_car_width = 0;oldCursorLeft = 0;oldCarLeft = 0;
									onCreate(null);
									onResume();
									lockMap(true);
									GpsInfo.bInCurrentCountry = true;
									mGpsManager.onLocationChanged(
											mGpsManager.mLocation,
											mGpsManager.bCellLocation);
								}else{
									// Otherwise the user goes through the disclaimer screen with
									// FROM_WHERE 65, and this activity finishes after clearing
									// shared results.
									map_action = 4;
									ResultContainer.destroyAll();
									MapbarJNI.getInstance(MMapActivity.this).stopPlaySound();
									Intent intent = new Intent();
									intent
											.setClass(MMapActivity.this,
													DisclaimerActivity.class);
									intent.putExtra("FROM_WHERE",
											65);
									startActivity(intent);
									finish();
								}
							}
						}
					});
			builder.setNegativeButton(getString(R.string.button_text_cancle),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							lockMap(false);
							mGpsManager.onLocationChanged(
									mGpsManager.mLocation,
									mGpsManager.bCellLocation);
							setCarAndCell();
							refreshWithNoThread();
							setOptionVisibility(
									View.VISIBLE);
						}
					});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent evnet) {
					return keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK;
				}
			});
			countryDialog = builder.show();
    	}
    }
   //--------刷新地图------
	@Override
	public void refreshMap() {
		lockMap(false);
		setCarAndCell();
		refreshWithNoThread();
		setOptionVisibility(
				View.VISIBLE);
	}
    
    /**
     * 位置更新
     */
    @Override
    public void onLocationChanged(int resultCode,NaviRealtimeData _mNaviRealtimeData) {
    	DebugManager.println("MMapActivity","[P0]onLocationChanged");
    	switch (resultCode) {
    	case 3:
			if(GpsInfo.bInCurrentCountry){
				if(mCellTipPOIObject!=null){
					mCellTipPOIObject = null;
				}
				setCarAndCell();
				// Only on the first in-country fix since the connection was last lost: recentre if
				// locked, then, with a route and map type not 1, switch the map type to 2 through
				// the north button handler.
				if(!bGPSConnected){
					bGPSConnected = true;
					if(ResultContainer.bLockMap){
						setCenter(ResultContainer.mCarPoint);
						refreshWithNoThread();
					}
		    		checkdate(true);
		    		if(bHaveRoute&&Configs.SETTINGS_MAPTYPE!=1){
		    			Configs.SETTINGS_MAPTYPE = 2;
		    			onClick(btn_navi_north_icon);
		    		}
				}
				setDefaultCity();
				setGPSstateNum(GpsInfo.mNumSatellite);
				stepRealTimeNavi(_mNaviRealtimeData);
				if(Configs.SETTINGS_COUNTRY != 0){
					btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_oversea_bg);
				}else{
					btn_map_gps_stateinfo.setBackgroundResource(R.drawable.satellite_connected);
				}
				tv_map_gps_statenum.setTextColor(Color.RED);
			}
			break;
    	case 4:
    		setGPSstateNum(GpsInfo.mNumSatellite);
    		break;
    	case 5:
    		if(GpsInfo.bInCurrentCountry){
    			if(mCellTipPOIObject!=null){
    				// The cell tip is dropped once the car point no longer matches the position
    				// where the tip was created.
    				if(mCellTipPOIObject.getLon()!=ResultContainer.mCarPoint.x||mCellTipPOIObject.getLat()!=ResultContainer.mCarPoint.y){
    					mCellTipPOIObject = null;
    				}
    			}
    			// The cell-location toast and tip are shown once per bShowCellToast being set.
    			if(GpsInfo.bShowCellToast){
    				GpsInfo.bShowCellToast = false;
    				Toast.makeText(this, getString(R.string.toast_text_celllocation), Toast.LENGTH_LONG).show();
    				mCellTipPOIObject = new POIObject();
    				mCellTipPOIObject.setName(getString(R.string.view_text_mylocation));
    				mCellTipPOIObject.setAddress(String.format(getString(R.string.view_text_myaccuracy),GpsInfo.mAccuracy));
    				mCellTipPOIObject.setLon(ResultContainer.mCarPoint.x);
    				mCellTipPOIObject.setLat(ResultContainer.mCarPoint.y);
    				checkdate(true);
    			}
    			if(ResultContainer.bLockMap){
    				setCenter(ResultContainer.mCarPoint);
        		}
        		setCarAndCell();
    			setDefaultCity();
        		refreshWithNoThread();
        		setCtrPointAddr();
    		}
    		break;
    	// Every other result code is treated as a lost fix. With a real route (not simulation),
    	// the navigation panels are hidden and the normal map controls are restored.
    	default:
    		if(bGPSConnected){
    			bGPSConnected = false;
    		}
    		setCarAndCell();
    		if(bHaveRoute&&!bSimulationNavi){
            	bRealTimeNavi = false;
        		ll_navi_top.setVisibility(View.GONE);
    	    	ll_navi_left.setVisibility(View.GONE);
    			ll_navi_midle.setVisibility(View.GONE);
    			ll_navi_other.setVisibility(View.GONE);
    			if(tv_weather.getText().toString().length()>0){
    				ll_navi_view.setVisibility(View.VISIBLE);
    			}
    			ll_navi_ad.setVisibility(View.VISIBLE);
    			if(ResultContainer.bFullFunction){
    				btn_map_tmc_manager.setVisibility(View.VISIBLE);
    				btn_map_aitalk.setVisibility(View.VISIBLE);
    			}
    			rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
    			rl_navi_north_icon.setVisibility(View.VISIBLE);
    			setExpandViewEnable(false);
    			showExpandView(false);
        	}
    		tv_map_gps_statenum.setTextColor(Color.BLACK);
    		refreshWithNoThread();
    		// Resets the satellite count. Together with the black text, this marks the no-fix
    		// state.
    		setGPSstateNum(0);
    		break;
    	}
    }
    // ---------取默认城市,设置搜索指定城市(历史城市)-----
	private void setDefaultCity() {
		// Runs once per first fix. bFirstConnected is cleared before the lookup, so a later fix
		// never repeats it.
		if (GpsInfo.bFirstConnected) {
			GpsInfo.bFirstConnected = false;
			Point pt = ResultContainer.mCarPoint;
			int cityID = MapbarJNI.getInstance(this).getCityIDByPoint(pt.x, pt.y);
			ResultContainer.setLastTermData(cityID,this);
			CityBusSearchActivity.cityBusid = cityID;
			ResultContainer.default_cityList = MapbarJNI.getInstance(this).getCityNameByCityId(cityID);
			StringBuffer citys = new StringBuffer();
			// History is a comma-separated list of city IDs. The current city is moved to the
			// front and any other copy of it is dropped. Example: history "3,7,5" with cityID 7
			// gives "7,3,5,".
			String[] ss = ResultContainer.getHistoryCity(this).split(",");
			for (String city : ss) {
				if (Integer.parseInt(city)!=cityID) {
					citys.append(city+",");
				}
			}
			ResultContainer.setHistoryCity(cityID+","+citys.toString(),this);
		}
	}
	
    // ---------是否暂停实时导航-----
    @Override
    public boolean isSuspended() {
    	DebugManager.println("MMapActivity","=================isSuspended");
        // Realtime navigation is held back while a route is being viewed, during simulation, or
        // when navigation is disabled.
        return bViewRoute||bSimulationNavi||!enableNavi;
    }
    
    private boolean isShowExpandView;
	private LinearLayout ll_navi_ad;
	private RelativeLayout rl_map_gps_stateinfo,rl_navi_north_icon;
	private TextView tv_weather;

 // ----------------刷新导航时实时的导航信息
	private void stepNaviData(NaviRealtimeData _mNaviRealtimeData) {
		lockRunnable();
    	setNavInfo(_mNaviRealtimeData);
    	refreshWithNoThread();
		// Scale and zoom buttons are refreshed unless the map type is 0, no route is being viewed
		// and 2.5D is off.
		if(Configs.SETTINGS_MAPTYPE!=0||bViewRoute||NaviSwitch.b25DMap){
			setMapScale();
			checkZoomBtnAvail();
		}
    }

	// ----------------实时导航:首次进入时开始导航,否则刷新导航信息
	private void stepRealTimeNavi(NaviRealtimeData _mNaviRealtimeData) {
		DebugManager.println("MMapActivity","[P0]stepRealTimeNavi");
		if(bHaveRoute){
			if(_mNaviRealtimeData!=null){
				// The first realtime data with a route starts navigation and draws the map buffer
				// at zoom 3. Later data only refreshes the guidance. Without a route, only the
				// turn image is updated.
				if(!bRealTimeNavi){
					startTimeNavi();
					MapbarJNI.getInstance(this).getMapBuffer();
					mMapView.drawCanvas(ResultContainer.mMapImageRGB);
					mMapView.invalidate();
					setZoom(3);
				}else{
					stepNaviData(_mNaviRealtimeData);
				}
			}
		}else if(_mNaviRealtimeData!=null){
			setTurnImage(_mNaviRealtimeData);
			refreshWithNoThread();
		}
	}

	// ----------------按home键时暂停模拟导航
	public void onHomeKeyDown() {
		if(bSimulationNavi){
			ResultContainer.isHomeKeyOn = true;
			// Saves whether simulation was already paused, so checkHomeKeyDown can restore that
			// state instead of resuming blindly.
			oldPauseSimulationNavi = bPauseSimulationNavi;
			pauseSimulationNavi(true);
			setExpandViewEnable(false);
			showExpandView(false);
		}
	}

	// ----------------退出时结束模拟导航
	public void exitWithSimulation() {
		if(bSimulationNavi){
			setSoundEnable(false);
			stopSimulationNavi();
		}
	}

	// ----------------从home键返回时恢复模拟导航
	public void checkHomeKeyDown() {
		// Does nothing while a route is being viewed. The flag is cleared first so the restore
		// happens once.
		if(!bViewRoute&&ResultContainer.isHomeKeyOn){
			ResultContainer.isHomeKeyOn = false;
			bSimulationNavi = true;
			bRealTimeNavi = false;
			// While a dialog is showing, the pause state is left alone.
			if(!isShowDialog){
				if(oldPauseSimulationNavi){
					pauseSimulationNavi(true);
				}else{
					pauseSimulationNavi(false);
				}
			}
			lockMap(ResultContainer.bLockMap);
			setSimulationIcon();
		}
	}

	// ----------------开始或停止语音识别
	private void setRecording(boolean record) {
		// Acts only when the state changes. The grammar is rebuilt before every start or stop.
		if(isRecording!=record){
			MapbarJNI.getInstance(this).buildAitalkGrammar();
			if(record){
				isRecording = true;
				btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_start_bg);
				MapbarJNI.getInstance(this).getMAitalkManager().startAitalk("map");
			}else{
				isRecording = false;
				btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_default_bg);
				MapbarJNI.getInstance(this).getMAitalkManager().stopAitalk();
			}
		}
	}

	// ----------------语音识别消息:785时复位录音按钮
	@Override
	public void onReceiveMessage(int msgCode) {
		switch (msgCode) {
		case 785:
			// Only the flag and button are reset here. stopAitalk is not called.
			isRecording = false;
			btn_map_aitalk.setBackgroundResource(R.drawable.aitalk_default_bg);
			break;
		default:
			break;
		}
	}
}
