/*
 * Shows one stored photo full screen with the name and address of the nearest point of interest,
 * and lets the user zoom, pan, step to neighbouring photos, delete the photo, or use its location
 * as a route origin, destination or via point. The current photo and its index live in static
 * ResultContainer fields, so onClick, loadImage and the menu actions read and write that shared
 * state instead of activity fields. onResume calls loadImage, which on the UI handler finds the
 * nearby POI, decodes the file and sends message 0; handleMessage then puts the bitmap into the
 * nested ImageViewTouch, or leaves the screen if decoding gave null. Touches the activity does not
 * consume go to ImageViewTouch.handleTouchEvent, which pans, marks the edge arrows pressed and
 * restarts the 1.5-second timer that hides the zoom controls and arrows.
 */
package com.ellaza.android.trybuynavi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.statistics.MapbarExternal;

import java.io.File;

/**
 * 查看图片
 */
public class ViewPhotoActivity extends MSubActivity implements View.OnClickListener {
	private static final boolean sUseBounce = false;

	/**
	 * Created in onCreate on the UI thread; it runs loadImage's work, delivers message 0 to show
	 * the decoded photo, and holds the delayed dismiss runnable.
	 */
	Handler mHandler;
	/**
	 * Built once in getZoomControls; hides the zoom controls and fades out the arrows. It is
	 * always removed before being posted again, so at most one is pending.
	 */
	Runnable mDismissOnScreenControlsRunnable;
	ZoomControls mZoomControls;
	private MenuInflater mMenuInflater;
	// Storing the menu items for later use.
	private Menu mMenu;

	/**
	 * The four fade animations are reused each time an arrow is shown or hidden; each gets its 500
	 * ms duration right before use.
	 */
	private Animation mHideNextImageViewAnimation = new AlphaAnimation(1F, 0F);
	private Animation mHidePrevImageViewAnimation = new AlphaAnimation(1F, 0F);
	private Animation mShowNextImageViewAnimation = new AlphaAnimation(0F, 1F);
	private Animation mShowPrevImageViewAnimation = new AlphaAnimation(0F, 1F);
	/**
	 * ImageViewTouch reaches these two arrow views directly to set their pressed look during a
	 * touch.
	 */
	private View mNextImageView;
	private View mPrevImageView;
	// UI References
	private ImageViewTouch iv_current_image;
	private TextView tv_location_name;
	private TextView tv_location_addr;

	/**
	 * Written by loadImage's runnable and read by handleMessage; null there means the file could
	 * not be decoded and the screen is left.
	 */
	private Bitmap mBitmap;

	/**
	 * Nearby POI name and address for the current photo; reset to empty strings on each load so a
	 * photo with no nearby POI shows no text left over from the previous one.
	 */
	private String name;
	private String addr;
	/**
	 * Localized label prefixes put in front of name and addr when the texts are set.
	 */
	private String firstNameStr;
	private String firstAddrStr;
	/**
	 * The "add" extra from the launching intent; backActivity passes it back when returning to the
	 * MMS screen, falling back to the copy kept in ResultContainer.
	 */
	private String add;

	@Override
	public void onCreate(Bundle instanceState) {
		super.onCreate(instanceState);

		setDefaultKeyMode(DEFAULT_KEYS_SHORTCUT);

		// Title removal must be requested before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		this.setContentView(R.layout.layer_viewimage);
		// Stores the caller's from-where value in ResultContainer; backActivity and the arrow
		// logic branch on it.
		getFromWhere();
		// 在图片下方增加缩放控制界面
		View mZoomControls = getZoomControls();
		// The zoom controls are added at the bottom center of the root layout; they start GONE
		// until showOnScreenControls shows them.
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		RelativeLayout.LayoutParams rootLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rootLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		rootLayoutParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rootLayout.addView(mZoomControls, rootLayoutParam);
		// next and prev icons
		mNextImageView = findViewById(R.id.next_image);
		mPrevImageView = findViewById(R.id.prev_image);
		mNextImageView.setOnClickListener(this);
		mPrevImageView.setOnClickListener(this);

		tv_location_name = (TextView) findViewById(R.id.tv_location_name);
		tv_location_addr = (TextView) findViewById(R.id.tv_location_addr);
		iv_current_image = (ImageViewTouch) findViewById(R.id.iv_current_image);

		firstNameStr = getString(R.string.view_text_name);
		firstAddrStr = getString(R.string.view_text_address);

		// Message 0 is the only one handled; loadImage sends it after each decode attempt.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// decodeFile returns null when the file is missing or cannot be decoded, for
					// example after it was deleted, so the screen navigates back instead of
					// showing nothing.
					if (mBitmap == null) {
						backActivity();
					} else {
						// Clearing the old bitmap and the support matrix first makes the new photo
						// start at base scale instead of keeping the previous photo's zoom and
						// pan.
						iv_current_image.setImageBitmap(null, true);
						iv_current_image.mSuppMatrix.reset();
						iv_current_image.setImageMatrix(iv_current_image.getImageViewMatrix());
						iv_current_image.mIsZooming = false;
						iv_current_image.center(true, true, true);
						iv_current_image.setImageBitmapResetBase(mBitmap, true, true);
						iv_current_image.setFocusableInTouchMode(true);
						iv_current_image.requestFocus();
						iv_current_image.requestLayout();

						tv_location_name.setText(firstNameStr + Utils.formatStr(name));
						tv_location_addr.setText(firstAddrStr + Utils.formatStr(addr));

						// Each newly loaded photo briefly shows the controls and arrows.
						showOnScreenControls();
					}
				}
			}
		};

	}

	/**
	 * 获得来自何处
	 */
	private void getFromWhere() {
		// A missing FROM_WHERE extra makes getInt return 0, which falls to the default branch of
		// backActivity; with no extras at all the shared value is left as it was.
		Intent tmpIntent = getIntent();
		if (tmpIntent != null) {
			Bundle bundle = tmpIntent.getExtras();
			if (bundle != null) {
				ResultContainer.location_Photo_from_where = bundle.getInt("FROM_WHERE");
				add = bundle.getString("add");
				ResultContainer.location_Photo_messageNum = add;
			}
		}
	}

	/**
	 * Does nothing until getZoomControls has created the controls. Otherwise it shows them if
	 * hidden, syncs the arrows with the current position and restarts the hide timer; it runs on
	 * each touch-down, pan and newly loaded image.
	 */
	private void showOnScreenControls() {
		if (mZoomControls != null) {
			if (mZoomControls.getVisibility() == View.GONE) {
				mZoomControls.show();
				mZoomControls.requestFocus();
			}
			updateNextPrevControls();
			scheduleDismissOnScreenControls();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children such as the arrows and zoom buttons get the event first; only events none of
		// them consume go to the image view, and true is then returned so the later events of that
		// gesture keep arriving.
		boolean res = super.dispatchTouchEvent(ev);
		if (res) {
			// the ViewPhoto activity has handled the event
			return res;
		}
		// call the image view touch handling code
		// for zoom and pan functions
		iv_current_image.handleTouchEvent(ev);
		return true;
	}

	/**
	 * 增加缩放控件
	 */
	public View getZoomControls() {

		// Created only on the first call; later calls return the same instance.
		if (mZoomControls == null) {
			mZoomControls = new ZoomControls(this);
			mZoomControls.setVisibility(View.GONE);
			mZoomControls.setZoomSpeed(0);
			mDismissOnScreenControlsRunnable = new Runnable() {
				public void run() {
					mZoomControls.hide();
					// 从彩信跳转过来时不显示左右箭头
					if (ResultContainer.location_Photo_from_where != 46) {
						// Only visible arrows are faded, so a repeated run does not replay the
						// animation on an arrow that is already hidden.
						if (mNextImageView.getVisibility() == View.VISIBLE) {
							mHideNextImageViewAnimation.setDuration(500);
							mHideNextImageViewAnimation.startNow();
							mNextImageView.setAnimation(mHideNextImageViewAnimation);
							mNextImageView.setVisibility(View.INVISIBLE);
						}
						if (mPrevImageView.getVisibility() == View.VISIBLE) {
							mHidePrevImageViewAnimation.setDuration(500);
							mHidePrevImageViewAnimation.startNow();
							mPrevImageView.setAnimation(mHidePrevImageViewAnimation);
							mPrevImageView.setVisibility(View.INVISIBLE);
						}
					}
				}
			};

			mZoomControls.setOnZoomInClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Cancels the pending hide before zooming so the controls stay visible while
					// the user keeps pressing, then starts the countdown again.
					mHandler.removeCallbacks(mDismissOnScreenControlsRunnable);
					iv_current_image.zoomIn();
					scheduleDismissOnScreenControls();
				}
			});

			mZoomControls.setOnZoomOutClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mHandler.removeCallbacks(mDismissOnScreenControlsRunnable);
					iv_current_image.zoomOut();
					scheduleDismissOnScreenControls();
				}
			});
		}
		return mZoomControls;
	}

	/**
	 * 开1.5秒序列倒计时消失按钮
	 */
	private void scheduleDismissOnScreenControls() {
		// Removing first keeps a single pending dismiss, so the hide always happens 1500 ms after
		// the latest interaction.
		mHandler.removeCallbacks(mDismissOnScreenControlsRunnable);
		mHandler.postDelayed(mDismissOnScreenControlsRunnable, 1500);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume, so coming back from another screen picks up any change to the
		// shared current image.
		loadImage();
		MapbarExternal.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MapbarExternal.onPause(this);
	}

	/**
	 * 加载当前图片及其附近的POI名称和地址
	 */
	private void loadImage() {
		// Posting defers the lookup and decode until the current event has finished on the
		// handler's thread. With no current image nothing is loaded and no message is sent, so the
		// previous photo stays on screen.
		mHandler.post(new Runnable() {
			public void run() {
				if (ResultContainer.location_Photo_niniImage != null) {

					name = "";
					addr = "";
					// The POI lookup uses the photo's stored longitude and latitude directly in a
					// Point.
					POIObject mPoi = ResultContainer.getNearbyPoint(ViewPhotoActivity.this, new Point(
							ResultContainer.location_Photo_niniImage.getLongitude(), ResultContainer.location_Photo_niniImage
									.getLatitude()));
					if (mPoi != null) {
						name = mPoi.getName();
						addr = mPoi.getAddress();
					}

					BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size of 1 decodes the file at full resolution.
					options.inSampleSize = 1;
					mBitmap = BitmapFactory.decodeFile(ResultContainer.location_Photo_niniImage.getOrigImageName(), options);
					// Hands the result, possibly null, to handleMessage.
					mHandler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * 返回按钮
	 */
	private void backActivity() {
		// 释放
		ResultContainer.mPOIObject = null;
		// Chooses the screen to return to from the value recorded by getFromWhere: 45 and 46 have
		// their own targets, and any other value, including 0 for a missing extra, uses the
		// default. Each branch finishes this activity so it does not stay on the back stack.
		switch (ResultContainer.location_Photo_from_where) {
		// 生成器
		case 45:
			Intent intentCamera = new Intent();
			intentCamera.setClass(this, CameraActivity.class);
			this.startActivity(intentCamera);
			this.finish();
			break;
		// 彩信
		case 46:
			Intent intentLocMMSShow = new Intent();
			intentLocMMSShow.setClass(this, LocMMSShowActivity.class);

			// add is null when the launching intent had no extras; the ResultContainer copy is
			// used then and cleared afterwards so a later visit cannot reuse it.
			if (add == null) {
				add = ResultContainer.location_Photo_messageNum;
			}

			ResultContainer.location_Photo_messageNum = null;
			intentLocMMSShow.putExtra("add", add);
			this.startActivity(intentLocMMSShow);
			this.finish();
			break;
		// 默认返回LocationPhotoActivity
		default:
			Intent intentLocationPhoto = new Intent();
			intentLocationPhoto.setClass(this, LocationPhotoActivity.class);
			this.startActivity(intentLocationPhoto);
			this.finish();
			break;
		}
	}

	/**
	 * 事件绑定
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through backActivity instead of the default finish. Menu
		// refreshes item visibility before the framework opens the menu.
		boolean isOk = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			backActivity();
			isOk = true;
			break;
		case KeyEvent.KEYCODE_MENU:
			checkMenuEnable();
			isOk = super.onKeyDown(keyCode, event);
			break;
		default:
			isOk = super.onKeyDown(keyCode, event);
			break;
		}
		return isOk;
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.prev_image: {
			// Example: at position 1, prev moves to 0, hides the prev arrow and shows next; at
			// position 0 the click does nothing.
			if (ResultContainer.location_Photo_currentPosition > 0) {
				ResultContainer.location_Photo_currentPosition--;
				if (ResultContainer.location_Photo_currentPosition == 0) {
					mPrevImageView.setVisibility(View.INVISIBLE);
				}
				mNextImageView.setVisibility(View.VISIBLE);
				ResultContainer.location_Photo_niniImage = MiniImageManager
						.getMiniImage(ResultContainer.location_Photo_currentPosition);
				loadImage();
			}
		}
		break;
		case R.id.next_image:
			// Example with 5 images at position 3: next moves to 4, which equals nSize - 1, so the
			// next arrow is hidden and prev is shown.
			int nSize = MiniImageManager.getAllMiniImages().size();

			if (ResultContainer.location_Photo_currentPosition < nSize - 1) {
				ResultContainer.location_Photo_currentPosition++;
				if (ResultContainer.location_Photo_currentPosition == nSize - 1) {
					mNextImageView.setVisibility(View.INVISIBLE);
				}
				mPrevImageView.setVisibility(View.VISIBLE);
				ResultContainer.location_Photo_niniImage = MiniImageManager
						.getMiniImage(ResultContainer.location_Photo_currentPosition);
				loadImage();
			}
			break;
		}
	}

	/**
	 * Works out whether each arrow should be visible from the shared position and the image count,
	 * and animates only when that differs from its current state. Example: position 0 of 3 fades
	 * prev out and next in; with a single image both end up GONE.
	 */
	private void updateNextPrevControls() {
		// 从彩信跳转过来时不显示左右箭头
		if (ResultContainer.location_Photo_from_where != 46) {
			boolean showPrev = ResultContainer.location_Photo_currentPosition > 0;
			boolean showNext = ResultContainer.location_Photo_currentPosition < MiniImageManager.getAllMiniImages().size() - 1;
			boolean prevIsVisible = mPrevImageView.getVisibility() == View.VISIBLE;
			boolean nextIsVisible = mNextImageView.getVisibility() == View.VISIBLE;
			if (showPrev) {
				if (!prevIsVisible) {
					mShowPrevImageViewAnimation.setDuration(500);
					mShowPrevImageViewAnimation.startNow();
					mPrevImageView.setAnimation(mShowPrevImageViewAnimation);
					mPrevImageView.setVisibility(View.VISIBLE);
				}
			} else {
				if (prevIsVisible) {
					mHidePrevImageViewAnimation.setDuration(500);
					mHidePrevImageViewAnimation.startNow();
					mPrevImageView.setAnimation(mHidePrevImageViewAnimation);
					mPrevImageView.setVisibility(View.GONE);
				}
			}
			if (showNext) {
				if (!nextIsVisible) {
					mShowNextImageViewAnimation.setDuration(500);
					mShowNextImageViewAnimation.startNow();
					mNextImageView.setAnimation(mShowNextImageViewAnimation);
					mNextImageView.setVisibility(View.VISIBLE);
				}
			} else {
				if (nextIsVisible) {
					mHideNextImageViewAnimation.setDuration(500);
					mHideNextImageViewAnimation.startNow();
					mNextImageView.setAnimation(mHideNextImageViewAnimation);
					mNextImageView.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * option按钮的响应
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean flag = super.onCreateOptionsMenu(menu);

		mMenuInflater = getMenuInflater();
		// The menu is kept so checkMenuEnable can adjust it again on each Menu key press.
		mMenu = menu;
		mMenuInflater.inflate(R.menu.photo_detail_menu, mMenu);
		checkMenuEnable();
		return flag;
	}

	private void checkMenuEnable() {
		// Before the menu is first created both are null and nothing changes.
		if (mMenuInflater != null && mMenu != null) {
			MenuItem viapoint = mMenu.findItem(R.id.photo_detail_menu_viapoint);
			MenuItem orig = mMenu.findItem(R.id.photo_detail_menu_orig);

			// The via-point item is offered only while ResultContainer.mDecsPoint holds at least
			// one entry; the origin item only while GpsInfo.mConnected is false.
			if (ResultContainer.mDecsPoint != null && !ResultContainer.mDecsPoint.isEmpty()) {
				if (viapoint != null) {
					viapoint.setVisible(true);
				}
			} else {
				if (viapoint != null) {
					viapoint.setVisible(false);
				}
			}
			if (GpsInfo.mConnected) {
				if (orig != null) {
					orig.setVisible(false);
				}
			} else {
				if (orig != null) {
					orig.setVisible(true);
				}
			}
		}
	}

	/**
	 * 菜单项响应：跳转地图前，把点信息存入POIObject组件中
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The value returned is super's result, not whether an item below was handled.
		boolean isOk = super.onOptionsItemSelected(item);
		Intent intentMap = null;
		int itemID = item.getItemId();
		switch (itemID) {
		case R.id.photo_detail_menu_viewmap:
			// Each map action first needs setPoiObject to find a POI near the photo; if none is
			// found the item does nothing.
			if (setPoiObject()) {
				intentMap = new Intent();
				intentMap.setClass(this, MMapActivity.class);
				intentMap.putExtra("FROM_WHERE", 43);
				intentMap.putExtra("ACTION_FLAG", 3);
				startActivity(intentMap);
				this.finish();
			}
			break;
		case R.id.photo_detail_menu_orig:
			if (setPoiObject()) {
				// Setting the photo as origin is refused with a message when it is already near
				// the destination or matches via point number re; otherwise the map opens with
				// ACTION_FLAG 2, ResultContainer.destroy(43) is called and this screen finishes.
				MiniImage cc = ResultContainer.location_Photo_niniImage;
				MapbarJNI navi = MapbarJNI.getInstance(this);
				Point p = navi.gpsToMapPoint(cc.getLongitude(), cc.getLatitude());

				if (ResultContainer.isNearbyDestPoint(this, p)) {
					showAlert(getString(R.string.dialog_message34));// 该点已是目的地
				} else {
					int re = ResultContainer.getNearbyViaPoint(this, p);
					if (re == -1) {
						intentMap = new Intent();
						intentMap.setClass(this, MMapActivity.class);
						intentMap.putExtra("ACTION_FLAG", 2);
						startActivity(intentMap);

						ResultContainer.destroy(43);
						this.finish();
					} else {
						showAlert(getString(R.string.dialog_message36) + re + getString(R.string.dialog_message37));// 该点已是途经点
					}
				}
			}
			break;
		case R.id.photo_detail_menu_dest:
			if (setPoiObject()) {
				MiniImage cc = ResultContainer.location_Photo_niniImage;
				MapbarJNI navi = MapbarJNI.getInstance(this);
				Point p = navi.gpsToMapPoint(cc.getLongitude(), cc.getLatitude());

				// Mirrors the origin case, checking against the origin instead and opening the map
				// with ACTION_FLAG 1.
				if (ResultContainer.isNearbyOrigPoint(this, p)) {
					showAlert(getString(R.string.dialog_message34));
				} else {
					int re = ResultContainer.getNearbyViaPoint(this, p);
					if (re == -1) {
						intentMap = new Intent();
						intentMap.setClass(this, MMapActivity.class);
						intentMap.putExtra("ACTION_FLAG", 1);
						startActivity(intentMap);

						ResultContainer.destroy(43);
						this.finish();
					} else {
						showAlert(getString(R.string.dialog_message36) + re + getString(R.string.dialog_message37));// 该点已是途经点
					}
				}
			}
			break;
		case R.id.photo_detail_menu_viapoint:
			setViaPoint();
			break;
		case R.id.photo_detail_menu_del:
			dialogShow();
			break;
		default:
			break;
		}
		return isOk;
	}

	/**
	 * 删除当前图片
	 */
	private void dialogShow() {
		// On OK it deletes the photo's original file, calls MiniImageManager.deactivate and leaves
		// through backActivity; Cancel only closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.loc_message_delete_nophoto));
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				new File(ResultContainer.location_Photo_niniImage.getOrigImageName()).delete();
				MiniImageManager.deactivate();
				backActivity();
			}
		});
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), null);
		builder.show();
	}

	/**
	 * 是否增加途经点
	 */
	private void dialogViapointShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dialog_message25));
		builder.setPositiveButton(getString(R.string.button_text_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Reached only when the via-point list is full. It overwrites the route point at
				// index i - 2 with the photo's stored longitude and latitude, so 5 destination
				// entries replace index 3; with 2 or fewer nothing happens.
				int i = MapbarJNI.getInstance(ViewPhotoActivity.this).getDestinationNum();
				if (i > 2) {
					MiniImage cc = ResultContainer.location_Photo_niniImage;
					if (cc != null) {
						String name = getString(R.string.view_text_noname);
						Point p = new Point(cc.getLongitude(), cc.getLatitude());
						POIObject poiObject = ResultContainer.getNearbyPoint(ViewPhotoActivity.this, p);
						if (poiObject != null) {
							name = poiObject.getName();
						}

						MapbarJNI.getInstance(ViewPhotoActivity.this).updateRoutePoint(i - 2, cc.getLongitude(), cc.getLatitude(), name);

						startRoute();
					}
				}
			}
		});
		builder.setNegativeButton(getString(R.string.button_text_disclaimer_cancle), null);
		builder.show();
	}

	private void setViaPoint() {
		// When via points are full it asks whether to replace one instead. Otherwise the map point
		// must pass isAvailPoint, not be near the origin or destination, and not be near an
		// existing via point; only then is it added, named after the nearest POI or the no-name
		// string, and the route started.
		MapbarJNI navi = MapbarJNI.getInstance(this);
		if (navi.isViapointFull()) {
			dialogViapointShow();
		} else {
			MiniImage cc = ResultContainer.location_Photo_niniImage;
			if (cc != null) {
				String name = getString(R.string.view_text_noname);
				Point p = navi.gpsToMapPoint(cc.getLongitude(), cc.getLatitude());
				if (ResultContainer.isAvailPoint(this, p)) {
					if (ResultContainer.isNearbyNaviPoint(this, p)) {
						showAlert(getString(R.string.dialog_message34));// 该点已是目的地或起始点
					} else {
						int re = ResultContainer.getNearbyViaPoint(this, p);
						if (re != -1) {
							showAlert(getString(R.string.dialog_message36) + re + getString(R.string.dialog_message37));// 该点已是途经点
						} else {
							POIObject poiObject = ResultContainer.getNearbyPoint(this, p);
							if (poiObject != null) {
								name = poiObject.getName();
							}

							navi.addRouteViapoint(p.x, p.y, name);

							startRoute();
						}
					}
				} else {
					showAlert(getString(R.string.dialog_message35));// 不在国内
				}
			}
		}
	}

	/**
	 * Set while an alert from showAlert is open so a second call does not stack another dialog;
	 * cleared by the OK button or by cancelling.
	 */
	private boolean isShowDialog = false;
	private DialogInterface.OnClickListener mCancleClick = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			isShowDialog = false;
		}
	};

	private void showAlert(String word) {
		if (!isShowDialog) {
			isShowDialog = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(word);
			builder.setNegativeButton(getString(R.string.button_text_ok), mCancleClick);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					isShowDialog = false;
				}
			});
			builder.show();
		}
	}

	/**
	 * Common exit after a via point is added or replaced: opens the map with ACTION_FLAG 5, calls
	 * ResultContainer.destroy(43) and finishes this screen.
	 */
	private void startRoute() {
		Intent intentMap = new Intent();
		intentMap.setClass(this, MMapActivity.class);
		intentMap.putExtra("ACTION_FLAG", 5);
		startActivity(intentMap);

		ResultContainer.destroy(43);
		this.finish();
	}

	/**
	 * 组装POIObject对象
	 */
	private boolean setPoiObject() {
		// Converts the photo's GPS position to a map point and stores the nearest POI, with that
		// map point's x and y written over its coordinates, in ResultContainer.mPOIObject. Returns
		// false, leaving mPOIObject unchanged, when there is no current photo or no nearby POI.
		MiniImage cc = ResultContainer.location_Photo_niniImage;
		if (cc != null) {
			MapbarJNI navi = MapbarJNI.getInstance(this);
			Point p = navi.gpsToMapPoint(cc.getLongitude(), cc.getLatitude());

			POIObject poiObject = ResultContainer.getNearbyPoint(this, p);
			if (poiObject != null) {
				poiObject.setLon(p.x);
				poiObject.setLat(p.y);
				ResultContainer.mPOIObject = poiObject;
				return true;
			}

		}
		return false;
	}

	/**
	 * 作用：清除图片
	 */
	@Override
	public void onDestroy() {
		// Calls the image view's recycle before the activity itself is torn down.
		iv_current_image.recycle();
		super.onDestroy();
	}

	/**
	 * Image view that turns forwarded touches and D-pad keys into panning and arrow feedback for
	 * the ViewPhotoActivity hosting it.
	 */
	public static class ImageViewTouch extends ImageViewTouchBase {

		private ViewPhotoActivity mViewImage;

		/**
		 * Touch state for one gesture: reset on down, up and cancel, while moves choose left
		 * press, right press or panning.
		 */
		static private int TOUCH_STATE_REST = 0;
		static private int TOUCH_STATE_LEFT_PRESS = 1;
		static private int TOUCH_STATE_RIGHT_PRESS = 2;
		static private int TOUCH_STATE_PANNING = 3;
		/**
		 * Width in pixels of the edge strips treated as arrow presses; on a 480-pixel-wide view, x
		 * below 60 is the left strip and x above 420 the right.
		 */
		static private int TOUCH_AREA_WIDTH = 60;
		private int mTouchState = TOUCH_STATE_REST;

		public ImageViewTouch(Context context) {
			super(context);
			// The cast requires the view to be inflated by a ViewPhotoActivity; any other context
			// throws ClassCastException.
			mViewImage = (ViewPhotoActivity) context;
		}

		public ImageViewTouch(Context context, AttributeSet attrs) {
			super(context, attrs);
			mViewImage = (ViewPhotoActivity) context;
		}

		/**
		 * Translates by the deltas without using bounce; any nonzero move shows the on-screen
		 * controls and restarts their timer before re-centering.
		 */
		protected void postTranslate(float deltaX, float deltaY, boolean bounce) {
			super.postTranslate(deltaX, deltaY);
			if (deltaX != 0.0f || deltaY != 0.0f) {
				mViewImage.showOnScreenControls();
			}
			center(true, false, false);
		}

		public boolean handleTouchEvent(MotionEvent m) {
			int width = getWidth();

			int eventX = (int) m.getX();
			int eventY = (int) m.getY();
			switch (m.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mViewImage.showOnScreenControls();
				mLastXTouchPos = eventX;
				mLastYTouchPos = eventY;
				mTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_MOVE:
				// A strip press, once chosen, sticks: sliding from the left strip into the right
				// one keeps LEFT_PRESS, so prev stays pressed. Edge moves also update the last
				// position so a later pan starts without a jump.
				if (eventX < TOUCH_AREA_WIDTH) {
					if (mTouchState == TOUCH_STATE_REST)
						mTouchState = TOUCH_STATE_LEFT_PRESS;
					if (mTouchState == TOUCH_STATE_LEFT_PRESS) {
						mViewImage.mPrevImageView.setPressed(true);
						mViewImage.mNextImageView.setPressed(false);
					}
					mLastXTouchPos = eventX;
					mLastYTouchPos = eventY;
				} else if (eventX > (width - TOUCH_AREA_WIDTH)) {
					if (mTouchState == TOUCH_STATE_REST)
						mTouchState = TOUCH_STATE_RIGHT_PRESS;
					if (mTouchState == TOUCH_STATE_RIGHT_PRESS) {
						mViewImage.mPrevImageView.setPressed(false);
						mViewImage.mNextImageView.setPressed(true);
					}
					mLastXTouchPos = eventX;
					mLastYTouchPos = eventY;
				} else {
					// panning
					mTouchState = TOUCH_STATE_PANNING;
					// Entering the middle switches to panning for the rest of the gesture and
					// clears both arrows' pressed look.
					mViewImage.mPrevImageView.setPressed(false);
					mViewImage.mNextImageView.setPressed(false);

					float deltaX, deltaY;
					// A stored -1 yields a zero delta instead of a jump measured from that value.
					if (mLastXTouchPos == -1) {
						deltaX = 0;
						deltaY = 0;
					} else {
						// Example: last x 200 and current x 215 give deltaX 15.
						deltaX = eventX - mLastXTouchPos;
						deltaY = eventY - mLastYTouchPos;
					}
					mLastXTouchPos = eventX;
					mLastYTouchPos = eventY;
					if (mBitmapDisplayed != null) {
						// The image is moved only when there is movement on either axis and the
						// image is zoomed in past 1x. Any drag at base scale leaves it where it
						// is.
						if ((deltaX != 0 || deltaY != 0) && getScale() > 1F) {
							postTranslate(deltaX, deltaY, false);
							center(true, true, false);
						}
						setImageMatrix(getImageViewMatrix());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger restarts the 1.5-second hide countdown. The pressed calls
				// only change the arrows' look; stepping to another photo is done by onClick.
				mViewImage.scheduleDismissOnScreenControls();
				mViewImage.mPrevImageView.setPressed(false);
				mViewImage.mNextImageView.setPressed(false);
				mTouchState = TOUCH_STATE_REST;
				break;
			case MotionEvent.ACTION_CANCEL:
				mViewImage.mPrevImageView.setPressed(false);
				mViewImage.mNextImageView.setPressed(false);
				mTouchState = TOUCH_STATE_REST;
				break;
			default:
				break;
			}
			return true;
		}

		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Keys other than the D-pad re-center the image and go to the base class. D-pad keys
			// pan by 7 pixels, left and up with positive offsets, and the finally block re-centers
			// after each pan even if it throws.
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				break;
			default:
				center(true, true, false);
				return super.onKeyDown(keyCode, event);
			}
			// 方向键平移图片，结束后重新居中
			try {
				switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					panBy(7, 0);
					center(true, false, true);
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					panBy(-7, 0);
					center(true, false, true);
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					panBy(0, 7);
					center(true, false, false);
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					panBy(0, -7);
					center(true, false, false);
					break;
				}
				return true;
			} finally {
				center(true, true, false);
			}
		}

		/**
		 * Maps an image edge through the view matrix. Forward checks the left edge: with offset
		 * 20, a left edge mapped to x 25 returns true. Backward checks the right edge, using the
		 * bitmap width or the view width when no bitmap is shown: on a 480-wide view, an edge at
		 * 450 plus 20 is below 480, so it returns true.
		 */
		protected boolean isShiftedToNextImage(boolean bForward, int offset) {
			Bitmap bitmap = mBitmapDisplayed;
			Matrix m = getImageViewMatrix();
			if (bForward) {
				float[] pts = { 0F, 0F };
				m.mapPoints(pts);
				return pts[0] > offset;
			} else {
				float width;
				if (bitmap != null)
					width = bitmap.getWidth();
				else
					width = getWidth();
				float[] pts = { width, 0F };
				m.mapPoints(pts);
				return pts[0] + offset < getWidth();
			}
		}

	}

}
