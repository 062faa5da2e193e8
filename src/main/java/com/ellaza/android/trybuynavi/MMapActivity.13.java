package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SearchResult;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.aitalk.MAitalkResult;
import com.ellaza.android.aitalk.MAitalkSlot;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

/**
 * 功能说明：地图显示
 * 
 */
public class MMapActivity extends MSubActivity implements View.OnClickListener, GpsResultListener,
		MAitalkListener {

	private LayoutInflater mInflater;

	private int width, height;
	// 摄像头类
	private Camera camera;
	private SurfaceView cameraView;
	private ListView commandList;
	private CheckBox cb_hide_aitalk_confirm;
	public int nFromWhere;// 地图显示界面，从哪个界面（或选择触发）跳转过来

	private ImageButton btn_map_aitalk, btn_navi_ar;
	private Button btn_map_nearby, btn_map_search;
	private ImageView btn_map_view_route,btn_zoomin, btn_zoomout;
	private MNaviImageButton btn_navi_north_icon;
	
	// 待执行的地图动作，由checkAction()处理
	public int map_action = 0;

	private boolean bHaveRoute = false, bSimulationNavi = false;// 模拟导航中为TRUE

	
	private Menu mMenu;
	private MenuInflater mMenuInflater;
	private SmsReceiverBroadCast smsReceiver;
	private boolean isRegisterSmsReceive = false;
	
	private SearchResult srUsefulAddr;

	private boolean bDo3DCtl;
	private Handler m3DCtlHandler;
	private boolean isRound3D;
	
	/**
	 * 处理语音命令识别结果
	 */
	@Override
	public void onResult(MAitalkResult result) {

		if (!bKillThread) {
			// Only the first slot and its first item ID are used. A null or empty slot list asks
			// the user to retry.
			if (result == null || result.mSlotList.isEmpty()) {
				Toast.makeText(this, getString(R.string.toast_text_retry),
						2000).show();
				return;
			}

			MAitalkSlot mas = result.mSlotList.get(0);
			int menuId = mas.mItemIds[0];
			
			//模拟导航中，不可执行搜索、附近、路线管理、开始导航、查看常用地址
			if ((menuId == 1 || menuId == 2 || menuId == 3 || menuId == 4||menuId==7||menuId==8) && bSimulationNavi) {
				Toast.makeText(this, getString(R.string.toast_text_issimulation), Toast.LENGTH_SHORT).show();
				return;
			}
			
			// While simulation is running, IDs 1, 2, 3, 4, 7 and 8 are rejected before this
			// switch.
			switch (menuId) {
			case 1:
				onClick(btn_map_search);
				break;
			case 2:
				onClick(btn_map_nearby);
				break;
			case 3:
				if (bHaveRoute) {
					toRouteManagerActivity();
				} else {
					Toast.makeText(this, getString(R.string.toast_text_cannotroutemanager),
							2000).show();
				}
				break;
			case 4:
				if (bHaveRoute) {
					if (mMenuInflater != null) {
						cleanMenu();
						mMenuInflater.inflate(R.menu.map_simnavi_options_menu,
								mMenu);
					}
					setOptionVisibility(View.GONE);
					map_action = 6;
					checkAction();
				} else {
					Toast.makeText(this, getString(R.string.toast_text_noroute),
							2000).show();
				}
				break;
			case 5:
			case 6:
				onClick(btn_map_view_route);//面板
				break;
			case 7:
			case 8:
				//查看信息
				boolean isNoAddr = false;
				
				Vector<POIObject> vUsefulPois = srUsefulAddr.getPOIs();
				if (vUsefulPois == null || vUsefulPois.isEmpty()) {
					isNoAddr = true;
				}
				if(!isNoAddr){
					int index = 0;//菜单第七项取常用地址第一项
					if (menuId == 8) {
						index=1;//菜单第八项取常用地址第二项
						// The second address needs at least two entries. With size 1, 2 > 1, so
						// the set-address toast is shown.
						if (index+1>vUsefulPois.size()) {
							isNoAddr = true;
						}
					}
					if(!isNoAddr){
						POIObject mPoi = vUsefulPois.get(index);
						if (mPoi == null) {
							isNoAddr = true;
						}
						if(!isNoAddr){
							// A latitude or longitude of 0 counts as an unset address.
							if (mPoi != null && (mPoi.getLat() == 0||mPoi.getLon()==0)) {
								isNoAddr = true;
							}
							if (!isNoAddr) {
								map_action = 1;
								ResultContainer.mPOIObject = mPoi;
								checkAction();
							}
						}
					}
				}
				if (isNoAddr) {
					Toast.makeText(this, getString(R.string.toast_text_setaddress),
	                    	2000).show();
				}
				break;
			case 9:
				// Cases 9 and 10 act only when the state differs, so repeating the same command
				// changes nothing.
				if (!ResultContainer.bSoundEnable) {
					setSoundEnable(!ResultContainer.bSoundEnable ? true : false);
				}
				break;
			case 10:
				if (ResultContainer.bSoundEnable) {
					setSoundEnable(!ResultContainer.bSoundEnable ? true : false);
				}
				break;
			case 11:
				dialogShow(getString(R.string.dialog_message26));
				break;
			case 12:
				onClick(btn_zoomin);
				break;
			case 13:
				onClick(btn_zoomout);
				break;
			case 14:
				SettingsUtils.updateState(MMapActivity.this, 3,
						0, 0);
				MapbarJNI.getInstance(MMapActivity.this).setDayNightMode(Configs.SETTINGS_DAYTYPE);
				refreshWithNoThread();
				break;
			case 15:
				SettingsUtils.updateState(MMapActivity.this, 3,
						1, 0);
				MapbarJNI.getInstance(MMapActivity.this).setDayNightMode(Configs.SETTINGS_DAYTYPE);
				refreshWithNoThread();
				break;
			case 16:
				// Cases 16 to 18 set the map type, then reuse the north icon's click handling.
				Configs.SETTINGS_MAPTYPE = 0;
				onClick(btn_navi_north_icon);
				break;
			case 17:
				Configs.SETTINGS_MAPTYPE = 2;
				onClick(btn_navi_north_icon);
				break;
			case 18:
				Configs.SETTINGS_MAPTYPE = 1;
				onClick(btn_navi_north_icon);
				break;
			
			}
		}
	}
	
	/**
	 * Clears shared results, opens the voice command screen with FROM_WHERE 1, and closes this
	 * map.
	 */
	public void showTalkDialog() {
		ResultContainer.destroyAll();
		Intent taskIntent = new Intent();
		taskIntent.setClass(MMapActivity.this, VoiceCommandActivity.class);
		taskIntent.putExtra("FROM_WHERE", 1);
		startActivity(taskIntent);
		MMapActivity.this.finish();
	}

	public void showAitalkDialog() {

		// Simulation stays paused while the dialog is open. OK, Cancel and back-key cancel each
		// resume it.
		if (bSimulationNavi) {
			pauseSimulationNavi(true);
		}
		View aitalkView = LayoutInflater.from(MMapActivity.this).inflate(
				R.layout.layer_aitalk_confirm, null);
		commandList = (ListView) aitalkView.findViewById(R.id.lv_aitalk_command);
		commandList.setItemsCanFocus(false);
		
		StringBuffer str = new StringBuffer();
		try {
			// Each "word" element of assets/menu.xml is appended with a trailing comma. split(",")
			// drops the final empty piece, so "a,b," gives two rows. Parse errors are swallowed,
			// which can leave the list partial.
			InputStream is = getAssets().open("menu.xml");
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");

			int event = parser.getEventType();
			
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT://文档的开始
					break;
				case XmlPullParser.START_TAG://元素的开始
					if ("word".equals(parser.getName())) {
						// nextText() moves the parser to the element's end tag, so next()
						// continues after it.
						str.append(parser.nextText());
						str.append(",");
					}
					break;
				case XmlPullParser.TEXT://文本
					break;
				case XmlPullParser.END_TAG://元素的结束
					break;
				}
				event = parser.next();
			}

		} catch (Exception e) {
		}

			
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.simple_list_item, str.toString().split(","));
		commandList.setAdapter(adapter);
		
		cb_hide_aitalk_confirm = (CheckBox) aitalkView.findViewById(R.id.cb_hide_aitalk_confirm);

		AlertDialog.Builder builder = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.title_aitalk))
		.setView(aitalkView)
		.setPositiveButton(getString(R.string.button_text_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// The hide choice is saved only when OK is pressed.
								if (cb_hide_aitalk_confirm.isChecked()) {
									SettingsUtils.updateState(MMapActivity.this,
											19,
											1, 0);
								}
								setRecording(true);
								if (bSimulationNavi) {
									pauseSimulationNavi(false);
								}
							}
						})
		.setNegativeButton(getString(R.string.button_text_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (bSimulationNavi) {
									pauseSimulationNavi(false);
								}
							}
						})
		.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (bSimulationNavi) {
					pauseSimulationNavi(false);
				}
			}
		});
		builder.show();
	}

	public void registerSmsReceive() {
		// The null check and the flag together keep the receiver from being registered twice.
		if (smsReceiver == null && !isRegisterSmsReceive) {
			smsReceiver = new SmsReceiverBroadCast();
			registerReceiver(smsReceiver, new IntentFilter("ExternalToSms"));
			isRegisterSmsReceive = true;
		}
	}
	private class SmsReceiverBroadCast extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Any result code other than RESULT_OK is reported as a send failure.
			int code = this.getResultCode();
			switch (code) {
			case Activity.RESULT_OK:
				Toast.makeText(MMapActivity.this, getString(R.string.loc_message_sending_success), 3000)
						.show();
				break;
			default:
				Toast.makeText(MMapActivity.this, getString(R.string.loc_message_sending_fail), 3000).show();
				break;
			}
		}

	};

	private boolean isToastShow;
	private boolean bKillThread;
	private LinearLayout toastView;
	private int province_Id;
	private boolean firstGps;

	// 点击检查是否已切换城市
	private boolean isChangeCity(Point pt) {
		// Returns true only when the province differs from the cached province_Id, and it updates
		// the cache. A second call at the same point returns false. A city ID of -1 leaves the
		// cache as it is.
		boolean isNewPrivence = false;
		if (pt != null) {
			int CityID = MapbarJNI.getInstance(this).getCityIDByPoint(pt.x, pt.y);
			if (CityID != -1) {// -1为没有定位
				int ProvinceID = MapbarJNI.getInstance(this).getCityParentById(CityID);
				// ProvinceID 为0 时以城市ID作为省级ID
				ProvinceID = (ProvinceID == 0) ? CityID : ProvinceID;
				if (ProvinceID != province_Id) {
					isNewPrivence = true;
					province_Id = ProvinceID;
				}
			}
		}
		return isNewPrivence;
	}

	// 检查数据是否下载完整，参数为省级ID
	private boolean isHaveDate(int provinceId) {
		
		// Data counts as present unless the world file name exists and "<name>_fat.evf" or
		// "<name>.evf" is missing. Finding the data also hides a visible prompt.
		boolean isDate = true;
		//省级id转换为对应世界图数据文件名
		String worldFileName = MapbarJNI.getInstance(this).getWorldFileName(provinceId);
		if (worldFileName != null && worldFileName.length() > 0) {
			File fat_file = new File(Configs.MAPBAR_DATA_PATH, worldFileName + "_fat.evf");
			File commonFile = new File(Configs.MAPBAR_DATA_PATH, worldFileName + ".evf");
			
			if(!fat_file.exists()||!commonFile.exists()){
				isDate = false;
			}else if (isToastShow) {
				toastView.setVisibility(View.GONE);
				isToastShow = false;
			}
		} else if (isToastShow) {
			toastView.setVisibility(View.GONE);
			isToastShow = false;
		}
		return isDate;
	}

	// 显示Toast
	private void showToast(String message, String provinceName) {
		// The missing province name is stored on every call, even when the prompt is already
		// visible.
		ResultContainer.missDate=provinceName;

		// 已显示时只更新提示内容
		if (isToastShow) {
			((TextView) toastView.findViewById(R.id.message)).setText(message);
			toastView.setVisibility(View.VISIBLE);
		} else {

			// The first call binds the prompt view and its buttons. Later calls only replace the
			// text. The top margin is half the screen height: 800 gives 400.
			toastView = (LinearLayout) findViewById(R.id.mytoast);
			RelativeLayout.LayoutParams lp = ((RelativeLayout.LayoutParams) toastView.getLayoutParams());
			lp.topMargin = ResultContainer.SCREEN_HEIGHT / 2;
			toastView.setLayoutParams(lp);
			TextView textView = (TextView) toastView.findViewById(R.id.message); 
			textView.setText(message);

			Button btDownload = (Button) toastView.findViewById(R.id.btn_ok);
			Button btcancle = (Button) toastView.findViewById(R.id.btn_cancel);
			btcancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isToastShow = false;
					toastView.setVisibility(View.GONE);
				}
			});

			btDownload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isToastShow = false;
					Intent intent = new Intent();
					intent.setClass(MMapActivity.this, LoadDataTabActivity.class);
					intent.putExtra("FROM_WHERE", 1);
					startActivity(intent);
					MMapActivity.this.finish();
				}
			});

			toastView.setVisibility(View.VISIBLE);
			isToastShow = true;
		}
	}

	private void checkdate(boolean gpsChange) {

		// With a GPS change, the check runs only until firstGps is set. Without one, it runs every
		// time and also sets firstGps, which ends the GPS-triggered checks.
		if (NaviSwitch.isOpenDataDownload && gpsChange&&!firstGps) {

			if (isChangeCity(MapbarJNI.getInstance(this).getCursorPoint())) {
				if (!isHaveDate(province_Id)) {
					String name=MapbarJNI.getInstance(this).getCityNameById(province_Id);
					String message = String.format(getString(R.string.nodate_mapview),name);
					showToast(message,name);
				}
			}
			firstGps = true;
		}
		if (NaviSwitch.isOpenDataDownload && !gpsChange) {
			if (isChangeCity(MapbarJNI.getInstance(this).getCursorPoint())) {
				if (!isHaveDate(province_Id)) {
					String name=MapbarJNI.getInstance(this).getCityNameById(province_Id);
					String message = String.format(getString(R.string.nodate_mapview),name);
					showToast(message,name);
				}
			}
			firstGps = true;
		}
	}

	private class OperateAdapter extends BaseAdapter {

		private String[] operates;
		private boolean[] oprBtnUnEnable;
		private boolean[] divHidden;

		public OperateAdapter(String[] opr, boolean[] unEnable, boolean[] hidden) {
			this.operates = opr;
			this.oprBtnUnEnable=unEnable;
			this.divHidden=hidden;
		}

		@Override
		public int getCount() {
			// A null array gives zero rows.
			return operates != null ? operates.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.gv_manager_list_item, null);
				holder = new ViewHolder();
				holder.tv_operate = (TextView) convertView
						.findViewById(R.id.tv_operate);
				holder.iv_divider = (ImageView)convertView
						.findViewById(R.id.iv_divider);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_operate.setText(operates[position]);
			// The enable and divider arrays must be at least as long as the operation names, or
			// getView throws.
			if(oprBtnUnEnable[position])
			{
				holder.tv_operate.setTextColor(getResources().getColor(R.color.selected_tab_title_color));
				holder.tv_operate.setOnClickListener(null);
			}
			holder.iv_divider.setVisibility(divHidden[position]?View.GONE:View.VISIBLE);
			// The row's view ID is set to its position so click handlers can tell rows apart.
			convertView.setId(position);
			return convertView;
		}

		class ViewHolder {
			TextView tv_operate;
			ImageView iv_divider;
		}
	}
	
	private class MapPointListener implements View.OnClickListener {

		private POIObject mPoi;

		public MapPointListener(POIObject poi) {
			mPoi = poi;
		}

		@Override
		public void onClick(View v) {
			Intent intent;
			// In case 94, the POI becomes the bus origin or the destination depending on
			// citybus_select_orig. Other values ignore the tap.
			switch (nFromWhere) {
			case 94:
				if (ResultContainer.citybus_select_orig) {
					ResultContainer.citybus_buschange_orig = mPoi;
				} else {
					ResultContainer.citybus_buschange_desc = mPoi;
				}
				intent = new Intent();
				intent.setClass(MMapActivity.this,
						CityBusSearchActivity.class);
				startActivity(intent);
				MMapActivity.this.finish();
				break;
			case 85:
				
				startTargetActivity(mPoi);
				MMapActivity.this.finish();
				
				break;
			default:
				break;
			}
		}
	}

	// 摄像头预览Surface回调
	private final class SufaceListener implements SurfaceHolder.Callback {

		private SensorManager sensorMgr;
		private int ori=-1,priOri=-1;
		private SensorEventListener lsn = new SensorEventListener() {
			@Override
			public void onSensorChanged(SensorEvent e) {
				// The listener removes itself after the first reading, so each startSensor() call
				// orients the preview only once.
				sensorMgr.unregisterListener(lsn);
				int x=(int)e.values[0];
				// The first accelerometer value is bucketed and multiplied by 90: x=7 gives 0,
				// x=-6 gives 180, x=2 gives 90.
				if(x>=5)ori=0;
				else if(x<=-5)ori=2;
				else ori=1;
				// The camera is re-oriented only when the bucket changes, so repeated readings in
				// the same range cost nothing.
				if(priOri!=ori){
					changeOrientation(ori*90);//翻转回正
					priOri=ori;
				}
			}
			@Override
			public void onAccuracyChanged(Sensor s, int accuracy) {
			}
		};

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			if (camera != null) {
				int o = getWindowManager().getDefaultDisplay().getRotation();
				if(o==0)o=2;
				// Display rotation 0 is treated as 2, then (o-1)*90 gives the angle: 0 gives 90, 1
				// gives 0, 2 gives 90, 3 gives 180.
				changeOrientation((o-1)*90);//横屏
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
				btn_navi_ar.setEnabled(true);
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (camera == null) {
				try {
					camera = Camera.open();
					// 为设置摄像头SurfaceView来实现预览功能
					camera.setPreviewDisplay(cameraView.getHolder());
				} catch (Exception e) {
					// If the camera cannot be opened, it is released and the voice button's click
					// handler runs instead.
					surfaceDestroyed(null);
					onClick(btn_map_aitalk);
				}
				// priOri is reset for a new camera so the next sensor reading always applies its
				// orientation.
				priOri=-1;
			}
		}

		// 设备不支持某些图片尺寸，获取摄像头支持的图片尺寸中查取与屏幕大小差值最小的尺寸
		private void setParameters(Camera.Parameters parameters) {
			// Picks the supported size whose area is closest to width*height. For 480x800
			// (384000), 640x480 differs by 76800 and 800x600 by 96000, so 640x480 wins. With <=, a
			// tie goes to the later size.
			int w = 0, h = 0, proS = 0;
			for (Camera.Size size : parameters.getSupportedPictureSizes()) {
				int pro = Math.abs(width * height - size.width * size.height);
				if (w == 0) {
					w = size.width;
					h = size.height;
					proS = pro;
					continue;
				}
				if (pro <= proS) {
					w = size.width;
					h = size.height;
					proS = pro;
				}
			}
			parameters.setPreviewSize(w, h);
			parameters.setPictureSize(w, h);
		}

		/**
		 * 改变摄像头的方向
		 */
		private void changeOrientation(int value) {
			String o = "landscape";
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				o = "portrait";
			}
			if (camera != null) {
				// Preview is stopped before the rotation is changed and restarted afterwards.
				// setDisplayOrientation is only called from API level 8.
				camera.stopPreview();
				camera.getParameters().set("orientation", o);
				camera.getParameters().setRotation(value);
				camera.getParameters().set("rotation", value);
				btn_navi_ar.setEnabled(true);
				if(Build.VERSION.SDK_INT>=8)
				camera.setDisplayOrientation(value);
				camera.startPreview();
			}
		}

		// 加速度传感器感应
		private void startSensor(){
			sensorMgr = (SensorManager) getSystemService(SENSOR_SERVICE);
			Sensor sensor = sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorMgr.registerListener(lsn, sensor,SensorManager.SENSOR_DELAY_GAME);
			btn_navi_ar.setEnabled(true);
		}
	}

	private class TouchListener implements View.OnTouchListener {

		private int guiMark = -1;

		public TouchListener(int _guiMark) {
			guiMark = _guiMark;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// For marks other than 4, pressing stops any running rotation (message 4) and starts
			// repeating guiMark until the finger lifts. Mark 4 toggles on lift instead.
			int gesture = event.getAction();
			switch (gesture) {
			case MotionEvent.ACTION_DOWN:
				if (guiMark != 4) {
					isRound3D = false;
					m3DCtlHandler.removeMessages(4);
					bDo3DCtl = true;
					m3DCtlHandler.sendEmptyMessage(guiMark);
				}
				break;
			case MotionEvent.ACTION_UP:
				// 标记4为3D旋转：抬起时切换开始/停止
				if (guiMark == 4) {
					if (isRound3D) {
						isRound3D = false;
						bDo3DCtl = false;
						m3DCtlHandler.removeMessages(guiMark);
					} else {
						isRound3D = true;
						bDo3DCtl = true;
						m3DCtlHandler.sendEmptyMessage(guiMark);
					}
				} else {
					bDo3DCtl = false;
					m3DCtlHandler.removeMessages(guiMark);
				}
				break;
			default:
				break;
			}
			// Returning false leaves the event unconsumed, so the view's own click and press
			// handling still runs.
			return false;
		}
	}

}
