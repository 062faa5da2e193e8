/*
 * Shows the device position on the map as an arrow icon with an accuracy circle, fed by location
 * fixes from GpsManager and by orientation sensor events. Heading comes from the fix's bearing
 * when the speed is at or above a threshold, and otherwise from the smoothed compass azimuth;
 * mLocationHasBearing selects the source. In compass-3D mode the same angle also rotates the map.
 * Both paths end in updateOverlay, which creates the two overlays on the first fix and afterwards
 * pushes only a changed position, angle or radius. enableLoc and disEnableLoc show or hide the
 * overlays and re-register or unregister the compass, keeping the last fix.
 */
package com.ellaza.android.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;

import com.ellaza.android.gps.GpsManager;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.mapbarmap.log.Log;
import com.ellaza.android.mapbarmap.log.LogTag;
import com.ellaza.android.maps.util.Configs;
import com.ellaza.map.CalloutStyle;
import com.ellaza.map.CircleOverlay;
import com.ellaza.map.IconOverlay;

public abstract class MyLocationOverlay implements LocationListener,
		SensorEventListener,GpsResultListener {
	/**
	 * Static, so setLocationCarSpeed changes the threshold for every instance; the unit is metres
	 * per second.
	 */
	private static float LOCATTION_SPEED_FILTER = 3;
    private Context mContext;
	private MapController mMapController;
	private SensorManager mSensorManager;
	private boolean enableLoc = true;
	private boolean enableCompass = false;
	private boolean isCompass3D;
	/**
	 * Angle change, in degrees, that checkAndCalc treats as jitter and ignores.
	 */
	private float myBarrier = 2.0F;
	private float mOrientAngle;	
	private Location mLocation;
	/**
	 * True while the latest fix supplied its own bearing; sensor events are ignored while it
	 * holds.
	 */
	private boolean mLocationHasBearing;
	private GpsManager mGpsManager;
	private Sensor mSensor;

	public MyLocationOverlay(Context context, MMapView mapView) {
		mContext = context;
		this.mMapController = mapView.getController();
	}

	/**
	 * 启动GPS定位
	 * 
	 * @return boolean true定位功能开启成功，false定位开启失败
	 */
	public boolean enableMyLocation() {
	    if(Log.isLoggable(LogTag.LOCATION, 2)){
            Log.d(LogTag.LOCATION, " -->> ");
        }
		
		boolean result = true;
		try {
			if(mGpsManager == null){
				mGpsManager = GpsManager.getInstance(mContext);
			}
			mGpsManager.setListener(this);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * 取消GPS定位
	 */
	public void disableMyLocation() {
	    if(Log.isLoggable(LogTag.LOCATION, 2)){
            Log.d(LogTag.LOCATION, " -->> ");
        }
		if(mGpsManager != null){
			mGpsManager.destroy();
		}
		
	}
	/**开启基站定位*/
	public void enableCellLocation(){
		if(mGpsManager != null){
			mGpsManager.startCellLocation();
		}
	}
	/**关闭基站定位*/
	public void disableCellLocation(){
		if(mGpsManager != null){
			mGpsManager.stopCellLocation();
		}
	}

	/**
	 * 启动指南针
	 * 
	 * @return boolean true启动成功，false启动失败
	 */
	public boolean enableCompass() {
		// The flag stays set even if registration fails, so enableLoc re-registers the compass
		// later.
		enableCompass = true;
		return enableCompassImp();
	}
	
	private boolean enableCompassImp(){
		boolean result = true;
		try {
			mSensorManager = (SensorManager) mContext
					.getSystemService(Context.SENSOR_SERVICE);
			mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
			mSensorManager.registerListener(this, mSensor,
					SensorManager.SENSOR_DELAY_NORMAL);
		} catch (Exception e) {
			result = false;
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * 取消指南针
	 */
	public void disableCompass() {
		enableCompass = false;
		disableCompassImp();
	}
	
	private void disableCompassImp(){
		// Nulling both marks the compass as unregistered, so a second call does nothing.
		if (mSensorManager != null && mSensor != null) {
			mSensorManager.unregisterListener(this, mSensor);
			mSensorManager = null;
			mSensor = null;
		}
	}

	/**
	 * 进行指南针3D功能开启
	 */
	public void enableCompass3D() {
		isCompass3D = true;
	}

	/**
	 * 进行指南针3D功能关闭
	 */
	public void disEnableCompass3D() {
		isCompass3D = false;
	}

	/**
	 * 获取指南针3D功能是否开启
	 * @return
	 */
	public boolean isEnableCompass3D() {
		return isCompass3D;
	}

	/**
	 * 启动地图GPS连接图标
	 */
	public void enableLoc() {
		// Acts only on a real change; the compass is re-registered only if the user had enabled
		// it.
		if (!enableLoc) {
			if(enableCompass){
				enableCompassImp();
			}
			enableLoc = true;
			updateOverlay();
		}
	}

	/**
	 * 取消地图GPS连接图标
	 */
	public void disEnableLoc() {
		if (enableLoc) {
			if(enableCompass){
				disableCompassImp();
			}
			enableLoc = false;
			removeOverlay();
		}
	}
	
	/**
	 * 判断GPS定位是否开启
	 * @return
	 */
	public boolean isEnableLoc() {
		return enableLoc;
	}

	/**
	 * 判断location是否为车速
	 * @param location Location
	 * @return 
	 */
	public boolean isLocationCarSpeed(Location location) {
		// Needs both bearing and speed: at 2.5 m/s with the default 3 this is false, so the
		// compass drives the heading.
		return null != location && location.hasBearing() && location.hasSpeed()
				&& location.getSpeed() >= LOCATTION_SPEED_FILTER;
	}
	
	/**
	 * 设置车速起步值，以米每秒为单位。
	 * <p>默认值为3.也就是location.getSpeed()>=3的时候使用Location.bearing</p>
	 * @param carSpeed float
	 */
	public void setLocationCarSpeed(float carSpeed){
		LOCATTION_SPEED_FILTER = carSpeed;
	}
	
	/**
	 * 显示我的位置及Callout
	 */
	public void showMyLocTip() {
		if (null != mCarIcon && mCarIcon.isClickable()) {
			mCarIcon.setSelected(true);
			mCarIcon.showCallout(true);
		}
	}

	/**
	 * 隐藏我的位置及Callout
	 */
	public void hideMyLocTip() {
		if (null != mCarIcon) {
			mCarIcon.setSelected(false);
			mCarIcon.showCallout(false);
		}
	}
	private boolean isCarIconClickable =true;

	public void setCarIconClickable(boolean enable){
	    if (null != mCarIcon) {
	        mCarIcon.setClickable(enable);
	    }
	    isCarIconClickable = enable;
	}
	
	private CircleOverlay mCircle;
	private IconOverlay mCarIcon;
	
	private boolean isSamePoint(Point a,Point b){
		return a.x == b.x && a.y == b.y;
	}
	/**
	 * 更新小车图标
	 */
	private void updateOverlay() {
		// Nothing is drawn before the first fix or while the icon is disabled.
		if (null == mLocation || !enableLoc) {
			return;
		}
		// Degrees are scaled by 100000 and truncated: longitude 116.39748 becomes 11639748.
		Point _p = new Point((int) (mLocation.getLongitude() * 100000),
				(int) (mLocation.getLatitude() * 100000));
		
		// The fix's accuracy in metres is used directly as the circle radius.
		float radius = mLocation.getAccuracy();
		if (null == mCarIcon) {
			mCarIcon = new IconOverlay("res/loc/compass_arrow_64.png", true);
			mCarIcon.setScaleFactor(Configs.DPI_SCALE);
			mCarIcon.setClickable(isCarIconClickable);
			CalloutStyle calloutStyle = mCarIcon.getCalloutStyle();
			//左<
			calloutStyle.leftIcon = 0x65;
			//右>
			calloutStyle.rightIcon = 0x838;
			// 文字颜色
			calloutStyle.titleColor = 0xFFFFFFFF;
			mCarIcon.setCalloutStyle(calloutStyle);
			mMapController.addOverlay(mCarIcon);

			// The circle is created in the same branch as the icon, so code below can use mCircle
			// whenever mCarIcon exists.
			mCircle = new CircleOverlay(_p, radius);
			mCircle.setColor(Color.parseColor("#403CA293"));
			mCircle.setBorderColor(Color.parseColor("#88FFFFFF"));
			mCircle.setBorderStyle(0);
			mCircle.setBorderWidth(1.2f * Configs.DPI_SCALE);
			mMapController.addOverlay(mCircle);
		} else {
			// Shows the overlays again after removeOverlay hid them.
			if (mCarIcon.isHidden()) {
				mCarIcon.setHidden(false);
				mCircle.setHidden(false);
			}
		}
		if ( !isSamePoint(mCarIcon.getPosition(), _p)) {
			// 小车
			mCarIcon.setPosition(_p);
			mCircle.setCenter(_p);
		}
		
		// The icon angle is the negated heading: a heading of 90 is drawn as -90.
		if (mCarIcon.getOrientAngle()!=-mOrientAngle) {
			mCarIcon.setOrientAngle(-mOrientAngle);
		}
		
		// 精度圈
		if (mCircle.getRadius()!=radius) {
			mCircle.setRadius(radius);
		}
	}

	/**
	 * Hides the overlays rather than removing them, so updateOverlay can reuse the same objects.
	 */
	private void removeOverlay() {
		if (null != mCircle) {
			mCircle.setHidden(true);
		}
		if (null != mCarIcon) {
			mCarIcon.setHidden(true);
		}
	}

	/**
	 * 平滑方向角度
	 * @param a 当前角度
	 * @return 平滑后的角度
	 */
	private float execute(float a) {
		// oldV keeps the previous smoothed value across sensor events.
		oldV = checkAndCalc(oldV, a, myBarrier);
		return oldV;
	}

	/**
	 * 根据角度差平滑角度
	 * @param oldV 上一次角度
	 * @param newV 当前角度
	 * @param myBarrier 角度差
	 * @return 平滑后的角度
	 */
	private float checkAndCalc(float oldV, float newV, float myBarrier) {
		// Old 10 and new 11 differ by 1, within the barrier of 2, so the result stays 10. Old 10
		// and new 20 differ by 10, so they are averaged to 15. Old 10 and new 200 differ by more
		// than 180, so the result jumps to 200. This also covers wraparound: going from 359 to 1
		// jumps straight to 1.
		float res = oldV - newV;
		if (res > 180 || res < -180) {
			oldV = newV;
		} else {
			if (res < -myBarrier || myBarrier < res) {
				oldV = (oldV + newV) / 2;
			}
		}
		return oldV;
	}

	private float oldV = 0;

	private long timeStamp;

    @Override
    public void onSensorChanged(SensorEvent event) {
        if(mLocationHasBearing){
            return;
        }
        // 至少间隔100毫秒处理一次
        if (event.timestamp - timeStamp < 100000000L) {
            return;
        }
        float[] V = event.values;
        if (V == null) {
            return;
        }
        timeStamp = event.timestamp;
        // values[2] is the roll. The offset flips to 90 when roll exceeds 30 and back to 270 when
        // it drops below -30, so rolls in between keep the current offset.
        if(V.length>2){
            Configs.rollAngle = (int)V[2];
            if (Configs.azimuthOffset == 270 && V[2] > 30) {
                Configs.azimuthOffset = 90;
            } else if (Configs.azimuthOffset == 90 && V[2] < -30) {
                Configs.azimuthOffset = 270;
            }
        }
        float sensorValue = execute(V[0]);
        // With offset 270 and a smoothed 120, (270 + 120) % 360 gives 30.
        mOrientAngle = (Configs.azimuthOffset + sensorValue) % 360;

        if (isCompass3D ) {
            mMapController.setHeading(mOrientAngle);
        }
        updateOverlay();
    }

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onLocationChanged(Location location) {
		mLocation = location;
		// When the speed drops below the threshold, the flag clears and compass events drive the
		// heading again.
		if(isLocationCarSpeed(location)){
			mLocationHasBearing  = true;
			mOrientAngle = location.getBearing();
		}else{
			mLocationHasBearing  = false;
		}
		
		// The map is rotated here only for fixes with a bearing; otherwise onSensorChanged rotates
		// it.
		if (isCompass3D && mLocationHasBearing) {
			mMapController.setHeading(mOrientAngle);
		}
		updateOverlay();
		// No icon yet while the location is off (a navigation taken before the first fix):
		// enableLoc makes it from this fix, and the next fix gives it its title.
		if (null != mCarIcon) {
			setCarIconTitle();
		}
	}
	/**设置小车的标题信息*/
	private void  setCarIconTitle(){
	    // Accuracy is truncated to whole metres. The address from the extras is written as the
	    // subtitle.
	    String title ="我的位置"+"(精确到"+(int)mLocation.getAccuracy()+"米)";
	    String address="";
	    if(mLocation.getExtras()!=null){
	        // The address is empty when the extras lack the key.
	        address=mLocation.getExtras().getString("address", "");
	    }
	    // The icon's title and subtitle are set only when one of them has changed.
	    if(mCarIcon.getTitle().equals(title)&&mCarIcon.getSubtitle().equals(address)){
	        return ;
	    }
	    mCarIcon.setTitle(title);
	    mCarIcon.setSubtitle(address);
	}

}
