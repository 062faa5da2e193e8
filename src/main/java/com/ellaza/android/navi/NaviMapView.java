package com.ellaza.android.navi;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ellaza.android.framework.navi.MNaviController;
import com.ellaza.android.framework.navi.ui.MNaviUiController;
import com.ellaza.android.maps.MMapView;
import com.ellaza.android.maps.listener.OnMapAttrsChangeListener;
import com.ellaza.android.maps.listener.OnMapTouchListener;
import com.ellaza.map.MapRenderer;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation map: an MMapView with a NaviController, the MNaviUiController that draws the
 * car and routes once navigation has started, and a small overview map (its own renderer) in a
 * viewport of the view.
 */
public class NaviMapView extends MMapView {
	private NaviController mNaviController;
	private MNaviUiController mUiController;
	private MapRenderer mSmallRenderer;
	private boolean mSmallVisible;
	/** the program's touch listener (NaviManager) and the car overlay's, which the UI controller sets after it */
	private final List<OnMapTouchListener> mTouchListeners = new ArrayList<OnMapTouchListener>();

	public NaviMapView(Context context) {
		super(context);
		setupNavi(context);
	}

	public NaviMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupNavi(context);
	}

	private void setupNavi(Context context) {
		mNaviController = new NaviController(context, this);
		try {
			mSmallRenderer = new MapRenderer(new Rect(0, 0, 1, 1), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Called by NaviController once the engine has started. */
	void onNaviInited(MNaviController controller) {
		if (mUiController == null) {
			// The UI controller puts itself in as the map's listener and passes events on to the
			// listener set before it.
			OnMapAttrsChangeListener app = getMapAttrsChangeListener();
			MNaviUiController ui = new MNaviUiController(this, controller);
			ui.setOnMapAttrsChangeListener(app);
			mUiController = ui;
		}
	}

	@Override
	public void setOnMapAttrsChangeListener(OnMapAttrsChangeListener listener) {
		if (mUiController != null)
			mUiController.setOnMapAttrsChangeListener(listener);
		else
			super.setOnMapAttrsChangeListener(listener);
	}

	@Override
	public void setOnMapTouchListener(OnMapTouchListener listener) {
		if (!mTouchListeners.contains(listener))
			mTouchListeners.add(listener);
	}

	/** The engine takes the touch first (a tap on a bubble is its click), then the listeners hear of it. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = super.onTouch(v, event);
		for (OnMapTouchListener listener : mTouchListeners)
			listener.onMapTouchEvent(event);
		return handled;
	}

	public NaviController getNaviController() {
		return mNaviController;
	}

	public MNaviUiController getUiController() {
		return mUiController;
	}

	public MapRenderer getSmallMapRenderer() {
		return mSmallRenderer;
	}

	/** Where the small overview map is drawn, in view pixels. */
	public void setSmallViewport(Rect rect) {
		try {
			MapRenderer old = mSmallRenderer;
			mSmallRenderer = new MapRenderer(rect, null);
			mSmallRenderer.setWorldCenter(old.getWorldCenter());
			mSmallRenderer.setZoomLevel(old.getZoomLevel());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setSmallViewVisiable(boolean visible) {
		mSmallVisible = visible;
		requestRender();
	}

	public int getMapOperationType() {
		return mUiController == null ? 0 : mUiController.getMapOperationType();
	}

	public void showCurrentRoute() {
		if (mUiController != null)
			mUiController.showCurrentRoute();
	}

	public void showAllRoutes(int selectIndex) {
		if (mUiController != null)
			mUiController.showAllRoutes(selectIndex);
	}

	public void onDestroy() {
		mNaviController.destroy();
	}
}
