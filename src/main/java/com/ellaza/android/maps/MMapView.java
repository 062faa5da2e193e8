/*
 * Map view that creates its own MapController as the renderer and relays camera, annotation,
 * overlay, POI, long-press and touch callbacks to optional listeners. It also applies a vertical
 * center offset when the map's center should sit at a given distance from the app's top. isInit is
 * set on the first surface creation, and camera changes are not forwarded before then. A zoom
 * change is reported only when no animation is running and the integer level differs from the last
 * one reported; onCameraAnimationEnded rechecks so zooms finished by animation still get reported.
 * Orientation changes update the global azimuth offset in Configs.
 */
package com.ellaza.android.maps;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.ellaza.android.maps.listener.OnLoadListener;
import com.ellaza.android.maps.listener.OnMapAttrsChangeListener;
import com.ellaza.android.maps.listener.OnMapTouchListener;
import com.ellaza.android.maps.util.Configs;
import com.ellaza.map.Annotation;
import com.ellaza.map.MapRenderer;
import com.ellaza.map.MapView;
import com.ellaza.map.Overlay;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 地图View类
 */
public class MMapView extends MapView {		

	/**
	 * 地图中心点相对应用顶端的位置(px)的默认值
	 */
	public static final int MAP_CENTER_RELATIVE_APP_TOP_PX_DEFAULT = Integer.MIN_VALUE;

	
	private Context context;
	
	private int zoomLevel;
	private MapController mapController;
	private OnLoadListener loadListener;
	private OnMapAttrsChangeListener mapChangeListener;
	private OnMapTouchListener touchListener;
	private boolean isInit;
	/**
	 * 判断是否正在缩放。
	 */
	protected boolean isZooming;
	/**
	 * This starts at the default sentinel, which means the map center stays at half the view
	 * height.
	 */
	private int mapCenterRelativeAppTopPx = Integer.MIN_VALUE;

	/**
	 * 构造一张地图。
	 * 
	 * @param context 运行环境。
	 */
	public MMapView(Context context) {
		super(context);		
		init(context);
	}

	/**
	 * 在Android的xml资源文件中使用此控件。
	 * 
	 * @param context 运行环境。
	 * @param attrs 属性集。
	 */
	public MMapView(Context context, AttributeSet attrs) {
		super(context, attrs);	
		init(context);
	}

	/* (non-Javadoc)
	 * @see android.view.View#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);	
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape uses 270 when the SDK level is at least 8 and the roll angle is negative,
			// and 90 otherwise. Portrait resets the offset to 0.
			if (Configs.SDK_INT>=8 && Configs.rollAngle < 0) {
				Configs.azimuthOffset = 270;
			} else {
				Configs.azimuthOffset = 90;
			}
		} else {
			Configs.azimuthOffset = 0;
		}
	}

	/* (non-Javadoc)
	 * @see com.ellaza.map.MapView#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// The center offset is recomputed from the new height before the base class handles the
		// size change.
		adjustMap(w, h);
		
		super.surfaceChanged(holder, format, w, h);
	}
	
	@Override
	protected MapRenderer createMapRenderer(Rect rct, MapRenderer.Listener listener) {
		try {
			// If construction throws, the exception is printed and a null renderer is returned.
			// getController and every later controller use then see null.
			mapController = new MapController(rct, listener,this);
		} catch (Exception e) {
			e.printStackTrace();
		}		

		return this.mapController;
	}
	
	/**
	 * 初始化，保存运行环境
	 */
	private void init(Context context) {
		this.context = context;		
	}
	
	/**
	 * 返回该地图的控制器。
	 * 
	 * @return 地图控制器。
	 */
	public MapController getController() {
		return this.mapController;
	}	
	
	/**
	 * 返回地图的宽度，单位像素。
	 * 
	 * @return 地图的宽度，单位像素。
	 */
	public int getMapWidth() {
		return getViewRect().right - getViewRect().left;
	}

	/**
	 * 返回地图的高度，单位像素。
	 * 
	 * @return 地图的高度，单位像素。
	 */
	public int getMapHeight() {
		return getViewRect().bottom - getViewRect().top;
	}
	
	/**
	 * 获得地图中心点相对应用顶端的位置(px)。
	 * 
	 * @return 地图中心点相对应用顶端的位置(px)。
	 */
	public int getMapCenterRelativeAppTopPx() {
		return this.mapCenterRelativeAppTopPx;
	}

	/**
	 * 设置地图中心点相对应用顶端的位置(px)，当为{@link #MAP_CENTER_RELATIVE_APP_TOP_PX_DEFAULT}时，则地图中心点位于View宽高的1/2处。
	 * 如果一个带有菜单栏、状态栏的Activity加载了地图显示，使用getViewRect().bottom/2将会得到错误的位置，因为这个Activity的View是占满整个屏幕的，
	 * 而地图不一定，所以要使用地图的顶部坐标（getViewRect().top）+getViewRect().bottom/2。
	 * 
	 * @param mapCenterRelativeAppTopPx 地图中心点相对应用顶端的位置(px)，当为{@link #MAP_CENTER_RELATIVE_APP_TOP_PX_DEFAULT}时，则地图中心点位于View宽高的1/2处。
	 */
	public void setMapCenterRelativeAppTopPx(int mapCenterRelativeAppTopPx) {
		this.mapCenterRelativeAppTopPx = mapCenterRelativeAppTopPx;
		// The default value clears the offset and any other value recomputes it from the current
		// view size. Both branches need mapController to exist already, so this must be called
		// after createMapRenderer.
		if(mapCenterRelativeAppTopPx == MAP_CENTER_RELATIVE_APP_TOP_PX_DEFAULT){
			this.mapController.setOffCenterRatio(0, 0);
		}else{
			adjustMap(this.getWidth(), this.getHeight());
		}		
	}	
	
	/*============== Listener ==============*/
	
	/**
	 * 设置地图加载监听器。
	 * 
	 * @param listener 地图加载监听器。
	 */
	public void setOnLoadListener(OnLoadListener listener) {
		this.loadListener = listener;
	}
		
	public void setOnMapAttrsChangeListener(OnMapAttrsChangeListener onMapChangeListener) {
		this.mapChangeListener = onMapChangeListener;
	}
	
	public OnMapAttrsChangeListener getMapAttrsChangeListener(){
		return mapChangeListener;
	}
	
	public void setOnMapTouchListener(OnMapTouchListener onMapTouchListener) {
		this.touchListener = onMapTouchListener;
	}
	
	private void onZoomAndScaleChanged(){
		// The zoom level is truncated to an int, so 12.7 counts as 12 and a move from 12.2 to 12.9
		// is not reported.
		int zLevel = (int) this.mapController.getZoomLevel();
		// While an animation runs the zoom report is deferred until onCameraAnimationEnded calls
		// this again. isZooming is cleared only when a new level is actually reported.
		if(!mapController.isInAnimation()){
			if(zoomLevel!=zLevel){
				this.zoomLevel = zLevel;
				this.mapChangeListener.onMapZoomChanged(zLevel);
				isZooming = false;
			}

		}
		
		// The scale is reported on every call whether or not the zoom level changed. Both callers
		// check mapController and mapChangeListener first because this method dereferences them.
		int scale = (int) this.mapController.getScale();
		this.mapChangeListener.onMapScaleChanged(scale);	
	}
	
	@Override
	public void onCameraChanged(int changeType) {
		super.onCameraChanged(changeType);
		// Nothing is forwarded until onSurfaceCreated has set isInit.
		if(isInit){
			if(loadListener!= null)
				loadListener.onMapRefreshed();
			// changeType is read as bit flags, and several can be set at once. For example, 0x85
			// reports rotation, then move, then zoom and scale, in the order the checks appear.
			if(mapController!=null&&mapChangeListener!=null){
				// 俯仰角变化
				if((changeType&8)==8){
					mapChangeListener.onElevationChanged(mapController.getElevation());
				}
				
				// 旋转角变化
				if((changeType&4)==4){
					mapChangeListener.onRotationChanged(mapController.getHeading());
				}
				
				// 位置变化
				if((changeType&1)==1){
					mapChangeListener.onMoveChanged();
				}
				
				// 比例尺变化
				if((changeType&0x80)==0x80){
					onZoomAndScaleChanged();
				}
			}				
		} 

	}
	
	@Override
	public void onCameraAnimationEnded() {
		super.onCameraAnimationEnded();
		if(mapController!=null&&mapChangeListener!=null){
			onZoomAndScaleChanged();
		}
	}
	
	@Override
	public void onAnnotationDeselected(Annotation annot) {
		super.onAnnotationDeselected(annot);
		annot.showCallout(false);
	}
	@Override
	public void onAnnotationClicked(Annotation annot, int area) {
		super.onAnnotationClicked(annot, area);
		if (loadListener != null)
			loadListener.onAnnotationClicked(annot, area);
	}
	@Override
	public void onPoiSelected(String id, Point pt) {
		super.onPoiSelected(id, pt);
		// The selected point is passed on as separate x and y values.
		if (loadListener != null)
			loadListener.onPoiSelected(id, pt.x, pt.y); 
	}
	

	@Override
	public void onOverlayDeselected(Overlay overlay) {
		super.onOverlayDeselected(overlay);
		overlay.showCallout(false);
	}
	
	@Override
	public void onOverlaySelected(Overlay overlay,Point point) {
		super.onOverlaySelected(overlay,point);
		// Overlays show their callout on selection and hide it on deselection, in each case after
		// the base class has handled the event.
		overlay.showCallout(true);
	}

	@Override
	public void onOverlayClicked(Overlay overlay, int which) {
		super.onOverlayClicked(overlay, which);
		if(loadListener != null){
			loadListener.onOverlayClicked(overlay, which);
		}
		
	}

	@Override
	public void onPoiDeselected(String id, Point pt) {
		super.onPoiDeselected(id, pt);
	}
	
	@Override
	public void onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
		// The controller is null when its creation failed, and drawing through it is then skipped.
		if(this.mapController!=null){
			mapController.onDrawFrame(gl);
		}		
	}
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		// Only the first surface creation runs the high-resolution setup from the current view
		// size and calls onInitialized. Later recreations skip both.
		if(!isInit){
			isInit = true;
			Configs.setHighResolution(context, getMapWidth(), getMapHeight());
			if (loadListener != null)
				loadListener.onInitialized(true);
		}
		
	}
	
	@Override
	public void onLongPressDown(Point pt) {
		super.onLongPressDown(pt);
		if(loadListener!=null)
			loadListener.onLongPressDown(pt);
	}
	
	@Override
	public void onLongPressUp(Point pt) {
		super.onLongPressUp(pt);
		if(loadListener!=null)
			loadListener.onLongPressUp(pt);
	}
	
	@Override
	public void onDoubleClick(Point pt) {
		// A double click zooms in through the controller after the base handling, and no listener
		// is told about it.
		super.onDoubleClick(pt);
		//地图放大
		mapController.zoomIn();
	}	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The touch listener sees every event first but cannot consume it, because the base
		// class's return value is what gets returned.
		if(touchListener!=null)
			touchListener.onMapTouchEvent(event);
		return super.onTouch(v, event);
	}	

	private void adjustMap(int width, int height){
		//偏移比例以地图高度的一半为基准
		if (this.mapCenterRelativeAppTopPx != MAP_CENTER_RELATIVE_APP_TOP_PX_DEFAULT) {
			int mapRelativeAppTop = this.getTop();
			// height / 2 uses integer division. Example: height 800, view top 100, desired center
			// 300: (400 - (300 - 100)) / 400 / 2 = 0.25, so the vertical ratio is set to -0.25.
			float vOffsetRatio = (float) (height / 2 - (this.mapCenterRelativeAppTopPx - mapRelativeAppTop)) / (float) (height / 2) / 2;
			this.mapController.setOffCenterRatio(0,0.0f - vOffsetRatio);
		}		
	}
	
	/**
	 * 是否正在缩放地图。
	 * 
	 * @return {@code true}，正在缩放地图。{@code false}，否则。
	 */
	public boolean isZooming() {
		return isZooming;
	}
}
