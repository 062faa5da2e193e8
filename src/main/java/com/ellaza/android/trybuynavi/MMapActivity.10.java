package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.trybuynavi.service.ServiceWebActivity;
import com.zz.m3d.RendererListener;
import com.zz.m3d.m3d;
import java.util.Arrays;

/**
 * Map screen: handles hardware keys, the exit and simulation-speed dialogs, the useful-address
 * picker and the option grid for a selected POI, and shows or hides the 3D street view.
 */
public class MMapActivity extends MSubActivity implements View.OnClickListener,
		GpsResultListener, MAitalkListener {
	private Thread contactSearchThread;
	private long startUnLockTime;
	private boolean bWaitForRouting = false;
	public int map_action = 0;
	private boolean bHaveRoute = false;
	private boolean bSimulationNavi = false;
	private AlertDialog dxitAlertDialog;
	private int width, height;
	private Button btn_map_search;
	private ImageView btn_map_view_route;
	private ImageView btn_zoomin, btn_zoomout;
	private LayoutInflater mInflater;
	private boolean bViewRoute;
	private Dialog alertDialog;
	private ImageButton btn_navi_ar;
	private LinearLayout ll_map_fun, ll_navi_scale;
	private boolean isVertical = true;
	private boolean isRecording = false;
	private boolean isPause = false;
	private ViewGroup street_view;
	private m3d mM3d;
	/**
	 * Lock state saved before route viewing; the back key writes it back to
	 * ResultContainer.bLockMap while bViewRoute is set.
	 */
	private boolean oldLockMap;
	public int nFromWhere;
	/**
	 * isShowDialog lets only one of the exit and speed dialogs open at a time; each path that
	 * closes them in this class clears it.
	 */
	private boolean bKillThread, isShowDialog;
	private DialogInterface.OnClickListener mCancleClick;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		DebugManager.println("MMapActivity", "[P0]onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Volume keys only ever turn sound on, never off, and still fall through to super so
			// the volume changes too.
			if (!ResultContainer.bSoundEnable) {
				setSoundEnable(!ResultContainer.bSoundEnable);
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			// The search key is consumed and ignored during simulated navigation.
			if (bSimulationNavi) {
				return true;
			}
			onClick(btn_map_search);
			break;
		case KeyEvent.KEYCODE_BACK:
			if (contactSearchThread != null) {
				contactSearchThread.interrupt();
			}
			// During simulation, back only ends the simulation and stays on this screen.
			if (bSimulationNavi) {
				endSimulationNavi();
				return true;
			} else if (bViewRoute) {
				ResultContainer.bLockMap = oldLockMap;
			}

			if (isRecording) {
				bKillThread = true;
			}

			// nFromWhere picks which screen back returns to before this one finishes; doOperate
			// sets it to 0, which lands in the default branch.
			switch (nFromWhere) {
			case 20: {
				Intent intentFavoriteManager = new Intent();
				intentFavoriteManager.setClass(this,
						FavoriteManagerActivity.class);
				startActivity(intentFavoriteManager);
				finish();
			}
				break;
			case 14: {
				Intent intentSearchNearby = new Intent();
				intentSearchNearby.setClass(this, SearchNearbyActivity.class);
				intentSearchNearby.putExtra("CURRENT_ITEM", 1);
				startActivity(intentSearchNearby);
				finish();
			}
				break;
			case 73: {
				Intent intentRouteManager = new Intent();
				intentRouteManager.setClass(this, RouteManagerExActivity.class);
				intentRouteManager.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentRouteManager);
				finish();
			}
				break;
			case 25: {
				Intent intentRouteManager = new Intent();
				intentRouteManager.setClass(this, RouteInfoExActivity.class);
				intentRouteManager.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentRouteManager);
				finish();
			}
				break;
			case 85:
				startTargetActivity(null);
				finish();
				break;
			case 32: {
				Intent intentRouteManager = new Intent();
				intentRouteManager.setClass(this, ViaPointPlanActivity.class);
				intentRouteManager.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentRouteManager);
				finish();
			}
				break;
			case 21:
			case 28: {
				Intent intentHistory = new Intent();
				intentHistory.setClass(this, UsefulActivity.class);
				intentHistory.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentHistory);
				finish();
			}
				break;
			case 51: {
				Intent intentViaPointList = new Intent();
				intentViaPointList.setClass(this, ViaPointListActivity.class);
				startActivity(intentViaPointList);
				finish();
			}
				break;
			case 31: {
				Intent intentTrackDetail = new Intent();
				intentTrackDetail.setClass(this, TrackDetailActivity.class);
				startActivity(intentTrackDetail);
				finish();
			}
				break;
			case 52: {
				Intent intentTmc = new Intent();
				intentTmc.setClass(this, TMCManagerActivity.class);
				// This branch passes a fixed 49 rather than nFromWhere.
				intentTmc.putExtra("CURRENT_ITEM", 49);
				startActivity(intentTmc);
				finish();

			}
				break;
			case 70: {
				Intent intentDetail = new Intent();
				intentDetail.setClass(this, DetailAddressActivity.class);
				intentDetail.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentDetail);
				finish();
			}
				break;
			case 88: {
				Intent intentBusLine = new Intent();
				intentBusLine.setClass(this, BusLineActivity.class);
				intentBusLine.putExtra("CURRENT_ITEM", nFromWhere);
				startActivity(intentBusLine);
				finish();
			}
				break;
			case 40: {
				Intent intentBusChangeDetail = new Intent();
				intentBusChangeDetail.setClass(this,
						BusChangeDetailActivity.class);
				startActivity(intentBusChangeDetail);
				finish();
			}
				break;
			case 93: {
				ResultContainer.Come_From_Contact = true;
				Intent intentSearchResult = new Intent();
				intentSearchResult
						.setClass(this, SearchResultNetActivity.class);
				intentSearchResult.putExtra("FROM_WHERE", 1);
				startActivity(intentSearchResult);
				finish();
			}
				break;
			case 9: {
				Intent intentRouteManager = new Intent();
				intentRouteManager.setClass(this, ServiceWebActivity.class);
				startActivity(intentRouteManager);
				finish();
			}
				break;
			case 27: {
				Intent intent = new Intent();
				intent.setClass(this, LocMessageShowActivity.class);
				startActivity(intent);
				finish();
			}
				break;
			case 43: {
				Intent intentViewPhoto = new Intent();
				intentViewPhoto.setClass(this, ViewPhotoActivity.class);
				startActivity(intentViewPhoto);
				finish();
			}
				break;
			case 94: {
				Intent intent = new Intent();
				intent.setClass(this, CityBusSearchActivity.class);
				startActivity(intent);
				finish();
			}
				break;
			// No known caller: ask before leaving instead of finishing at once.
			default:
				dialogShow(getString(R.string.dialog_message26));
				break;
			}
			// Back is always consumed here, so super never sees it.
			return true;
		case KeyEvent.KEYCODE_MENU:
			// Opening or closing the function panel also records startUnLockTime.
			startUnLockTime = System.currentTimeMillis();
			setFunVisibility(ll_map_fun.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		}
		DebugManager.println("MMapActivity", "[P1]onKeyDown");
		return super.onKeyDown(keyCode, event);
	}

	private void dialogShow(String alertWord) {
		if (!isShowDialog) {
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(alertWord);
			builder.setPositiveButton(getString(R.string.button_text_ok),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
							isShowDialog = false;
							// The city under the cursor is saved before finishing; this is skipped
							// when there is no cursor point.
							Configs.PROCESS_IS_KILL = true;
							Point curCursor = MapbarJNI.getInstance(
									MMapActivity.this).getCursorPoint();
							if (curCursor != null) {
								ResultContainer.setLastTermData(MapbarJNI
										.getInstance(MMapActivity.this)
										.getCityIDByPoint(curCursor.x,
												curCursor.y), MMapActivity.this);
							}
							finish();
						}
					});
			builder.setNegativeButton(
					getString(R.string.button_text_disclaimer_cancle),
					mCancleClick);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialoginterface,
						int keyCode, KeyEvent keyevent) {
					// Swallow the search key so it cannot act while the exit dialog is up.
					if (keyCode == KeyEvent.KEYCODE_SEARCH) {
						return true;
					}
					return false;
				}
			});

			dxitAlertDialog = builder.show();
		}
	}

	private void dialogSpeed() {
		if (!isShowDialog) {
			isShowDialog = true;
			String[] speeds = getResources().getStringArray(
					R.array.simulation_speeds);
			if (speeds != null) {
				// List rows run from fastest to slowest: 5→0, 3→1, 2→2, 0.5→4. Any other value, 1
				// included, checks row 3.
				int selectedIndex = 3;
				if (ResultContainer.simSpeedPosition == 0.5) {
					selectedIndex = 4;
				} else if (ResultContainer.simSpeedPosition == 2) {
					selectedIndex = 2;
				} else if (ResultContainer.simSpeedPosition == 3) {
					selectedIndex = 1;
				} else if (ResultContainer.simSpeedPosition == 5) {
					selectedIndex = 0;
				}

				final ListView list = (ListView) LayoutInflater.from(this)
						.inflate(R.layout.single_choice_list, null);
				list.setItemsCanFocus(false);
				list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
				ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
						this, R.layout.speed_item_single_choice, speeds);
				list.setAdapter(adapter);
				list.setItemChecked(selectedIndex, true);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setInverseBackgroundForced(true);
				builder.setTitle(getString(R.string.dialog_title2));
				builder.setView(list);
				builder.setPositiveButton(
						getString(R.string.button_text_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isShowDialog = false;
								// Inverse of the mapping above; a position outside 0..4 keeps the
								// old speed.
								int selectedIndex = list
										.getCheckedItemPosition();
								switch (selectedIndex) {
								case 0:
									ResultContainer.simSpeedPosition = 5f;
									break;
								case 1:
									ResultContainer.simSpeedPosition = 3f;
									break;
								case 2:
									ResultContainer.simSpeedPosition = 2f;
									break;
								case 3:
									ResultContainer.simSpeedPosition = 1f;
									break;
								case 4:
									ResultContainer.simSpeedPosition = 0.5f;
									break;
								default:
									break;
								}
								// The engine takes the speed in hundredths, e.g. 0.5 → 50 and 3 →
								// 300.
								MapbarJNI
										.getInstance(MMapActivity.this)
										.setSimSpeed(
												(int) (ResultContainer.simSpeedPosition * 100));
								setSimSpeedIcon();

								// Whether simulation resumes after the dialog depends on isPause.
								if (isPause) {
									pauseSimulationNavi(true);
								} else {
									pauseSimulationNavi(false);
								}
							}
						});
				builder.setNegativeButton(
						getString(R.string.button_text_disclaimer_cancle),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								isShowDialog = false;
								if (isPause) {
									pauseSimulationNavi(true);
								} else {
									pauseSimulationNavi(false);
								}
							}
						});
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						isShowDialog = false;
						pauseSimulationNavi(false);
					}
				});
				builder.show();
			}
		}
	}

	private void showAlert(final POIObject mPoi) {
		String[] usefulName = this.getResources().getStringArray(
				R.array.useful_address_list_name);
		// Pad the stored list so every name in the resource array has a slot. Slots get an
		// all-zero position and the default name.
		int count = MapbarJNI.getInstance(this).getUseFulAddrCount();
		for (int i = 0; i < usefulName.length; i++) {
			if (i >= count) {
				MapbarJNI.getInstance(this).addUseFulAddrItem(0, 0, 0, 0, 0,
						usefulName[i], "", "", "");
			}
			POIObject poi = MapbarJNI.getInstance(this).getUseFulAddrItem(i);
			String name = poi.getName();
			// A blank stored name is reset to the default for that slot.
			if (name == null || name.trim().length() == 0) {
				MapbarJNI.getInstance(this).updateUseFulAddrItem(i, 0, 0, 0, 0,
						0, usefulName[i], "", "", "");
			} else if (i > 1
					&& !Arrays.asList(new String[] { "地址1", "地址2", "地址3" })
							.contains(name)) {
				usefulName[i] = name;
			}
		}

		ListView view = (ListView) mInflater.inflate(
				R.layout.layout_useful_list, null);
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
				this, R.layout.useful_list_item, usefulName);
		view.setAdapter(adapter);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				saveUsefulAddress(position, mPoi);
				alertDialog.dismiss();
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setInverseBackgroundForced(true);
		builder.setTitle(R.string.dialog_title_chose);
		builder.setView(view);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				setOptionVisibility(View.VISIBLE);
			}
		});
		alertDialog = builder.show();
		alertDialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	/**
	 * 保存常用地址
	 * 
	 * @param id
	 * @param mPoi
	 */
	private void saveUsefulAddress(final int id, final POIObject mPoi) {
		// The POI takes the slot's favourite ID and name, so saveIt overwrites that slot and keeps
		// its label.
		POIObject temp = MapbarJNI.getInstance(this).getUseFulAddrItem(id);
		mPoi.setFavID(temp.getFavID());
		mPoi.setName(temp.getName());
		// A zero longitude or latitude marks the slot as empty, so it is saved without asking;
		// otherwise the user confirms the overwrite first.
		if (temp.getLon() == 0 || temp.getLat() == 0) {
			saveIt(mPoi);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialog_message17);
			builder.setPositiveButton(R.string.button_text_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							saveIt(mPoi);
						}
					});
			builder.setNegativeButton(R.string.button_text_cancle, null);
			builder.show();
		}
	}

	private void saveIt(POIObject mPoi) {
		String alertWord;
		boolean bUpdate = MapbarJNI.getInstance(this).updateUseFulAddrItem(
				mPoi.getFavID(), mPoi.getLon(), mPoi.getLat(), mPoi.getNaviLon(),
				mPoi.getNaviLat(), mPoi.getType(), mPoi.getName(),
				mPoi.getAddress(), "", "");
		if (bUpdate) {
			alertWord = getString(R.string.dialog_message18);
		} else {
			alertWord = getString(R.string.dialog_message19);
		}
		Toast.makeText(this, alertWord, 2000).show();
		// Reload the addresses and redraw the map so the saved slot shows at once.
		readUsefulAdd();
		refresh();
		setOptionVisibility(View.VISIBLE);
	}

	/**
	 * 设置选项列表参数
	 * 
	 * @param showAll
	 * @param mPoi
	 */
	private void setOptionGridView(final boolean showAll,
			final POIObject mPoi) {
		GridView gv_manager_list = (GridView) findViewById(R.id.gv_manager_list);
		LinearLayout.LayoutParams optionGridViewRL = (LinearLayout.LayoutParams) gv_manager_list
				.getLayoutParams();
		ImageButton btn_operation_more = (ImageButton) findViewById(R.id.btn_operation_more);

		String[] operates_1 = null;
		// Without full function the last entry of map_list_manager is left out.
		if (!ResultContainer.bFullFunction) {
			operates_1 = new String[getResources().getStringArray(
					R.array.map_list_manager).length - 1];
			System.arraycopy(
					getResources().getStringArray(R.array.map_list_manager), 0,
					operates_1, 0,
					getResources().getStringArray(R.array.map_list_manager).length - 1);
		} else {
			operates_1 = getResources()
					.getStringArray(R.array.map_list_manager);
		}

		int length = 0;
		if (showAll) {
			length = operates_1.length;
			if (!isVertical) {
				btn_operation_more.setImageResource(R.drawable.more_left);
			} else {
				btn_operation_more.setImageResource(R.drawable.more_top);
			}
		} else {
			// The collapsed grid shows only the first three operations.
			length = 3;
			if (!isVertical) {
				btn_operation_more.setImageResource(R.drawable.more_right);
			} else {
				btn_operation_more.setImageResource(R.drawable.more_bottom);
			}
		}

		String[] operates = new String[length];
		boolean[] oprBtnUnEnable = new boolean[length];
		boolean[] divHidden = new boolean[length];

		// 附近点标注
		boolean isNearCar = ResultContainer.isNearbyOrigPoint(this, mPoi.getPoint());
		boolean isNearDecs = ResultContainer.isNearbyDestPoint(this, mPoi.getPoint());
		boolean isNearVia = false;
		if (ResultContainer.getNearbyViaPoint(this, mPoi.getPoint()) != -1)
			isNearVia = true;

		for (int i = 0; i < operates.length; i++) {
			operates[i] = operates_1[i];

			// Index 0 is off when there is no origin and no GPS fix in the country, or when the
			// POI is next to the car or a via point.
			if (i == 0
					&& ((ResultContainer.mOrigPoint == null && !GpsInfo.bInCurrentCountry) || isNearCar || isNearVia)) {
				oprBtnUnEnable[i] = true;
			}
			else if (i == 1
					&& !ResultContainer.isInCurrentCountry(this, mPoi.getLon(), mPoi.getLat())) {
				oprBtnUnEnable[i] = true;
			} else if (i == 2
					&& ((GpsInfo.mConnected && GpsInfo.bInCurrentCountry) || isNearDecs || isNearVia)) {
				oprBtnUnEnable[i] = true;
			} else if (i == 3
					&& ((ResultContainer.mDecsPoint == null) || isNearCar || isNearDecs || isNearVia))
				oprBtnUnEnable[i] = true;

			// A POI outside the country turns off every item, whatever the rules above decided.
			if (!ResultContainer.isInCurrentCountry(this, mPoi.getLon(), mPoi.getLat())) {
				oprBtnUnEnable[i] = true;
			}
		}

		// The last row never draws a divider.
		divHidden[divHidden.length - 1] = true;
		if (!isVertical && showAll) {
			gv_manager_list.setNumColumns(2);
			// Width scales with the short screen side. For a 480×800 screen that is 480*200/320 =
			// 300 with two columns, or 150 with one.
			optionGridViewRL.width = Math.min(width, height) * 200 / 320;
			// In the two-column layout divHidden[4] is also set, which needs at least five
			// operations.
			divHidden[4] = true;
		} else {
			gv_manager_list.setNumColumns(1);
			optionGridViewRL.width = Math.min(width, height) * 100 / 320;
		}
		gv_manager_list.setAdapter(new OperateAdapter(operates,
				oprBtnUnEnable, divHidden));
		gv_manager_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				doOperate(position, mPoi);
			}
		});
		// The more button rebuilds the grid with showAll flipped, so the two states alternate.
		btn_operation_more.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOptionGridView(!showAll, mPoi);
			}
		});
	}

	/**
	 * 处理操作
	 * 
	 * @param position
	 * @param mPoi
	 */
	private void doOperate(int position, final POIObject mPoi) {
		// The option panel is hidden before any action; saveIt and cancelling the address picker
		// show it again.
		setOptionVisibility(View.GONE);
		switch (position) {
		case 0:
			// Routing, origin and via actions are ignored while a route is being calculated.
			if (!bWaitForRouting) {
				if (Configs.SETTINGS_ROUTE_DEFAULT == 0) {// 每次提示
					showRouteRuleDialog(mPoi);
				} else {
					setDecs(mPoi);
				}
			}
			break;
		case 1: {
			ResultContainer.mPOIObject = mPoi;
			Intent intentFavoriteEdit = new Intent();
			intentFavoriteEdit.setClass(MMapActivity.this, DetailEditExActivity.class);
			intentFavoriteEdit.putExtra("FROM_WHERE", 1);
			intentFavoriteEdit.putExtra("ACTION_FLAG", 1);
			startActivity(intentFavoriteEdit);
			finish();
		}
			break;
		case 2:
			if (!bWaitForRouting) {
				setOrigPoint(mPoi);
				// After a new origin or via point, back no longer returns to the calling screen.
				nFromWhere = 0;
				map_action = 0;
			}
			break;
		case 3:
			if (!bWaitForRouting) {
				setViaPoint(mPoi);
				nFromWhere = 0;
				map_action = 0;
			}
			break;
		case 4:
			showAlert(mPoi);
			break;
		case 5:
			ResultContainer.mPOIObject = mPoi;
			Intent intentSendSMS = new Intent();
			intentSendSMS.setClass(MMapActivity.this, DetailEditExActivity.class);
			intentSendSMS.putExtra("FROM_WHERE", 1);
			intentSendSMS.putExtra("ACTION_FLAG", 3);
			startActivity(intentSendSMS);
			finish();
			break;
		}
	}

	private void showM3dView(boolean show) {
		// Nothing happens until the map parameters are set, or while map_action is 3.
		if (isNotSetMapParameter()) {
			return;
		}

		if (map_action == 3) {
			return;
		}

		if (show) {
			// 如果地图未锁定，先触发查看路线按钮
			if (!ResultContainer.bLockMap) {
				onClick(btn_map_view_route);
			}
			btn_navi_ar.setVisibility(View.GONE);
			ll_navi_scale.setVisibility(View.GONE);
			street_view.setVisibility(View.VISIBLE);
			street_view.setClickable(true);
			btn_zoomout.setEnabled(true);
			btn_zoomin.setEnabled(true);

			// The 3D view is built on first show and added to street_view; later shows only resume
			// it.
			if (mM3d == null) {
				if (NaviSwitch.isM3d) {
					mM3d = new m3d(this, new RendererListener() {
						public void onSurfaceCreated() {
							mM3d.sendMessage(700,
									ResultContainer.mCarPoint.x, ResultContainer.mCarPoint.y);
							refreshM3d(-1, ResultContainer.mCarPoint);

							if (bHaveRoute) {
								int[] n = MapbarJNI.getInstance(
										MMapActivity.this)
										.getCurrentRoadPoints().getPoints();
								// Road points are stored as x,y pairs, so the point count is half
								// the array, e.g. 10 ints → 5 points.
								mM3d.setRoute(n, n.length / 2);
							}
						}
					});
				}
				street_view.addView(mM3d.getGLSurfaceView());
				mM3d.sendMessage(400, 0, 0);
			} else {
				mM3d.onResume();
			}
		} else {
			if (NaviSwitch.isArpic) {
				btn_navi_ar.setVisibility(View.VISIBLE);
			}

			ll_navi_scale.setVisibility(View.VISIBLE);
			street_view.setClickable(false);
			// Hiding pauses the 3D view but keeps it, so the next show resumes it instead of
			// building it again.
			if (mM3d != null) {
				mM3d.onPause();
			}
			street_view.setVisibility(View.GONE);
		}
	}

}
