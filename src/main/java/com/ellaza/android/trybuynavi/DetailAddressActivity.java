/*
 * Shows the details of the point of interest held in ResultContainer.mPOIObject (name, address,
 * phone, description and photo) under a grid of action buttons. onCreate merges a resource array
 * of route actions with extra entries (favourites, common addresses and, in the full version, send
 * to friend). init() then decides which buttons are disabled. doOperate works out which action was
 * tapped by matching the button label against operatesAll, and then opens the map, the favourite
 * editor or the common-address picker. The origin code ResultContainer.detail_frome_where, set in
 * getFromWhere(), decides where backActivity() returns and which caches endProcess() clears.
 * onResume refills the text, photo and grid column count each time the page comes back.
 */
package com.ellaza.android.trybuynavi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.CountryInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MTitleSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements View.OnClickListener so that onClick handles the address, phone and more-text views;
 * grid buttons get their own listeners in OperateAdapter.
 */
public class DetailAddressActivity extends MTitleSubActivity implements
		View.OnClickListener {
	private static final String TAG = "DetailAddressActivity";
	private TextView tv_detail_detail;
	private Button btn_detail_call;
	private GridView gv_detail_manager_list;
	private LinearLayout ll_detail_split_line;
	private Button btn_detail_view;
	private ImageView iv_detail_photo;
	private TextView tv_detail_name;
	
	/**
	 * Decoded photo shown in iv_detail_photo; recycle() frees it before each new decode and again
	 * in onDestroy.
	 */
	private Bitmap mBitmap;
	
	public static boolean IsEdited = false;

	/**
	 * Last measured screen size, rounded down to even values by initSize(); both start at 0, so
	 * the first initSize() call with a non-zero size reports a change.
	 */
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;
	/**
	 * Common-address picker built by showAlert(), kept so that the list's item listener can
	 * dismiss it after saving.
	 */
	private Dialog alertDialog;
	private LayoutInflater mMainInflater;
	private TextView view_text_more;
	private LinearLayout view_text_text;
	private boolean isVertical;
	/** 记录传入的 CURRENT_ITEM */
	private int itemState = -1;

	/**
	 * Broadcast fired when the coupon SMS is sent; it carries the SENT action that smsReceiver is
	 * registered for.
	 */
	private PendingIntent sentPI;
	/**
	 * A single receiver instance, registered in getCoup() and unregistered by itself when its
	 * broadcast arrives.
	 */
	private SmsReceiverBroadCast smsReceiver = new SmsReceiverBroadCast();

	/**
	 * Message for managed dialog 0; showAlertDialog() writes it before showDialog(0), and
	 * onCreateDialog reads it.
	 */
	private String alertInfo = null;
	private LayoutInflater mInflater;
	private String SENT = "SMS_SENT";
	
	/**
	 * Labels for the common-address picker; entry i stands for stored slot i, and the labels are
	 * filled in onCreate.
	 */
	private String[] usefulName;
	/** 操作列表 */
	private String[] operates ;
	/** newOperates用来存放operates和usermore的值【新建数字列表,长度用length-1】 */
	private String[] newOperates;
	
	/** 全部操作列表 */
	private String[] operatesAll;
	/**存储详细描述*/
	public static String detail_more;
	/** 更多 */
	private String[] usermore;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugManager.println(TAG, "====================onCreate");
		setContentView(R.layout.layer_detailaddress);
		setPageTitle();
		getFromWhere();
		mInflater = LayoutInflater.from(this);

		tv_detail_detail = (TextView) findViewById(R.id.tv_detail_detail);
		tv_detail_name = (TextView) findViewById(R.id.tv_detail_name);
		btn_detail_call = (Button) findViewById(R.id.btn_detail_call);
		gv_detail_manager_list = (GridView) findViewById(R.id.gv_detail_manager_list);
		view_text_more = (TextView) findViewById(R.id.view_text_more);
		view_text_text = (LinearLayout) findViewById(R.id.view_text_text);
		ll_detail_split_line = (LinearLayout) findViewById(R.id.ll_detail_split_line);
		ll_detail_split_line.setVisibility(View.GONE);
		btn_detail_view = (Button) findViewById(R.id.btn_detail_view);
		iv_detail_photo = (ImageView) findViewById(R.id.iv_detail_photo);
		gv_detail_manager_list.setFocusable(false);

		btn_detail_call.setOnClickListener(this);
		view_text_more.setOnClickListener(this);
		//设置显示在地图上的时候 监听
		btn_detail_view.setOnClickListener(this);

		operates = getResources().getStringArray(R.array.detail_list_manager);
		operatesAll = getResources().getStringArray(R.array.detail_list_manager);

		// 判断是否是高级版
		// 是否显示发送到好友
		if (ResultContainer.bFullFunction) {
			// Only the full version gets the third extra entry, which is why doOperate's index-5
			// branch and doAction's case 2 also test bFullFunction.
			usermore = new String[] {
					getString(R.string.button_text_to_favorites),
					getString(R.string.button_text_to_common),
					getString(R.string.button_text_to_friends) };
		} else {
			usermore = new String[] {
					getString(R.string.button_text_to_favorites),
					getString(R.string.button_text_to_common) };
		}

		// newOperates keeps every operates entry but the last, then appends usermore, because the
		// second copy starts at operates.length - 1. For example, 4 resource entries and 3 extras
		// give 6 slots: indexes 0 to 2 from operates and 3 to 5 from usermore.
		newOperates = new String[operates.length + usermore.length - 1];
		System.arraycopy(operates, 0, newOperates, 0, operates.length);
		System.arraycopy(usermore, 0, newOperates, operates.length - 1,usermore.length);
		// operatesAll now refers to the same array as newOperates, so later writes to newOperates
		// in init() also change the labels that doOperate compares against.
		operatesAll = newOperates;

		usefulName = getResources().getStringArray(R.array.useful_address_list_name);
		// 初始化常用地址信息
		String[] tempUsefulName = usefulName;
		// Slots below count already exist in the native store. Missing ones are appended with zero
		// coordinates and the default label, so that getUseFulAddrItem(i) below has an item for
		// every index.
		int count = MapbarJNI.getInstance(this).getUseFulAddrCount();
		for (int i = 0; i < usefulName.length; i++) {
			if (i >= count) {
				MapbarJNI.getInstance(this)
						.addUseFulAddrItem(0, 0, 0, 0, 0, usefulName[i], "","", "");
			}
			String name = MapbarJNI.getInstance(this).getUseFulAddrItem(i).getName().trim();
			// A blank stored name is reset to the default label with zero coordinates.
			if (name == null || name.length() == 0) {
				MapbarJNI.getInstance(this).updateUseFulAddrItem(i, 0, 0, 0, 0,0, usefulName[i], "", "", "");
			} else {
				// The first two slots always show their resource label. Later slots show the
				// stored name unless it is one of the placeholder names 地址1, 地址2 or 地址3.
				if (i < 2) {
					usefulName[i] = tempUsefulName[i];
				} else {
					if ("地址1".equals(name)|| "地址2".equals(name)|| "地址3".equals(name)) {
						usefulName[i] = tempUsefulName[i];
					} else {
						usefulName[i] = name;
					}
				}
			}
		}
		mMainInflater = LayoutInflater.from(this);
		// init() depends on operates, usermore and newOperates, which are all prepared above.
		init();
	}

	/**
	 * 判断是否显示轻触查看图片
	 * */
	private void loadImage() {
		// Only an existing file at the POI's photo path shows the image and the split line.
		// Otherwise the split line stays hidden, as onCreate set it.
		if (ResultContainer.mPOIObject.getPhotoPath()!=null&&ResultContainer.mPOIObject.getPhotoPath().length()!=0) {
			String photoPath = ResultContainer.mPOIObject.getPhotoPath();
			File file = new File(photoPath);
			if (file.exists()) { // 路径存在
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A sample size of 1 decodes at full resolution without downscaling.
				options.inSampleSize = 1; // 图片缩放比例
				// Frees a bitmap from an earlier onResume before replacing it.
				this.recycle();
				mBitmap = BitmapFactory.decodeFile(photoPath, options);
				iv_detail_photo.setImageBitmap(mBitmap);
				ll_detail_split_line.setVisibility(View.VISIBLE);
			}
		}
	}

	private void recycle() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * 设置标题名称
	 */
	private void setPageTitle() {
		setCustomTitle();
		setTitle(getResources().getString(R.string.default_text_nearby_detail));
		setHideTopRightView(true);
		// The top-left title button runs the same back routing as the hardware back key in
		// onKeyDown.
		setTopLeftViewClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backActivity();
			}
		});
	}

	
	/**
	 * Builds the disabled flags and the final labels for the action grid. It does nothing without
	 * a POI, and it attaches the adapter only when the POI is not empty.
	 */
	private void init() {
		if (ResultContainer.mPOIObject != null) {
			// True means the button at that index is shown greyed out and disabled; every flag
			// starts as false.
			boolean[] oprBtnUnEnable = new boolean[newOperates.length];

			List<String> list = new ArrayList<String>();
			for (int i = 0; i < newOperates.length; i++) {
				list.add(newOperates[i]);
			}

			// Only indexes 0 to 2 get conditions. Index 0 is disabled with no origin point outside
			// the current country, index 1 while GPS is connected inside the current country, and
			// index 2 when mDecsPoint is null.
			for (int i = 0; i < operates.length; i++) {
				// 没有起点且不在当前国家时，不能点第一个操作
				if (i == 0) {
					if (ResultContainer.mOrigPoint == null&& !GpsInfo.bInCurrentCountry) {
						oprBtnUnEnable[i] = true;
					}
				}
				// 不能点经由点
				if (ResultContainer.mDecsPoint == null&& i == 2) {
					oprBtnUnEnable[i] = true;
				}
				// 在当前国家并且 有gps信号
				if(GpsInfo.mConnected && GpsInfo.bInCurrentCountry
						&& i == 1){
					oprBtnUnEnable[i] = true;
				}
			}

			// 修改如果已经是收藏夹的 更改成 编辑收藏
			if (ResultContainer.mPOIObject.getFavID() != -1) {
				usermore[0] = getString(R.string.menu_text_edit_favorites);
			}

			// Rewrites the usermore tail of newOperates. For example, with 4 resource entries and
			// 3 extras, i runs from 4 to 6 and fills newOperates[3] to newOperates[5] from
			// usermore[0] to usermore[2].
			for (int i = operates.length; i < usermore.length + operates.length; i++) {
				 newOperates[i - 1] = usermore[i - operates.length];
				 list.set(i - 1, newOperates[i - 1]);
			}
			// operates is rebuilt as a copy with the same length as newOperates, so doOperate can
			// index it directly by grid position.
			operates = new String[list.size()];
			for (int i = 0; i < list.size(); i++) {
				operates[i] = list.get(i);
			}

			// 如果POI不为空，就显示列表
			if (!ResultContainer.mPOIObject.isEmpty()) {
				gv_detail_manager_list.setAdapter(new OperateAdapter(oprBtnUnEnable));
			}
		}
	}

	/**
	 * One button per newOperates entry; each position indexes both newOperates and the flag array.
	 */
	private class OperateAdapter extends BaseAdapter {
		private boolean[] oprBtnUnEnable;

		public OperateAdapter(boolean[] unEnable) {
			oprBtnUnEnable = unEnable;
		}

		@Override
		public int getCount() {
			return newOperates.length;// 有多少个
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.simple_detail_list_item, null);
				holder = new ViewHolder();
				// 按钮
				holder.btn_operate = (Button) convertView.findViewById(R.id.btn_operate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 从name数组中取出name给当前item
			holder.btn_operate.setText(newOperates[position]);
			// A disabled button gets the selected-tab title colour and ignores taps.
			if (oprBtnUnEnable[position]) {
				holder.btn_operate.setTextColor(getResources().getColor(R.color.selected_tab_title_color));
				holder.btn_operate.setEnabled(false);
			}
			// A new listener is attached on every bind and captures the current position, so a
			// recycled view dispatches the item it now shows.
			holder.btn_operate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					doOperate(position);
				}
			});
			convertView.setId(position);
			
			return convertView;
		}

		class ViewHolder {
			Button btn_operate;
		}
	
	}
	/**
	 * 执行相关操作
	 * 
	 * @param id
	 */
	private void doOperate(int id) {
		// The action is found by comparing the label at the grid position with operatesAll, so
		// each branch depends on the order of labels rather than on fixed ids. A null POI does
		// nothing.
		if (ResultContainer.mPOIObject != null) {
			if (operates[id].equals(operatesAll[0])) {
				// 设为起点
				Point pt = new Point(ResultContainer.mPOIObject.getLon(),ResultContainer.mPOIObject.getLat());
				// Rejects a point near the current origin (message 34), or near a via point, whose
				// index tmp is placed between messages 36 and 37.
				if (ResultContainer.isNearbyOrigPoint(this, pt)) {
					showAlertDialog(getString(R.string.dialog_message34));
				} else {
					int tmp = ResultContainer.getNearbyViaPoint(this, pt);
					if (tmp != -1) {
						showAlertDialog(getString(R.string.dialog_message36)+ tmp + getString(R.string.dialog_message37));
					} else {

						RouteRuleDialog dia = new RouteRuleDialog(this);
						dia.setPositiveButtonObserver(new RouteRuleDialog.IObserver() {

							@Override
							public void update() {
								Intent intentMap = new Intent();
								intentMap.setClass(DetailAddressActivity.this,MMapActivity.class);
								intentMap.putExtra("ACTION_FLAG",1);
								startActivity(intentMap);
								// endProcess() clears the caches tied to the origin code before
								// this page finishes.
								endProcess();
								finish();
							}
						});
						// When the route-rule dialog's default is already checked, the map opens
						// at once with ACTION_FLAG 1; otherwise the dialog's positive button does
						// the same after the user confirms.
						if (dia.getDefaultChecked()) {
							Intent intentMap = new Intent();
							intentMap.setClass(this, MMapActivity.class);
							intentMap.putExtra("ACTION_FLAG",1);
							startActivity(intentMap);
							endProcess();
							finish();
						} else {
							dia.openDialog();
						}
					}
				}

			} else if (operates[id].equals(operatesAll[1])) {
				// 设为终点

				Point pt = new Point(ResultContainer.mPOIObject.getLon(), ResultContainer.mPOIObject.getLat());
				// The same proximity checks, this time against the destination; the map then opens
				// with ACTION_FLAG 2.
				if (ResultContainer.isNearbyDestPoint(this, pt)) {
					showAlertDialog(getString(R.string.dialog_message34));
				} else {
					int tmp = ResultContainer.getNearbyViaPoint(this, pt);
					if (tmp != -1) {
						showAlertDialog(getString(R.string.dialog_message36)+ tmp + getString(R.string.dialog_message37));
					} else {
						Intent intentMap = new Intent();
						intentMap.setClass(this, MMapActivity.class);
						intentMap.putExtra("ACTION_FLAG",2);
						startActivity(intentMap);
						endProcess();
						finish();
					}
				}
			
				
			} else if (operates[id].equals(operatesAll[2])) {
				// 加入到经由点
				Point pt = new Point(ResultContainer.mPOIObject.getLon(),ResultContainer.mPOIObject.getLat());
				// A first check against the destination and via points; setViaPoint() then repeats
				// fuller checks before adding the point.
				if (ResultContainer.isNearbyDestPoint(this, pt)) {
					showAlertDialog(getString(R.string.dialog_message34));
				} else {
					int tmp = ResultContainer.getNearbyViaPoint(this, pt);
					if (tmp != -1) {
						showAlertDialog(getString(R.string.dialog_message36)+ tmp + getString(R.string.dialog_message37));
					} else {
						setViaPoint();
					}
				}
				
			} else if (operates[id].equals(operatesAll[3])) {
				// 加入到我的收藏
	
				Intent intentFavoriteEdit = new Intent();
				intentFavoriteEdit.setClass(this, DetailEditExActivity.class);
				// ACTION_FLAG 2 asks the editor to edit the existing favourite, and 1 to create a
				// new one.
				intentFavoriteEdit.putExtra("FROM_WHERE",70);
				// 判断是否是收藏过的 收藏过的修改 没收藏的暂存为我的收藏
				if (ResultContainer.mPOIObject.getFavID() != -1) {
					intentFavoriteEdit.putExtra("ACTION_FLAG", 2);
				} else {
					intentFavoriteEdit.putExtra("ACTION_FLAG", 1);
				}
				startActivity(intentFavoriteEdit);
				finish();
			} else if (operates[id].equals(operatesAll[4])) {
				// 加入到常用地址
				showAlert();
				
			} else if (operates[id]
					.equals(operatesAll[5])
					&& ResultContainer.bFullFunction) {
				// 发送到好友
				// 保存照片 暂存
				if (ResultContainer.location_Photo_niniImage != null) {
					// The location photo's original image name is copied into the POI before
					// DetailEditExActivity opens with ACTION_FLAG 3.
					ResultContainer.mPOIObject.setPhotoPath(ResultContainer.location_Photo_niniImage.getOrigImageName());
				}
				Intent intentSendSMS = new Intent();
				intentSendSMS.setClass(this, DetailEditExActivity.class);
				intentSendSMS.putExtra("FROM_WHERE",70);
				intentSendSMS.putExtra("ACTION_FLAG", 3);
				startActivity(intentSendSMS);
				finish();
			}
		}

	}
	
	


	/**
	 * 操作事件
	 * */
	protected void doAction(int sPresseCount) {
		// Indexes here count within usermore: 0 for favourites, 1 for common addresses and 2 for
		// send to friend (full version only). Any other value does nothing, and each branch
		// mirrors the matching branch of doOperate.
		if (sPresseCount == 0) {
			// 添加到收藏夹
			Intent intentFavoriteEdit = new Intent();
			intentFavoriteEdit.setClass(this, DetailEditExActivity.class);
			intentFavoriteEdit.putExtra("FROM_WHERE", 70);
			// 判断是否是收藏过的 收藏过的修改 没收藏的暂存为我的收藏
			if (ResultContainer.mPOIObject.getFavID() != -1) {
				intentFavoriteEdit.putExtra("ACTION_FLAG",2);
			} else {
				intentFavoriteEdit.putExtra("ACTION_FLAG",1);
			}
			startActivity(intentFavoriteEdit);
			finish();
		} else if (sPresseCount == 1) {
			// 加入到常用地址
			showAlert();
		} 
		else if (sPresseCount == 2 && ResultContainer.bFullFunction) {
			// 发送到好友
			// 保存照片 暂存
			if (ResultContainer.location_Photo_niniImage != null) {
				ResultContainer.mPOIObject.setPhotoPath(ResultContainer.location_Photo_niniImage.getOrigImageName());
			}
			Intent intentSendSMS = new Intent();
			intentSendSMS.setClass(this, DetailEditExActivity.class);
			intentSendSMS.putExtra("FROM_WHERE",70);
			intentSendSMS.putExtra("ACTION_FLAG", 3);
			startActivity(intentSendSMS);
			finish();
		}

	}


	/**
	 * Asks for confirmation before getCoup() runs; the negative button only closes the dialog.
	 */
	private void showGetCoupAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_message107));
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						getCoup();

					}
				});
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle),
				null);
		builder.show();
	}

	/**
	 * 电子券获取
	 * */
	private void getCoup() {
		// Shows progress dialog 1, then registers smsReceiver before sending so that the broadcast
		// from sentPI is caught. Each call registers the receiver again, and it unregisters itself
		// when it fires.
		showDialog(1);
		sentPI = PendingIntent.getBroadcast(this, 0, new Intent(SENT), 0);
		registerReceiver(smsReceiver, new IntentFilter(SENT));
		ResultContainer.send(this, ResultContainer.mPOIObject.couponPhone,ResultContainer.mPOIObject.couponContent, sentPI);
	}
   /**
    * 加入到常用地址 弹出对话框
    * */
	private void showAlert() {
		ListView view = (ListView) mMainInflater.inflate(R.layout.layout_useful_list, null);

		// The picker lists usefulName, so a tapped position is the slot index passed to
		// saveUsefulAddress.
		ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(this, R.layout.useful_list_item, usefulName);
		view.setAdapter(adapter1);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,int position, long id) {
				saveUsefulAddress(position);
				alertDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		alertDialog = builder.show();
		// Volume keys adjust the music stream while the picker is open.
		alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	/**
	 * 保存 常用地址  编辑与否
	 * */
	private void saveUsefulAddress(final int id) {
		if (ResultContainer.mPOIObject != null) {
			POIObject mPoi;
			// The current POI is cloned but keeps the chosen slot's favID and name, so only the
			// location data moves into the slot.
			POIObject poi = MapbarJNI.getInstance(this).getUseFulAddrItem(id);
			mPoi = POIObject.clonePOI(ResultContainer.mPOIObject);
			mPoi.setFavID(poi.getFavID());
			mPoi.setName(poi.getName());
			// A slot with non-zero longitude and latitude counts as occupied, and the user must
			// confirm before it is overwritten; an empty slot is saved at once.
			boolean b = poi.getLon() != 0 && poi.getLat() != 0;
			if (b) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.dialog_message17);
				builder.setPositiveButton(R.string.button_text_ok,new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								saveIt(mPoi);
							}
						});
				builder.setNegativeButton(R.string.button_text_cancle, null);
				builder.show();
			} else {
				saveIt(mPoi);
			}
		}
	}
	
	private void saveIt(POIObject mPoi) {
		// The boolean returned by updateUseFulAddrItem selects the success toast (message 18) or
		// the failure toast (message 19).
		boolean bUpdate = MapbarJNI.getInstance(this).updateUseFulAddrItem(
				mPoi.getFavID(), mPoi.getLon(), mPoi.getLat(),
				mPoi.getNaviLon(), mPoi.getNaviLat(), mPoi.getType(),
				mPoi.getName(), mPoi.getAddress(), "", "");
		String alertWord;
		if (bUpdate) {
			alertWord = getString(R.string.dialog_message18);
		} else {
			alertWord = getString(R.string.dialog_message19);
		}
		Toast.makeText(this, alertWord, 2000).show();
	}
	
	/**
	 * 数据赋值--设置内容
	 */
	private void setPoiInfo() {
		if (ResultContainer.mPOIObject != null) {
			String name = ResultContainer.mPOIObject.getName();
			String address = ResultContainer.mPOIObject.getAddress();
			String phone = ResultContainer.mPOIObject.getPhone();
			String detail = ResultContainer.mPOIObject.getDetail();
			// 详细信息只有&nbsp;时视为空串
			if (detail != null
					&& detail.replaceFirst("&nbsp;", "").length() == 0) {
				detail = "";
			}
			// The full detail text is stored in the static field before it is truncated below.
			detail_more = detail;
			// 判断
			if (name == null || "".equals(name.trim())) {
				name = getString(R.string.view_text_noinfo);
			}
			if (address == null || "".equals(address.trim())) {
				address = getString(R.string.view_text_noinfo);
			}
			if (phone == null || "".equals(phone.trim())) {
				// An empty phone shows the no-info text and also hides the call button.
				phone = getString(R.string.view_text_noinfo);
				btn_detail_call.setVisibility(View.GONE);
			}
			if (detail == null || "".equals(detail.trim())) {
				// An empty description hides both the text block and the more link.
				view_text_text.setVisibility(View.GONE);
				view_text_more.setVisibility(View.GONE);
			}
			if (detail == null) {
				detail = "";
			}
			
			//返回的长度为不超过100位的
			if (detail.length()==100||detail.length()<100) {
				detail = detail.substring(0,detail.length());
				view_text_more.setVisibility(View.GONE);
			}

			if (detail.length() > 100) {
				detail = detail.substring(0, 100)+ "...";
			}
			tv_detail_detail.setText(detail);
			tv_detail_name.setText(name);
			// 当大于指定字符，截取显示
			if (address.length() > 100) {
				address = address.substring(0, 100) + "...";
			}
			// 设置信息，填空的没有标出，不如显示“暂无” 的样式
			btn_detail_view.setText(" " + getString(R.string.view_text_address) + " " + address);
			btn_detail_call.setText(" " + getString(R.string.view_text_phone) + " " + phone);
			loadImage();
		}
	}
	/**
	 * 回到本地搜索结果
	 * */
	private void backToLocal() {
		Intent intentSearchResult = new Intent();
		intentSearchResult.setClass(this, SearchResultActivity.class);
		startActivity(intentSearchResult);
		// Caches 4 and 87 are cleared only after the result screen has been started.
		ResultContainer.destroy(4);
		ResultContainer.destroy(87);
		finish();
	}

	/**
	 * 回到网络搜索结果*/
	private void backToNetwork() {
		Intent intentSearchResultNet = new Intent();
		intentSearchResultNet.setClass(this, SearchResultNetActivity.class);
		startActivity(intentSearchResultNet);
		ResultContainer.destroy(4);
		ResultContainer.destroy(87);
		finish();
	}

	// 各界面返回上一级的方法
	private void backActivity() {
		// The POI is cleared before routing back. An origin code not listed below just closes this
		// page.
		ResultContainer.mPOIObject = null;
		// Each origin code opens its screen and clears cache 4, except that code 21 clears cache
		// 21 and code 85 hands over to startTargetActivity without clearing. The search, hotel,
		// favourites, bus and location-message screens get the code back as CURRENT_ITEM.
		switch (ResultContainer.detail_frome_where) {
		case 3:
		case 5:
		case 17:
		case 18:
			// 返回搜索界面
			Intent intentSearch = new Intent();
			intentSearch.setClass(this, SearchActivity.class);
			intentSearch.putExtra("CURRENT_ITEM",ResultContainer.detail_frome_where);
			startActivity(intentSearch);
			ResultContainer.destroy(4);
			finish();
			break;
			// 电子券
		case 54:
			Intent intentcoupon = new Intent();
			intentcoupon.setClass(this, CouponManagerActivity.class);
			intentcoupon.putExtra("CURRENT_ITEM", 54);
			// Code 54 sets ResultContainer.requestType to 2, while code 55 sets
			// CouponRoundActivity.requestType to 0 before the same coupon manager starts.
			ResultContainer.requestType = 2;
			startActivity(intentcoupon);
			ResultContainer.destroy(4);
			finish();
			break;
		// 周边查询电子券
		case 55:
			Intent intentcoupon1 = new Intent();
			intentcoupon1.setClass(this, CouponManagerActivity.class);
			intentcoupon1.putExtra("CURRENT_ITEM", 55);
			CouponRoundActivity.requestType = 0;
			startActivity(intentcoupon1);
			ResultContainer.destroy(4);
			finish();
			break;
		// 网络酒店预订
		case 59:
		case 60:
			Intent intentFavorite1 = new Intent();
			intentFavorite1.setClass(this, OnlineHotelBookActivity.class);
			intentFavorite1.putExtra("CURRENT_ITEM",
					ResultContainer.detail_frome_where);
			startActivity(intentFavorite1);
			ResultContainer.destroy(4);
			finish();
			break;
		case 10:
		case 11:
		case 12:
		case 13:
			intentFavorite1 = new Intent();
			intentFavorite1.setClass(this, OnlineGoldServiceActivity.class);
			startActivity(intentFavorite1);
			ResultContainer.destroy(4);
			finish();
			break;
		case 29:
			// 返回收藏夹
			Intent intentFavorite = new Intent();
			intentFavorite.setClass(this, FavoriteActivity.class);
			intentFavorite.putExtra("CURRENT_ITEM",
					ResultContainer.detail_frome_where);
			startActivity(intentFavorite);
			ResultContainer.destroy(4);
			finish();
			break;
		case 28:
			Intent intentMyHistoryDest = new Intent();
			intentMyHistoryDest.setClass(this, MyFavoriteActivity.class);
			startActivity(intentMyHistoryDest);
			ResultContainer.destroy(4);
			finish();
			break;
		case 21:
			Intent intentDetail = new Intent();
			intentDetail.setClass(this, MyHistoryDestActivity.class);
			startActivity(intentDetail);
			ResultContainer.destroy(21);
			finish();
			break;
		case 35:
			// 返回公交搜索
			Intent intentSearchBus = new Intent();
			intentSearchBus.setClass(this, SearchBusActivity.class);
			intentSearchBus.putExtra("CURRENT_ITEM",
					ResultContainer.detail_frome_where);
			startActivity(intentSearchBus);
			ResultContainer.destroy(4);
			finish();
			break;

		// 定位信息
		case 41:
		case 42:
			Intent intentsms = new Intent();
			intentsms.setClass(this, LocMessageActivity.class);
			intentsms.putExtra("CURRENT_ITEM", ResultContainer.detail_frome_where);
			startActivity(intentsms);
			ResultContainer.destroy(4);
			finish();
			break;
		// 定位照片
		case 43:
			Intent intentLocationPhoto = new Intent();
			intentLocationPhoto.setClass(this, LocationPhotoActivity.class);
			startActivity(intentLocationPhoto);
			ResultContainer.destroy(4);
			finish();
			break;
		// 本地POI搜索
		case 80:
			backToLocal();
			break;
		// 网络poi搜索
		case 93:
			backToNetwork();
			break;
		// 回到地图界面
		case 1:
			Intent intentMMap = new Intent();
			intentMMap.setClass(this, MMapActivity.class);
			startActivity(intentMMap);
			ResultContainer.destroy(4);
			finish();
			break;
		case 89:
			Intent intentBusLine = new Intent();
			intentBusLine.setClass(this, BusLineActivity.class);
			intentBusLine.putExtra("CURRENT_ITEM", 89);
			startActivity(intentBusLine);
			ResultContainer.destroy(4);
			finish();
			break;
		case 85:
			ResultContainer.startTargetActivity(this);
			finish();
			break;
		case 92:
			Intent intentScanner = new Intent();
			intentScanner.setClass(this, MRealityActivity.class);
			// This page is switched to portrait before MRealityActivity starts.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			startActivity(intentScanner);
			ResultContainer.destroy(4);
			finish();
			break;
		case 45:
		      Intent intentCamera = new Intent();
		      intentCamera.setClass(this, CameraActivity.class);
		      startActivity(intentCamera);
		      ResultContainer.destroy(4);
		      finish();
		      break;
		default:
			// An origin code with no case only closes this page, and the POI has already been
			// cleared above.
			finish();
			break;
		}
	}

	// 在界面点击返回键时同时执行
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		/** 若为返回键则执行相关方法 */
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backActivity();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
	/**
	 * 显示提示对话框
	 * 
	 */
	private void showAlertDialog(String word) {
		alertInfo = word;
		showDialog(0);
	}

	/*
	 * 拨打电话CALL
	 */
	private void selectPhoneNum(final String[] cellNums) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_select_phone_number);
		builder.setIcon(android.R.drawable.sym_action_call);
		builder.setCancelable(true);
		builder.setItems(cellNums, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Each number is trimmed and passed through Utils.availPhoneNum. ACTION_DIAL opens
				// the dialer with the number filled in rather than placing the call.
				Intent mIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ Utils.availPhoneNum(cellNums[which].trim())));
				startActivity(mIntent);
			}
		});
		// 添加完之后，显示对话框
		builder.show();
	}
	/**
	 * 与在地图上显示的确定执行事件
	 * */
	@Override
	public void onClick(View view) {
		int viewID = view.getId();
		Intent intent = null;
		switch (viewID) {
		// 调用地图
		case R.id.btn_detail_view:
			if (ResultContainer.mPOIObject == null) return ;
			// For a POI outside the current country, the map is switched first. The current centre
			// is saved, the country at the navigation point is looked up, and if it is found, its
			// index is stored under setting 22 before setOtherCountryChange runs.
			if (!ResultContainer.isInCurrentCountry(this,ResultContainer.mPOIObject.getNaviLon(),ResultContainer.mPOIObject.getNaviLat())) {
				ResultContainer.saveLastCenterCarPoint(this);
				CountryInfo ci = MapbarJNI.getInstance(this).getCountryInfoByPoint(
						ResultContainer.mPOIObject.getNaviLon(),ResultContainer.mPOIObject.getNaviLat());
				if (ci != null) {
					SettingsUtils.updateState(this, 22,ci.mIndex, 0);
					ResultContainer.setOtherCountryChange(this, ci);
				}
			}
			intent = new Intent();
			intent.setClass(this, MMapActivity.class);
			intent.putExtra("FROM_WHERE", 70);
			intent.putExtra("ACTION_FLAG",3);
			startActivity(intent);
			finish();
			break;
		case R.id.btn_detail_call:
			//如果号码为空的话，什么都不做。(即暂无)
			if (ResultContainer.mPOIObject != null && (ResultContainer.mPOIObject.getPhone() != null && !"".equals(ResultContainer.mPOIObject.getPhone().trim()))) {
				// The phone is split when it contains a comma, a semicolon or any inner
				// whitespace. For example, "010-1; 010-2" splits into "010-1", "" and "010-2"; the
				// empty piece is dropped and a picker offers two numbers.
				if (ResultContainer.mPOIObject.getPhone().contains(";")|| ResultContainer.mPOIObject.getPhone().contains(",")|| ResultContainer.mPOIObject.getPhone().trim().matches("(?s).*\\s.*")) {
					String[] pnum = (ResultContainer.mPOIObject.getPhone())
							.split("[,;\\s]");
					ArrayList<String> retNum = new ArrayList<String>();
					for (int i = 0; i < pnum.length; i++) {
						if (pnum[i].length() != 0) {
							retNum.add(pnum[i]);
						}
					}
					//如果返回的电话内容存在 " " ";" 等符号
					selectPhoneNum(retNum.toArray(new String[retNum.size()]));
				} else {
					// A single number opens the dialer directly, without a picker.
					Intent mIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+ Utils.availPhoneNum(ResultContainer.mPOIObject.getPhone())));
					startActivity(mIntent);
				}
			}
			break;
		case R.id.view_text_more:
			intent = new Intent();
			intent.setClass(this, DetailDetailsAddressActivity.class);
			// The full description page opens and this page finishes, so returning does not come
			// back here.
			startActivity(intent);
			finish();
			break;
		
		default:
			break;
		}
	}

	/**
	 *执行完之后，处理一些不必要的数据，等下次在使用时，重新加载 
	 * */
	private void endProcess() {
		// Clears the ResultContainer caches tied to the origin code, then always clears cache 4.
		switch (ResultContainer.detail_frome_where) {
		case 3:
		case 5:
		case 17:
		case 18:
			ResultContainer.destroy(16);
			break;
		case 10:
		case 11:
		case 12:
		case 13:
			ResultContainer.destroy(9);
			break;
		case 21:
		case 28:
			ResultContainer.destroy(74);
			break;
		case 35:
		case 89:
			ResultContainer.destroy(80);
			ResultContainer.destroy(87);
			break;
		// Cases 43 and 45 have no break and continue into the calls of cases 80 and 93; case 80
		// continues into 93. For those origins, caches 80, 14 and 87 are each destroyed twice.
		case 43:
		case 45:
			ResultContainer.destroy(43);
		case 80:
			ResultContainer.destroy(80);
			ResultContainer.destroy(14);
			ResultContainer.destroy(87);
		case 93:
			ResultContainer.destroy(80);
			ResultContainer.destroy(14);
			ResultContainer.destroy(87);
			break;
		default:
			break;

		}
		ResultContainer.destroy(4);
	}

	/**
	 * 开启线路
	 */
	private void startRoute() {
		// Opens the map with ACTION_FLAG 5 after a via point was added or replaced, then runs the
		// same cleanup as the other map exits.
		Intent intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		intentMap.putExtra("ACTION_FLAG", 5);
		startActivity(intentMap);
		endProcess();
		finish();
	}

	/**
	 *经由点已满时，替换最后一个经由点
	 *
	 */
	private void dialogViapointShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_message25));
		builder.setPositiveButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// With a destination count above 2, the route point at tmp - 2 (index 3
						// when tmp is 5) is saved to mTmpPoi with action 14 and then overwritten
						// with this POI. With 2 or fewer, nothing changes and no route starts.
						int tmp = MapbarJNI.getInstance(DetailAddressActivity.this).getDestinationNum();
						if (tmp > 2) {
							ResultContainer.tmpPoiAction = 14;
							ResultContainer.mTmpPoi = MapbarJNI.getInstance(
											DetailAddressActivity.this)
									.getRoutePoint(tmp - 2);
							MapbarJNI.getInstance(DetailAddressActivity.this)
									.updateRoutePoint(
											tmp - 2,
											ResultContainer.mPOIObject
													.getNaviLon(),
											ResultContainer.mPOIObject
													.getNaviLat(),
											Utils.formatStr(ResultContainer.mPOIObject
													.getName()));
							startRoute();
						}
					}
				});
		builder.setNegativeButton(
				getString(R.string.button_text_disclaimer_cancle), null);
		builder.show();
	}

	/**
	 * 设置经由点
	 */
	private void setViaPoint() {
		// The checks run in order: a valid point (message 35), then nearness to any navigation
		// point (34), then nearness to a via point (36 and 37). Only after all three pass is the
		// point added, or replacement offered when the via points are full. The checks use the
		// POI's plain coordinates, while adding uses its navigation coordinates.
		Point curPoint = new Point(ResultContainer.mPOIObject.getLon(),ResultContainer.mPOIObject.getLat());
		if (!ResultContainer.isAvailPoint(this, curPoint)) {
			showAlertDialog(getString(R.string.dialog_message35));
		} else {
			if (ResultContainer.isNearbyNaviPoint(this, curPoint)) {
				showAlertDialog(getString(R.string.dialog_message34));
			} else {
				int tmp = ResultContainer.getNearbyViaPoint(this, curPoint);
				if (tmp != -1) {
					showAlertDialog(getString(R.string.dialog_message36)+ tmp + getString(R.string.dialog_message37));
				} else {

					if (MapbarJNI.getInstance(this).isViapointFull()) {
						dialogViapointShow();
					} else {
						// 临时动作保存
						ResultContainer.tmpPoiAction = 13;
						MapbarJNI.getInstance(this).addRouteViapoint(
								ResultContainer.mPOIObject.getNaviLon(),
								ResultContainer.mPOIObject.getNaviLat(),
								Utils.formatStr(ResultContainer.mPOIObject.getName()));
						startRoute();
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog1;
		switch (id) {
		case 0:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(alertInfo);
			builder.setNegativeButton(getString(R.string.button_text_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						// removeDialog discards the managed dialog, so the next showDialog(0)
						// rebuilds it with the current alertInfo instead of showing the old
						// message again.
						removeDialog(0);
					}
				});
			dialog1 = builder.create();
			break;
		// Dialog 1 is the progress shown while getCoup() sends the coupon SMS.
		case 1:// 电子券正在发送
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getString(
					R.string.loc_message_sending));
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			// The key listener consumes only the search key; back still cancels the dialog because
			// it is cancelable.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent evnet) {
					return keyCode == KeyEvent.KEYCODE_SEARCH;
				}
			});
			dialog1 = dialog;
			break;
		default:
			dialog1 = super.onCreateDialog(id);
			break;
		}
		return dialog1;
	}

	private class SmsReceiverBroadCast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters first, so the receiver handles a single broadcast for each getCoup()
			// call.
			unregisterReceiver(smsReceiver);
			// A toast appears only when dismissProgressDialog() returns true; a result code of
			// RESULT_OK means the send succeeded, and any other code shows the failure text.
			if (DetailAddressActivity.this.dismissProgressDialog()) {
				switch (getResultCode()) {
				case Activity.RESULT_OK:
					DebugManager.println("", "send sms success!!!!");
					Toast.makeText(DetailAddressActivity.this,
							R.string.loc_message_sending_success, 3000).show();
					break;
				default:
					DebugManager.println("", "send sms fail!!!!");
					Toast.makeText(DetailAddressActivity.this,
							R.string.loc_message_sending_fail, 3000).show();
					break;
				}
			}
		}
	}

	private void setNumColumns() {
		// Both orientations use three columns, so isVertical does not change the count.
		if (isVertical) {
			gv_detail_manager_list.setNumColumns(3);
		} else {
			gv_detail_manager_list.setNumColumns(3);
		}
	}

	/**
	 * 根据屏幕尺寸判断横竖屏，尺寸改变时返回true
	 */
	private boolean initSize() {
		boolean b = false;
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Equal width and height count as landscape.
		if (width < height) {
			isVertical = true;
		} else {
			isVertical = false;
		}
		if (width != SCREEN_WIDTH || height != SCREEN_HEIGHT) {
			// Stored values are rounded down to even numbers, for example 481 becomes 480.
			SCREEN_WIDTH = width / 2 * 2;
			SCREEN_HEIGHT = height / 2 * 2;
			b = true;
		}
		return b;
	}

	private void getFromWhere() {
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle extras = tmpIntent.getExtras();
			if (extras != null) {
				// For origin 92, the orientation is set to portrait and then at once to follow the
				// sensor.
				if (extras.getInt("FROM_WHERE") == 92) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				// A missing CURRENT_ITEM reads as 0. A missing or zero FROM_WHERE leaves the
				// shared detail_frome_where set by an earlier screen unchanged.
				int tmp = extras.getInt("CURRENT_ITEM");
				itemState = tmp;
				tmp = extras.getInt("FROM_WHERE");
				if (tmp != 0) {
					ResultContainer.detail_frome_where = tmp;
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Columns are reset only when initSize() detects a new screen size.
		if (initSize()) {
			setNumColumns();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		DebugManager.println(TAG, "====================onStart");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugManager.println(TAG, "====================onStop");
	}

	@Override
	public void onResume() {
		super.onResume();
		DebugManager.println(TAG, "====================onResume");
		// Text, photo and grid columns are refreshed from the shared POI on every resume, not only
		// at creation.
		setPoiInfo();
		initSize();
		setNumColumns();
		MapbarExternal.onResume(this);
	}

	@Override
	public void onRestart() {
		super.onRestart();
		DebugManager.println(TAG, "====================onReStart");
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with MapbarExternal.onResume in onResume.
		MapbarExternal.onPause(this);
		DebugManager.println(TAG, "====================onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugManager.println(TAG, "====================onDestroy");
		// Frees the decoded photo when the page is destroyed.
		this.recycle();
	}

}
