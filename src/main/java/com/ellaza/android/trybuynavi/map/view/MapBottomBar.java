/*
 * Bottom bar of the map screen that rebuilds its five BottomBtn buttons, the route-step pager, the
 * road/speed/GPS title and the landscape floating buttons to match a static view type (plain map,
 * route, simulation, bus/walk route) and the navigation flags it keeps. It is driven from two
 * sides. Its own click handlers open search, nearby, route planning, options and the simulation
 * through the ViewEventAbs given to setViewEvent. NaviManager pushes NaviData to onNaviDataChange
 * and view-change codes to onNaviViewChangeEvent, which move the bar between the route, navigation
 * and map states through setViewType. The view type and a few flags are static, so every instance
 * and every caller sees the same values; setLeftBar, setMessageView, setTmcProgress and
 * setViewEvent must be called by the owner before the paths that use those objects run.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ellaza.android.MPoiObject;
import com.ellaza.android.framework.core.view.event.ViewEventAbs;
import com.ellaza.android.framework.struct.ViewPara;
import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.naviengine.MRouteInfo;
import com.ellaza.android.naviengine.MRoutePoisInfo;
import com.ellaza.android.naviengine.NaviData;
import com.ellaza.android.statistics.MapbarExternal;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.action.DataAction;
import com.ellaza.android.trybuynavi.datamanage.module.DataManager;
import com.ellaza.android.trybuynavi.datamanage.module.OnDataStateChangedListener;
import com.ellaza.android.trybuynavi.datamanage.module.enumDataManagerState;
import com.ellaza.android.trybuynavi.gpsstate.AHDGPSActivity;
import com.ellaza.android.trybuynavi.map.NaviManager;
import com.ellaza.android.trybuynavi.nearby.action.NearbyAction;
import com.ellaza.android.trybuynavi.option.action.OptionAction;
import com.ellaza.android.trybuynavi.pojo.POIObject;
import com.ellaza.android.trybuynavi.route.action.RouteAction;
import com.ellaza.android.trybuynavi.search.action.SearchAction;
import com.ellaza.android.trybuynavi.util.AndroidUtil;
import com.ellaza.android.trybuynavi.util.DialogUtil;
import com.ellaza.android.trybuynavi.util.HandlerManager;
import com.ellaza.android.trybuynavi.util.MapNaviAnalysis;
import com.ellaza.android.trybuynavi.util.PoiTransferUtil;
import com.ellaza.android.trybuynavi.util.Utility;
import com.ellaza.android.trybuynavi.util.widget.BottomBtn;

/**
 * 底部导航菜单
 */
public class MapBottomBar extends LinearLayout implements View.OnClickListener,
        NaviManager.NaviDataChange, NaviViewEvents {

    // 主界面的底部菜单显示为普通菜单
    public final static int VIEWTYPE_MAP = 0;
    // 主界面的底部菜单显示为路线菜单
    public final static int VIEWTYPE_ROUTE = 1;
    // 主界面的底部菜单显示为模拟导航菜单
    public final static int VIEWTYPE_SIMULATE = 2;
    // 路线详情界面的底部菜单显示为公交、步行菜单
    public final static int VIEWTYPE_BUS_ROUTE = 3;
    // 主界面底部菜单的状态
    private static int viewType = 0;
    /**
     * Root inflated from map_bottombar and added to this LinearLayout in initView; every child
     * view below is looked up inside it.
     */
    private View                     bottomBarView;
    /**
     * The five menu slots; their icons, labels and click meaning change with viewType, e.g.
     * btn_third is Route on the map, Start navigation on the route menu and the speed label in
     * simulation.
     */
    private BottomBtn                btn_frist, btn_second, btn_third, btn_fourth,
            btn_fifth;
    /**
     * Badge view on the fifth slot; hideBtnTip hides it together with the other badges.
     */
    private View                     btn_fifth_add;
    /**
     * btn_six_add is the GO-OBD guide badge and is touched only while showGuide is true; the other
     * three are tip badges on the fifth, fourth and third slots.
     */
    private ImageView                btn_six_add, btn_fifth_add_1, btn_fourth_add_1, //
            btn_third_add;
    /**
     * messageView comes from setMessageView and shows the route type when navigation starts;
     * ll_navi_hud is exposed through a getter and setter and padded by switchViewStype.
     */
    private LinearLayout messageView, ll_navi_hud;
    /**
     * Container whose size, together with the screen size, gives the viewport rectangle that
     * loadNaviSmallMap passes to the navigation map view.
     */
    private RelativeLayout smallMapLayout;
    /**
     * Reused between runs of loadNaviSmallMap and created on the first successful run.
     */
    private Rect smallMapRect;
    /**
     * Set by setLeftBar after construction, so it is null while initView runs; the orientation
     * code checks it before use.
     */
    private MapLeftBar leftBar;
    private Context                  mContext;
    private ViewEventAbs             mViewEvent;
    /**
     * Texts of the navigation title: GPS star count, current road name and speed in km/h.
     */
    private TextView                 messageText, text_navi_bottom_starnum,
            btn_navi_bottom_curRoad, text_navi_bottom_speed;

    /**
     * Wrapper of the second slot; hidden together with the first two slots for bus or walk routes
     * and shown again by initViewByType.
     */
    private FrameLayout              frameLayout;
    /**
     * Static, so it survives view rebuilds: true while the bus or walk route menu is up, and it
     * sends the pager to dealRoutePosition and cases 1 and 17 to VIEWTYPE_BUS_ROUTE.
     */
    public static boolean            isShowBusOrWalk  = false; // 判断是否是公交或者步行
    private NaviManager               naviManager;
    /**
     * Written by the speed dialog together with simulate_speed, as the chosen row index, one less
     * than that speed.
     */
    private static int               currentSpeedLevel = 0;
    private static boolean           isFirst=true;

    /**
     * The speed area and the star area of the title both open the GPS state screen when tapped.
     */
    private LinearLayout             ll_navi_bottom_speed;
    private RelativeLayout           rl_navi_bottom_star;
    public static int tempFlag = 0;
    /**
     * Static copy of the last argument passed to show_bottom_menu.
     */
    public static boolean bMenuState = false;
    /**
     * Pager holding btn_pre and btn_next, shown for route steps, POI lists and bus or walk
     * segments.
     */
    private View                     ll_navi_bottom_index;// 半屏 底部导航
    /**
     * Row of menu buttons; while it is not VISIBLE, onNaviDataChange fills the road-and-speed
     * title instead.
     */
    private View                     ll_navi_bottom_menu;
    private LinearLayout             ll_navi_bottom_title;// 中间是 道路名称 速度和 GPS信号

    /**
     * Shown only in landscape; landscape_orention and leftBar decide which floating buttons appear
     * in each orientation.
     */
    private View                     landscape_left_view;// 横屏 状态下 定位和全览路线按钮
    private View                     landscape_right_view;// 横屏 状态下 放大缩小按钮
    private ImageButton              locView;//手机自带地图的定位按钮
    private ImageButton              obdView;//手机自带地图的GO-OBD按钮

    // 横屏 右侧 缩放按钮
    private View                     zoomOut, zoomIn;

    /** 速度最大值 */
    private final int                MAX_SIMULATE_SPEED = 5;  // 最大模拟速度
    /** 速度最小值 */
    private final int                MIN_SIMULATE_SPEED = 1;
    /** 当前速度 */
    private int                      simulate_speed     = 2;

    /**
     * Current map view kind, set by code 20; any value other than maps makes onNaviDataChange
     * ignore data, and ar hides the whole bar.
     */
    private NaviManager.NaviViewType mType              = NaviManager.NaviViewType.maps;

    private View                     imbtn_view_plus;// 全览路线按钮

    /**
     * 用来显示第三和第四按钮上数据有更新的提示角标的。
     */
    private String                   thirdBtnTipKey     = "", fourthBtnTipKey = "", //
            fifthBtnTipKey = "";
    /**
     * True in the route and bus/walk menus; together with isNaviState it makes isNaviMenu true,
     * which stops imbtn_mycar_show from changing the locate buttons.
     */
    private boolean                  isRouteState       = false;
    /**
     * Supplied by setTmcProgress; show_bottom_menu reads it on every call, so it must be set
     * before the menu is shown or hidden.
     */
    private MapTmcProgress mapTmcProgress;// 路况条
    /**
     * Satellite count from code 23, capped at 12.
     */
    private int                      gpsCount           = 0;
    private int                      mspeed             = 0;
    /**
     * Whether the landscape title margins still need redoing; set by landscape_orention and by
     * case 27, which applies each change once.
     */
    private boolean                  bisChange          = true;
    /**
     * True when the map menu acts as the in-navigation menu; set on navigation start and by cases
     * 5 and 6 when a route exists. It picks onClickForNavi over onClickForMap and initViewForNavi
     * over initViewForMap.
     */
    boolean                          bNavi              = false;
    /**
     * Set only by initViewByType for VIEWTYPE_SIMULATE, so an orientation change redraws the
     * simulation buttons for the new side.
     */
    private boolean                  bSimulateState     = false;
    /**
     * True after code 6 while a POI list is paged; the pager then steps with showPoi.
     */
    private boolean                  showPois           = false;
    /**
     * Default preferences, read for the GO-OBD guide and nearby dot flags.
     */
    private SharedPreferences        sp;
    /**
     * Whether the GO-OBD guide badge is still wanted; read from show_goobd_guide at construction
     * and cleared once the badge is tapped.
     */
    boolean                          showGuide;
    /**
     * 1 in landscape, 2 in portrait; picks the land or portrait drawables for the simulation
     * buttons.
     */
    private int                      ori                = 2;
    /**
     * Preference key and value that startOption writes.
     */
    private String                   SAVED_OPTION_CURRENTVIEW = "saved_option_currentview";
    private int                      currentView        = 1;
    
    private boolean isNaviState = false;    //导航中的状态,包括模拟导航和真实导航
	private boolean isRealNavi = false;		//是否为真实导航
	private boolean isSimulateNavi = false;	//是否为模拟导航
	/**
	 * Last Boolean received with code 40.
	 */
	private boolean isFullChange = true;
	
    NaviApplication application=null;
    private boolean bRouteFullView = false;
    private int mRadious = 30;//小地图半径
    /**
     * Pending retry of loadNaviSmallMap; null once the viewport was set, and kept while detached
     * so onAttachedToWindow can restart it.
     */
    private Runnable smallMapRunnable;
    /**
     * Held in a field so the same instance can be removed on detach and added again on the next
     * attach.
     */
    private OnDataStateChangedListener dataStateListener;
    /** the bar let go of DataManager's listener list when it left the window */
    private boolean listenersRemoved = false;

    // 横屏悬浮按钮（缩放、定位、全览路线、GO-OBD）的点击处理
    private View.OnClickListener plus_view_click_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Zoom buttons call the engine and then send code 40 with false; locate, full-route
            // and GO-OBD are handed to leftBar, so setLeftBar must have run before these buttons
            // are tapped.
            switch (v.getId()) {
            case R.id.imbtn_zoomup_plus:
                NaviManager.getNaviManager().getNaviController().zoomIn();
                NaviManager.getNaviManager().sendNaviViewEvents(40, false);
                break;
            case R.id.imbtn_zoomout_plus:
                NaviManager.getNaviManager().getNaviController().zoomOut();
                NaviManager.getNaviManager().sendNaviViewEvents(40, false);
                break;
            case R.id.imbtn_mycar_plus:
                leftBar.locationMyposition(v);
                break;
            case R.id.imbtn_view_plus:
                leftBar.lookAllRoute();
                break;
            case R.id.obd_btn_plus:
                leftBar.goObdApp();
                break;
            default:
                break;
            }
        }
    };

    /**
     * Any message hides the route-type message view; showMessage posts one 3000 ms after showing
     * it, so the message disappears after about three seconds. messageView must already be set by
     * then.
     */
    private Handler mHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg){
    		messageView.setVisibility(View.GONE);
    	}
    };

    /**
     * Code constructor: viewType keeps whatever static value it already holds.
     */
    public MapBottomBar(Context context) {
        super(context);
        initView(context);
    }

    /**
     * XML constructor: reads attribute index 0 of the MapBottomBar styleable into the static
     * viewType, 0 (VIEWTYPE_MAP) when absent, before building; this also changes the type seen by
     * every other bar.
     */
    public MapBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.MapBottomBar);
        viewType = a.getInteger(0, 0);
        a.recycle();
        initView(context);
    }

    /**
     * 当前线路的不同，显示的底部菜单也不同，此处是获取当前显示的菜单状态。
     * 
     * @return 当前显示的底部菜单的状态。
     */
    public static int getViewType() {
        // Static, so it reports the type last set by any bar, through a constructor or
        // setViewType.
        return viewType;
    }

    public LinearLayout getLl_navi_hud() {
        return ll_navi_hud;
    }

    public void setLl_navi_hud(LinearLayout ll_navi_hud) {
        this.ll_navi_hud = ll_navi_hud;
    }
    
    /**
     * Must be called before orientation changes, floating-button clicks and case 5 of
     * onNaviViewChangeEvent rely on leftBar.
     */
    public void setLeftBar(MapLeftBar leftBar){
    	this.leftBar = leftBar;
    }

	/**
	 * Sets the small-map viewport once the navigation map view exists and smallMapLayout has a
	 * laid-out size, retrying every second until then. The rectangle is the layout's area placed 5
	 * dip from the right and 85 dip from the bottom of the screen, inset by 6 dip on each side.
	 */
	private void loadNaviSmallMap(){
		// 布局尚未完成时每秒重试一次
		Runnable run = new Runnable(){
			@Override
			public void run(){
				// Example, assuming dipTopx gives 15 px for 5, 255 for 85 and 18 for 6, on a
				// 1080x1920 screen with a 300x300 layout: left 765, top 1365, right 1065, bottom
				// 1665, so the rectangle is 783, 1383, 1047, 1647.
				if(NaviManager.getNaviManager().getNaviMapView() != null && smallMapLayout.getWidth() != 0 && smallMapLayout.getHeight() != 0){
					// wh[0] is paired with widths and wh[1] with heights; the cast means the bar
					// must be built with an Activity context.
					int[] wh = Utility.getScreenWH((Activity)(mContext));
					int left = wh[0] - smallMapLayout.getWidth() - Utility.dipTopx(mContext, 5);
					int top = wh[1] - smallMapLayout.getHeight() - Utility.dipTopx(mContext, 85);
					int right = wh[0] - Utility.dipTopx(mContext, 5);
					int bottom = wh[1] - Utility.dipTopx(mContext, 85);
					if(smallMapRect == null){
						smallMapRect = new Rect();
					}
					smallMapRect.left = Utility.dipTopx(mContext, 6) + left;
					smallMapRect.top = Utility.dipTopx(mContext, 6) + top;
					smallMapRect.right = right - Utility.dipTopx(mContext, 6);
					smallMapRect.bottom = bottom - Utility.dipTopx(mContext, 6);
					NaviManager.getNaviManager().getNaviMapView().setSmallViewport(smallMapRect);
					// Clearing the field marks the work as done, so onAttachedToWindow will not
					// post it again.
					smallMapRunnable = null;
				}else{
					// Reposts itself on the application handler every second until both
					// conditions hold or the bar is detached.
					NaviApplication.getHandler().postDelayed(this, 1000);
				}
			}
		};
		// Only one retry chain may run: a pending older runnable is cancelled before the new one
		// replaces it.
		if(smallMapRunnable != null){
			NaviApplication.getHandler().removeCallbacks(smallMapRunnable);
		}
		smallMapRunnable = run;
		// The first attempt runs at once on the caller's thread; only failed attempts are posted.
		run.run();
	}

	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Re-adds the DataManager listener only after a detach removed it; initListener already
		// added it during construction, so the first attach must not add it a second time.
		if(listenersRemoved){
			listenersRemoved = false;
			DataManager.addOnDataManagerStateListener(dataStateListener);
		}
		// A retry stopped by a detach is restarted; removeCallbacks first keeps it from being
		// queued twice.
		if(smallMapRunnable != null){
			NaviApplication.getHandler().removeCallbacks(smallMapRunnable);
			NaviApplication.getHandler().post(smallMapRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		// DataManager's list is static: off the window the bar takes no more of its calls, and
		// the list no longer keeps the bar and its activity.
		DataManager.removeOnDataManagerStateListener(dataStateListener);
		// The flag lets the next attach register again; the runnable reference is kept so that
		// attach can resume it.
		listenersRemoved = true;
		if(smallMapRunnable != null){
			NaviApplication.getHandler().removeCallbacks(smallMapRunnable);
		}
	}

    /**
     * Builds the bar in a fixed order: inflate and find every child, wire clicks, read
     * preferences, lay the buttons out for the current viewType, apply the orientation, add the
     * inflated view, register with NaviManager, show the current NaviData and finally register
     * with DataManager. initViewByType and landscape_orention need the children found first, and
     * onNaviDataChange needs ll_navi_bottom_menu and the title views.
     */
    private void initView(Context context) {
        mContext = context;
        // The cast means the bar works only inside a NaviApplication.
        application = (NaviApplication) mContext.getApplicationContext();
        naviManager = NaviManager.getNaviManager();

		bottomBarView = LayoutInflater.from(mContext).inflate(
                R.layout.map_bottombar, null);
		
		smallMapLayout = (RelativeLayout) bottomBarView.findViewById(R.id.ui8_smallmap_layout);
        // 导航界面的底部菜单组件:开始----------------------------------------------------

        // 半屏spped 信号 道路名称
        ll_navi_bottom_menu = bottomBarView
                .findViewById(R.id.ll_navi_bottom_menu);
        ll_navi_bottom_title = (LinearLayout) bottomBarView
                .findViewById(R.id.ll_navi_bottom_title);

        btn_navi_bottom_curRoad = (TextView) bottomBarView
                .findViewById(R.id.btn_navi_bottom_curRoad);
        btn_navi_bottom_curRoad.setOnClickListener(this);

        ll_navi_bottom_index = bottomBarView
                .findViewById(R.id.ll_navi_bottom_index);
        text_navi_bottom_starnum = (TextView) bottomBarView
                .findViewById(R.id.text_navi_bottom_starnum);
        text_navi_bottom_speed = (TextView) bottomBarView
                .findViewById(R.id.text_navi_bottom_speed);
        rl_navi_bottom_star = (RelativeLayout) bottomBarView
                .findViewById(R.id.rl_navi_bottom_star);
        ll_navi_bottom_speed = (LinearLayout) bottomBarView
                .findViewById(R.id.ll_navi_bottom_speed);
        rl_navi_bottom_star.setOnClickListener(this);
        ll_navi_bottom_speed.setOnClickListener(this);

        btn_frist = (BottomBtn) bottomBarView.findViewById(R.id.btn_frist);
        btn_second = (BottomBtn) bottomBarView.findViewById(R.id.btn_second);
        btn_third = (BottomBtn) bottomBarView.findViewById(R.id.btn_third);
        btn_fourth = (BottomBtn) bottomBarView.findViewById(R.id.btn_fourth);
        frameLayout = (FrameLayout) bottomBarView.findViewById(R.id.btn_f_second);
        btn_fifth = (BottomBtn) bottomBarView.findViewById(R.id.btn_fifth);
        btn_fifth_add = bottomBarView.findViewById(R.id.btn_fifth_add);
        
        landscape_left_view = bottomBarView.findViewById(R.id.landscpe_left_mypos); // 导航自有拖图时的按钮
        landscape_right_view = bottomBarView.findViewById(R.id.landscpe_right_amplify);
										
        locView = (ImageButton) landscape_left_view.findViewById(R.id.imbtn_mycar_plus);
        locView.setOnClickListener(plus_view_click_listener);
        obdView = (ImageButton) landscape_left_view.findViewById(R.id.obd_btn_plus);
        obdView.setOnClickListener(plus_view_click_listener);
        
        btn_six_add = (ImageView) landscape_left_view.findViewById(R.id.btn_six_add);
        sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// The GO-OBD guide badge defaults to shown; tapping it stores false so later bars hide it
		// from the start, then opens GO-OBD through leftBar.
		if (sp.getBoolean("show_goobd_guide", true)) {
			btn_six_add.setOnClickListener(new OnClickListener() { //跳转到GO-OBD的按钮
				@Override
				public void onClick(View v) {
					sp.edit().putBoolean("show_goobd_guide", false).commit();
					btn_six_add.setVisibility(GONE);
					showGuide = false;
					leftBar.goObdApp();
				}
			});
			showGuide = true;
		} else {
			btn_six_add.setVisibility(GONE);
		}
        
        zoomOut = landscape_right_view.findViewById(R.id.imbtn_zoomout_plus);
        zoomIn = landscape_right_view.findViewById(R.id.imbtn_zoomup_plus);
        zoomOut.setOnClickListener(plus_view_click_listener);
        zoomIn.setOnClickListener(plus_view_click_listener);
        imbtn_view_plus = landscape_left_view
                .findViewById(R.id.imbtn_view_plus);

        btn_frist.setOnClickListener(this);
        btn_second.setOnClickListener(this);
        btn_third.setOnClickListener(this);
        btn_fourth.setOnClickListener(this);
        btn_fifth.setOnClickListener(this);
        imbtn_view_plus.setOnClickListener(plus_view_click_listener);

        // The red dot on the nearby button follows nearby_wuba, which defaults to true and is
        // cleared by setSecondBtnVisibleCache(GONE).
        boolean isShowSecondAdd = sp.getBoolean("nearby_wuba", true);

        if (isShowSecondAdd) {
            setSecondBtnVisible(VISIBLE);
        } else {
            setSecondBtnVisible(GONE);
        }

        ll_navi_bottom_index.findViewById(R.id.btn_pre)
                .setOnClickListener(this);
        ll_navi_bottom_index.findViewById(R.id.btn_next)
                .setOnClickListener(this);

        ll_navi_hud = (LinearLayout) bottomBarView.findViewById(R.id.ll_navi_hud);

        btn_third_add = (ImageView) bottomBarView.findViewById(R.id.btn_third_add);
        btn_fourth_add_1 = (ImageView) bottomBarView.findViewById(R.id.btn_fourth_add_1);
        btn_fifth_add_1 = (ImageView) bottomBarView.findViewById(R.id.btn_fifth_add_1);
        // Key under which onClickForMap records that the fifth button's badge was seen.
        fifthBtnTipKey = AndroidUtil.generateViewTipKey(btn_fifth_add_1, context);

        // Must come after the lookups above, because each per-type layout writes to all five
        // buttons and to the badges.
        initViewByType();

        // Only portrait counts as non-landscape here; any other orientation value takes the
        // landscape layout.
        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape_orention(false);
        } else {
            landscape_orention(true);
        }
        
        this.addView(bottomBarView);
        // After registering, onNaviDataChange is called once by hand so the title shows the data
        // NaviManager already holds.
        NaviManager.getNaviManager().addDataChangeListener(this);
        NaviManager.getNaviManager().addNaviViewControllers(this);

        NaviData naviData = naviManager.getNaviData();
        onNaviDataChange(naviData);
        
        initListener();
    }

    /**
     * The listener refreshes the data badge only while the map menu is shown; a call from another
     * thread is moved to the main thread through HandlerManager before it touches views.
     */
    private void initListener() {
        // 添加事件
        dataStateListener = new OnDataStateChangedListener() {
            @Override
            public void onStateChanged(enumDataManagerState state) {
                // viewType is read when the callback runs, not when the listener was registered.
                if (viewType == VIEWTYPE_MAP) {
                    if (!HandlerManager.isMainThread()) {//添加主线程判断
                        HandlerManager.sendMainThreadMessage(new Object(), new HandlerManager.OnMessageListener() {
                            @Override
                            public void onMessage(Object para) {
                                updateServerState(true);
                            }
                        });
                    } else {
                        updateServerState(true);
                    }
                }
            }

            @Override
            public void onRefreshChanged() {
            }
        };
        DataManager.addOnDataManagerStateListener(dataStateListener);
    }
    
    /**
     * 切换菜单栏布局 1:横屏  2:竖屏
     * @param styleType
     */
    public void switchViewStype(int styleType){
    	// Changes the existing layout params of the button group and the pager in place; they are
    	// cast to RelativeLayout params, so both views must sit inside a RelativeLayout in the
    	// inflated layout.
    	LinearLayout btnGroup = (LinearLayout)findViewById(R.id.bottombar_btn_group);
    	RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) btnGroup.getLayoutParams();
    	LinearLayout btnIndex = (LinearLayout)findViewById(R.id.ll_navi_bottom_index);
    	RelativeLayout.LayoutParams rl_index = (RelativeLayout.LayoutParams) btnIndex.getLayoutParams();
    	// 1 stacks the buttons vertically at the right edge for landscape; 2 lays them in a row
    	// across the bottom for portrait. Any other value leaves the layout unchanged.
    	switch(styleType){
    	case 1: {
    		btnGroup.setOrientation(LinearLayout.VERTICAL);
    		btnGroup.setBackgroundResource(R.drawable.bg_bottombar_btn_l_n);
    		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    		rl.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
    		rl.height = RelativeLayout.LayoutParams.MATCH_PARENT;
    		btnGroup.setLayoutParams(rl);
    		
    		// The BottomBtn background type matches the style number, 1 for landscape and 2 for
    		// portrait.
    		btn_frist.setBackGroundType(1);
    		btn_second.setBackGroundType(1);
    		btn_third.setBackGroundType(1);
    		btn_fourth.setBackGroundType(1);
    		btn_fifth.setBackGroundType(1);
    		
    		rl_index.addRule(RelativeLayout.ABOVE, RelativeLayout.TRUE);
    		rl_index.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		btnIndex.setLayoutParams(rl_index);
    		// After that reset, slots that draw their own image drop the background again: the
    		// third button in the navigation map menu, and all five in simulation.
    		switch (viewType) {
            case VIEWTYPE_MAP:
                if (bNavi) {
                    btn_third.clearBackGround();// 清除背景
                }
                break;
            case VIEWTYPE_SIMULATE:
            	btn_frist.clearBackGround();
                btn_second.clearBackGround();
                btn_third.clearBackGround();
                btn_fourth.clearBackGround();
                btn_fifth.clearBackGround();
                break;
            default:
                break;
            }
    		View hud = findViewById(R.id.ll_navi_hud);
    		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hud.getLayoutParams();
    		// The HUD sits 5 dip above the bottom in landscape, where the buttons are at the side,
    		// but 68 dip up in portrait to clear the button row.
    		hud.setPadding(Utility.dipTopx(mContext, 10), 0, 0, Utility.dipTopx(mContext, 5));
    		break;
    	}
    	case 2: {
    		btnGroup.setOrientation(LinearLayout.HORIZONTAL);
    		btnGroup.setBackgroundResource(R.drawable.bg_bottombar_btn_n);
    		rl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    		rl.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
    		rl.width = RelativeLayout.LayoutParams.MATCH_PARENT;
    		btnGroup.setLayoutParams(rl);
    		
    		btn_frist.setBackGroundType(2);
    		btn_second.setBackGroundType(2);
    		btn_third.setBackGroundType(2);
    		btn_fourth.setBackGroundType(2);
    		btn_fifth.setBackGroundType(2);
    		
    		// Passing 0 removes the bottom alignment so the pager can sit directly above the
    		// button group.
    		rl_index.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
    		rl_index.addRule(RelativeLayout.ABOVE, R.id.bottombar_btn_group);
    		switch (viewType) {
            case VIEWTYPE_MAP:
                if (bNavi) {
                    btn_third.clearBackGround();// 清除背景
                }
                break;
            case VIEWTYPE_SIMULATE:
                btn_frist.clearBackGround();
                btn_second.clearBackGround();
                btn_third.clearBackGround();
                btn_fourth.clearBackGround();
                btn_fifth.clearBackGround();
                break;
            default:
                break;
            }
    		View hud = findViewById(R.id.ll_navi_hud);
    		hud.setPadding(Utility.dipTopx(mContext, 10), 0, 0, Utility.dipTopx(mContext, 68));
    		break;
    	}
    	default:
    		break;
    	}
    }

    /**
     * Relays out the bar for landscape (true) or portrait (false): marks the title margins for
     * update, retries the small map, sets the title margins and toggles the floating buttons. When
     * leftBar is set it also records ori, redraws simulation buttons and restyles the menu; during
     * construction leftBar is still null, so only the first steps run.
     */
    public void landscape_orention(boolean bHengp) {
        bisChange = true;
    	
    	loadNaviSmallMap();

        bottonswitchtype(bHengp);
        
		if (bHengp) {
            landscape_left_view.setVisibility(VISIBLE);
            // While the full-route overview from code 14 is on, the zoom column stays hidden.
            if(!bRouteFullView){
            	landscape_right_view.setVisibility(VISIBLE);
            }
            
            if (leftBar != null) {
            	leftBar.hideMyPosAndRoute();
	            // land左侧
	            ori  = 1;
	            
	            if (bSimulateState){
	                initViewForSimulate(ori, simulate_speed);
	            }
	            
	            switchViewStype(1);
	            
	            // With a drawn route and operation type 1, the third slot shows the landscape
	            // start-navigation icon and the locate, GO-OBD and guide buttons are hidden.
	            if (NaviManager.getNaviManager().getNaviController().isRouteExist() && 
	            		NaviManager.getNaviManager().getNaviController().getMapOperationType() == 1) { // 导航选路线后画有路线
	            	btn_third.setInfo(R.drawable.ic_start_navi_o);
	            	locView.setVisibility(View.GONE);
	            	obdView.setVisibility(View.GONE);
	            	if(showGuide){
	            		btn_six_add.setVisibility(View.GONE);
	            	}
	            }
	            
	            // 横屏(真实导航)
	            if (viewType == 0 && bNavi) {
	                // The navigation map menu then overrides that image with its own; the checks
	                // run in this order so the navigation image wins.
	                btn_third.setInfo(R.drawable.bg_third_bottom_btn_v);
	            }
			}
        } else {// land右侧
            landscape_left_view.setVisibility(View.GONE);
            landscape_right_view.setVisibility(View.GONE);
            
            // In portrait leftBar's own locate and full-route buttons take over, and it is told
            // whether the full-route button was visible here.
            if (leftBar != null && locView!=null && imbtn_view_plus!=null) {
            	leftBar.showMyPosAndRoute(imbtn_view_plus.getVisibility() == View.VISIBLE);
            	
            	ori  = 2;
            	if (bSimulateState){
	                initViewForSimulate(ori, simulate_speed);
            	}
	
	            switchViewStype(2);
	            if (NaviManager.getNaviManager().getNaviController().isRouteExist() && 
	            		NaviManager.getNaviManager().getNaviController().getMapOperationType() == 1) { // 导航选路线后画有路线
	            	btn_third.setInfo(R.drawable.ic_start_navi_v);
	            }
	            
	            // 竖屏(真实导航)
	            if (viewType == 0 && bNavi) {
	                btn_third.setInfo(R.drawable.bg_third_bottom_btn);
	            }
            }
        }
    }

    /**
     * Refreshes the landscape locate and GO-OBD buttons; the full-route button is hidden first in
     * every case. Nothing else changes unless the map is locked or the operation type is not 0.
     */
    public	void showMyPosAndRoute(boolean bMyRoute) {
        imbtn_view_plus.setVisibility(View.GONE);
        if (NaviManager.getNaviManager().getNaviController().isLockMap()
                || NaviManager.getNaviManager().getNaviController()
                        .getMapOperationType() != 0) {

            // The route menu, and any state where lines exist while the bar is hidden or isNavi
            // holds, keep both buttons hidden.
            if (viewType == VIEWTYPE_ROUTE) {
                locView.setVisibility(View.GONE);
                obdView.setVisibility(View.GONE);
                if(showGuide){
            		btn_six_add.setVisibility(View.GONE);
            	}
            } else if (NaviManager.getNaviManager().getLineSize() != 0
                    && (getVisibility() != VISIBLE || isNavi())) {

                locView.setVisibility(View.GONE);
                obdView.setVisibility(View.GONE);
                if(showGuide){
            		btn_six_add.setVisibility(View.GONE);
            	}
                
            } else {
                // Otherwise they show only when no route exists; the icon is the 3D one for navi
                // type 2, the normal one when the cursor is centred, and the other one when it is
                // not.
                locView.setVisibility(View.GONE);
                obdView.setVisibility(View.GONE);
                if (!NaviManager.getNaviManager().getNaviController().isRouteExist()) {
                    locView.setVisibility(View.VISIBLE);
                    obdView.setVisibility(View.VISIBLE);
                }
                // The guide badge needs both this bar's flag and leftBar's showGuideLeft.
                if(showGuide && leftBar.showGuideLeft){
            		btn_six_add.setVisibility(View.VISIBLE);
            	} else {
            		btn_six_add.setVisibility(View.GONE);
            	}
                if (2 == NaviManager.getNaviManager().getNaviController()
                        .getNaviType()) {
                    locView.setImageDrawable(null);
                    locView.setImageResource(R.drawable.mylocation_3d);
                } else if (NaviManager.getNaviManager().isCursorCener()) {
                    locView.setImageDrawable(null);
                    locView.setImageResource(R.drawable.mylocation_normal);
                } else {
                    locView.setImageDrawable(null);
                    locView.setImageResource(R.drawable.mylocation_my);
                }
            }
        }
    }
    
    /**
     * 判断当前是否在导航运动状态下
     * @return 是否在导航状态下
     */
    private boolean isNavi(){
    	// True in the route or navigation menus, or whenever the engine's operation type is 0,
    	// which the simulation and navigation starts in this file set.
    	return isNaviMenu() || NaviManager.getNaviManager().getNaviController().getMapOperationType() == 0;
    }

    /**
     * Click entry for the five buttons, the title areas, the pager and the guide message. Clicks
     * are ignored until setViewEvent has run. The tools bar is folded first, then the per-type
     * handler runs, then a second switch handles ids that act the same in every type; every click
     * passes through both switches.
     */
    @Override
    public void onClick(View v) {
        if (mViewEvent == null)
            return;
        
        // Requires the parent to contain a MapToolsBar with id navi_toolbar.
        final MapToolsBar panelLayout = (MapToolsBar)((ViewGroup)getParent()).findViewById(R.id.navi_toolbar);
        panelLayout.foldTools();
        
        switch (viewType) {
        case VIEWTYPE_MAP://主界面
            if (!bNavi) {
                onClickForMap(v);// 普通模式
            } else {
                onClickForNavi(v);
            }
            break;
        case VIEWTYPE_ROUTE:
        case VIEWTYPE_BUS_ROUTE:
            onClickForRoute(v);
            break;
        case VIEWTYPE_SIMULATE:
            onClickForSimulate(v);
            break;
        default:
            break;
        }

        switch (v.getId()) {
        case R.id.navi_guide_content:
        	messageView.setVisibility(View.GONE);
        	startRouteView();
        	break;
        // The source is chosen in order: POI list, then bus/walk segments, then route steps. A
        // true result disables the button just pressed, and the opposite button is re-enabled on
        // every press, so after pre returns true next still works.
        case R.id.btn_pre:// 底部菜单的 上一个按钮
        	boolean end;
        	if(showPois){
				end = naviManager.showPoi(-1);
        	}else if(isShowBusOrWalk){
        		end = naviManager.dealRoutePosition(-1);
        	}else{
        		end = naviManager.showInfo(-1);
				MapbarExternal.onEvent(getContext(), "navi_event", "上一个路段");
        	}
			ll_navi_bottom_index.findViewById(R.id.btn_next).setEnabled(true);
        	if(end){
				ll_navi_bottom_index.findViewById(R.id.btn_pre).setEnabled(false);
        	}
			NaviManager.getNaviManager().sendNaviViewEvents(40, false);
            break;
        case R.id.btn_next:// 底部菜单的 下一个按钮
        	boolean end1;
        	if(showPois){
				end1 = naviManager.showPoi(1);
        	}else if(isShowBusOrWalk){
        		end1 = naviManager.dealRoutePosition(1);
        	}else{
        		end1 = naviManager.showInfo(1);
				MapbarExternal.onEvent(getContext(), "navi_event", "下一个路段");
        	}
			ll_navi_bottom_index.findViewById(R.id.btn_pre).setEnabled(true);
        	if(end1){
				ll_navi_bottom_index.findViewById(R.id.btn_next).setEnabled(false);
        	}
			NaviManager.getNaviManager().sendNaviViewEvents(40, false);
            break;
        // Both the star area and the speed area open the GPS state screen.
        case R.id.rl_navi_bottom_star: {// 底部卫星信号
            Intent intent = new Intent();
            intent.setClass(mContext, AHDGPSActivity.class);
            mContext.startActivity(intent);
            break;
        }
        case R.id.ll_navi_bottom_speed: {// 速度
            Intent intent = new Intent();
            intent.setClass(mContext, AHDGPSActivity.class);
            mContext.startActivity(intent);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Map menu while a route exists: the same targets as onClickForMap, but the data and options
     * buttons record their own pause calls, and the fifth button leaves its badge alone.
     */
    private void onClickForNavi(View v) {
        switch (v.getId()) {
        case R.id.btn_frist: // 底部菜单 搜索按钮
            startSearch();
            break;
        case R.id.btn_second:// 底部菜单 周边模式按钮
            startNearby();
            setSecondBtnVisibleCache(GONE);
            break;
        case R.id.btn_third:// 底部菜单 路线模式按钮
            checkRoute();
            break;
        case R.id.btn_fourth:// 底部菜单 数据按钮
            ViewPara vp = new ViewPara();
            vp.actionType = 1001;
            mViewEvent.sendActionAndPushHistory(vp, DataAction.class);
            if(NaviManager.getNaviManager().getNaviController().isRouteExist()){
        		MapNaviAnalysis.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviFirstActivity");
            }
            break;
        case R.id.btn_fifth: // 底部菜单 设置模式按钮
        	startOption();
        	if(NaviManager.getNaviManager().getNaviController().isRouteExist()){
        		MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviFirstActivity");
            }
            break;
        default:
            break;
        }
    }

    /**
     * Rebuilds the buttons for the static viewType. The three mode flags are cleared first and
     * each branch sets only its own; the first two slots and their frame are made visible again
     * because the bus/walk layout hides them.
     */
    private void initViewByType() {
        bSimulateState = false;
        isShowBusOrWalk = false;
        isRouteState = false;

        btn_frist.setVisibility(VISIBLE);
        frameLayout.setVisibility(VISIBLE);
        btn_second.setVisibility(VISIBLE);
        switch (viewType) {
        case VIEWTYPE_MAP:
            // In the map type bNavi picks the navigation variant; the pager is hidden only in the
            // plain variant.
            if (!bNavi) {
                initViewForMap();
                ll_navi_bottom_index.setVisibility(GONE);
                
                btn_second.setEnabled(true);
                btn_fourth.setEnabled(true);
            } else {
                initViewForNavi();
            }
            setSecondBtnNew();// 周边按钮红点提示
            break;
        case VIEWTYPE_ROUTE:
            isRouteState = true;
            initViewForRoute();
            
            btn_second.setEnabled(true);
            btn_fourth.setEnabled(true);
            // Entering the route menu clears the map overlays and leaves POI paging.
            naviManager.cleanOverlay();
			showPois = false;
            break;
        case VIEWTYPE_SIMULATE:
            bSimulateState = true;
            // The simulation layout needs the navigation map view to exist, since its UI
            // controller is used here.
            naviManager.getNaviMapView().getUiController().setArrow(0);
            initViewForSimulate();
            break;
        case VIEWTYPE_BUS_ROUTE:
            isRouteState = true;
            initViewForBusWalkRoute();
            break;
        default:
            break;
        }
    }

    /**
     * Route menu: replan, simulate, start, details and delete. The start button draws its own
     * image, so its background is cleared and only the other four get the orientation background.
     */
    private void initViewForRoute() {
        btn_second.setInfo(R.drawable.ic_try_navi,"模拟导航");
        btn_frist.setInfo(R.drawable.ic_replan,"重新规划");
        btn_fifth.setInfo(R.drawable.ic_del_route ,"删除路线");
        btn_fourth.setInfo(R.drawable.ic_route_info,"路线详情");
        
        hideBtnTip();
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            btn_third.setInfo(R.drawable.ic_start_navi_o);
            btn_third.clearBackGround();// 清除背景
            btn_frist.setBackGroundType(1);
            btn_second.setBackGroundType(1);
            btn_fourth.setBackGroundType(1);
            btn_fifth.setBackGroundType(1);
        } else {
            btn_third.setInfo(R.drawable.ic_start_navi_v);
            btn_third.clearBackGround();// 清除背景
            btn_frist.setBackGroundType(2);
            btn_second.setBackGroundType(2);
            btn_fourth.setBackGroundType(2);
            btn_fifth.setBackGroundType(2);
        }
    }

    /** 
     * 设置底部 按钮不显示 提示提醒
     */
    private void hideBtnTip() {
        // Hides every tip badge, including the nearby dot, without changing the nearby_wuba
        // preference.
        btn_fourth.setBtnAddVisibility(GONE);

        btn_fifth_add.setVisibility(GONE);

        btn_third_add.setVisibility(GONE);
        btn_fourth_add_1.setVisibility(GONE);
        btn_fifth_add_1.setVisibility(GONE);
        setSecondBtnVisible(GONE);// 周边按钮红点提示
    }
    
    /**
     * 修改按钮 加 新用于 提醒的
     */
    public void setSecondBtnAddImage(int resId) {
        // Changes only the image of the nearby dot, not its visibility.
        final ImageView btn_second_add = (ImageView) bottomBarView.findViewById(R.id.btn_second_add);
        btn_second_add.setImageResource(resId);
    }

    /**
     * 修改按钮 加 新用于 提醒的
     */
    public void setSecondBtnVisible(int visibility) {
        // Shows or hides the nearby dot for now without touching the stored preference.
        final View btn_second_add = bottomBarView.findViewById(R.id.btn_second_add);
        btn_second_add.setVisibility(visibility);
    }

    /**
     * 点击了周边后，红点提示不再显示，并记录到配置中
     */
    public void setSecondBtnVisibleCache(int visibility) {
        // Only GONE is persisted: after the first tap on nearby the dot stays hidden in later
        // bars, while VISIBLE shows it only until the next rebuild.
        final View btn_second_add = bottomBarView.findViewById(R.id.btn_second_add);
        btn_second_add.setVisibility(visibility);

        if (visibility == GONE) {
            SharedPreferences.Editor mEdit1 = sp.edit();
            mEdit1.putBoolean("nearby_wuba", false);
            mEdit1.commit();
        }
    }

    /**
     * 修改按钮 加 新用于 提醒的
     */
    private void setSecondBtnNew() {

        // Runs when the map menu is rebuilt, so the dot follows the stored preference again after
        // a route or simulation menu hid it.
        final boolean isShowSecondAdd = sp.getBoolean("nearby_wuba", true);
        if (isShowSecondAdd) {
            bottomBarView.findViewById(R.id.btn_second_add).setVisibility(View.VISIBLE);
        } else {
            bottomBarView.findViewById(R.id.btn_second_add).setVisibility(View.GONE);
        }
    }

    /**
     * Clicks of the route menu and of the bus/walk route menu.
     */
    private void onClickForRoute(View v) {
        switch (v.getId()) {
        case R.id.btn_frist: // 底部菜单 重新规划 按钮
            startRoute();
			MapbarExternal.onEvent(getContext(), "navi_event", "重新规划");
            break;
        case R.id.btn_second: // 底部菜单 模拟导航 按钮
        	// Starts the simulation: route and car drawn, own location off, operation type 0, and
        	// isSimulateNavi set before the menu switches, so case 4 does not treat this as real
        	// navigation. The route chosen in the top bar is taken before startSimulation, then
        	// the stored simulate_speed, 2 at first, is applied.
        	naviManager.getNaviMapView().showCurrentRoute();
        	NaviManager.getNaviManager().getNaviController().setCarImage(true);
            NaviManager.getNaviManager().disEnableLoc();
            NaviManager.getNaviManager().getNaviController().setMapOperationType(0);
            isSimulateNavi = true;
            setViewType(VIEWTYPE_SIMULATE);
            
            ((NaviApplication)(mContext.getApplicationContext())).setTrackMode(false);
            naviManager.getNaviMapView().getUiController().setArrow(0);
            naviManager.getNaviController().takeRoute(MapTopInfoBar.curRouteIndex);
            naviManager.getNaviController().startSimulation();
            naviManager.getNaviController().setSimulationSpeed(simulate_speed);
            // This bar's onNaviViewChangeEvent has a case for code 7, which locks the map and
            // shows the title.
            naviManager.sendNaviViewEvents(7);
            NaviManager.getNaviManager().sendNaviViewEvents(
 					29, ((NaviApplication)(mContext.getApplicationContext())).getDisplayMode(mContext));
            NaviManager.getNaviManager().disEnableLoc();
        	MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviRouteActivity");
        	naviManager.enableNaviMode(true);
        	
            break;
        case R.id.btn_third:{  // 公交、步行时重新规划，否则开始导航
        	// For bus or walk routes the third slot means replan, so it goes to startRoute.
        	if(isShowBusOrWalk){//公交或者步行路线
        		MRouteInfo mRouteInfo = NaviManager.getNaviManager().getNaviController().getRouteInfo();
            	if(!NaviManager.getNaviManager().getNaviController().isRouteExist() || mRouteInfo == null){
            		MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.RouteDetailActivity");
            	}
            	startRoute();
        	}else{//其它
        	    MapbarExternal.onEvent(mContext, "navi_event", "点击菜单导航按钮");
        	    naviManager.getNaviMapView().showCurrentRoute();
        	    naviManager.initRouteInfo();
                // 模拟导航中则先停止模拟
                if (naviManager.getNaviController().isSimulating()) {
                    naviManager.getNaviController().stopSimulation();
                }
                NaviManager.getNaviManager().getNaviController().setCarImage(true);
                NaviManager.getNaviManager().disEnableLoc();
                int displayMode = ((NaviApplication)(mContext.getApplicationContext())).getDisplayMode(mContext);
                NaviManager.getNaviManager().sendNaviViewEvents(
        				291, displayMode);
                ((NaviApplication)(mContext.getApplicationContext())).setTrackMode(false);
                // Case 4 below casts its param to Boolean and passes it to showMessage.
                NaviManager.getNaviManager().sendNaviViewEvents(4, true);
                NaviManager.getNaviManager().getNaviController().setMapOperationType(0);
                naviManager.getNaviMapView().getUiController().setArrow(0);
                naviManager.getNaviController().doLockMap(true);
                NaviManager.getNaviManager().disEnableLoc();
                MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviRouteActivity");
                MapbarExternal.onResume(mContext, "com.ellaza.android.trybuynavi.MapNaviFirstActivity");
        	}
        }
            break;
        case R.id.btn_fourth: // 底部菜单 路线详情 按钮
        	NaviManager.getNaviManager().sendNaviViewEvents(14);
        	MapbarExternal.onEvent(getContext(), "navi_event", "路线详情");
            break;
        case R.id.btn_fifth: // 底部菜单 删除路线 按钮
        	MapbarExternal.onEvent(getContext(), "navi_event", "删除路线");
        	delRouteLine();
            break;
        default:
            break;
        }
    }

    public boolean isNaviMenu() {//路线菜单或导航中
    	return isRouteState || isNaviState;
    }

    /**
     * Clears the route from the map and the engine; isDelRouteFile is handed to removeRouteInfo,
     * true from the delete dialog and false from exitNavi. Afterwards the no-route voice follows
     * ENABLENOROUTEPLAYSTATE, default true, the bus/walk flag is cleared and action 1009 is sent.
     */
    private void removeLineInfo(boolean isDelRouteFile) {
    	naviManager.cleanEnd();
    	naviManager.cleanOverlay();
    	naviManager.clearLineView();
    	naviManager.getNaviController().removeRouteInfo(isDelRouteFile);
        
        //移除路线之后，按配置启用无路线播报
    	boolean bl = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("ENABLENOROUTEPLAYSTATE", true);
        naviManager.getNaviController().enableNoRoutePlay(bl);

        isShowBusOrWalk = false;
        ViewPara viewPara = new ViewPara();
        viewPara.setActionType(1009);
        mViewEvent.sendAction(viewPara);
    }

    /**
     * Asks for confirmation, then clears the route and returns to the plain map with track mode
     * and display mode 2.
     */
    public void delRouteLine() {
        final AlertDialog dialog = new AlertDialog.Builder(this.mContext).create();
        // The dialog is shown before setContentView so the custom layout replaces the
        // AlertDialog's content; the findViewById calls below need that layout.
        dialog.show();
        // 为确认框设置内容
        dialog.setContentView(R.layout.navi_dialog_continue);
        
        dialog.setCanceledOnTouchOutside(false);//此句设置点击空白处对话框不消失
        
        final TextView txt1 = (TextView) dialog.findViewById(R.id.tv_txt1);
        txt1.setText(R.string.dialog_delete_route);
        dialog.findViewById(R.id.route_dialog_confirm).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                    	// Read before the events below, since view-change handling can reset the
                    	// static viewType; case 5, for example, calls setViewType(VIEWTYPE_MAP).
                    	final int leavingViewType = viewType;
                    	ViewEventAbs.truncateHistory();

                        NaviManager.getNaviManager().sendNaviViewEvents(34);
                        NaviManager.getNaviManager().sendNaviViewEvents(5);
                        mViewEvent.refreshView(1, null);
                        removeLineInfo(true);
                        NaviManager.getNaviManager().getNaviController().setCarImage(false);
                        NaviManager.getNaviManager().enableLoc();
                        NaviManager.getNaviManager().sendNaviViewEvents(5);
                        dialog.dismiss();
                        
                        if(VIEWTYPE_ROUTE == leavingViewType){
                        	MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviRouteActivity");
                        } else if(VIEWTYPE_BUS_ROUTE == leavingViewType){
                        	//退出路线详情界面
                        	MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.RouteDetailActivity");
                        }
                        NaviManager.getNaviManager().sendNaviViewEvents(32, true);
                        NaviManager.getNaviManager().enableLoc();
                        ((NaviApplication)(mContext.getApplicationContext())).setTrackMode(true);
                        // Display mode 2 is both sent and stored, so later getDisplayMode reads
                        // agree with what was sent.
                        NaviManager.getNaviManager().sendNaviViewEvents(29, 2);
            			((NaviApplication)(mContext.getApplicationContext())).setDisplayMode(mContext, 2);
                    }
                });
        dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(
                new OnClickListener() {
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Same teardown as the delete dialog, but removeLineInfo(false) keeps the route file, navi
     * mode is turned off and the operation type goes back to 1.
     */
    public void exitNavi() {
    	ViewEventAbs.truncateHistory();

        NaviManager.getNaviManager().sendNaviViewEvents(34);
        NaviManager.getNaviManager().sendNaviViewEvents(5);
        mViewEvent.refreshView(1, null);
        removeLineInfo(false);
        NaviManager.getNaviManager().getNaviController().setCarImage(false);
        NaviManager.getNaviManager().enableLoc();
        NaviManager.getNaviManager().sendNaviViewEvents(5);
        NaviManager.getNaviManager().sendNaviViewEvents(32, true);
        NaviManager.getNaviManager().enableLoc();
        ((NaviApplication)(mContext.getApplicationContext())).setTrackMode(true);
        naviManager.enableNaviMode(false);
        NaviManager.getNaviManager().sendNaviViewEvents(29, 2);
        NaviManager.getNaviManager().getNaviController().setMapOperationType(1);
    }

    /**
     * 底部菜单 公交 步行 状态下的 按钮 没有 角标
     */
    private void initViewForBusWalkRoute() {
        // Set after initViewByType's reset, so the flag is true exactly while this layout is up.
        isShowBusOrWalk = true;

        btn_frist.setVisibility(View.GONE);
        btn_second.setVisibility(View.GONE);
        btn_third.setInfo(R.drawable.ic_replan, "重新规划");
        
        frameLayout.setVisibility(View.GONE);

        btn_fourth.setInfo(R.drawable.ic_route_info,"路线详情");
        btn_fifth.setInfo(R.drawable.ic_del_route, "删除路线");
        
        hideBtnTip();
    }

    /**
     * Takes ori from the configuration, draws the simulation buttons, sets the speed buttons'
     * enabled state and hides the menu row so the road and speed title can show.
     */
    private void initViewForSimulate() {
        Configuration config = this.getContext().getResources()
                .getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ori = 1;
        } else {
            ori = 2;
        }
        initViewForSimulate(ori, 1);

        setSpeedImg(ori);
        show_bottom_menu(false);
    }

    /**
     * Slots are pause/resume, slower, speed label, faster and end; the first image depends on
     * whether the engine is paused. Every slot clears its background because each draws its own
     * image.
     */
    private void initViewForSimulate(int ori, int speed) {
        if (ori == 1) {
            btn_fifth.setVisibility(View.VISIBLE);
            if (naviManager.getNaviController().isPauseSimulation()) {
                btn_frist.setInfo(R.drawable.btn_bottombar_goon_1_land);
            } else {
                btn_frist.setInfo(R.drawable.btn_bottombar_pause_land);
            }

            btn_second.setInfo(R.drawable.btn_bottombar_speed_down_land,"",BottomBtn.STYLE.STYLE4);
            btn_third.setInfo(R.drawable.bg_speed_bottom_btn_l, simulate_speed + "X",BottomBtn.STYLE.STYLE3);
            btn_fourth.setInfo(R.drawable.btn_bottombar_speed_up_land,"",BottomBtn.STYLE.STYLE5);
            btn_fifth.setInfo(R.drawable.btn_bottombar_end_land);
        } else {

            btn_fifth.setVisibility(View.VISIBLE);
            if (naviManager.getNaviController().isPauseSimulation()) {
                btn_frist.setInfo(R.drawable.btn_bottombar_goon_1);
            } else {
                btn_frist.setInfo(R.drawable.btn_bottombar_pause);
            }

            btn_second.setInfo(R.drawable.btn_bottombar_speed_down,"",BottomBtn.STYLE.STYLE1);
            btn_third.setInfo(R.drawable.bg_speed_bottom_btn, simulate_speed + "X",BottomBtn.STYLE.STYLE3);
            btn_fourth.setInfo(R.drawable.btn_bottombar_speed_up,"",BottomBtn.STYLE.STYLE2);
            btn_fifth.setInfo(R.drawable.btn_bottombar_end);
        }
        btn_frist.clearBackGround();// 清除添加内容，
        btn_second.clearBackGround();// 清除添加内容，
        btn_third.clearBackGround();// 清除添加内容，
        btn_fourth.clearBackGround();// 清除添加内容，
        btn_fifth.clearBackGround();// 清除添加内容，
        hideBtnTip();
    }

    /**
     * 对模拟速度设置后，对屏幕和引擎中的设置：
     */
    private void setSpeedImg(int ori) {
    	// Both speed buttons are enabled, then each is disabled at its bound: faster at 5, slower
    	// at 1. Example: at 4, faster gives 5, disables faster and shows 5X; from 2, slower gives
    	// 1 and disables slower.
    	btn_fourth.setEnabled(true);
		btn_second.setEnabled(true);
        if (simulate_speed >= 5) {
        	btn_fourth.setEnabled(false);
        }
        
        if (simulate_speed <= 1) {
        	btn_second.setEnabled(false);
        }
        
        // An in-range value reaches the engine only while it simulates and is not paused; a paused
        // run gets the speed when it is resumed in onClickForSimulate.
        if (simulate_speed > MAX_SIMULATE_SPEED) {
            simulate_speed = MAX_SIMULATE_SPEED;
        } else if (simulate_speed < MIN_SIMULATE_SPEED) {
            simulate_speed = MIN_SIMULATE_SPEED;
        } else {
            if (!naviManager.getNaviController().isPauseSimulation()
                    && naviManager.getNaviController().isSimulating()) {
                naviManager.getNaviController().setSimulationSpeed(
                        simulate_speed);
            }
            if (ori == 1) {
                btn_third.setInfo(R.drawable.bg_speed_bottom_btn_l, simulate_speed + "X",BottomBtn.STYLE.STYLE3);
            } else {
                btn_third.setInfo(R.drawable.bg_speed_bottom_btn, simulate_speed + "X",BottomBtn.STYLE.STYLE3);
            }
            btn_third.clearBackGround();
        }

    }

    /**
     * 选择速度dialog
     */
    private void showSimulateDialog() {

        // Same show-then-setContentView order as delRouteLine. Radio button n-1 is checked for
        // speed n, so simulate_speed must be 1 to 5 when the dialog opens.
        final AlertDialog dialog = new AlertDialog.Builder(this.mContext).create();
        dialog.show();
        // 为确认框设置内容
        dialog.setContentView(R.layout.speed_dialog);
        
        final int[] rbIds = new int[]{
				R.id.speed_rb_1,
				R.id.speed_rb_2,
				R.id.speed_rb_3,
				R.id.speed_rb_4,
				R.id.speed_rb_5
			};
        
		int[] tvIds = new int[]{
				R.id.speed_tv_1,
				R.id.speed_tv_2,
				R.id.speed_tv_3,
				R.id.speed_tv_4,
				R.id.speed_tv_5
			};
		((RadioButton)dialog.findViewById(rbIds[simulate_speed - 1])).setChecked(true);
		// Both the label and the radio of row i set speed i+1; i is copied to a final local so
		// each listener keeps its own row.
		for(int i=0; i<5; i++){
			final int index = i;
			dialog.findViewById(tvIds[i]).setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
				}
			});
			dialog.findViewById(tvIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The chosen speed goes through setSpeedImg, which updates the buttons, the
					// label and the engine.
					simulate_speed = index + 1;
					setSpeedImg(ori);
					dialog.cancel();
					currentSpeedLevel = index;
					((RadioButton)dialog.findViewById(rbIds[currentSpeedLevel])).setChecked(true);
				}
			});
			dialog.findViewById(rbIds[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					simulate_speed = index + 1;
					setSpeedImg(ori);
					dialog.cancel();
					currentSpeedLevel = index;
					((RadioButton)dialog.findViewById(rbIds[currentSpeedLevel])).setChecked(true);
				}
			});
		}

        dialog.findViewById(R.id.route_dialog_cancel).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });
    }
    
    private void onClickForSimulate(View v) {
        switch (v.getId()) {
        // Resuming sets the speed before replaying, because changes made while paused were only
        // stored.
        case R.id.btn_frist:
            // 暂停或继续模拟
            if (naviManager.getNaviController().isPauseSimulation()) {
                naviManager.getNaviController().setSimulationSpeed(
                        simulate_speed);
                naviManager.getNaviController().rePlaySimulation();
                if (ori == 1) {
                    btn_frist.setInfo(R.drawable.btn_bottombar_pause_land);
                } else {
                    btn_frist.setInfo(R.drawable.btn_bottombar_pause);
                }
            } else {
                // Pausing also sends code 11 before the first slot switches to its resume image.
                naviManager.getNaviController().pauseSimulation();
                naviManager.sendNaviViewEvents(11);
                if (ori == 1) {
                    btn_frist
                            .setInfo(R.drawable.btn_bottombar_goon_1_land);
                } else {
                    btn_frist.setInfo(R.drawable.btn_bottombar_goon_1);
                }
            }
    	MapbarExternal.onEvent(mContext, "navi_event", "暂停模拟导航");
            break;
        case R.id.btn_second:
            simulate_speed--;
            setSpeedImg(ori);
            MapbarExternal.onEvent(mContext, "navi_event", "减速模拟导航");
            break;
        case R.id.btn_third:
            showSimulateDialog();
            MapbarExternal.onEvent(mContext, "navi_event", "更多模拟导航速度");
            break;
        case R.id.btn_fourth:
            simulate_speed++;
            setSpeedImg(ori);
            MapbarExternal.onEvent(mContext, "navi_event", "加速模拟导航");
            break;
        // Ending sends code 1, whose case in this bar returns to the route or bus/walk menu.
        case R.id.btn_fifth:
            naviManager.getNaviController().stopSimulation();
            naviManager.sendNaviViewEvents(1);
            MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.NaviSimulatActivity");
            naviManager.enableNaviMode(false);
            break;
        default:
            break;
        }
    }

    /**
     * Plain map menu: search, nearby, route, data and more, each with the orientation background.
     */
    private void initViewForMap() {

        btn_frist.setInfo(R.drawable.ic_search,"搜索");
        btn_second.setInfo(R.drawable.ic_nearby,"周边");
        btn_third.setInfo(R.drawable.ic_route,"路线");
        updateServerState(false);
        btn_fifth.setInfo(R.drawable.ic_more,"更多");
        btn_fifth.setVisibility(VISIBLE);
        
        ll_navi_bottom_title.setVisibility(GONE);

        boolean show = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("btn_fifth_add", false);
        if (!show) {
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            btn_frist.setBackGroundType(1);
            btn_second.setBackGroundType(1);
            btn_third.setBackGroundType(1);
            btn_fourth.setBackGroundType(1);
            btn_fifth.setBackGroundType(1);
        } else {// 竖屏
            btn_frist.setBackGroundType(2);
            btn_second.setBackGroundType(2);
            btn_third.setBackGroundType(2);
            btn_fourth.setBackGroundType(2);
            btn_fifth.setBackGroundType(2);
        }
    }

    /**
     * Map menu during navigation: like the plain one, but the third slot shows its own image
     * without background, the tip badges are hidden and the small map is placed.
     */
    private void initViewForNavi() {
    	loadNaviSmallMap();
        btn_frist.setInfo(R.drawable.ic_search,"搜索");
        btn_second.setInfo(R.drawable.ic_nearby,"周边");
        updateServerState(false);
        btn_fourth.setBtnAddVisibility(GONE);
        btn_fifth.setInfo(R.drawable.ic_more,"更多");
        btn_fifth.setVisibility(VISIBLE);
        btn_third_add.setVisibility(GONE);
        btn_fourth_add_1.setVisibility(GONE);
        btn_fifth_add_1.setVisibility(GONE);
        
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            btn_third.setInfo(R.drawable.bg_third_bottom_btn_v);
            btn_third.clearBackGround();// 清除背景
            btn_frist.setBackGroundType(1);
            btn_second.setBackGroundType(1);
            btn_fourth.setBackGroundType(1);
            btn_fifth.setBackGroundType(1);
        } else {// 竖屏
            btn_third.setInfo(R.drawable.bg_third_bottom_btn);
            btn_third.clearBackGround();// 清除背景
            btn_frist.setBackGroundType(2);
            btn_second.setBackGroundType(2);
            btn_fourth.setBackGroundType(2);
            btn_fifth.setBackGroundType(2);
        }
    }

    /**
     * Sets the data button and its badge from DataManager.getDataState(): no badge in Default, one
     * image each for Loading, Pause, Update and UnAuthored. The 0 passed to setBtnAddVisibility
     * equals View.VISIBLE.
     */
    private void updateServerState(boolean isTip) {
        if (isTip) {
            btn_fourth.setInfo(R.drawable.ic_data, "数据");
        } else {
            btn_fourth.setInfo(R.drawable.ic_data, "数据");
        }
        switch (DataManager.getDataState()) {
        case Default:
            btn_fourth.setBtnAddVisibility(GONE);
            break;
        case Loading:
            btn_fourth.setBtnAddVisibility(0);
            btn_fourth.setBtnAddImage(R.drawable.btn_bottombar_service_loading);
            break;
        case Pause:
            btn_fourth.setBtnAddVisibility(0);
            btn_fourth.setBtnAddImage(R.drawable.btn_bottombar_service_pause);
            break;
        case Update:
            btn_fourth.setBtnAddVisibility(0);
            btn_fourth.setBtnAddImage(R.drawable.btn_bottombar_service_update);
            break;
        case UnAuthored:
            btn_fourth.setBtnAddVisibility(0);
            btn_fourth.setBtnAddImage(R.drawable.btn_bottombar_service_unauthored);
            break;
        // Any other state leaves the badge as it was.
        default:
            break;
        }
    }

    private void onClickForMap(View v) {
        switch (v.getId()) {
        case R.id.btn_frist: // 底部菜单 搜索按钮
            startSearch();// 启动搜索界面
            break;
        case R.id.btn_second:// 底部菜单 周边模式按钮
            startNearby();
            setSecondBtnVisibleCache(GONE);// 周边按钮红点提示
            break;
        case R.id.btn_third:// 底部菜单 路线模式按钮
            checkRoute();// 启动 路线界面

            break;
        // The logged event depends on whether a route exists and, with a route, whether GPS has a
        // fix.
        case R.id.btn_fourth:{// 底部菜单 数据按钮
            ViewPara vp = new ViewPara();
            vp.actionType = 1001;
            mViewEvent.sendActionAndPushHistory(vp, DataAction.class);
            if (NaviManager.getNaviManager().getNaviController()
    				.isRouteExist()) {
            	MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviFirstActivity");
    			if( NaviManager.getNaviManager().isGpsLocationed()){
    				MapbarExternal.onEvent(mContext, "datamanage_event", "导航时点击数据");
    			}
    		}else{
    			MapbarExternal.onEvent(mContext, "datamanage_event", "点击数据");
    		}
            break;
        }
        case R.id.btn_fifth: // 底部菜单 设置模式按钮
            // Tapping more stores true under fifthBtnTipKey and hides its badge before opening
            // options.
            if (btn_fifth_add_1 != null) {
                SharedPreferences sp = PreferenceManager
                        .getDefaultSharedPreferences(mContext);
                sp.edit().putBoolean(fifthBtnTipKey, true).commit();
                btn_fifth_add_1.setVisibility(GONE);
            }
            startOption();
            if(NaviManager.getNaviManager().getNaviController().isRouteExist()){
        		MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviFirstActivity");
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Operation type 1 is set first. With a route it opens the route view, turns tracking on and
     * navi mode off; without one it opens route planning.
     */
    public void checkRoute() {
    	naviManager.getNaviController().setMapOperationType(1);
        if (NaviManager.getNaviManager().getNaviController().isRouteExist()) { // 导航选路线后画有路线
        	startRouteView();
            ((NaviApplication)(mContext.getApplicationContext())).setTrackMode(true);
            naviManager.enableNaviMode(false);
            if( NaviManager.getNaviManager().isGpsLocationed()){
        		MapbarExternal.onEvent(mContext, "route_event", "导航时点击路线");
        	}
        } else {
            startRoute();
            MapbarExternal.onEvent(mContext, "route_event", "点击路线");
        }
    }
    
    /**
     * Prepares the route info and sends code 1, which this bar handles by switching to the route
     * menu.
     */
    private void startRouteView(){
    	naviManager.initRouteInfo();
        naviManager.sendNaviViewEvents(1);
		MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviFirstActivity");
		MapbarExternal.onResume(mContext, "com.ellaza.android.trybuynavi.MapNaviRouteActivity");
    }
    
    /**
     * Like checkRoute but without a fallback: nothing further happens when no route exists.
     */
    public 	void showAllRoute(){
    	naviManager.getNaviController().setMapOperationType(1);
    	 // 导航选路线后画有路线
        if (NaviManager.getNaviManager().getNaviController().isRouteExist()){
        	naviManager.initRouteInfo();
        	naviManager.sendNaviViewEvents(1);
    		MapbarExternal.onResume(mContext, "com.ellaza.android.trybuynavi.MapNaviRouteActivity");
        }
    }

    /**
     * Picks the point the nearby search starts from: the own position when the cursor is centred,
     * else the map centre with x as longitude and y as latitude, which is also saved as the
     * application's centre POI.
     */
    private POIObject checkCenterPoi(){
    	POIObject poi;
    	if (NaviManager.getNaviManager().isCursorCener()) {
			poi = ((NaviApplication)(mContext.getApplicationContext())).getMyPosPoi();
		} else {
			Point centerPoint = naviManager.getNaviMapView().getController()
					.getMapCenter();
			poi = new POIObject();
			poi.setLon(centerPoint.x);
			poi.setLat(centerPoint.y);
			((NaviApplication)(mContext.getApplicationContext())).setCenterPoi(poi);
		}
    	return poi;
    	
    }
    /**
     * The nearby screen gets the centre POI from checkCenterPoi; tracking is switched off after
     * the action is sent.
     */
    private void startNearby() {
        ViewPara ap = new ViewPara();
        ap.setObj(checkCenterPoi());
        ap.actionType = 1073741826;
        mViewEvent.sendActionAndPushHistory(ap, NearbyAction.class);
        
        ((NaviApplication)(mContext.getApplicationContext())).setTrackMode(false);
        if (NaviManager.getNaviManager().getNaviController()
				.isRouteExist()) {
        	MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviFirstActivity");
			if( NaviManager.getNaviManager().isGpsLocationed()){
				MapbarExternal.onEvent(mContext, "nearby_event", "导航时点击周边");
			}
		}else{
			MapbarExternal.onEvent(mContext, "nearby_event", "点击周边");
		}
    }
    
    /**
     * Builds the points handed to route planning as ViewPara.obj: start at index 0, end at 1, via
     * points from 2 on.
     */
    public void startRoute(){
    	ViewPara routePara = new ViewPara();
    	MRouteInfo mRouteInfo = NaviManager.getNaviManager().getNaviController().getRouteInfo();
    	if (NaviManager.getNaviManager().getNaviController().isRouteExist() &&
        		mRouteInfo != null) {//存在路线
        	POIObject start = null;
        	POIObject end = null;
        	MRoutePoisInfo mRoutePoisInfo = mRouteInfo.mRoutePoisInfo;
        	POIObject[] routePois;
        	if(mRoutePoisInfo.getViaPois() != null && mRoutePoisInfo.getViaPois().size() > 0){
        		// Example: two via points give an array of 4 with the vias at indexes 2 and 3.
        		routePois = new POIObject[2+mRoutePoisInfo.getViaPois().size()];
        		for(int i=0; i<mRoutePoisInfo.getViaPois().size(); i++){
	        		MPoiObject po = mRoutePoisInfo.getViaPois().get(i);
	        		routePois[i + 2] = PoiTransferUtil.transferToPOI(po);
	        	}
        	}else{
        		routePois = new POIObject[2];
        	}
        	start = PoiTransferUtil.transferToPOI(mRoutePoisInfo.getStartPoi());
        	end = PoiTransferUtil.transferToPOI(mRoutePoisInfo.getEndPoi());
        	routePois[0] = start;
        	routePois[1] = end;
            routePara.obj = routePois;
        	MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviRouteActivity");
        } else {//不存在路线
            // 用户携带终点进入路线界面，路线的起点默认是当前点的位置
            POIObject[] car = new POIObject[2];
            // Without a route the start slot stays null and the bubble POI becomes the end, but
            // only if it has a name that does not contain 我的位置; otherwise obj is left unset.
            POIObject end = null;
            end = ((NaviApplication)(mContext.getApplicationContext())).getBubblePoi();
            
            if (end != null && StringUtil.isNull(end.getName()) == false
            		&& end.getName().contains("我的位置") == false)
            {
                car[1] = end;
                routePara.obj = car;
            }
            
        }
    	routePara.actionType = 0;
        mViewEvent.sendActionAndPushHistory(routePara, RouteAction.class);
    }

    /**
     * currentView is stored only when the fifth button's text equals 设置.
     */
    private void startOption() {
        if ("设置".equals(btn_fifth.getText())) {
			SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(getContext());
			SharedPreferences.Editor editor = shared.edit();
			editor.putInt(SAVED_OPTION_CURRENTVIEW, currentView);
			editor.commit();
		}

        ViewPara optionPara = new ViewPara();
        optionPara.actionType = 1073741915;
        mViewEvent.sendActionAndPushHistory(optionPara, OptionAction.class);
    }

    /**
     * The logged event depends on whether a route exists and, with a route, whether GPS has a fix.
     */
    private void startSearch() {

        ViewPara para = new ViewPara();
        POIObject poi = ((NaviApplication)(mContext.getApplicationContext())).getCenterPoi();
        
        para.actionType = 10001;
        mViewEvent.sendActionAndPushHistory(para, SearchAction.class);
        // 定制 进入到 搜索界面
        if (NaviManager.getNaviManager().getNaviController()
				.isRouteExist()) {
        	MapbarExternal.onPause(mContext, "com.ellaza.android.trybuynavi.MapNaviFirstActivity");
			if( NaviManager.getNaviManager().isGpsLocationed()){
				MapbarExternal.onEvent(mContext, "search_event", "导航时点击搜索");
			}
		}else{
			MapbarExternal.onEvent(mContext, "search_event", "点击搜索");
		}
    }

    /**
     * Until this is set, onClick ignores every click.
     */
    public void setViewEvent(ViewEventAbs mViewEvent) {
        this.mViewEvent = mViewEvent;
    }

    /**
     * Changes the static type for every bar and rebuilds this bar's buttons at once.
     */
    public void setViewType(int _viewType) {
        viewType = _viewType;
        initViewByType();
    }

    /**
     * The menu row is shown or hidden through show_bottom_menu before the bar's own visibility is
     * set; any value other than VISIBLE hides the row.
     */
    public void setBottomMenuVisibility(int mVisibility) {
    	if(mVisibility == View.VISIBLE){
            show_bottom_menu(true);
    	}else{
    		show_bottom_menu(false);
    	}
        setVisibility(mVisibility);
    }

    /**
     * 处理导航状态下的返回键
     */
    public boolean naviBack() {
    	// Returns true when it left AR for the map view or ended a simulation with code 17;
    	// otherwise it does nothing and returns false.
    	boolean bBackMap = false;
    	//AR导航状态下返回地图
    	if (isNaviState && mType == NaviManager.NaviViewType.ar){
    		NaviManager.getNaviManager().sendNaviViewEvents(20,NaviManager.NaviViewType.maps);
    		mViewEvent.reset();
    		bBackMap = true;
    	} else if (viewType == VIEWTYPE_SIMULATE) {
            text_navi_bottom_speed.setText("0");
            if(naviManager != null && naviManager.getNaviController() != null){
            	if(naviManager.getNaviController().isSimulating()){
            		naviManager.getNaviController().stopSimulation();
            	}
            }
            
            naviManager.sendNaviViewEvents(17);
            bBackMap = true;
        }
    	return bBackMap;
    }
    
    /**
     * Result per state: AR returns to the map view and gives true; the map type gives false in
     * both branches; simulation stops and gives true; the route menus give false while view
     * history remains; other types give the negation of isGetPoint.
     */
    public boolean keyBack(){
    	boolean rtn;
    	if ( mType == NaviManager.NaviViewType.ar) {
    		NaviManager.getNaviManager().sendNaviViewEvents(20,NaviManager.NaviViewType.maps);
    		mViewEvent.reset();
            rtn  = true;
		} else if (viewType == VIEWTYPE_MAP) {
            // 普通态下，如果导航中 直接 退出到 后台
			if (NaviManager.getNaviManager().getNaviController()
					.isRouteExist()
					&& NaviManager.getNaviManager().getNaviController()
						.isRealNaving()) {
				rtn  = false;
        	}
        	
            else {
                rtn = false;
            }

        } else if (viewType == VIEWTYPE_SIMULATE) {
        	text_navi_bottom_speed.setText("0");
        	if(naviManager != null && naviManager.getNaviController() != null){
            	if(naviManager.getNaviController().isSimulating()){
            		naviManager.getNaviController().stopSimulation();
            	}
            }
            naviManager.sendNaviViewEvents(17);
            rtn = true;
        } else if (viewType == VIEWTYPE_ROUTE || viewType == VIEWTYPE_BUS_ROUTE) {
        	if(ViewEventAbs.getHistorySize() != 0){
        		rtn = false;
        	}else{
				// With no history left the route screen is closed: code 5 and action 1009 are sent
				// and, when a route exists, the map goes back to the locked navigation state
				// before the negation of isGetPoint is returned.
				naviManager.sendNaviViewEvents(5);

        		((NaviApplication)(mContext.getApplicationContext())).setTrackMode(false);
        		isShowBusOrWalk = false;
        		ViewPara viewPara = new ViewPara();
        		viewPara.setActionType(1009);
        		mViewEvent.sendAction(viewPara);
        		
    			if(naviManager.getNaviController().isRouteExist()){
    				naviManager.getNaviMapView().showCurrentRoute();
    				NaviManager.getNaviManager().getNaviController().setCarImage(true);
    		        NaviManager.getNaviManager().disEnableLoc();
    				naviManager.getNaviController().setMapOperationType(0);
    	            naviManager.getNaviMapView().getUiController().setArrow(0);
    	            naviManager.getNaviController().doLockMap(true);
    	            naviManager.enableNaviMode(true);
    			}
    			
    			rtn = !NaviManager.getNaviManager().isGetPoint();
        	}
        } else {
            rtn = !NaviManager.getNaviManager().isGetPoint();
        }
    	return rtn;
    }

    /**
     * Nothing is shown without data, without a route, or outside the maps view type.
     */
    @Override
    public void onNaviDataChange(NaviData naviData) {
        if (naviData == null)
            return;
        if (NaviManager.getNaviManager().getNaviController().isRouteExist() == false) // 没有路线则不刷新
            return;
        if (mType != NaviManager.NaviViewType.maps) {
			return;
		}
        
        // The road name and speed title is filled when the menu is hidden (it would cover the
        // menu's buttons, in the simulation too). Otherwise the title is hidden.
        if(ll_navi_bottom_menu.getVisibility() != VISIBLE){
        	// A blank name shows the no_roadname string; names longer than 8 characters keep their
        	// first 8 plus ..., so a 10-character name loses its last 2.
        	if(StringUtil.isNull(StringUtil.trim(naviData.mCurrentRoadName))){
        		btn_navi_bottom_curRoad.setText(mContext
                                .getString(R.string.no_roadname));
        	}else{
        		String roadName = naviData.mCurrentRoadName;
                if (roadName.length() > 8) {
                	roadName = roadName.subSequence(0, 8) + "...";
                }
                btn_navi_bottom_curRoad.setText(roadName);
        	}
        	        	
                // Speed arrives in metres per second and is shown as whole km/h, truncated: 13.8
                // m/s gives 49.68, shown as 49.
                ll_navi_bottom_title.setVisibility(View.VISIBLE);

                // 米每秒换算为千米每小时
                text_navi_bottom_speed.setText(String
                        .valueOf((int) (naviData.mCurSpeed * 3.6)));
        } else {
        	ll_navi_bottom_title.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the menu row and sets the traffic progress bar to match; in AR both are
     * hidden whatever b is. The engine counts as online when its type is 0.
     */
    private void show_bottom_menu(boolean b) {
        bMenuState = b;
        boolean bOnlineNavi = false;
        if(NaviManager.getNaviManager().getNaviController().getEngineType() == 0){
			bOnlineNavi = true;
		}
        if (b && mType != NaviManager.NaviViewType.ar) {
            ll_navi_bottom_menu.setVisibility(View.VISIBLE);

            // A shown menu hides the traffic bar when online or when traffic blocking is off;
            // otherwise the bar keeps its state.
            if(bOnlineNavi || !application.getOpenTrafficBlock()){
            	mapTmcProgress.setVisibility(View.GONE);
            }
        } else {
            ll_navi_bottom_menu.setVisibility(View.GONE);

            if (mType == NaviManager.NaviViewType.ar) {
                mapTmcProgress.setVisibility(View.GONE);
            } else {
            	if (bOnlineNavi) {
					// && binds tighter than ||, so the traffic bar shows only when traffic
					// blocking is on and leftBar is either null or showing TMC. Offline with the
					// menu hidden, the bar is left untouched.
					if (leftBar != null && !leftBar.isShowTmc()
							|| !application.getOpenTrafficBlock()) {

					} else {
						mapTmcProgress.setVisibility(View.VISIBLE);
					}
				}
            }

        }

        LinearLayout btnGroup = (LinearLayout) findViewById(R.id.bottombar_btn_group);
        int btnGroupW = btnGroup.getWidth();
        int btnGoupH = btnGroup.getHeight();
        
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mapTmcProgress.getLayoutParams();
        
        Configuration c = getContext().getResources().getConfiguration();
        if(c.orientation == Configuration.ORIENTATION_LANDSCAPE){
        }
    }

	/**
	 * Only true has an effect: it hides the locate, GO-OBD and guide buttons; false changes
	 * nothing.
	 */
	public void imbtn_view_plus_show(boolean bShow) {
		if (bShow) {
			locView.setVisibility(View.GONE);
				obdView.setVisibility(View.GONE);
				if(showGuide){
            		btn_six_add.setVisibility(View.GONE);
            	}
        }
	}
	
	public int get_imbtn_view_plus_visible(){
		return imbtn_view_plus.getVisibility();	
	}

    public ImageButton get_imbtn_mycar() {
        return locView;
    }

	/**
	 * Locate and GO-OBD follow bShow only outside the route and navigation menus; the full-route
	 * button is hidden whenever bShow is true.
	 */
	public void imbtn_mycar_show(boolean bShow) {
		//非导航菜单状态下才刷新定位和OBD按钮
		if (!isNaviMenu()) {
			locView.setVisibility((bShow) ? View.VISIBLE : View.GONE);
			obdView.setVisibility(bShow ? View.VISIBLE : View.GONE);
			if(showGuide){
        		if(bShow){
        			btn_six_add.setVisibility(View.VISIBLE);
        		}else{
        			btn_six_add.setVisibility(View.GONE);
        		}
        	}
		}
		if(bShow){
			imbtn_view_plus.setVisibility(View.GONE);
		}
		
	}

    /**
     * down controls zoomOut and up controls zoomIn; both are enabled first so a false disables
     * only its own button.
     */
    public void updateZoomState(boolean down, boolean up) {
    	zoomOut.setEnabled(true);
    	zoomIn.setEnabled(true);
    	if(!down){
    		zoomOut.setEnabled(false);
    	}

    	if(!up){
    		zoomIn.setEnabled(false);
    	}
    }

    /**
     * The scale text and icon live in the landscape right column.
     */
    public void setScaleText(String text) {
        TextView tv_scale = (TextView) landscape_right_view.findViewById(R.id.tv_scale);
        tv_scale.setText(text);
    }
	public void setScaleIconWidth(int width){
		ImageView scale_icon = (ImageView) landscape_right_view.findViewById(R.id.scale_icon);
		scale_icon.getLayoutParams().width = width;
	}
	
	/**
	 * Must be called before showMessage, the hiding handler or the guide content click, which all
	 * use messageView.
	 */
	public void setMessageView(LinearLayout view){
		this.messageView = view;
		messageText = (TextView) messageView.findViewById(R.id.navi_guide_type);
		messageView.findViewById(R.id.navi_guide_content).setOnClickListener(this);
	}
	
	/**
	 * 设置路况条
	 * @param tmcProgress
	 */
    public void setTmcProgress(MapTmcProgress tmcProgress){
    	mapTmcProgress = tmcProgress;
    }
    
    private boolean getRouteType(int typerType){
    	SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
    	boolean rtn = false;
    	switch(typerType){
    	case 1:
        	rtn = sp.getBoolean("AVOIDROADTYPE_HIGHWAY", false);
    		break;
    	case 2:
        	rtn = sp.getBoolean("AVOIDROADTYPE_TOLL", false);
    		break;
    	case 4:
        	rtn = sp.getBoolean("AVOIDROADTYPE_SAILINGROUTE", false);
    		break;
    	default:
    		break;
    	}
    	return rtn;
    }

    /**
     * When showing, first offers GPS settings if the GPS provider is off, then shows the route
     * type and avoidance lines, hides them again 3000 ms later and truncates view history. false
     * only hides the message.
     */
    public void showMessage(boolean bShow) {
		// 进入导航界面时检测GPS是否开启
    	LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    	boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    	if(!enabled && bShow){
	  		showNetSetDialog();
    	}
    	
    	if(bShow){
    		messageView.setVisibility(View.VISIBLE);
    		messageText.setText(NaviManager.getNaviManager().getRouteType());
    		String rype = "";
    		if(NaviManager.getNaviManager().getNaviController().isAvoidRoadType(1)){
    			rype += "\n+ 避让高速"; 
    		}
    		if(NaviManager.getNaviManager().getNaviController().isAvoidRoadType(2)){
    			rype += "\n+ 避让收费"; 
    		}
    		if(NaviManager.getNaviManager().getNaviController().isAvoidRoadType(4)){
    			rype += "\n+ 避让轮渡"; 
    		}

    		// Each avoidance adds a line that begins with a newline, and substring(1) drops the
    		// first one. Example: highway and toll avoided give two lines with no empty line above
    		// them.
    		if(rype.length() > 0){
    			((TextView) messageView.findViewById(R.id.navi_guide_type2)).setVisibility(View.VISIBLE);
    			((TextView) messageView.findViewById(R.id.navi_guide_type2)).setText(
    					rype.substring(1, rype.length())); 
    		}else{
    			((TextView) messageView.findViewById(R.id.navi_guide_type2)).setVisibility(View.GONE);
    		}
    		
    		mHandler.sendEmptyMessageDelayed(0, 3000);
    		ViewEventAbs.truncateHistory();
    		if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){

        	}
    	}else{
    		messageView.setVisibility(View.GONE);
    	}

	}
	
	/**
	 * Dialog built from navi_gps_check; only a callback with source -5 acts: a toast when the
	 * device lists no gps provider, else the location settings screen started for result with
	 * request code 101, which needs mContext to be an Activity.
	 */
	private void showNetSetDialog(){
    	View item = LayoutInflater.from(mContext).inflate(R.layout.navi_gps_check, null);
    	DialogUtil.DialogOnClickListener myOnClickListerner = new DialogUtil.DialogOnClickListener(){
			@Override
			public void onDialogClick(DialogInterface dialog, int whichButton, int source) {
				if(source==-5){
                	LocationManager mManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
                	//设备没有gps时提示，否则打开定位设置界面
                	if(!mManager.getAllProviders().contains("gps")){
                		Toast.makeText(mContext, R.string.devices_no_gps, Toast.LENGTH_SHORT).show();
            		}else{
                		Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
          			   	((Activity) mContext).startActivityForResult(intent, 101);
            		}
               	}
			}
    	};
        AlertDialog alertDialog = DialogUtil.dialogCustom(mContext, "注意：",
     		   item, mContext.getString(R.string.net_setting), null,
                  mContext.getString(R.string.net_skip),myOnClickListerner);

        alertDialog.show();
    }

    /**
     * In landscape the title gets side margins equal to the measured width of btn_navi_menu and of
     * the parent's iv_invoid_jam view, each plus 20 dip, so it sits between them; portrait clears
     * both margins.
     */
    private void bottonswitchtype(boolean land) {

        if (land) {

            final View bottomBarleft = bottomBarView
                    .findViewById(R.id.btn_navi_menu);
            // measure(0, 0) uses UNSPECIFIED specs, giving the natural width even before layout.
            bottomBarleft.measure(0, 0);
            int leftwidth = bottomBarleft.getMeasuredWidth() + Utility.dipTopx(mContext, 20);

            final ViewGroup bottom_group = (ViewGroup) this.getParent();
            // Without a parent the right-hand view cannot be found, and the margins stay as they
            // were.
            if (bottom_group != null) {
                final View bottomBarright = bottom_group
                        .findViewById(R.id.iv_invoid_jam);
                bottomBarright.measure(0, 0);
                int rightwidth = bottomBarright.getMeasuredWidth() + Utility.dipTopx(mContext, 20);
                RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) ll_navi_bottom_title
                        .getLayoutParams();

                viewParams.leftMargin = leftwidth;
                viewParams.rightMargin = rightwidth;

                ll_navi_bottom_title.setLayoutParams(viewParams);
            }
        } else {

            final RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) ll_navi_bottom_title
                    .getLayoutParams();

            viewParams.leftMargin = 0;
            viewParams.rightMargin = 0;
            ll_navi_bottom_title.setLayoutParams(viewParams);
        }

    }

    /**
     * Clears the title margins; case 27 calls it for the landscape layout.
     */
    private void setHbottombar() {

        final RelativeLayout.LayoutParams viewParams = (RelativeLayout.LayoutParams) ll_navi_bottom_title
                .getLayoutParams();
        viewParams.leftMargin = 0;
        viewParams.rightMargin = 0;
        ll_navi_bottom_title.setLayoutParams(viewParams);

    }

    private boolean isLandscape() {
        Configuration c = getResources().getConfiguration();
        return c.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isNaviState() {
		return isNaviState;
	}
	
	/**
	 * Handles view-change codes sent through NaviManager; param's type depends on the code:
	 * Boolean for 4, 13, 27, 28, 40 and 46, Boolean or null for 14 and 15, a view type for 20, a
	 * voice type for 25, Object[] for 37, a count for 6 and 23. Codes without a case are ignored.
	 */
	@Override
	public void onNaviViewChangeEvent(int nType, Object param) {
		switch (nType) {
        // Back to the route menu: own location on, route or bus/walk layout, pager shown, title
        // hidden, menu shown, simulation stopped, operation type 1 and all navigation flags
        // cleared.
        case 1: {
        	NaviManager.getNaviManager().getNaviController().setCarImage(false);
	        NaviManager.getNaviManager().enableLoc();
	        if (isShowBusOrWalk) {
	        	setViewType(MapBottomBar.VIEWTYPE_BUS_ROUTE);
	        }else{
	        	setViewType(MapBottomBar.VIEWTYPE_ROUTE);
				// Only the car route menu shows all alternatives, starting from the one picked in
				// the top bar.
				naviManager.getNaviMapView().showAllRoutes(MapTopInfoBar.curRouteIndex);
			}
	        ll_navi_bottom_index.setVisibility(View.VISIBLE);
	        ll_navi_bottom_title.setVisibility(View.GONE);
	        show_bottom_menu(true);
	        if(naviManager.getNaviController().isSimulating()){
            	naviManager.getNaviController().stopSimulation();
            }
	        naviManager.getNaviController().setMapOperationType(1);
	        naviManager.getNaviMapView().getUiController().removeRouteArraw();
	        isNaviState = false;
	        isRealNavi = false;
	        isSimulateNavi = false;
        }
            break;
        case 4: {
        	// The locate buttons are hidden first; the rest is skipped while a simulation runs or
        	// isSimulateNavi is set.
        	locView.setVisibility(View.GONE);
    		obdView.setVisibility(View.GONE);
    		if(showGuide){
        		btn_six_add.setVisibility(View.GONE);
        	}
	        	
        	if (!NaviManager.getNaviManager().getNaviController().isSimulating()
					&& !isSimulateNavi) {
				NaviManager.getNaviManager().getNaviController().setCarImage(true);
				NaviManager.getNaviManager().disEnableLoc();
				// the engine guides along the chosen route from the GPS fixes, as the simulation does
				naviManager.getNaviController().takeRoute(MapTopInfoBar.curRouteIndex);
				naviManager.enableNaviMode(true);
				bNavi = true;
	            // bNavi is set before setViewType so initViewByType builds the navigation variant
	            // of the map menu.
	            setViewType(0);
	            ll_navi_bottom_index.setVisibility(View.GONE);
	            showPois = false;
	            
	            isNaviState = true;
		        isRealNavi = true;
		        isSimulateNavi = false;

                show_bottom_menu(false);

				// 道路名称为空时主动刷新底部半屏数据
				if (StringUtil.isNull(StringUtil.trim(""
						+ btn_navi_bottom_curRoad.getText()))) {
		            onNaviDataChange(NaviManager.getNaviManager().getNaviData());
	            }

			//导航跟随 初始态下需要显示底部的半屏菜单
            ll_navi_bottom_title.setVisibility(VISIBLE);
			
			// A param that is not a Boolean throws and is caught, and then no message is shown.
			try {
				showMessage((Boolean) param);
			} catch (Exception e) {
			}
        
			}
	        break;
        }
        case 5: {
        	// leftBar must be set here. In portrait the bar's own locate buttons stay hidden; in
        	// landscape they show only without a route.
        	if (leftBar.ifPortait()) {
        		locView.setVisibility(View.GONE);
        		obdView.setVisibility(View.GONE);
        		if(showGuide){
            		btn_six_add.setVisibility(View.GONE);
            	}
        	} else {
        		if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
        			locView.setVisibility(View.GONE);
        			obdView.setVisibility(View.GONE);
        		} else {
        			locView.setVisibility(View.VISIBLE);
        			obdView.setVisibility(View.VISIBLE);
        		}
        		if(showGuide){
            		btn_six_add.setVisibility(View.GONE);
            	}
        	}
        	// The rest runs only when no simulation is active: bNavi follows whether a route still
        	// exists, and the pager stays only while a POI list of more than one item is paged.
        	if (!NaviManager.getNaviManager().getNaviController().isSimulating()) {
        		isNaviState = false;
        		if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
        			bNavi = true;
        			ll_navi_bottom_index.setVisibility(View.GONE);
        		} else {
        			bNavi = false;
        		}
        		if (!bNavi) {
        			show_bottom_menu(true);
        			ll_navi_bottom_title.setVisibility(View.GONE);
        		}
        		setViewType(VIEWTYPE_MAP);
        		if (showPois && NaviManager.getNaviManager().getPoiListSize() > 1) {
        			ll_navi_bottom_index.setVisibility(View.VISIBLE);
        		} else {
        			showPois = false;
        		}
        		isRealNavi = false;
        		isSimulateNavi = false;
        	}
        	break;
        }
        // POI list mode: param is the list size, and more than one item shows the pager.
        case 6: {
        	locView.setVisibility(View.GONE);
        	obdView.setVisibility(View.GONE);
        	if(showGuide){
        		btn_six_add.setVisibility(View.GONE);
        	}
        	if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
        		bNavi = true;
        	} else {
        		bNavi = false;
        	}
        	setViewType(VIEWTYPE_MAP);
        	show_bottom_menu(true);
        	ll_navi_bottom_title.setVisibility(View.GONE);
        	// Integer.parseInt(param.toString()) on an Integer just yields its value.
        	if (param != null && param instanceof Integer && Integer.parseInt(param.toString()) > 1) {
        		ll_navi_bottom_index.setVisibility(View.VISIBLE);
        	}
        	showPois = true;
        	isRealNavi = false;
        	isSimulateNavi = false;
        	break;
        }
        // Simulation start: applies the stored display mode, locks the map and shows the title;
        // isNaviState is set but isRealNavi stays false.
        case 7: {
        	naviManager.sendNaviViewEvents(29,
        			((NaviApplication) mContext.getApplicationContext()).getDisplayMode(mContext));
        	naviManager.getNaviController().doLockMap(true);
        	showPois = false;
        	isNaviState = true;
        	isRealNavi = false;
        	ll_navi_bottom_title.setVisibility(View.VISIBLE);
        	ll_navi_bottom_index.setVisibility(View.GONE);
        	break;
        }
        // param true picks the bus/walk menu, false the route menu.
        case 13: {
        	if ((Boolean) param) {
        		setViewType(VIEWTYPE_BUS_ROUTE);
        	} else {
        		setViewType(VIEWTYPE_ROUTE);
        	}
        	break;
        }
		// A Boolean param sets the pager directly, false showing it. Without param it toggles the
		// overview: hiding the pager switches the fourth button to route schemes, sets
		// bRouteFullView and hides zoom and full-route; showing it reverses that and restores zoom
		// only in landscape.
		case 14: {// 方案综览
            if (param != null) {
            	if(!(Boolean) param){
            		ll_navi_bottom_index.setVisibility(View.VISIBLE);
                }else{
                	ll_navi_bottom_index.setVisibility(View.GONE);
                }
            }else{
            	if(ll_navi_bottom_index.getVisibility() == View.VISIBLE){
                	ll_navi_bottom_index.setVisibility(View.GONE);

                	btn_fourth.setInfo(R.drawable.ic_route_show, "路线方案");
                	bRouteFullView = true;
                	landscape_right_view.setVisibility(View.GONE);
    				imbtn_view_plus.setVisibility(View.GONE);
                }else{
                		ll_navi_bottom_index.setVisibility(View.VISIBLE);
                		btn_fourth.setInfo( R.drawable.ic_route_info,"路线详情");
                		bRouteFullView = false;
                		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                			landscape_right_view.setVisibility(View.VISIBLE);
                		}
                    }
            }
            break;
        }
        // A null param hides the bar.
        case 15: {
			boolean visible;
			if (param != null) {
				visible = (Boolean) param;
			} else {
				visible = false;
			}
			setVisibility(visible ? View.VISIBLE : View.GONE);
            break;
        }
		case 17: {
			NaviManager.getNaviManager().getNaviController().setCarImage(true);
			NaviManager.getNaviManager().disEnableLoc();
			if (isShowBusOrWalk) {
				setViewType(VIEWTYPE_BUS_ROUTE);
			} else {
				setViewType(VIEWTYPE_ROUTE);
			}
			ll_navi_bottom_index.setVisibility(View.VISIBLE);
			ll_navi_bottom_title.setVisibility(View.GONE);
			show_bottom_menu(true);
			if (naviManager.getNaviController().isSimulating()) {
				naviManager.getNaviController().stopSimulation();
			}
			naviManager.getNaviController().setMapOperationType(1);
			isNaviState = false;
			isRealNavi = false;
			isSimulateNavi = false;
			break;
		}
		// Stores the view type. AR hides the bar and the menu and stops there. Otherwise the bar
		// shows, real navigation shows the menu only while the map is unlocked, other states show
		// the title, and the view event is activated with history truncated.
		case 20: {
			mType = (NaviManager.NaviViewType) param;
			if (mType == NaviManager.NaviViewType.ar) {
				setVisibility(View.GONE);
				show_bottom_menu(false);
				break;
			}
			setVisibility(View.VISIBLE);
			if (isRealNavi) {
				if (NaviManager.getNaviManager().getNaviController().isLockMap()) {
					show_bottom_menu(false);
				} else {
					show_bottom_menu(true);
				}
			} else {
				ll_navi_bottom_title.setVisibility(View.VISIBLE);
			}
			mViewEvent.setActivate(true);
			ViewEventAbs.truncateHistory();
			break;
		}
        // Used only during navigation. Unparsable text gives 0 and counts above 12 become 12, so
        // 15 shows as 12; the number is written only while the title is visible.
        case 23: {
            if (bNavi) {
            	try {
                    gpsCount = Integer.parseInt(param.toString());
                } catch (NumberFormatException e) {
                    gpsCount = 0;
                }
                if (gpsCount > 12) {
                    gpsCount = 12;
                }
                if (ll_navi_bottom_title.getVisibility() == View.VISIBLE) {
                    text_navi_bottom_starnum.setText(String.valueOf(gpsCount));
                }
            }
            break;
        }
        // Voice command: route opens the route view when one exists, else planning; nearby, search
        // and user open those screens.
        case 25: {
        	VoiceInstruction.VoiceType type = (VoiceInstruction.VoiceType) param;
        	switch (type) {
        	case route:
        		naviManager.getNaviController().setMapOperationType(1);
        		if (NaviManager.getNaviManager().getNaviController().isRouteExist()) {
        			naviManager.sendNaviViewEvents(1);
        			MapbarExternal.onResume(mContext, "com.ellaza.android.trybuynavi.RouteDetailActivity");
        		} else {
        			startRoute();
        		}
        		break;
        	case nearby:
        		startNearby();
        		break;
        	case search:
        		startSearch();
        		break;
        	case user:
        		startOption();
        		break;
        	default:
        		break;
        	}
        	break;
        }
        // bisChange makes each landscape margin change apply once: true clears the margins, hiding
        // the menu when the map is locked, if not yet done; false restores them with
        // bottonswitchtype. In portrait bisChange is reset to true and nothing else happens.
        case 27: {
        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        	if (!isLandscape()) {
        		bisChange = true;
        	}
        	if ((Boolean) param && isLandscape()) {
        		if (naviManager.getNaviController().isLockMap()) {
        			ll_navi_bottom_menu.setVisibility(View.GONE);
        		}
        		if (bisChange) {
        			setHbottombar();
        			bisChange = false;
        		}
        		break;
        	}
        	if (!(Boolean) param && isLandscape() && !bisChange) {
        		bottonswitchtype(true);
        		bisChange = true;
        	}
        	break;
        }
        // Ignored in AR or while picking a point. In simulation true hides the menu and shows the
        // locate buttons, false does the reverse, and the case ends there. Otherwise true hides
        // the menu and, when a road name is known, shows the title with speed 0; false shows the
        // menu and hides the title. Bubbles and point selections are then cleared.
        case 28: {
            if (mType == NaviManager.NaviViewType.ar || NaviManager.getNaviManager().isGetPoint() ) {//AR 模式 滑动地图不通知
				return;
			}
			if (naviManager.getNaviController().isSimulating()) {
				if ((Boolean) param) {
					// 底部菜单 隐藏
					show_bottom_menu(false);
					locView.setVisibility(View.VISIBLE);
					obdView.setVisibility(View.VISIBLE);
					if(showGuide){
	            		btn_six_add.setVisibility(View.VISIBLE);
	            	}
				} else {
					// 底部菜单 显示
					show_bottom_menu(true);
					locView.setVisibility(View.GONE);
					obdView.setVisibility(View.GONE);
					if(showGuide){
	            		btn_six_add.setVisibility(View.GONE);
	            	}
				}
				return;
			}
            if ((Boolean) param) {
                // 底部菜单 隐藏
                show_bottom_menu(false);
            } else {
                // 底部菜单 显示
                show_bottom_menu(true);
            }
            if (StringUtil.isNull(btn_navi_bottom_curRoad.getText())) {

            } else {
                ll_navi_bottom_title.setVisibility(((Boolean) param ? View.VISIBLE
                        : View.GONE));
                if ((Boolean) param) {
                    text_navi_bottom_speed.setText("0");
                }

            }
            if (naviManager.getNaviController().isSimulating()) {
                setViewType(VIEWTYPE_SIMULATE);
            }
            if (NaviManager.getNaviManager() != null
					&& NaviManager.getNaviManager().getPointsOverLay() != null) {
				// 去除气泡层
				NaviManager.getNaviManager().clearBubbleWithOverlay(true);
				// 去除点选
				NaviManager.getNaviManager().getPointsOverLay().clean();
			}
            break;
        }
        // While navigating with the title visible, star count and speed are reset to 0.
        case 33: {
        	if (bNavi && ll_navi_bottom_title.getVisibility() == View.VISIBLE) {
        		text_navi_bottom_starnum.setText("0");
        		text_navi_bottom_speed.setText("0");
        	}
        	break;
        }
		// Both pager buttons are re-enabled, then a param {Boolean, Integer} disables one end
		// while POIs are shown: index 0 disables pre and index 1 disables next; -1 or other values
		// leave both enabled.
		case 37: {
            ll_navi_bottom_index.findViewById(R.id.btn_next).setEnabled(true);
            ll_navi_bottom_index.findViewById(R.id.btn_pre).setEnabled(true);
            if (param != null && param instanceof Object[]) {
                Object _object = (Object[]) param;
                Object[] objs = (Object[]) _object;
                boolean isShowPoi = (Boolean) objs[0];
                int index = (Integer) objs[1];
                    
                if(isShowPoi && index != -1){
                	if(index == 0){
                        ll_navi_bottom_index.findViewById(R.id.btn_pre).setEnabled(!isShowPoi);
                        
                	}else if(index == 1){
                        ll_navi_bottom_index.findViewById(R.id.btn_next).setEnabled(!isShowPoi);
                        
                	}
                }
            }
			break;
		}
		case 40: {
			isFullChange = (Boolean) param;
			break;
		}
		// true shows the menu and hides the title; false does the reverse. Locate, GO-OBD and
		// guide are hidden either way.
		case 46: {
			int visibility;
			if ((Boolean) param) {
				visibility = View.VISIBLE;
			} else {
				visibility = View.GONE;
			}
			show_bottom_menu(visibility == View.VISIBLE);
			ll_navi_bottom_menu.setVisibility(visibility);
			if ((Boolean) param) {
				visibility = View.GONE;
			} else {
				visibility = View.VISIBLE;
			}
			ll_navi_bottom_title.setVisibility(visibility);
			locView.setVisibility(View.GONE);
			obdView.setVisibility(View.GONE);
			if(showGuide){
				btn_six_add.setVisibility(View.GONE);
			}
			break;
		}
		case 56: {
			if (viewType == VIEWTYPE_MAP && !bNavi) {
			}
			break;
		}
		// Resets star count and speed to 0 whenever the title is visible, without the bNavi check
		// used by code 33.
		case 59: {
			if (ll_navi_bottom_title.getVisibility() == View.VISIBLE) {
				text_navi_bottom_starnum.setText("0");
				text_navi_bottom_speed.setText("0");
			}
			break;
		}
        default:
            break;
        }
	}
}
