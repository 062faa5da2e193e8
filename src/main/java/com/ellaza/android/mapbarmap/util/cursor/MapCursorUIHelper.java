/*
 * Singleton that draws MapCursorHelper's state on the map: a cursor icon at the cursor point, a
 * polyline from myPoint to it, and a distance label painted as a view background. Operation,
 * my-point and cursor-point events all lead to updateUI, which shows these when operation is on
 * and hides them otherwise. Label changes go through a 250 ms frequency reducer whose callback
 * posts the current text to the drawable on the application handler. init(View) must run first or
 * the label is never updated.
 */
package com.ellaza.android.mapbarmap.util.cursor;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import com.ellaza.android.framework.util.StringUtil;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.mapbarmap.util.reducer.ContinuousFrequencyReducer;
import com.ellaza.android.mapbarmap.util.reducer.FrequencyReducerListener;
import com.ellaza.android.maps.MapController;
import com.ellaza.android.maps.util.Configs;
import com.ellaza.android.trybuynavi.NaviApplication;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.android.trybuynavi.util.Utility;
import com.ellaza.map.IconOverlay;
import com.ellaza.map.PolylineOverlay;
import com.ellaza.map.Vector2D;

public class MapCursorUIHelper {
	/**
	 * Built eagerly, so its listener is registered with MapCursorHelper when this class loads.
	 */
	private static MapCursorUIHelper instance = new MapCursorUIHelper();
	private final MapCursorListener mapCursorListener;
	private View v_cursorDistance;
	private IconOverlay cursor;
	private PolylineOverlay cursorLine;
	private CursorDistanceDrawable cursorDistanceDrawable = new CursorDistanceDrawable();
	/**
	 * Latest distance text; null means the label draws nothing.
	 */
	private String s_cursorDistance;
	

	public static MapCursorUIHelper getInstance() {
		return instance;
	}

	private MapCursorUIHelper() {
		this.mapCursorListener = new MapCursorListener();
		MapCursorHelper.getInstance().add(mapCursorListener);
	}

	public void init(View v) {
		v_cursorDistance = v;
		v_cursorDistance.setBackgroundDrawable(cursorDistanceDrawable);
	}
	
	/**
	 * The callback reads s_cursorDistance when it fires, so it shows whatever text is current
	 * then.
	 */
	private final ContinuousFrequencyReducer reducer = new ContinuousFrequencyReducer(
		250, new FrequencyReducerListener() {
			@Override
			public void onLowFrequency() {
				updateUICursorDistance();
			}
	});

	/**
	 * The overlay is created and added to the map once; later calls only unhide and move it, at
	 * half scale times the DPI factor.
	 */
	private void showCursor(Point centerGPt) {
		if (cursor == null) {
			cursor = new IconOverlay("res/loc/cursor0.png", true);
			cursor.setScaleFactor(0.5f * Configs.DPI_SCALE);
			FrameHelper.getMapController().addOverlay(cursor);
		}
		cursor.setHidden(false);
		cursor.setPosition(centerGPt);
	}

	private void hideCursor() {
		if (cursor != null) {
			cursor.setHidden(true);
		}
	}

	/**
	 * The polyline takes its points at construction, so each update removes the old line and adds
	 * a new one. Stroke style is 3 when the style resource equals "l63", else 0.
	 */
	private void showCursorLine(Point centerGPt, Point myGPt) {
		hideCursorLine();
		Point[] ps = { myGPt, centerGPt };
		cursorLine = new PolylineOverlay(ps, false);
		Resources resources = NaviApplication.getInstance().getResources();
		cursorLine
				.setStrokeStyle("l63".equals(resources.getString(R.string.line_cursor_style)) ? 3
						: 0);
		cursorLine.setColor(resources.getColor(R.color.line_cursor_color)); 
		cursorLine.setWidth(resources.getInteger(R.integer.line_cursor_width) * Configs.DPI_SCALE);
		cursorLine.setStyleClass("line.cursor");
		FrameHelper.getMapController().addOverlay(cursorLine);
	}

	/**
	 * Does nothing without a line; clearing the field lets showCursorLine build a fresh one.
	 */
	private void hideCursorLine() {
		if (cursorLine != null) {
			FrameHelper.getMapController().removeOverlay(cursorLine);
			cursorLine = null;
		}
	}

	/**
	 * A distance of 0 or less, e.g. the cursor sitting on myPoint, yields null and so clears the
	 * label.
	 */
	private void showCursorDistance(Point centerGPt, Point myGPt) {
		String cursorDistance = null;

		int dis = FrameHelper.calculateDistance(centerGPt, myGPt);
		if (dis > 0) {
			cursorDistance = FrameHelper.formatDistance(dis,
					FrameHelper.DistanceUnit.EN);
		}
		Log.e("cursor", "306=" + cursorDistance);
		showCursorDistance(cursorDistance);
	}

	/**
	 * Skipped until init(View) has run, and when the text matches the last one, so the reducer
	 * only sees real changes.
	 */
	private void showCursorDistance(String cursorDistance) {
		if (v_cursorDistance != null&& !StringUtil.isEquals(s_cursorDistance, cursorDistance)) {
			Log.e("cursor", "showCursorDistance");
			s_cursorDistance = cursorDistance;
			reducer.highFrequency();
		}
	}

	private void hideCursorDistance() {
		Log.e("cursor", "hideCursorDistance");
		showCursorDistance(null);
	}

	/**
	 * Runs on the handler; v_cursorDistance is set here because the reducer is only poked after
	 * showCursorDistance's null check.
	 */
	private void updateUICursorDistance() {
		// 在UI线程更新状态
		NaviApplication.getHandler().post(new Runnable() {
			@Override
			public void run() {
				cursorDistanceDrawable.setText(s_cursorDistance);
				v_cursorDistance.invalidateDrawable(cursorDistanceDrawable);
			}
		});
	}
	/**
	 * Sizes are converted from dp to pixels once, when the drawable is created.
	 */
	private static final class CursorDistanceDrawable extends Drawable {
		private String text = null;
		private final int TEXT_SIZE = Utility.dipTopx(NaviApplication
			.getInstance(), 20f);
		private final int TEXT_SURROUNDING = Utility.dipTopx(NaviApplication
			.getInstance(), 1f);
		private final int TEXT_OFFSET_X = Utility.dipTopx(NaviApplication
			.getInstance(), 26f);
		private Paint paint;

		public CursorDistanceDrawable() {
			paint = new Paint();
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.LEFT);
			paint.setTextSize(TEXT_SIZE);
			paint.setTextScaleX(1.2f);
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public int getOpacity() {
			return 0;
		}

		/**
		 * Text starts 26 dp right of the bounds centre with its baseline a third of the text size
		 * lower, then moves by half the height times the map's vertical view shift; e.g. height
		 * 800 and shift 0.2 gives 80 px down. Four white copies offset 1 dp around it form an
		 * outline under the coloured text.
		 */
		@Override
		public void draw(Canvas canvas) {
			Rect r = getBounds();
			float shiftY = 0;
			MapController controller = FrameHelper.getMapController();
			if (controller != null) {
				Vector2D shiftXYPercent = controller.getViewShiftXY();
				float shiftYPercent = shiftXYPercent.getY();
				shiftY = r.height() / 2 * shiftYPercent;
			}
			int centerX = r.centerX();
			int centerY = r.centerY();
			centerX = centerX + TEXT_OFFSET_X;
			centerY = centerY + TEXT_SIZE / 3;
			centerY += (int) shiftY;
			if (getText() != null) {
				paint.setColor(Color.WHITE);
				canvas.drawText(getText(), centerX - TEXT_SURROUNDING, centerY, paint);
				canvas.drawText(getText(), centerX, centerY - TEXT_SURROUNDING, paint);
				canvas.drawText(getText(), centerX + TEXT_SURROUNDING, centerY, paint);
				canvas.drawText(getText(), centerX, centerY + TEXT_SURROUNDING, paint);
				paint.setColor(Color.parseColor("#FF42A596"));
				canvas.drawText(getText(), centerX, centerY, paint);
			}
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}
	}

	/**
	 * UPDATE_ADDRESS is ignored; the other three events redraw everything from the helper's
	 * current state.
	 */
	private final class MapCursorListener implements
			Listener.SimpleListener<MapCursorHelper.MapCursorEvent> {
		@Override
		public void onEvent(MapCursorHelper.MapCursorEvent event) {
			switch (event) {
			case UPDATE_OPERATION:
			case UPDATE_MY_POINT:
			case UPDATE_CURSOR_POINT:
				updateUI();
				break;
			case UPDATE_ADDRESS:
				break;
			}
		}

		/**
		 * When not located only the cursor is shown, and a line or label from an earlier call
		 * stays as it was.
		 */
		private void updateUI() {
			boolean operation = MapCursorHelper.getInstance().isOperation();
			Log.e("cursor", "bolean=" + operation);
			if (operation) {
				Point cursorPoint = MapCursorHelper.getInstance().getCursorPoint();
				Point myPoint = MapCursorHelper.getInstance().getMyPoint();
				boolean located = NaviApplication.getInstance().isLocated();
				showCursor(cursorPoint);
				if (located) {
					showCursorLine(cursorPoint, myPoint);
					showCursorDistance(cursorPoint, myPoint);
				}
			} else {
				hideCursor();
				hideCursorLine();
				hideCursorDistance();
			}
		}
	}

}
