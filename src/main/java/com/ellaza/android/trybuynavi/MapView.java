/*
 * Draws map frames into an offscreen RGB_565 bitmap and paints that bitmap onto the view, shifted
 * down by offsetTop. Touch input goes through setTouchEvent, which hands each event to
 * MultiTouchHelper and, outside multi-touch, to a GestureDetector whose callbacks pan, tap, zoom
 * or long-press through the MMapActivity. setMapSize must run before setBitmap, and
 * setGestureDetector before setTouchEvent or setLongpressEnabled, because each creates the object
 * the later call uses. Each frame gets overlays from drawOther, mostly based on static state in
 * ResultContainer, GpsInfo and Configs. A Handler runs invalidations, the long-press re-enable and
 * post-zoom redraws on the UI thread.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.ellaza.android.BusChangeInfo;
import com.ellaza.android.GpsInfo;
import com.ellaza.android.MapbarJNI;
import com.ellaza.android.Point;

import java.util.Vector;

/**
 * @Description: 地图
 */
public class MapView extends View {
	private static final String TAG = "MapView";
	private MMapActivity mMapActivity = null;
	private GestureDetector mGestureDetector;
	/* 同步事件更新View */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100001:
        		invalidate();
        		if(mMapActivity != null){
					mMapActivity.moveMapBack();
				}
        		break;
			case 100002:
				mGestureDetector.setIsLongpressEnabled(true);
				break;
			// Uses ResultContainer.mMapImageRGB, the map pixels shared through ResultContainer, so
			// a zoom frame can be redrawn without asking for new map data.
			case 100003: // 缩放后用当前地图数据重绘
				drawCanvas(ResultContainer.mMapImageRGB);
				invalidate();
				if(mMapActivity != null){
					mMapActivity.moveMapBack();
				}
				break;
			default:
				break;
			}
		}
		
	};
	private Context mContext;
	private int offsetTop = 0;
	/**
	 * Set when MultiTouchHelper reports a second finger and cleared on ACTION_UP; while true,
	 * touch events do not reach the GestureDetector.
	 */
	private boolean isMultiTouch = false;
	
	private int width = 0;
	private int height = 0;
	private Canvas imgCanvas;
	private Bitmap imgBitmap;
	private Paint mPaint;	
	private Paint mTextPaint;	
	
	/**
	 * Index 0 is a thin red line, index 1 a thick red line and index 2 a thick blue line, all at
	 * alpha 0x96; drawOther picks the index to tell bus-route legs apart.
	 */
	private Paint mLinePaint[];
	
	private static final Paint LOCATION_ACCURACY_FILL_PAINT;
	private static final Paint LOCATION_ACCURACY_STROKE_PAINT;
	
	
	
	private MultiTouchHelper mMultiTouchHelper;
	private ZoomHelper mZoomHelper;
	
	static{
		LOCATION_ACCURACY_FILL_PAINT = new Paint();
		LOCATION_ACCURACY_FILL_PAINT.setARGB(35, 131, 182, 222);
		LOCATION_ACCURACY_FILL_PAINT.setStyle(Paint.Style.FILL);
		LOCATION_ACCURACY_STROKE_PAINT = new Paint();
		LOCATION_ACCURACY_STROKE_PAINT.setARGB(225, 131, 182, 222);
		LOCATION_ACCURACY_STROKE_PAINT.setStrokeWidth(1.5f);
		LOCATION_ACCURACY_STROKE_PAINT.setStyle(Paint.Style.STROKE);
		LOCATION_ACCURACY_STROKE_PAINT.setAntiAlias(true);
	}
	
    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mMultiTouchHelper = new MultiTouchHelper(this);
        mZoomHelper = new ZoomHelper(this);
        
        // Runs before the line paints are built, so mPaint and mTextPaint exist before any later
        // call to setBitmap.
        initMapView(context);
        
        mLinePaint = new Paint[3];
        for (int i = 0; i < mLinePaint.length; i++) {
            mLinePaint[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
            mLinePaint[i].setAntiAlias(true);
            mLinePaint[i].setDither(true);
            if (i == 0) {
                mLinePaint[i].setARGB(0x96, 0xff, 0x0, 0x0);
                mLinePaint[i].setStrokeWidth(1);
            } else if (i == 1) {
                mLinePaint[i].setARGB(0x96, 0xff, 0x0, 0x0);                
                mLinePaint[i].setStrokeWidth(6);
            }else {
                mLinePaint[i].setARGB(0x96, 0x0, 0x0, 0xe1);                
                mLinePaint[i].setStrokeWidth(6);
            }
            mLinePaint[i].setStyle(Paint.Style.STROKE);
            mLinePaint[i].setStrokeJoin(Paint.Join.ROUND);
            mLinePaint[i].setStrokeCap(Paint.Cap.ROUND);            
        }
    }
    
    /**
	 * @Description: 设置地图手势监听
	 */
    public void setGestureDetector(){
    	mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener()
		{
    		@Override
    		public void onLongPress(MotionEvent e) {
    			// A long press counts only when no second finger is down and long-press is still
    			// enabled, since setTouchEvent turns it off during multi-touch.
    			if (!MapView.this.isMultiTouch && (mGestureDetector.isLongpressEnabled()) && (mMapActivity != null)) {
    				mMapActivity.onMapLongPress(e);
    			}
    		}
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// 双指触摸时，如果快速滑动一下地图，地图应该不进行响应。
				if (isMultiTouch) {
					return true;
				}
				if (mMapActivity != null) {
					mMapActivity.moveTo(e1,e2);
				}
				
				return false;
			}
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2,
					float distanceX, float distanceY) {
				if(mMapActivity != null){
					mMapActivity.move(e1,e2);
				}
				return true;
			} 
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if(mMapActivity != null){
					mMapActivity.moveTo(e);
				}
				return true;
			}
			//双击放大
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if(mMapActivity != null){
					mMapActivity.setZoomIn();
				}
				// The super call's return value is passed back after setZoomIn, so the double tap
				// zooms once and the detector's default handling is kept.
				return super.onDoubleTap(e);
			}
    	});	
    }
    /**
     * Throws if called before setGestureDetector, because mGestureDetector is still null then.
     */
    public void setLongpressEnabled(boolean b) {
    	mGestureDetector.setIsLongpressEnabled(b);
    }
    
    public Point getCarOffset() {
		return new Point(ResultContainer.MAPVIEW_OFFSET_X, ResultContainer.MAPVIEW_OFFSET_Y);
	}

	public int getMapWidth() {
		return width;
	}
	public int getMapHeight() {
		return height;
	}
	public void onMapZoomChanged(int newZm, boolean bMultiTouchZoom) {
		if (mMapActivity != null) {
			// Passes the multi-touch scale for the new zoom level, so the activity gets the level
			// and its scale together.
			mMapActivity.onMapZoomChanged(newZm, mMultiTouchHelper.getScale(newZm), bMultiTouchZoom);
		}
	}
	
	public void reFresh(){
		if(mMapActivity != null){			
			mMapActivity.refreshWithNoThread();
		}
	}
	
	public void setRotate(int rotate){
		if(mMapActivity != null){
			mMapActivity.setRotate(rotate);
		}
	}
	public void setElevation(int elevation){
		if(mMapActivity != null){
			mMapActivity.setElevation(elevation);
		}
	}
	
	public boolean isViewRoute(){
		if(mMapActivity != null){
			return mMapActivity.isViewRoute();
		}
		return false;
	}
	
	public boolean isMultiTouch() {
		return isMultiTouch;
	}

	/**
	 * MultiTouchHelper sees every event first. If no gesture is active it checks for a new
	 * multi-touch: on one, long-press is turned off and any pending re-enable is cancelled;
	 * otherwise the event goes to the GestureDetector. During multi-touch, only ACTION_UP matters:
	 * it clears the flag and schedules long-press to come back after 500ms, so the pinch's last
	 * finger does not fire a long press.
	 */
	public void setTouchEvent(MotionEvent event, Point ctrPt) {
		mMultiTouchHelper.onMultiTouch(event, ctrPt);
		if (!isMultiTouch) {
			isMultiTouch = mMultiTouchHelper.isMultiTouch();
			if (isMultiTouch) {
				mGestureDetector.setIsLongpressEnabled(false);
				mHandler.removeMessages(100002);
			} else {
				mGestureDetector.onTouchEvent(event);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			mHandler.sendEmptyMessageDelayed(100002, 500);			
			isMultiTouch = false;
		}
		
	}

    public MapView(Context context) {
        this(context, null);
    }
    
    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
  
    /**
	 * @Description:设置上下文Activity
	 * @param _mMapActivity
	 */
	public void setMapActivity(MMapActivity _mMapActivity){
		this.mMapActivity = _mMapActivity;
	}
    
	/**   
	 * @Description: 设置TOP偏移量
	 * @param _offsetTop
	 */
	public void setOffsetTop(int _offsetTop){
		this.offsetTop = _offsetTop;
	}
	
    /**
	 * @Description:设置地图宽度和高度
	 * @param _width
	 * @param _height
	 */
    public void setMapSize(int _width,int _height){
    	width = _width;
    	height = _height;
    	// Frame arrays passed to setBitmap and drawCanvas must hold at least width*height ints,
    	// read row by row with a stride of width.
    	imgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    	imgCanvas = new Canvas(imgBitmap);  	
    }
    
    /**   
	 * @Description: 释放图片
	 */
    public void recycle(){
    	if(imgBitmap != null){
    		imgBitmap.recycle();
    		imgBitmap = null;
    	}
    	
    	if(imgCanvas != null){
    		imgCanvas = null;
    	}
    }
    
    private void initMapView(Context context){
    	mPaint = new Paint();
    	mPaint.setColor(Color.BLUE);
    	mTextPaint = new Paint();
    	mTextPaint.setColor(Color.BLUE);
    	mTextPaint.setTextSize(22); 
    }
    /**
	 * @Description:绘制图片
	 * @param _rgb
	 */
    public void setBitmap(int []_rgb){
    	DebugManager.println(TAG, "====================setBitmap");
    	// imgCanvas is not null-checked here, so setMapSize must have run; the repaint then
    	// happens on the UI thread through message 100001.
    	imgCanvas.drawBitmap(_rgb,0, width, 0, 0, width, height, false, mPaint);
    	drawOther(imgCanvas);
    
    	mHandler.sendEmptyMessage(100001);
    	//绘制水印
    	if(NaviSwitch.isDrawWmk){
    		drawWmk();
    	}
    }
    
    
    
    /**
     * Same as setBitmap, but safe before setMapSize or after recycle, and it only redraws the
     * buffer, leaving the caller to invalidate.
     */
    public void drawCanvas(int [] _rgb){
    	if(imgCanvas != null){
    		imgCanvas.drawBitmap(_rgb,0, width, 0, 0, width, height, false, mPaint);
    		drawOther(imgCanvas);
    		if(NaviSwitch.isDrawWmk){
        		drawWmk();
        	}
    	}
    }
    
    /**
	 * @Description:绘制水印
	 */
    private void drawWmk(){
    	int x = 6;
    	int y = 26;    	
		imgCanvas.drawText("Mapbar Demo", x, y, mTextPaint);
    }
    
    public int getScale(int zoom){
    	return mMultiTouchHelper.getScale(zoom);
    }
    
    public void doZoom(int fromZoomLevel, int toZoomLevel, Point ptZoom){
    	mZoomHelper.doZoom(fromZoomLevel, toZoomLevel, ptZoom);
    }
    
    public boolean isZooming(){
    	return mZoomHelper.isZooming();
    }
    public int getZoomToLevel() {
    	return mZoomHelper.getZoomToLevel();
    }
    
    @Override
	protected void onDraw(Canvas canvas) {
    	boolean drawAgain = false;
    	long drawTime = getDrawingTime();
    	drawAgain |= mMultiTouchHelper.onDraw(canvas, this, drawTime);
    	// The single '|' makes both helpers' onDraw run every frame. With '||', a true result from
    	// MultiTouchHelper would skip ZoomHelper's animation step. When either asks to draw again
    	// and getMapBuffer() returns 1, message 100003 is posted; removing it first keeps at most
    	// one pending.
    	if (drawAgain | mZoomHelper.onDraw(canvas, this, drawTime)) { // 一定要是单‘|’。
    		if (MapbarJNI.getInstance(mContext).getMapBuffer() == 1) {
    			mHandler.removeMessages(100003);
    			mHandler.sendEmptyMessage(100003);
    		}
    	}
    	
    	if(imgBitmap != null){
    		// The map is drawn offsetTop pixels down, which also shifts everything drawOther
    		// drew into it.
    		canvas.drawBitmap(imgBitmap,0,offsetTop , mPaint);
    	}
    	
    	
    	
	}
    
    /**
     * A reused scratch point for the off-screen test, so drawOther does not allocate it on every
     * frame.
     */
    private Point point = new Point();
    /**
     * Draws overlays in screen coordinates onto the offscreen canvas after the base map. The order
     * is route lines, then the accuracy halo, then guide lines and the distance label, then GPS
     * debug text. Each layer checks its own mode flags.
     */
    private void drawOther(Canvas canvas){
    	if(mMapActivity != null){
    		//=============================绘制路径
    		Path path;
    		// 绘制公交线路
    		if(mMapActivity != null&&mMapActivity.isViewRoute()&&ResultContainer.busLine_info != null){
    			path = new Path();
		    	Vector<Point> points = MapbarJNI.getInstance(mMapActivity.getApplicationContext()).getImagePoint(ResultContainer.busLine_info.getLatlons());
    			
    			// The first converted point starts the polyline and each later one extends it; an
    			// empty point list draws an empty path.
    			for(int i=0;i<points.size();i++){
    				Point pt = points.elementAt(i);
    				if(i==0){
    					path.moveTo(pt.x, pt.y);
    				}else{
    					path.lineTo(pt.x, pt.y);
    				}
    			}
    			canvas.drawPath(path, mLinePaint[1]);
    		}//end if
    		
    		//compute bus change
    		if (mMapActivity != null&&mMapActivity.isViewRoute()&&ResultContainer.busChange_itemInfo != null) {

    		    BusChangeInfo bus = ResultContainer.busChange_itemInfo;
    		    
    		    Point start = MapbarJNI.getInstance(mMapActivity.getApplicationContext()).getImagePoint(bus.getOrig().getPoint());
    		    
    		    // Each transfer leg starts at the origin point. Within each bus segment, the first
    		    // point ends the walk-in leg, drawn with thin paint 0, and the last point ends the
    		    // ride, drawn with paint c. Example: c starts at 1, so the first ride uses blue
    		    // index 2, the second red index 1, and so on. A one-point segment hits both
    		    // branches and draws an empty ride path.
    		    path = new Path();
    		    path.moveTo(start.x, start.y);
    		    int c = 1;
    		    for (Vector<Point> p : bus.getLatlon()) {
    		        Vector<Point> points = MapbarJNI.getInstance(mMapActivity.getApplicationContext()).getImagePoint(p);
    		        for (int i = 0; i < points.size(); i++) {
    		            Point pt = points.elementAt(i);
    		            path.lineTo(pt.x, pt.y);
    		            if (i == 0) {
    		                canvas.drawPath(path, mLinePaint[0]);
    		                path = new Path();
    		                path.moveTo(pt.x, pt.y);
    		            }

    		            if (i == (points.size() - 1)) {
    		                // 各段线路交替使用两种画笔
    		                c = (c == 2) ? 1 : 2;
    		                canvas.drawPath(path, mLinePaint[c]);
    		                path = new Path();
    		                path.moveTo(pt.x, pt.y);
    		            }
    		        }
    		    }
    		    Point end = MapbarJNI.getInstance(mMapActivity.getApplicationContext()).getImagePoint(bus.getDecs().getPoint());
    		    path.lineTo(end.x, end.y);
    		    // The walk from the last ride point to the destination uses thin paint 0, like the
    		    // walk-in legs.
    		    canvas.drawPath(path, mLinePaint[0]);
    		}
    		
    		if (!mMapActivity.isSuspended() && GpsInfo.bCellConnected) {
	    		//绘制当前位置
    			Point pt = MapbarJNI.getInstance(mContext).toImagePoint(ResultContainer.mCarPoint.x, ResultContainer.mCarPoint.y);
    			point.x = pt.x;
    			// Only the off-screen test is shifted up by a quarter of car_height; the halo
    			// itself is drawn at the unshifted car point.
    			point.y = pt.y - mMapActivity.car_height / 4;
    			if (!mMapActivity.isOutScreen(point)) {  				
    				canvas.save();
    				canvas.translate(pt.x, pt.y);
    				
    				canvas.restore(); 
    				
    				float radius = mMapActivity.metersToEquatorPixels(GpsInfo.mAccuracy);
						// The halo is a circle when Configs.SETTINGS_MAPTYPE is above zero and an
						// oval otherwise, with the height cut to 3/4. Example: radius 40 gives an
						// oval 80px wide and 60px tall.
						if(Configs.SETTINGS_MAPTYPE>0){
    	    				canvas.drawCircle(pt.x, pt.y, radius, LOCATION_ACCURACY_FILL_PAINT);
    	    				canvas.drawCircle(pt.x, pt.y, radius, LOCATION_ACCURACY_STROKE_PAINT);
						}else{
    	    				RectF ract = new RectF();
    	    				ract.left = pt.x - radius;
    	    				ract.top = pt.y - radius * 3 / 4;
    	    				ract.right = pt.x + radius;
    	    				ract.bottom = pt.y + radius * 3 / 4;
    	    				canvas.drawOval(ract, LOCATION_ACCURACY_FILL_PAINT);
    	    				canvas.drawOval(ract, LOCATION_ACCURACY_STROKE_PAINT);			
						}
    			}
	    		
    		}

    		
	    	//鹰眼模式绘制检测到位线
	    	if (Configs.SETTINGS_MAPTYPE>0&&mMapActivity != null 
	    			&& !mMapActivity.isViewRoute() && mMapActivity.isLockMap() && ResultContainer.mCarPoint!= null && ResultContainer.mDecsPoint != null) {
				// Draws a straight line from the screen centre, adjusted by the map offsets, to
				// the destination's image point.
				int x = (ResultContainer.SCREEN_WIDTH/2) + ResultContainer.MAPVIEW_OFFSET_X;
				int y = (ResultContainer.SCREEN_HEIGHT/2) + ResultContainer.MAPVIEW_OFFSET_Y;
				Point pt1 = new Point(x,y);
				Point pt2 = MapbarJNI.getInstance(mContext).toImagePoint(ResultContainer.mDecsPoint.getLon(), ResultContainer.mDecsPoint.getLat());
				canvas.drawLine(pt1.x, pt1.y, pt2.x, pt2.y, mPaint);
			}
	    	
	    	//非锁车模式绘制鹰眼线
	    	if(Configs.SETTINGS_MAPTYPE > 0 
	    			&& !mMapActivity.isLockMap()
	    			&&!mMapActivity.isViewRoute()
	    			&&!mMapActivity.isShowExpandView()){
	    		Point pt1 = ResultContainer.mCarPoint;
	    		if(pt1 != null){
	    			int half = mMapActivity.getCursorHalf();
	    			double x2 = (ResultContainer.SCREEN_WIDTH/2) + ResultContainer.MAPVIEW_OFFSET_X;
	    			// x2,y2 is the cursor-circle centre: half the screen width plus the X offset,
	    			// and half the screen height minus half the status and title bar height.
	    			double y2 = (ResultContainer.SCREEN_HEIGHT/2) - Configs.HEIGHT_STATEBAR_TITLEBAR/2;	
	    			
	    			Point pt2 = MapbarJNI.getInstance(mContext).toImagePoint(pt1.x, pt1.y);
	    			
	    			double x1 = pt2.x;
	    			double y1 = pt2.y;
	    			
	    			// 由于半径与圆心的距离不能为0,为了能画出这个图形，在这改变起点
	    			if(x1 == x2){
	    				x1 -= 0.0001;
	    			}
	    			//===========显示公里
	    			Point curPt = MapbarJNI.getInstance(mContext).getCursorPoint();
	    			
	    			String dis = MapNaviUtils.formatKM(MapbarJNI.getInstance(mContext).distance(curPt.x, curPt.y, pt1.x, pt1.y));
	    			// In Chinese mode, a value ending in "km" has km replaced, and any other value
	    			// has every "m" replaced by the Chinese unit.
	    			if(Configs.SETTINGS_LANGUAGE_TYPE == 0){ //中文显示
	    				if(dis.endsWith("km")){
	    					dis = dis.replace("km", "公里");
	    				}else{
	    					dis = dis.replace("m", "米");
	    				}
	    			}
	    			
					float width = mTextPaint.measureText(dis);
					// The label is centred on the circle's x. It goes 1.5*half below the centre
					// when the car is lower on screen (y1 > y2), or half above it otherwise, so it
					// sits on the side away from the line.
					if (y1 > y2) {
						canvas.drawText(dis, (int) x2 - width / 2, (int) y2 + (int)(half*1.5), mTextPaint);
					} else {
						canvas.drawText(dis, (int) x2 - width / 2, (int) y2 - half, mTextPaint);
					}
	    			
	    			// 斜率为 (y2-y1)/(x2-x1)
	    			// 以圆心为原点的平移后的直线方程为 y = ((y2-y1)/(x2-x1))*x
	    			// 得到直线与圆的交点y1值，  =   Math.sqrt(Math.pow(half*(y2-y1)/(x2-x1),2)/(1+Math.pow((y2-y1)/(x2-x1),2))) 
	    			// 利用勾股定理得到x1值， Math.sqrt(Math.pow(half,2)-Math.pow(y1,2));	 
			         
	    			double y = Math.sqrt(Math.pow(half*(y2-y1)/(x2-x1),2)/(1+Math.pow((y2-y1)/(x2-x1),2)));
	    			double x = Math.sqrt(Math.pow(half,2)-Math.pow(y,2));		    			
	    			
	    			// 在四个象限讨论圆与直线交点
	    			if(x1 < x2){
	    				x2 -=  x ;
	    			}else{
	    				x2 +=  x;
	    			}
	    			if(y1 < y2){
	    				y2 = y2 - y ;
	    			}else{
	    				y2 = y2 + y ;
	    			}
	    			canvas.drawLine((int)x2, (int)y2, (int)x1, (int)y1, mPaint);
	    		}//end if
	    	}
	    	
	    	
	    	   	
	    	if(NaviSwitch.bGPSDebug && (GpsInfo.mConnected || GpsInfo.bCellConnected)){
				// This text goes straight to imgCanvas, the map buffer, at fixed offsets around
				// mid-screen height with 25px between lines.
				java.util.Calendar c = com.ellaza.android.tools.Utils.formatDateDefault(GpsInfo.mTime);
				java.text.SimpleDateFormat dateFormat = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				imgCanvas.drawText(dateFormat.format(c.getTime()), 10, ResultContainer.SCREEN_HEIGHT/2 -50, mTextPaint);
				imgCanvas.drawText("精度:"+GpsInfo.mAccuracy, 10, ResultContainer.SCREEN_HEIGHT/2 - 25, mTextPaint);
				imgCanvas.drawText("方位:"+GpsInfo.mBearing, 10, ResultContainer.SCREEN_HEIGHT/2 , mTextPaint);
				imgCanvas.drawText("速度:"+com.ellaza.android.tools.Utils.formatKMH(GpsInfo.mSpeed/128f), 10, ResultContainer.SCREEN_HEIGHT/2 + 25, mTextPaint);
				imgCanvas.drawText("海拔:"+GpsInfo.mAltitude, 10, ResultContainer.SCREEN_HEIGHT/2 + 50, mTextPaint);
			}
    	}
    	
    }
    
    

}
