package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.CountryInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.RouteResultEx;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.net.HttpHandler;
import com.ellaza.android.net.NaviHttpHandler;
import com.ellaza.android.trybuynavi.datamodel.DataAnalysis;
import java.util.List;
import java.util.Vector;

public class MMapActivity extends MSubActivity implements View.OnClickListener,
																GpsResultListener, MAitalkListener {	
	public static boolean outCall = false;
    
	/**
	 * 动作常量
	 */
	public int map_action = 0;
	
	/**
	 * 是否有路径
	 */
	private boolean bHaveRoute = false;
	/**
	 * 是否正在模拟导航
	 */
	private boolean bSimulationNavi = false;
	/**
	 * 是否正在实时导航
	 */
	private boolean bRealTimeNavi = false;
	/**
	 * Static and read by the contact search thread as the GPS half of the wait condition.
	 */
	private static boolean bGPSConnected = false;
	/**
	 * 路线信息
	 */
	private RouteResultEx mRouteResultEx;
	private boolean oldLockMap;
	private boolean [] isNotAvailVias;
	private List<POIObject> pointList;
	private Vector<POIObject> viaPois;
	private Handler mHandler;
	private View.OnClickListener mTipListener;
	private int oldCarLeft;
	int oldCursorLeft;
	/**
	 * 是否有路径信息,可用路径信息初始化导航界面
	 */
	private void initRouteInfo()
	{
		DebugManager.println("MMapActivity", "[P0]initRouteInfo");
		isNotAvailVias = new boolean[3];
		viaPois = null;
		mRouteResultEx = MapbarJNI.getInstance(this).getCurrentRoute();
		if (mRouteResultEx!=null)
		{
			if (mRouteResultEx.startPos!=null) {
				String name=mRouteResultEx.startPos.getName();
				String str =this.getString(R.string.default_text_position);
				// The start name is replaced by the nearest POI's name when it equals the default
				// position text, or when that text resource is empty.
				if (name!=null&&(str.equals(name)||str.equals(""))) {
					POIObject tmpPoi = ResultContainer.getNearbyPoint(this, new Point(mRouteResultEx.startPos.getLon(), mRouteResultEx.startPos.getLat()));
					if (tmpPoi!=null) {
						name = tmpPoi.getName();
						mRouteResultEx.startPos.setName(name);
					}
				}
			} 
			ResultContainer.mOrigPoint = mRouteResultEx.startPos;
			ResultContainer.mDecsPoint = mRouteResultEx.endPos;
			bHaveRoute = true;
		}
		else
		{
			// Actions 5 and 10 compute a route next, so they keep the destination; every other
			// action clears it when no route exists.
			if ((map_action!=10) && (map_action!=5)) {
				ResultContainer.mDecsPoint = null;
			}
			bHaveRoute = false;
		}
		if (!bHaveRoute) {
			btn_map_route.setVisibility(View.GONE);
			showNaviInfo(false);
		} else {
			btn_map_route.setVisibility(View.VISIBLE);
			getViaPoint();
			showNaviInfo(true);
		}
	}
	private void getViaPoint() {
		viaPois = null;
		int num = MapbarJNI.getInstance(this).getDestinationNum();
		if (num>2) viaPois = new Vector<POIObject>();
		// Route points 0 and num-1 are start and end, so only the points between become via
		// points; with num 4, points 1 and 2 are read. When num is 2 or less the loop body never
		// runs and viaPois stays null.
		for (int i = 1; i < num-1; i++) {
			POIObject mPoi = MapbarJNI.getInstance(this).getRoutePoint(i);
			viaPois.addElement(mPoi);
		}
	}
	/**
	 * 检测是否有效坐标点
	 */
	private boolean isAvailPoint(Point pt)
	{
		if (pt!=null && pt.x!=0 && pt.y!=0) {
			return true;
		} else {
			return false;
		}
	}
	protected void startAnimation(AnimationDrawable animation) {
		if (animation!=null && !animation.isRunning()) {
			animation.run();
		}
	}
	protected void stopAnimation(AnimationDrawable animation) {
		if (animation!=null && animation.isRunning()) {
			animation.stop();
		}
	}

	/**
	 * 显示或隐藏导航信息
	 */
	private void showNaviInfo(boolean bShow)
	{
		DebugManager.println("MMapActivity", "[P0]showNaviInfo");
		if (bShow && mRouteResultEx!=null) {
			setViaPointInfo();
			// The full guidance panel appears only while navigating with the map locked; the left
			// panel is shown only when no highway guide is present.
			if ((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap) {
				ll_navi_top.setVisibility(View.VISIBLE);
				if (ll_navi_highwayguide.getChildCount()==0) {
					ll_navi_left.setVisibility(View.VISIBLE);
				}
				ll_navi_midle.setVisibility(View.VISIBLE);
				ll_navi_other.setVisibility(View.VISIBLE);
				ll_navi_view.setVisibility(View.GONE);
				ll_navi_ad.setVisibility(View.GONE);
				btn_map_tmc_manager.setVisibility(View.GONE);
				rl_map_gps_stateinfo.setVisibility(View.GONE);
			}
			ll_navi_top.setText(com.ellaza.android.tools.Utils.formatStr(mRouteResultEx.endPos.getName()));
			tv_navi_totaldistance.setText(getTranslatedDistance(mRouteResultEx.nTotalDistance));
			tv_navi_retimes.setText(com.ellaza.android.tools.Utils.formatTime(mRouteResultEx.nTotalTime));
			// Any turn type outside 0..30 is forced to 0 before indexing turnIcons, so that array
			// must hold at least 31 entries; type 0 also blanks the remaining-distance text below.
			if (mRouteResultEx.turnType>30 || mRouteResultEx.turnType<0) mRouteResultEx.turnType = 0;
			iv_navi_turntype.setImageResource(ResParamer.turnIcons[mRouteResultEx.turnType]);
			if (mRouteResultEx.turnType == 0) {
				tv_navi_distanceremain.setText("");
			} else {
				tv_navi_distanceremain.setText(getTranslatedDistance(mRouteResultEx.distanceRemain));
			}
		} else {
			ll_navi_top.setVisibility(View.GONE);
			ll_navi_left.setVisibility(View.GONE);
			ll_navi_midle.setVisibility(View.GONE);
			ll_navi_other.setVisibility(View.GONE);
			// The weather view is shown only when weather text exists.
			if (tv_weather.getText().toString().length()>0) ll_navi_view.setVisibility(View.VISIBLE);
			ll_navi_ad.setVisibility(View.VISIBLE);
			if (ResultContainer.bFullFunction) {
				btn_map_tmc_manager.setVisibility(View.VISIBLE);
				btn_map_aitalk.setVisibility(View.VISIBLE);
			}
			rl_navi_north_icon.setVisibility(View.VISIBLE);
			rl_map_gps_stateinfo.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * These actions position the map themselves, so the stored zoom and centre are skipped;
	 * rotation and the other settings still apply.
	 */
	private boolean isNotSetMapParameter() {
		return map_action==4||map_action==11
				||map_action==12||map_action==19
				||map_action==18||map_action==20;
	}
	
	/**
	 * 设置用户客户化的地图参数
	 */
	private void setMapParameter() {
		DebugManager.println("MMapActivity", "[P0]setMapParameter");
		if (!isNotSetMapParameter()) {
			// -1 means no stored zoom. Without a stored centre the map centres on the car.
			if (ResultContainer.zoomLevel!=-1) setZoomLevel(ResultContainer.zoomLevel);
			if (ResultContainer.ctrPoint!=null) {
				setCenterToCursor(ResultContainer.ctrPoint);
			} else {
				setCenter(ResultContainer.mCarPoint);
			}
		}
		setRotate(ResultContainer.mapRotate);
		MapbarJNI.getInstance(this).setDayNightMode(Configs.SETTINGS_DAYTYPE);             //客户设置的白天或夜晚
		// Map type 0 is 3D with stored elevation; type 3 is flat plus the M3d view. The compass
		// icon below is chosen by the same type.
		if ((Configs.SETTINGS_MAPTYPE==0)) {
		    MapbarJNI.getInstance(this).enable3D(true);                        
	        setElevation(ResultContainer.mapElevation);
		} else {
		    MapbarJNI.getInstance(this).enable3D(false);	
			if (Configs.SETTINGS_MAPTYPE==3) {
				showM3dView(true);
			}
		}
		setCarIcon();
//是否发声导航
		if (Configs.SETTINGS_NAVI_SOUND==0) setSoundEnable(true);
		else setSoundEnable(false);
		if (Configs.SETTINGS_MAPTYPE==2) {
			btn_navi_north_icon.setImageResource(R.drawable.me_compass);
		} else if (Configs.SETTINGS_MAPTYPE==0) {
			btn_navi_north_icon.setImageResource(R.drawable.me_compass_3d);
			tv_3d.setVisibility(View.VISIBLE);
		} else {
			btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
		}
		setMapScale();
		setTmcBtnBackground(TMCSettingActivity.isTmcOpen(this));
		//tts设置
		if (Configs.SETTINGS_LANGUAGE_TYPE==0) {		
			if (ResultContainer.bFullFunction) {
				MapbarJNI.getInstance(this).enableNativeTTS(true,true);
			} else {
				MapbarJNI.getInstance(this).enableNativeTTS(true,false);
			}
		} else {
			MapbarJNI.getInstance(this).enableNativeTTS(false,false);
		}
	}

	private void setTmcBtnBackground(boolean bOpen) {
		if (bOpen) {
			btn_map_tmc_manager.setBackgroundResource(R.drawable.tmc_bg);
		} else {
			btn_map_tmc_manager.setBackgroundResource(R.drawable.tmc_close_bg);
		}
	}

	private void showAlert(final View view, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// alertNet is cleared before replaying the click, so the same view does not raise
				// this alert again.
				ResultContainer.alertNet = false;
				MMapActivity.this.onClick(view);
				
			}
		});
		builder.setNegativeButton(getString(R.string.button_text_cancle), null);
		builder.show().setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	/**
	 * 运行设置的动作
	 */
	public void checkAction()
	{
		DebugManager.println("MMapActivity", "[P0]checkAction");
		switch (map_action)
		{
		case 1://更改目的地
			// map_action is reset before acting so a later checkAction does not repeat the change.
			// Overview cases below leave it set, since isNotSetMapParameter reads it.
			map_action = 0;
			if (ResultContainer.mPOIObject!=null) {
				setDecsPoint(ResultContainer.mPOIObject);
//				用完置空
				ResultContainer.mPOIObject = null;
			}
			break;

		case 2://更改起点
			map_action = 0;
			if (ResultContainer.mPOIObject!=null) {
				setOrigPoint(ResultContainer.mPOIObject);
//				用完置空
				ResultContainer.mPOIObject = null;
			}
			break;

		case 21://联系人地址搜索
			contactsSearch();

			break;
		case 5://算路
			map_action = 0;
			startRoute();
//			用完置空
			ResultContainer.mPOIObject = null;
			break;
		case 10://联网算路
			map_action = 0;
			sumRoute();
			ResultContainer.mPOIObject = null;
			break;
			
		case 20: //地图取点
			// Remembers the lock state before an overview mode so it can be restored when the mode
			// ends.
			oldLockMap = ResultContainer.bLockMap;
			getMapPoint();
			break;
		case 19: //公交详细路线
			oldLockMap = ResultContainer.bLockMap;
			viewBusPath(true);
			break;
		case 12:
			oldLockMap = ResultContainer.bLockMap;
			viewBusPath(false);
			break;
		case 18:
			oldLockMap = ResultContainer.bLockMap;
			viewRoute(true);
			break;
		case 4:	//路线总览
			oldLockMap = ResultContainer.bLockMap;
			viewRoute(false);
			break;
			
		case 17://途径点
			viewViaPoint();
			break;
		case 11://公交总览
			oldLockMap = ResultContainer.bLockMap;
			viewBusLine();
			break;
		case 16:
			oldLockMap = ResultContainer.bLockMap;
			viewTmcRoad();
			break;
		case 7:	//轨迹总览
			oldLockMap = ResultContainer.bLockMap;
			viewTrack();
			break;
		case 6:
			map_action = 0;
			// Action 6 posts message 11 after 200 ms instead of acting at once.
			mHandler.sendEmptyMessageDelayed(11, 200);
			break;
		case 3:	//看图
			viewMap();
			break;
		case 2000:
			map_action = 0;
			if (Configs.outCallStartpoi!=null) {
				// An external zoom is applied only within 1..11; other values keep the current
				// zoom.
				if (Configs.outCallStartpoi.zoom<=11 && Configs.outCallStartpoi.zoom>0) {
					setZoomLevel(Configs.outCallStartpoi.zoom);
				}
				ResultContainer.mPOIObject = Configs.outCallStartpoi;
				mTipListener = null;
				viewMap();
			} else if (Configs.pointList!=null && Configs.pointList.size()>0) {
				// The net result vector is reused when present and refilled from the external
				// point list.
				if (ResultContainer.search_result_vPois_byNet==null) {
					ResultContainer.search_result_vPois_byNet = new Vector<POIObject>();
				} else {
					ResultContainer.search_result_vPois_byNet.clear();
				}
				for (int i = 0; i < Configs.pointList.size(); i++) {
					ResultContainer.search_result_vPois_byNet.add(Configs.pointList.get(i));
				}
				Point pt;
				if (ResultContainer.search_result_vPois_byNet!=null) {
					pt = ResultContainer.search_result_vPois_byNet.elementAt(0).getPoint();
				} else {
					pt = ResultContainer.mPOIObject.getPoint();
				}
				boolean bIn = ResultContainer.isInCurrentCountry(this, pt.x, pt.y);
				// When the first point lies outside the current country, country data is switched
				// and onCreate/onResume are rerun. The cached car and cursor offsets are zeroed so
				// the layout is measured again.
				if (!bIn) {
					//切换到该点所在的国家
					ResultContainer.saveLastCenterCarPoint(this);
					CountryInfo ci = MapbarJNI.getInstance(this).getCountryInfoByPoint(pt.x, pt.y);
					SettingsUtils.updateState(this, 22, ci.mIndex, 0);
					ResultContainer.setOtherCountryChange(this, ci);
					old_car_width = 0;
					oldCursorLeft = 0;
					oldCarLeft = 0;
					onCreate(null);
					onResume();
				}
				if (ResultContainer.search_result_vPois_byNet!=null) {
					if (dxitAlertDialog!=null && dxitAlertDialog.isShowing()) {
						dxitAlertDialog.dismiss();
					}
					if (updateDialog!=null && updateDialog.isShowing()) {
						updateDialog.dismiss();
					}
					if (isNavi!=null && isNavi.isShowing()) {
						isNavi.dismiss();
					}
					// Hands the list to the net search result screen and finishes this activity,
					// so nothing after this runs against a live map.
					ResultContainer.Come_From_Contact = true;
					Intent intentSearchResult = new Intent();
					intentSearchResult.setClass(this, SearchResultNetActivity.class);
					intentSearchResult.putExtra("FROM_WHERE", 1);
					startActivity(intentSearchResult);
					finish();
				} else {
					viewMap();
				}
				// Cleared once the external call has been handled.
				outCall = false;
			} else {
				Toast.makeText(this, getString(R.string.toast_text_noresult), 2000).show();
			}
			break;
		case 2001:
			map_action = 0;
			doOperate(1, Configs.outCallStartpoi);
			break;
		case 2002:
			map_action = 0;
			break;
		case 2003: {
			map_action = 0;
			Uri uri1 = Uri.parse("tel:" + Configs.phoneNum);
			Intent intentCall = new Intent(Intent.ACTION_DIAL, uri1);
			intentCall.setFlags(1082130432);
			startActivity(intentCall);
			break;
		}
		case 2004: {
			map_action = 0;
			final String[] result = Configs.result;
			//result[0]为号码, result[1]为短信内容
			AlertDialog.Builder smsBuilder = new AlertDialog.Builder(this);
			smsBuilder.setMessage(result[0] + "\n" + result[1]);
			smsBuilder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// The receiver is registered before sending so the "ExternalToSms" broadcast
					// from sentPI can be received.
					registerSmsReceive();
					PendingIntent sentPI = PendingIntent.getBroadcast(MMapActivity.this, 0, new Intent("ExternalToSms"), 0);
					SmsManager sm = SmsManager.getDefault();
					sm.sendTextMessage(result[0], null, result[1], sentPI, null);
				}
			});
			smsBuilder.setNegativeButton(getString(R.string.button_text_cancle), null);
			smsBuilder.show().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			break;
		}
		case 2005:
			map_action = 0;
			// A single external point with no list replaces the current route: both ends are set
			// when an end point exists, otherwise only the destination.
			if (Configs.pointList==null && Configs.outCallStartpoi!=null) {
				deleteRoute();
				if (Configs.outCallEndpoi!=null) {
					setOrigPoint(Configs.outCallStartpoi);
					setDecsPoint(Configs.outCallEndpoi);
				} else {
					if (Configs.outCallStartpoi.getLat()!=0) {
						Configs.outCallStartpoi.getLon();
					}
					setDecsPoint(Configs.outCallStartpoi);
				}
			} else if (Configs.pointList!=null && Configs.pointList.size()>0) {
				//多个结果时弹出列表供选择目的地
				ListView listView = (ListView) mInflater.inflate(R.layout.layout_useful_list, null);
				String[] array = new String[Configs.pointList.size()];
				for (int i = 0; i < Configs.pointList.size(); i++) {
					array[i] = Configs.pointList.get(i).getName();
				}
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.useful_list_item, array);
				listView.setAdapter(adapter1);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
						if (MMapActivity.this.isNavi!=null && MMapActivity.this.isNavi.isShowing()) {
							MMapActivity.this.isNavi.dismiss();
						}
						// position indexes Configs.pointList directly, matching the order of the
						// names array built above.
						MMapActivity.this.setDecsPoint(Configs.pointList.get(position));
						MMapActivity.this.alertDialog.dismiss();
					}
				});
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(R.string.dialog_title_chose);
				builder.setView(listView);
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancelling the chooser restores option visibility 0.
						MMapActivity.this.setOptionVisibility(0);
					}
				});
				alertDialog = builder.show();
			}
			break;
		case 2006:
			map_action = 0;
			break;
		case 2007: {
			map_action = 0;
			ResultContainer.mOrigPoint = Configs.outCallStartpoi;
			ResultContainer.mDecsPoint = Configs.outCallEndpoi;
			Intent intent1 = new Intent(this, CityBusSearchActivity.class);
			intent1.putExtra("sign", "defaultcity");
			startActivity(intent1);
			break;
		}
		case 2008:
		case 2009:
			break;
		// A changed route preference is saved and, only when a route exists, the route is computed
		// again.
		default:
			//路线偏好变化后重新算路
			if(Configs.SETTINGS_ROUTE != Configs.SETTINGS_ROUTE_TEMP)
			{
				Configs.SETTINGS_ROUTE = Configs.SETTINGS_ROUTE_TEMP;
				SettingsUtils.updateState(this, 0, Configs.SETTINGS_ROUTE_TEMP, 0);
				if(bHaveRoute){
					startRoute();
				}
			}
			break;
		}
	}	


	private NaviHttpHandler http;
	private Thread contactSearchThread;

	private void contactsSearch() {
		DebugManager.println("MMapActivity", "[P0]contactsSearch");
		if (ResultContainer.contacts_searchCityName==null) {
			Toast.makeText(this, this.getString(R.string.contacts_search_city_name), 4000).show();
		} else if (ResultContainer.contacts_searchAddress==null||ResultContainer.contacts_searchAddress.length()==0) {
			Toast.makeText(this, this.getString(R.string.contacts_search_address), 4000).show();
		} else {
			showContactsSearchDialog();
			contactSearchThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						//等待定位成功后再搜索
						boolean isok = false;
						// Polls once a second and only leaves once GPS or a cell fix is reported;
						// the search URL below needs the car position.
						while (!isok) {
						if (!bGPSConnected&&!GpsInfo.bCellConnected)Thread.sleep(1000);
							else isok = true;
						}
						connect4Contact();
					} catch (Exception e) {
					}
				}
			});
			contactSearchThread.start();
		}
	}

	private void connect4Contact() {
		int cityId = MapbarJNI.getInstance(this).getCityIDByPoint(ResultContainer.mCarPoint.x, ResultContainer.mCarPoint.y);
		String cityName = MapbarJNI.getInstance(this).getCityNameByCityId(cityId);
		final String address = ResultContainer.contacts_searchAddress;
		StringBuffer url = new StringBuffer();
		url.append("http://wireless.example/")
		.append("search/?gb=02&")
		.append("&tp=50&ch=UTF-8&fd=2&pn=1&rn=50")
		.append("&ct=").append(DataAnalysis.encodeUTF8(cityName==null?"":cityName))
		.append("&up="+DataAnalysis.getEncryptNum(ResultContainer.mCarPoint.x)+","+DataAnalysis.getEncryptNum(ResultContainer.mCarPoint.y))
		.append("&q=").append(DataAnalysis.encodeUTF8(ResultContainer.contacts_searchAddress))
		.append("&mg=1");
		http = new NaviHttpHandler(this);
		http.setRequest(url.toString(), HttpHandler.HttpRequestType.POST);
		http.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			@Override
			public void onResponse(int responseCode, String responseStatusLine, byte[] data) {
				// The response is handled only when dismissProgressDialog() returns true. arg1 of
				// message 18 is 0 when no data came back, 1 when nothing was parsed and 2 when
				// results were stored.
				if (dismissProgressDialog()) {
					int resultCode =0;
					if (data!=null) {
						Vector<POIObject> pois = DataAnalysis.getREQ_CONTACTS_SEARCH(new String(data));
						if (pois!=null && pois.size()>0) {
							// With a single hit, the server's name moves into the address and the
							// searched contact address becomes the shown name; several hits are
							// kept as the net result list instead.
							if (pois.size() == 1) {
								POIObject poi = pois.elementAt(0);
								poi.setAddress(poi.getName());
								poi.setName(address);
								ResultContainer.mPOIObject = poi;
							} else {
								ResultContainer.search_result_vPois_byNet = pois;
							}
							resultCode = 2;
						} else {
							resultCode = 1;
						}
					}
					Message msg = mHandler.obtainMessage();
					msg.what = 18;
					msg.arg1 = resultCode;
					mHandler.sendMessage(msg);
				}
				
			}
		});
		http.execute(url.toString());
		ResultContainer.destroyAll();
	}

	private int myPointHalfWidth;
	private int myPointLeft;
	
	/**
	 * Applies the cached margin and width to the layout params whenever a route is present.
	 */
	private void setViaPointInfo() {
		if (mRouteResultEx!=null) {
			myCurRL.leftMargin = myPointLeft;
			wayCurRL.width = myPointHalfWidth;
		}
	}
	private RelativeLayout.LayoutParams wayCurRL;

	private RelativeLayout.LayoutParams myCurRL;
	private LayoutInflater mInflater;

	private Dialog alertDialog;
	private int old_car_width;
	private TextView tv_3d;

	private TextView tv_weather;
	private View ll_navi_midle,ll_navi_left;
	private LinearLayout ll_navi_other, ll_navi_highwayguide, ll_navi_ad;
	private TextView tv_navi_distanceremain;
	private TextView tv_navi_totaldistance;
	private TextView tv_navi_retimes;
	private ImageView iv_navi_turntype;
	private RelativeLayout rl_map_gps_stateinfo;
	private ImageButton btn_map_aitalk,btn_map_tmc_manager;
	private TextView ll_navi_top;
	private LinearLayout ll_navi_view;
	private Button btn_map_route;
	private MNaviImageButton btn_navi_north_icon;
	private RelativeLayout rl_navi_north_icon;

	private AlertDialog isNavi;
	private AlertDialog dxitAlertDialog;
}
