/*
 * Keeps the car marker on the navigation map and on the small map in step with position and
 * heading data, and manages whether the map is locked to the car. Lock state is the isDrawCarBg
 * flag: locking shows a halo under the car, centers the map on it and, in heading-up modes, turns
 * the map with the car; unlocking hides the halo. NaviData flows through updateNaviData into
 * setCarPoint and setCarRotate, which create missing overlays lazily. While unlocked with
 * operation type 0, touch events and a Handler timer try to relock after 10 seconds once a route
 * exists and speed is at least 5.
 */
package com.ellaza.android.framework.navi.ui;

import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.ellaza.android.mapbarmap.util.cursor.MapCursorHelper;
import com.ellaza.android.maps.listener.OnMapTouchListener;
import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.navi.NaviMapView;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.util.Config;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.map.IconOverlay;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.ModelOverlay;
import com.ellaza.map.Overlay;

/**
 * 自定义的Overlay 汽车图片等等的绘制。
 */
public class MCarItemizedOverlay implements OnMapTouchListener {
	// 车图标
	private Overlay mIconArrow;
	// 小地图上的车图标
	private Overlay mSmallIconArrow;
	// 车地点位置
	private Point mCarPt;
	// 车角度
	private float mCarRotate = 0;
	// 车环形背景照片
	private IconOverlay mIconShine;
	// 是否绘制车背景
	private boolean isDrawCarBg = false;
	// 是否绘制车和标尺
	private boolean isDrawCarImage = true;
	private NaviMapView mNaviMapView;
	// 地图显示类型
	private int mNaviType = 0;

	/**
	 * Only 0 and 1 are accepted by setMapOperationType; relock timers are scheduled only while
	 * this is 0, and it starts at 1.
	 */
	private int mMapOperationType = 1; // 0，非手动操作地图；1，手动操作地图；

	/**
	 * The what code of the delayed relock message; TIME_LOCKMAP is its delay in milliseconds,
	 * passed to sendEmptyMessageDelayed.
	 */
	private static final int MSG_WAITING_FOR_LOCKMAP = 100001;
	private static final int TIME_LOCKMAP = 10000;
	
	/**
	 * Last speed from updateNaviData; the relock handler keeps waiting while it is below 5.
	 */
	private float speed = 0;
	
	
	/**
	 * A path ending in .obj is drawn as a ModelOverlay, any other path as an IconOverlay; see
	 * createCarOverlay.
	 */
	private String carImagePath = "res/models/red_car.obj";

	private String carBgImagePath = "res/loc/ic_car_halos.png";
	private String mSmallCarImagePath = "res/loc/smallmap_point.png";

	/**
	 * Registers itself as the map's touch listener so touches can cancel or re-arm the relock
	 * timer, and reports a locked state to the attrs listener right away.
	 */
	public MCarItemizedOverlay(NaviMapView mapview) {
		mNaviMapView = mapview;
		mNaviMapView.setOnMapTouchListener(this);
		// isTheSame dereferences mCarPt, so it starts at the configured map center rather than
		// null.
		mCarPt = Config.MAP_CENTER;
		if(mNaviMapView.getMapAttrsChangeListener() != null){
			mNaviMapView.getMapAttrsChangeListener().onMapLockState(true);
		}
	}

	public void refresh() {
	}
	
	/**
	 * 锁图，解锁椭圆闪烁背景
	 */
	public void doLockMap( boolean _isLockMap){
		NaviApplication.getInstance().isTrackMode();
		// The controller's operation type, not this object's field, decides whether the cursor
		// helper is told; locking passes false, unlocking passes true.
		int mapOperationType = FrameHelper.getNaviController().getMapOperationType();
		if( mapOperationType == 0) {
			MapCursorHelper.getInstance().setOperation(!_isLockMap);
		}
		
		setDrawCarBg(_isLockMap);
		// Re-applying the stored rotation lets setCarRotate turn the map back to heading-up right
		// after a lock, since it only sets the map heading while locked.
		setCarRotate(mCarRotate);
		setCompassAndDirectionBg();
		
		//解锁且非手动操作地图时，延时后自动锁图
		if(! _isLockMap && getMapOperationType() == 0){
			// Any pending relock is dropped first so only one timer is queued.
			removeHandlerMsg(MSG_WAITING_FOR_LOCKMAP);
            waitingForLock();
		}

	}
	private void setCompassAndDirectionBg() {
		if(!isDrawCarImage){
		}else if(NaviManager.getNaviManager().getNaviController() == null
				|| !NaviManager.getNaviManager().getNaviController().isRouteExist()){
		}else{
		}
	}

	/**
	 * Does nothing while the car is hidden or when the requested state equals the current one, so
	 * the listener hears only real changes.
	 */
	private void setDrawCarBg( boolean draw){
		if(isDrawCarImage){
			if(isDrawCarBg == draw){
				//没有变化
			}else{
				isDrawCarBg = draw;
				// Checked after the flag changes, so the helper is cleared only when unlocking.
				if (!isLockMap()) {
					NaviPointToHelper.getInstance().clear();
				}
				if(draw){
					if(mIconShine == null){
						mIconShine = new IconOverlay(carBgImagePath, true);
						// The halo is created once and afterwards only shown or hidden, so a later
						// setCarBgDrawable path does not reach an existing halo.
						mIconShine.setScaleFactor(0.4f*Configs.DPI_SCALE);
						mNaviMapView.getController().addOverlay(mIconShine);
						if(mIconArrow!=null){
							// The halo is added after the car, so the car is raised again to stay
							// above it.
							mNaviMapView.getController().bringOverlayToTop(mIconArrow);
						}
					}else if(mIconShine.isHidden()){
						mIconShine.setHidden(false);
					}
					mIconShine.setPosition(mCarPt);
					// Locking centers the map on the car at once instead of waiting for the next
					// position.
					mNaviMapView.getController().setMapCenter(mCarPt);
				}else{
					if(mIconShine != null && !mIconShine.isHidden()){
						mIconShine.setHidden(true);
					}
				}
				if(mNaviMapView.getMapAttrsChangeListener() != null){
					mNaviMapView.getMapAttrsChangeListener().onMapLockState(isDrawCarBg);
				}
			}
			
		}
	}

	/**
	 * @return是否锁定车
	 */
	public boolean isLockMap() {
		return isDrawCarBg;
	}

	/**
	 * 设置车方向
	 * 
	 * @param rotate
	 */
	public void setCarRotate(float rotate) {
		boolean bSetHeading = false;
		float angle = 0;
		// Normalizes to 0..360, e.g. -30 becomes 330 and 370 becomes 10; the overlays use this
		// value, the map heading below uses the raw argument.
		mCarRotate = (rotate + 360) % 360;
		// The map turns only when locked, not manually operated and in mode 1 or 2; e.g. rotate
		// 300 gives 390, wrapped to 30.
		if (isLockMap() && getMapOperationType() == 0) {
			if (isFrontUp(mNaviType)) {
				angle = rotate + 90;
				if(angle > 360){
					angle = angle-360;
				}
				bSetHeading = true;
			}
		}
		if(bSetHeading){
			mNaviMapView.getController().setHeading((int) angle);
		}
		
		// A model is oriented with setHeading(270 - angle), an icon with setOrientAngle(360 -
		// angle); for 330 these are -60 and 30.
		if (mIconArrow != null) {
    		  if (mIconArrow instanceof ModelOverlay) {
    			  ((ModelOverlay)mIconArrow).setHeading((int) (270 -mCarRotate));
    		  } else { 
    		      ((IconOverlay) mIconArrow).setOrientAngle(360 - mCarRotate);
    		  }
		      ((IconOverlay) mSmallIconArrow).setOrientAngle(360 - mCarRotate);
		}
		// Created after mCarRotate is stored, so new overlays start at the current angle.
		if (mIconArrow == null) {
			createCarOverlay();
		}
		if (mSmallIconArrow == null) {
			createSmallCarOverlay();
		}
	}

	/**
	 * 设置图标所在地点
	 * 
	 * @param gp
	 */
	public void setCarPoint(final Point gp) {
		 
		setCarPointAndCenter(gp);
	}

	/**
	 * setCarPoint and set it to center
	 */
	private void setCarPointAndCenter(final Point gp) {
		// Identical coordinates skip the draw transaction entirely.
		if (!isTheSame(gp)) {
			// The caller's Point object itself is kept, not a copy.
			mCarPt = gp;
			// All overlay moves and recentering are grouped in one DrawTransaction handed to
			// commitDrawTransaction.
			FrameHelper.getMapController()
					.commitDrawTransaction(new MapRenderer.DrawTransaction() {

						@Override
						public void doTransaction(MapRenderer mapRenderer,
								Object data) {

							if (mIconArrow != null) {
								mIconArrow.setPosition(gp);
								
								if (isLockMap()) {
									// 显示即位资料
									NaviPointToHelper.getInstance().show(mCarPt);
								}
							}else{
								createCarOverlay();
							}
							if (mSmallIconArrow != null) {
								mSmallIconArrow.setPosition(gp);
							}else{
								createSmallCarOverlay();
							}
							if (mIconShine != null) {
								mIconShine.setPosition(gp);
							}

							// The map follows the car only while locked and not manually operated.
							if (isLockMap() && getMapOperationType() == 0) {
								mNaviMapView.getController().setMapCenter(gp);
							}
						}
					});

		}
	}

	private boolean isTheSame(Point gp) {
		// Exact integer match on both coordinates.
		if (mCarPt.y == gp.y&&mCarPt.x == gp.x) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取车所在位置
	 * 
	 * @return 车位置点
	 */
	public Point getCenter() {
		return mCarPt;
	}

	// 创建车图标
	private void createCarOverlay() {
		if(isDrawCarImage){
		    if (mIconArrow == null) {
		    	if (carImagePath.endsWith(".obj")) {
				    ModelOverlay modelOverlay = new ModelOverlay(carImagePath, true);
				    // Scales the model so its reported size maps to 72 before DPI scaling, e.g. a
				    // size of 144 gives 0.5 times DPI_SCALE.
				    float sizeScale = 72f / modelOverlay.getSize();
				    modelOverlay.setScaleFactor(sizeScale * Configs.DPI_SCALE);
				    mIconArrow = modelOverlay;
		    	} else {
		            IconOverlay iconOverlay = new IconOverlay(carImagePath, true);
		            float sizeScale = 0.9f;
		            iconOverlay.setScaleFactor(sizeScale * Configs.DPI_SCALE);
		            mIconArrow = iconOverlay;
		    	}
                // Added to the main map controller; the small-map icon goes to the small map
                // renderer instead.
                mNaviMapView.getController().addOverlay(mIconArrow);
		    } else if (mIconArrow.isHidden()) {
		          mIconArrow.setHidden(false);
		    }
    		  // Angle and position are reapplied on every call, so a reshown overlay is also
    		  // brought up to date.
    		  if (mIconArrow instanceof ModelOverlay) {
    			  ((ModelOverlay)mIconArrow).setHeading((int) (270 -mCarRotate));
    		  } else { 
    		      ((IconOverlay) mIconArrow).setOrientAngle(360 - mCarRotate);
    		  }

                mIconArrow.setPosition(mCarPt);
                if (isLockMap()) {
                    // 显示即位资料
                    NaviPointToHelper.getInstance().show(mCarPt);
                }
        }
	}
    // 创建小地图车图标
    private void createSmallCarOverlay() {
        if (isDrawCarImage) {
            if (mSmallIconArrow == null) {
                IconOverlay io = new IconOverlay(mSmallCarImagePath,true);
                float sizeScale = 0.3f;
                io.setScaleFactor(sizeScale * Configs.DPI_SCALE);
                mSmallIconArrow = io;
                mNaviMapView.getSmallMapRenderer().addOverlay(mSmallIconArrow);
            } else if (mSmallIconArrow.isHidden()) {
                mSmallIconArrow.setHidden(false);
            }
            ((IconOverlay)mSmallIconArrow).setOrientAngle(360 - mCarRotate);
            mSmallIconArrow.setPosition(mCarPt);
        }
    }

	@Override
	public boolean onMapTouchEvent(MotionEvent event) {
		// The switch compares the unmasked action, so it matches only the first finger down and
		// the last finger up.
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// A touch cancels any pending relock so the map is not locked during a gesture.
			removeHandlerMsg(MSG_WAITING_FOR_LOCKMAP);
			break;
		case MotionEvent.ACTION_UP:
			if (getMapOperationType() == 0) {
				/**
				 * 10s后自动锁车
				 */
				waitingForLock();
			}
			break;
		}
		// getAction() keeps the pointer index in its high bits, so the action is masked before
		// comparing with ACTION_POINTER_UP. This re-arms the lock timer after a multi-touch
		// gesture.
		if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP
				&& event.getPointerCount() >= 2) {
			if(getMapOperationType() == 0){
				waitingForLock();
			}
		}
		// Returns false in every case.
		return false;
	}

	private void waitingForLock() {
		if (getMapOperationType() == 0) {
			sendHandlerMsg(MSG_WAITING_FOR_LOCKMAP, TIME_LOCKMAP);
		}
	}

	/**
	 * A default-constructed Handler is bound to the Looper of the thread that creates this object,
	 * so relock checks run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_WAITING_FOR_LOCKMAP:
				if (getMapOperationType() == 0) {
					// Without a route nothing is re-armed and the timer stops; with speed below 5
					// the check repeats every 10 s, e.g. speed 3 waits again, speed 8 locks.
					if (FrameHelper.getNaviController().isRouteExist()) {
						if (speed < 5) {
							waitingForLock();
						}else{
							doLockMap(true);
						}
					}
				}
				break;
			}
		};
	};

	private void removeHandlerMsg(int what) {
		if (mHandler.hasMessages(what)) {
			mHandler.removeMessages(what);
		}
	}

	private void sendHandlerMsg(int what, long millis) {
		mHandler.sendEmptyMessageDelayed(what, millis);
	}

	/**
	 * 设置地图显示类型
	 * 
	 * @param naviType
	 *            地图显示类型 0，正北朝上；1，车头朝上；2，车头朝上俯视
	 */
	public void setNaviType(int naviType) {
		// Values other than 0, 1 and 2 are ignored and leave mNaviType unchanged.
		if (checkNaviType(naviType)) {
			updateNaviType(naviType);
		}
	}

	/**
	 * @return 获取地图显示类型
	 */
	public int getNaviType() {
		return mNaviType;
	}

	private void updateNaviType(int naviType) {
		mNaviType = naviType;
		switch (naviType) {
		case 0:
			mNaviMapView.getController().setOffCenterRatio(0f, 0f);
			mNaviMapView.getController().setHeading(0.0f);
			mNaviMapView.getController().setElevation(90.0f);
			break;
		case 1:
			float angle;
			// Same offset as setCarRotate: mCarRotate 300 gives 390, wrapped to 30.
			angle = mCarRotate + 90;
			if(angle > 360){
				angle = angle-360;
			}
			if (isDrawCarImage) {
				// The vertical 1/6 center offset applies only while the car is drawn.
				mNaviMapView.getController().setOffCenterRatio(0f, 1f/6f);
			}else{
				mNaviMapView.getController().setOffCenterRatio(0f, 0f);
			}
			mNaviMapView.getController().setHeading((int) angle);
			mNaviMapView.getController().setElevation(90.0f);
			break;
		case 2:
			angle = mCarRotate + 90;
			if(angle > 360){
				angle = angle-360;
			}
			if (isDrawCarImage) {
				mNaviMapView.getController().setOffCenterRatio(0f, 1f/6f);
			}else{
				mNaviMapView.getController().setOffCenterRatio(0f, 0f);
			}
			mNaviMapView.getController().setHeading((int) angle);
			// Mode 2 differs from mode 1 only in elevation 0 instead of 90.
			mNaviMapView.getController().setElevation(0.0f);
			break;
		}
	}

	private boolean checkNaviType(int naviType) {
		if (naviType == 1
				|| naviType == 0
				|| naviType == 2) {
			return true;
		}
		return false;
	}

	private boolean isFrontUp(int naviType) {
		if (naviType == 1
				|| naviType == 2) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 更新当前状态数据
	 */
	public void updateNaviData(NaviData naviData) {
		// Updates without a car point are dropped whole, including rotation and speed.
		if (naviData == null || naviData.mCarPoint == null) {
			return;
		}
		Point carPt = naviData.mCarPoint;
		// Position is applied first, so overlays that setCarRotate creates start at the new point.
		setCarPoint(carPt);
		setCarRotate(naviData.mCarRotate);
		this.speed = naviData.mCurSpeed;
		refresh();
	}

	
	/**
	 * @return 获取地图操作类型 地图操作类型 0，非手动操作地图；1，手动操作地图；
	 */
	public int getMapOperationType() {
		return mMapOperationType;
	}

	/**
	 * 设置手动操作地图
	 * 
	 * @param mapOperationType
	 *            地图操作类型 0，非手动操作地图；1，手动操作地图；
	 */
	public void setMapOperationType(int mapOperationType) {
		// Other values are ignored; 1 cancels any pending relock and unlocks, 0 locks at once.
		if (mapOperationType == 1 || mapOperationType == 0) {
			mMapOperationType = mapOperationType;
			if (mMapOperationType == 1) {
				removeHandlerMsg(MSG_WAITING_FOR_LOCKMAP);
				doLockMap(false);
			} else {
				doLockMap(true);
			}
		}
	}

	public void setCarImage(boolean isShow) {
		isDrawCarImage = isShow;
		//如果不显示汽车则隐藏所有
		if(!isDrawCarImage){
			if (mIconArrow != null) {
                mIconArrow.setHidden(true);
                NaviPointToHelper.getInstance().clear(); 
            }
            if (mSmallIconArrow != null) {
                mSmallIconArrow.setHidden(true);
            }
            if(mIconShine != null){
                mIconShine.setHidden(true);
            }
		}
		//不显示则解除锁图，否则创建并显示汽车图标
		if(!isShow){
			// The lock flag is cleared directly, not through setDrawCarBg, so the attrs listener
			// gets no callback; as it is now false, the helper below is always cleared.
			isDrawCarBg = isShow;
			if (!isLockMap()) {
				NaviPointToHelper.getInstance().clear();
			}
		}else{
			// Showing does not restore the lock; overlays are created or unhidden at the current
			// point and angle.
			createCarOverlay();
			createSmallCarOverlay();
		}
	}
	
	public void setCarDrawable(String iconPath) {
	    // Both overlays are removed and rebuilt so the new path takes effect; while the car is
	    // hidden they stay null until setCarImage(true) or an update recreates them.
	    carImagePath = iconPath;
        if(mIconArrow != null){
            mNaviMapView.getController().removeOverlay(mIconArrow);
            mIconArrow = null;
        }
        if(mSmallIconArrow != null){
            mNaviMapView.getSmallMapRenderer().removeOverlay(mSmallIconArrow);
            mSmallIconArrow = null;
        }
        createCarOverlay();
        createSmallCarOverlay();
	}
	
	public void setCarBgDrawable(String iconPath) {
	    // Read only when the halo is first created.
	    carBgImagePath = iconPath;
	}
	

}
