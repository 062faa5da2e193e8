package com.ellaza.android.trybuynavi;

import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.POIObject;
import com.ellaza.android.Point;
import com.ellaza.android.SegmentGrabInfo;
import com.ellaza.android.aitalk.MAitalkListener;
import com.ellaza.android.gps.GpsResultListener;
import com.ellaza.android.navi.activity.MSubActivity;
import com.ellaza.android.trybuynavi.service.ServiceWebActivity;
import com.zz.m3d.m3d;

/**
 * The map screen. It routes taps on the map controls and handles GPS results and voice-input
 * callbacks.
 */
public class MMapActivity extends MSubActivity implements View.OnClickListener,
                                                          GpsResultListener,
                                                          MAitalkListener
{
    private MapView             mMapView;
    private MNaviImageButton    btn_navi_north_icon;
    private LinearLayout        ll_map_bottom;
    private LinearLayout        ll_map_fun;
    private LinearLayout        ll_map_operation;
    private ImageView           btn_map_view_route;
    // AR导航
    private ImageButton         btn_navi_ar;
    private ImageButton         btn_navi_arpic;
    private LinearLayout        ll_navi_ardis;
    private LinearLayout        ll_navi_artime;
    private TextView            tv_navi_ardis;
    private TextView            tv_navi_ardistance;
    private TextView            tv_navi_artime;
    private TextView            tv_navi_arroad;
    private ProgressBar         pb_navi_ar;
    private SurfaceView         cameraView;
    
    private TextView            tv_3d;
    private m3d                 mM3d;
    private View                ll_navi_left;
    private View                ll_navi_midle;
    private TextView            ll_navi_top;
    private LinearLayout        ll_navi_other;
    private LinearLayout        ll_navi_ad;
    private LinearLayout        ll_navi_view;
    private TextView            tv_weather;
    private ViewGroup           street_view;

    private LinearLayout        toastView;

    private boolean             bViewMap                     = false;
    private boolean             bViewRoute                   = false;        // 是否要显示全程地图

    private boolean             bHaveRoute                   = false;        // 是否规划了线路
    private boolean             bSimulationNavi              = false;        // 是否处于模拟导航状态
    private boolean             bPauseSimulationNavi         = false;        // 模拟导航是否处于暂停状态
    private boolean             bRealTimeNavi                = false;        // 是否处于真实导航(GPS)状态
    private boolean             bShowTip                     = false;        // 中心位置是否显示气泡
    /**
     * This counts the orientation changes handled by onConfigurationChanged.
     */
    private int                 changeScreenNum              = 0;
    private POIObject           mTipPOIObject;
    /**
     * The values handled in this class are 3, 7, 11, 12, 16, 18 and 19. Any other value redraws
     * the route.
     */
    public int                  map_action                   = 0;

    private boolean             isShowExpandView;
    private boolean             isNoCompass;
    private boolean             bMovingMap;

    private Animation           dialog_up;
    private Animation           dialog_down;
    private Animation           dialog_left;
    private Animation           dialog_right;
    
    // 摄像头对象
    private Camera              camera;
    
    // 弹出界面
    private Animation.AnimationListener animationListener;

    public void onClick(View v)
    {
        DebugManager.println("MMapActivity", "[P0]onClick");
        int myid = v.getId();
        switch (myid)
        {
        case R.id.btn_close_expandview:
            setExpandViewEnable(false);
            showExpandView(false);
            refreshWithNoThread();
            break;

        case R.id.iv_navi_turntype:
        {
            MapbarJNI.getInstance(MMapActivity.this).replaySound();
            break;
        }
        case R.id.btn_navi_north_icon:
            // With no compass this returns early, so the closing "[P1]" log line is not written.
            if (isNoCompass)
            {
                return;
            }
            switch (Configs.SETTINGS_MAPTYPE)
            {
            case 0:
            {
                // The cursor point is read before the 3D mode changes and restored at the end of
                // this branch, so switching modes keeps the same map centre.
                Point ctrPt = MapbarJNI.getInstance(MMapActivity.this).getCursorPoint();
                MapbarJNI.getInstance(MMapActivity.this).enable3D(false);
                SettingsUtils.updateState(MMapActivity.this, 2, 2, 0);
                set3DCtlVisibility();
                setCarBackground();
                setOffsetForLockMap();
                // Convert the engine's map rotation into a car heading in the range 0 to 359. For
                // example, a map rotation of 120 gives 90 - 120 = -30, which wraps to 330. The map
                // itself is then reset to north-up with setRotate(0).
                int tmpRotate = 90 - MapbarJNI.getInstance(MMapActivity.this).getRotate();
                if (tmpRotate < 0)
                {
                    tmpRotate += 360;
                }
                ResultContainer.carRotate = tmpRotate;
                setCarIcon();
                setRotate(0);

                btn_navi_north_icon.setImageResource(R.drawable.me_compass);
                tv_3d.setVisibility(View.GONE);

                setCenterToCursor(ctrPt);
                if (!bPauseSimulationNavi)
                {
                    sendMsgForExpandEnable(1000);
                }

                checkZoomBtnAvail();
                refreshWithNoThread();

                if (!((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap))
                {
                    setCtrPointAddr();
                }

                break;
            }
            case 1:
            {
                Point ctrPt = MapbarJNI.getInstance(MMapActivity.this).getCursorPoint();
                MapbarJNI.getInstance(MMapActivity.this).enable3D(true);
                setExpandViewEnable(false);
                showExpandView(false);
                SettingsUtils.updateState(MMapActivity.this, 2, 0, 0);
                set3DCtlVisibility();
                setCarBackground();
                setOffsetForLockMap();
                setCarIcon();
                btn_navi_north_icon.setImageResource(R.drawable.me_compass_3d);
                tv_3d.setVisibility(View.VISIBLE);
                setCenterToCursor(ctrPt);

                setElevation(ResultContainer.mapElevation);

                refreshWithNoThread();
                break;
            }
            case 2:
            {
                Point ctrPt = MapbarJNI.getInstance(MMapActivity.this).getCursorPoint();
                MapbarJNI.getInstance(MMapActivity.this).enable3D(false);
                SettingsUtils.updateState(MMapActivity.this, 2, 1, 0);
                set3DCtlVisibility();
                setCarBackground();
                setOffsetForLockMap();
                setCarIcon();
                if (GpsInfo.bInCurrentCountry)
                {
                    // This runs only inside the current country. It swaps the two angles: a car
                    // heading of 30 gives a map rotation of 60, and the car icon is pinned at 90.
                    // For example, a heading of 200 gives -110, which wraps to 250.
                    int tmpRotate = 90 - ResultContainer.carRotate;
                    if (tmpRotate < 0)
                        tmpRotate += 360;
                    ResultContainer.mapRotate = tmpRotate;
                    ResultContainer.carRotate = 90;
                    MapbarJNI.getInstance(MMapActivity.this).setRotate(ResultContainer.mapRotate);
                }
                btn_navi_north_icon.setImageResource(R.drawable.compass_es0);
                tv_3d.setVisibility(View.GONE);
                setCenterToCursor(ctrPt);

                if (!bPauseSimulationNavi)
                {
                    sendMsgForExpandEnable(1000);
                }

                refreshWithNoThread();
                break;
            }
            // This branch runs the same steps as case 0, except that it first closes the street
            // view. Keep the two branches in step when editing either one.
            case 3: // 透视街区
            {
                showM3dView(false);
                
                Point ctrPt = MapbarJNI.getInstance(MMapActivity.this).getCursorPoint();
                MapbarJNI.getInstance(MMapActivity.this).enable3D(false);
                SettingsUtils.updateState(MMapActivity.this, 2, 2, 0);
                set3DCtlVisibility();
                setCarBackground();
                setOffsetForLockMap();
                int tmpRotate = 90 - MapbarJNI.getInstance(MMapActivity.this).getRotate();
                if (tmpRotate < 0)
                {
                    tmpRotate += 360;
                }
                ResultContainer.carRotate = tmpRotate;
                setCarIcon();
                setRotate(0);

                btn_navi_north_icon.setImageResource(R.drawable.me_compass);
                tv_3d.setVisibility(View.GONE);

                setCenterToCursor(ctrPt);
                if (!bPauseSimulationNavi)
                {
                    sendMsgForExpandEnable(1000);
                }

                checkZoomBtnAvail();
                refreshWithNoThread();

                if (!((bSimulationNavi || bRealTimeNavi) && ResultContainer.bLockMap))
                {
                    setCtrPointAddr();
                }
                break;
            }
            }

            // When simulation is paused, the current frame is replayed so that the new map mode
            // draws the car and the guidance at once.
            if (bSimulationNavi && bPauseSimulationNavi && ResultContainer.curRealData != null)
            {
                stepNaviData(ResultContainer.curRealData);
            }
            break;

        case R.id.btn_map_gps_stateinfo:
            // 释放资源
            ResultContainer.destroyAll();
            Intent intent = new Intent();
            intent.setClass(this, GpsStateInfoExActivity.class);
            intent.putExtra("FROM_WHERE", 1);
            startActivity(intent);
            finish();
            break;

        case R.id.btn_map_tmc_manager:
        {
            boolean value;
            if (TMCSettingActivity.isTmcOpen(MMapActivity.this))
            {
                value = false;
            }
            else
            {
                value = true;
            }

            // value is the state being switched to. Turning TMC on while the network setting is 0
            // and alertNet is set only shows an alert and leaves TMC unchanged.
            if (value && Configs.SETTINGS_NET == 0
                && ResultContainer.alertNet)
            {
                showAlert(v,
                          getString(R.string.dialog_message55));
                break;
            }

            if (value)
            {
                // CONNECT_TIME counts only the times TMC is turned on.
                TMCSettingActivity.CONNECT_TIME++;
            }

            TMCSettingActivity.setTmcOpenState(value, MMapActivity.this);
            TMCSettingActivity.setTmcOpenPrompt(value, MMapActivity.this);

            // TMC is always stopped and started again, even when turning it off, with value passed
            // for both flags.
            MapbarJNI.getInstance(MMapActivity.this).stop_TMC();
            MapbarJNI.getInstance(MMapActivity.this).start_TMC(value,
                                                               value,
                                                               TMCSettingActivity.getRefreshFrequence(MMapActivity.this));

            setTmcBtnBackground(value);

            refreshWithNoThread();

            break;
        }
        case R.id.btn_map_aitalk:
            if (Configs.SETTINGS_AITALK == 0)
            {
                showTalkDialog();
            }
            else
            {
                setRecording(true);
            }
            break;

        case R.id.btn_zoomin:
            setAutoScale(false);
            setZoom(0);
            if (bSimulationNavi)
            { // 模拟导航
                if (bPauseSimulationNavi)
                {
                    // 设置扩大图
                    showExpandView(Configs.SETTINGS_SHOW_EXPANDVIEW == 0
                                   && isShowExpandView ? true : false);
                    setExpandViewEnable(isShowExpandView);
                    refreshWithNoThread();
                }
            }
            break;

        case R.id.btn_zoomout:
            setAutoScale(false);
            setZoom(1);

            if (bSimulationNavi)
            { // 模拟导航
                if (bPauseSimulationNavi)
                {
                    // 设置扩大图
                    showExpandView(Configs.SETTINGS_SHOW_EXPANDVIEW == 0
                                   && isShowExpandView ? true : false);
                    setExpandViewEnable(isShowExpandView);
                    refreshWithNoThread();
                }
            }
            break;

        case R.id.btn_map_callcenter:
        {
            // 释放资源
            ResultContainer.destroyAll();
            Intent intentCallCenter = new Intent();
            intentCallCenter.setClass(this, CallCenterActivity.class);
            intentCallCenter.putExtra("FROM_WHERE", 1);
            startActivity(intentCallCenter);
            finish();
            break;
        }
        case R.id.btn_map_view_route:
        case R.id.btn_view:
            bMovingMap = false;
            // While bViewRoute is set, this button redraws the overview chosen by map_action
            // instead of locking onto the car. Each case clears bViewRoute before its view call.
            // Cases 12 and 19 share one path, and so do case 18 and the default.
            if (bViewRoute)
            {
                setBtnViewVisible(false);
                switch (map_action)
                {
                case 7:
                    bViewRoute = false;
                    viewTrack();
                    break;
                case 11:
                    bViewRoute = false;
                    viewBusLine();
                    break;
                case 12:
                    bViewRoute = false;
                    viewBusPath(false);
                    break;

                case 16:
                    bViewRoute = false;
                    viewTmcRoad();
                    break;

                case 18:
                    bViewRoute = false;
                    viewRoute(false);
                    break;

                case 19:

                    bViewRoute = false;
                    viewBusPath(false);
                    break;

                default:
                    bViewRoute = false;
                    viewRoute(false);
                    break;
                }

                refreshWithNoThread();
                setMapScale();
                checkZoomBtnAvail();
                break;
            }

            // Outside the current country the car can only be followed in simulation. Otherwise
            // the user is asked to change country, and the method returns without the closing log
            // line.
            if (!GpsInfo.bInCurrentCountry && !bSimulationNavi)
            {
                showChangeCountryAlert();
                return;
            }

            bViewMap = false;
            // 自身车标
            lockMap(true);
            refreshWithNoThread();
            setCtrPointAddr();
            break;

        case R.id.ib_view_back:
            // A null KeyEvent is passed, so onKeyDown must accept a null event here.
            onKeyDown(KeyEvent.KEYCODE_BACK, null);
            break;

        // 上一个
        case R.id.btn_prev:
            ResultContainer.routeInfo_currentPosition -= 1;
            showRouteInfoTip(true);
            break;
        // 下一个
        case R.id.btn_next:
            ResultContainer.routeInfo_currentPosition += 1;
            showRouteInfoTip(true);
            break;

        case R.id.btn_navi_ar:
            if (NaviSwitch.isArpic)
            {
                // The AR button is disabled as soon as it is tapped. Nothing in this block enables
                // it again.
                btn_navi_ar.setEnabled(false);
                ResultContainer.bCameraNavi = !ResultContainer.bCameraNavi;
                changeArView();
                refreshWithNoThread();
            }
            break;
        case R.id.btn_navi_currentroad:
            startUnLockTime = System.currentTimeMillis();
            setFunVisibility((ll_map_fun.getVisibility() == View.VISIBLE ? View.GONE
                                                                         : View.VISIBLE));
            break;

        case R.id.btn_map_search:
            // During simulation the bottom buttons get new roles. Search toggles pause, nearby
            // slows down, route pauses and opens the speed dialog, service speeds up, and function
            // ends the simulation.
            if (bSimulationNavi)
            { // 暂停模拟导航
                // isPause is toggled on its own, next to bPauseSimulationNavi, so the two must be
                // kept in agreement.
                isPause = !isPause;
                pauseSimulationNavi(!bPauseSimulationNavi);
                setSimPauseIcon();
                
                if (bPauseSimulationNavi)
                {
                    // 设置扩大图
                    showExpandView(Configs.SETTINGS_SHOW_EXPANDVIEW == 0
                                   && isShowExpandView ? true : false);
                    setExpandViewEnable(isShowExpandView);
                    refreshWithNoThread();
                }
                
                break;
            }

            // 释放资源
            ResultContainer.destroyAll();
            Intent intentSearch = new Intent();
            intentSearch.setClass(this, SearchActivity.class);
            intentSearch.putExtra("FROM_WHERE", 1);
            startActivity(intentSearch);
            finish();
            break;

        case R.id.btn_map_nearby:
        {
            if (bSimulationNavi)
            { // 模拟减速
                setSimSpeedUp(false);
                break;
            }
            // 释放资源
            ResultContainer.destroyAll();
            Intent intentSearchNearby = new Intent();
            intentSearchNearby.setClass(this, SearchNearbyAroundActivity.class);
            startActivity(intentSearchNearby);
            finish();
            break;
        }

        case R.id.btn_map_route:
            if (bSimulationNavi)
            { // 暂停并设置模拟速度
                pauseSimulationNavi(true);
                dialogSpeed();
                break;
            }

            if (bHaveRoute)
            {
                toRouteManagerActivity();
            }
            else
            {
                Toast.makeText(this,
                               getString(R.string.toast_text_cannotroutemanager),
                               Toast.LENGTH_SHORT).show();
            }
            break;

        case R.id.btn_map_service:
        {
            if (bSimulationNavi)
            { // 模拟加速
                setSimSpeedUp(true);
                break;
            }

            // 释放资源
            ResultContainer.destroyAll();
            Intent intentMore = new Intent();
            intentMore.setClass(this, ServiceWebActivity.class);
            intentMore.putExtra("FROM_WHERE", 1);
            startActivity(intentMore);
            finish();
            break;
        }

        case R.id.btn_map_function:
            if (bSimulationNavi)
            {
                endSimulationNavi();
                break;
            }

            // 释放资源
            ResultContainer.destroyAll();
            Intent intentFunction = new Intent();
            intentFunction.setClass(this, SoftFunctionActivity.class);
            intentFunction.putExtra("FROM_WHERE", 1);
            startActivity(intentFunction);
            finish();
            break;

        default:
            break;
        }
        DebugManager.println("MMapActivity", "[P1]onClick");
    }

    private boolean isGone;
    
    // ar操作
    private void changeArView()
    {
        // AR switching is skipped until the map parameters are set, and skipped while map_action
        // is 3.
        if (isNotSetMapParameter() || map_action == 3)
        {
            return;
        }
        // Act only when the camera view's visibility differs from what bCameraNavi asks for, so
        // repeated calls do nothing.
        if (cameraView.getVisibility() != (ResultContainer.bCameraNavi ? View.VISIBLE
                                                                       : View.GONE))
        { // 判断设置是否正确
            if (ResultContainer.bCameraNavi)
            {
                // The street view and the camera view are not kept at the same time. Turning the
                // camera on discards the street view.
                if (mM3d != null)
                {
                    street_view.removeAllViews();
                    mM3d = null;
                }

                // This re-enters onClick as if the locate button were tapped, so the map locks
                // onto the car before the camera is shown. If bViewRoute is set, that tap leaves
                // the route view instead.
                if (!ResultContainer.bLockMap)
                {
                    onClick(btn_map_view_route);
                }
                setFunVisibility(View.GONE);

                cameraView.setVisibility(View.VISIBLE);
                cameraView.setClickable(true);
                btn_navi_arpic.setVisibility(View.VISIBLE);
            }
            else
            {
                // Hiding the camera only stops the preview. The Camera object is not released
                // here.
                if (camera != null)
                {
                    camera.stopPreview();
                }
                cameraView.setVisibility(View.GONE);
                cameraView.setClickable(false);
                btn_navi_arpic.setVisibility(View.GONE);
                ll_navi_ardis.setVisibility(View.GONE);
                ll_navi_artime.setVisibility(View.GONE);
                tv_navi_arroad.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A turnType of -1 hides the AR distance, time and road panels and shows the straight arrow.
     * Turn types with no entry in arActions also fall back to the straight arrow. Nothing is drawn
     * unless camera navigation is on.
     */
    private void dataChangeToUI(int turnType, int turnTotalDis, int turnDis, String strDis, String nextRoad,
                                String reDis, String reTime)
    {
        if (ResultContainer.bCameraNavi)
        {
            if (turnType == -1)
            {
                ll_navi_ardis.setVisibility(View.GONE);
                ll_navi_artime.setVisibility(View.GONE);
                tv_navi_arroad.setVisibility(View.GONE);
                btn_navi_arpic.setBackgroundResource(R.drawable.ar_straight);
            }
            else
            {
                if (ll_navi_ardis.getVisibility() == View.GONE)
                {
                    ll_navi_ardis.setVisibility(View.VISIBLE);
                    ll_navi_artime.setVisibility(View.VISIBLE);
                    tv_navi_arroad.setVisibility(View.VISIBLE);
                }

                if (ResParamer.arActions.containsKey(turnType))
                    btn_navi_arpic.setBackgroundResource(ResParamer.arActions.get(turnType)
                                                                             .intValue());
                else
                    btn_navi_arpic.setBackgroundResource(R.drawable.ar_straight);

                tv_navi_ardis.setText(strDis);
                // The bar fills as the turn gets closer. For example, with a total of 500 and 120
                // remaining, it shows 380 of 500.
                pb_navi_ar.setMax(turnTotalDis);
                pb_navi_ar.setProgress(turnTotalDis - turnDis);

                tv_navi_arroad.setText(nextRoad);
                tv_navi_ardistance.setText(reDis);
                tv_navi_artime.setText(reTime);
            }
        }
    }

    private void viewViaPoint()
    {
        DebugManager.println("MMapActivity", "[P0]viewViaPoint");
        lockMap(false);

        if (ResultContainer.viaPoint_poi != null)
        {
            bShowTip = true;
            mTipPOIObject = ResultContainer.viaPoint_poi;
            setCenterToCursor(new Point(mTipPOIObject.getLon(),
                                        mTipPOIObject.getLat()));
            refreshWithNoThread();
            setCtrPointAddr();
        }
    }
    
    private long             startUnLockTime;

    // 同步透视街区视图的位置和方向
    private void refreshM3d(final int deg, final Point pt)
    {
        if (Configs.SETTINGS_MAPTYPE == 3 && mM3d != null)
        {
            int carDeg = deg;
            // A deg of -1 means no heading was supplied. The heading is then taken from the road
            // segment at pt.
            if (carDeg == -1)
            {
                SegmentGrabInfo sgInfo = MapbarJNI.getInstance(this)
                                                  .getSegmentGrabInfo(pt.x,
                                                  pt.y);
                if (sgInfo != null)
                {
                    carDeg = sgInfo.intersectionDir;
                }
            }

            // Shift the car heading by -90 and wrap it into 0 to 359 for the street view. For
            // example, 45 gives -45, which wraps to 315. If deg is -1 and no segment is found, the
            // value stays -1 and becomes 269.
            carDeg = carDeg - 90;
            if (carDeg < 0)
            {
                carDeg = carDeg + 360;
            }

            // Both position messages are sent before the heading message, in this order.
            mM3d.sendMessage(701, pt.x, pt.y);
            mM3d.sendMessage(800, pt.x, pt.y);

            mM3d.sendMessage(900, carDeg, 0);
        }
    }

    private boolean isToastShow;
    /** 设置Option按钮显隐 */
    private void setOptionVisibility(final int visibility)
    {
        // Nothing happens after expiry while use continues, in route view, during simulation, or
        // while the map is locked to the car.
        if (ResultContainer.bHaveExpired && ResultContainer.bContinueUse)
        {
            return;
        }

        if (bViewRoute || bSimulationNavi || ResultContainer.bLockMap)
        {
            return;
        }

        // 数据
        final POIObject mPoi;
        Point pt = MapbarJNI.getInstance(this).getCursorPoint();
        mPoi = ResultContainer.getNearbyPoint(this, pt);
        // 互斥判断
        if (ll_map_operation.getVisibility() == visibility)
        {
            if (visibility == View.VISIBLE)
            {
                setOptionGridView(false, mPoi);
            }
        }
        else
        {
            if (visibility == View.VISIBLE)
            { // 设置图标
                setOptionGridView(false, mPoi);
                ll_map_operation.setVisibility(View.VISIBLE);
            }

            // measure(0, 0) gives a width even before layout. The panel slides in from -w and
            // slides out to -w over 100 ms. This method does not set the panel to GONE when hiding
            // it.
            ll_map_operation.measure(0, 0);
            int w = ll_map_operation.getMeasuredWidth();

            ll_map_operation.clearAnimation();

            // 动画处理
            if (visibility == View.VISIBLE)
            { // 显示
                dialog_right = new TranslateAnimation(Animation.ABSOLUTE,
                                                      -w,
                                                      Animation.RELATIVE_TO_SELF,
                                                      0.0f,
                                                      Animation.RELATIVE_TO_SELF,
                                                      0.0f,
                                                      Animation.RELATIVE_TO_SELF,
                                                      0.0f);

                dialog_right.setDuration(100);
                dialog_right.setAnimationListener(animationListener);
                ll_map_operation.startAnimation(dialog_right);
            }
            else
            { // 隐藏动画
                dialog_left = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                                     0.0f,
                                                     Animation.ABSOLUTE,
                                                     -w,
                                                     Animation.RELATIVE_TO_SELF,
                                                     0.0f,
                                                     Animation.RELATIVE_TO_SELF,
                                                     0.0f);

                dialog_left.setDuration(100);
                dialog_left.setAnimationListener(animationListener);
                ll_map_operation.startAnimation(dialog_left);
            }
        }
    }

    private void setFunVisibility(final int visibility)
    {
        // isGone is cleared before the guard, so it is cleared even when the call returns early.
        if (visibility == View.VISIBLE)
        {
            isGone = false;
        }

        // Return in route view, when the panel already has this visibility, or while ll_map_bottom
        // still has an animation attached.
        if (bViewRoute || !(ll_map_fun.getVisibility() != visibility && ll_map_bottom.getAnimation() == null))
        {
            return;
        }

        // 互斥判断
        pauseSimNaviBackground(true);
        if (visibility == View.VISIBLE)
        {
            ll_map_fun.setVisibility(View.VISIBLE);
        }

        // The bottom bar is shifted by the function panel's measured height h. It slides up from h
        // to 0 to show the panel and down from 0 to h to hide it.
        ll_map_fun.measure(0, 0);
        int h = ll_map_fun.getMeasuredHeight();

        // 清除动画
        ll_map_bottom.clearAnimation();

        // 动画处理
        if (visibility == View.VISIBLE)
        { // 显示

            dialog_up = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                               0.0f,
                                               Animation.RELATIVE_TO_SELF,
                                               0.0f,
                                               Animation.ABSOLUTE,
                                               h,
                                               Animation.RELATIVE_TO_SELF,
                                               0);
            dialog_up.setDuration(100);
            dialog_up.setAnimationListener(animationListener);
            ll_map_bottom.startAnimation(dialog_up);

        }
        else
        { // 隐藏动画

            dialog_down = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                                                 0.0f,
                                                 Animation.RELATIVE_TO_SELF,
                                                 0.0f,
                                                 Animation.RELATIVE_TO_SELF,
                                                 0.0f,
                                                 Animation.ABSOLUTE,
                                                 h);
            dialog_down.setDuration(100);
            dialog_down.setAnimationListener(animationListener);
            ll_map_bottom.startAnimation(dialog_down);
        }
    }

    private boolean isPause;
    private int     skyHeight;

    public void onConfigurationChanged(Configuration newConfig)
    {
        SettingsUtils.setLanguage(MMapActivity.this);
        DebugManager.println("MMapActivity", "[P0]onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        // Zoom and centre are read before initSize and before the map is recycled, then restored
        // after the map is resized. If initSize fails, nothing is restored or redrawn.
        int tmpZoom = MapbarJNI.getInstance(MMapActivity.this).getZoomLevel();
        Point ctrPt = MapbarJNI.getInstance(MMapActivity.this)
                               .getCursorPoint();

        if (!initSize())
        {
            return;
        }

        POIObject mPoi = ResultContainer.getNearbyPoint(MMapActivity.this, ctrPt);
        setOptionGridView(false, mPoi);
        changeScreenNum++;
        setViewOrientation();

        if (bHaveRoute)
        {
            if (!bRealTimeNavi && !bSimulationNavi)
            { // 即不是GPS导航 和不是 模拟导航
                showNaviInfo(true);
            }
        }
        else
        {
            setCtrPointAddr();
            ll_navi_top.setVisibility(View.GONE);

            ll_navi_left.setVisibility(View.GONE);
            ll_navi_midle.setVisibility(View.GONE);
            ll_navi_other.setVisibility(View.GONE);
            if (tv_weather.getText().toString().length() > 0)
            {
                ll_navi_view.setVisibility(View.VISIBLE);
            }
            ll_navi_ad.setVisibility(View.VISIBLE);
        }

        // The map surface is recycled and then resized to the new screen size before the offset,
        // the 3D mode and the zoom are applied again.
        mMapView.recycle();
        // 设置地图大小
        mMapView.setMapSize(ResultContainer.SCREEN_WIDTH,
                            ResultContainer.SCREEN_HEIGHT);

        MapbarJNI.getInstance(this).setAntialised(true);
        // 设置地图中心点偏移
        setOffsetForLockMap();

        if (Configs.SETTINGS_MAPTYPE == 0)
        {
            MapbarJNI.getInstance(MMapActivity.this).enable3D(true);
        }
        else
        {
            MapbarJNI.getInstance(MMapActivity.this).enable3D(false);
            if (Configs.SETTINGS_MAPTYPE == 3)
            {
                showM3dView(true);
            }
        }
        // The zoom is restored before the centre is set.
        setZoomLevel(tmpZoom);
        setCenterToCursor(ctrPt);

        lockMap(ResultContainer.bLockMap);

        if (bRealTimeNavi || bSimulationNavi)
        {
            showExpandView(false);
            setExpandViewEnable(false);
        }

        // A pending route view is cleared and rebuilt through checkAction for the new screen size.
        if (bViewRoute)
        {
            bViewRoute = false;
            checkAction();
        }

        skyHeight = MapbarJNI.getInstance(this).getSkyHeight();

        setRotate(ResultContainer.mapRotate);
        toastView = (LinearLayout) findViewById(R.id.mytoast);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) toastView.getLayoutParams();
        // The toast sits half the screen height from the top. Its visibility is toggled off and on
        // again so an open toast takes the new position.
        lp.topMargin = ResultContainer.SCREEN_HEIGHT / 2;
        toastView.setLayoutParams(lp);
        
        if (isToastShow)
        {
            toastView.setVisibility(View.GONE);
            toastView.setVisibility(View.VISIBLE);
        }
        
        refreshWithNoThread();
        
        // setZoom(3) runs last, after the refresh.
        setZoom(3);
    }
}
