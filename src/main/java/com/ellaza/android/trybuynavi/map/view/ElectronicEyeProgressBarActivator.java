/*
 * Binds each ElectronicEyeProgressBar to a listener registered with one of two singleton helpers,
 * the usual one or the professional one, and the widget is redrawn on each helper event. activate
 * must be called once per widget, and repeat calls for the same widget do nothing because the
 * static WeakHashMap remembers it. On each event the listener reads the helper's current
 * CameraData and turns its distance into a progress fraction. It then shows either a speed-limit
 * grade or a background icon chosen by camera type. The listener holds the widget only weakly, so
 * after the widget is collected its events return at once.
 */
package com.ellaza.android.trybuynavi.map.view;

import android.graphics.Point;

import com.ellaza.android.framework.navi.ElectronicEyeHelper;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.trybuynavi.R;
import com.ellaza.android.trybuynavi.datamanage.view.widget.ElectronicEyeProgressBar;
import com.ellaza.navi.CameraData;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

/**
 * 电子眼模块 View层总入口
 */
public class ElectronicEyeProgressBarActivator {
	/** 常用模式 */
	public static final int TYPE_USUALLY = 0;
	/** 专业模式 */
	public static final int TYPE_PROFESSIONAL = 1;

	/**
	 * Weakly keyed by widget. An entry only means activate has already run for that widget. Its
	 * listener holds the widget weakly, so the entry goes once the widget is collected.
	 */
	private static WeakHashMap<ElectronicEyeProgressBar, ElectronicEyeListener> weakHashMap = new WeakHashMap<ElectronicEyeProgressBar, ElectronicEyeListener>();
	
	/**
	 * 激活电子眼模块。该方法必须调用一次，以激活View界面
	 * @param widget
	 * @param type int 一定是ElectronicEyeProgressBarActivator.TYPE_USUALLY或ElectronicEyeProgressBarActivator.TYPE_PROFESSIONAL
	 */
	public static void activate(ElectronicEyeProgressBar widget, int type) {
		// Later calls for a widget already in the map return here, so each widget is registered
		// with a helper at most once.
		if (!weakHashMap.containsKey(widget)) {
			ElectronicEyeListener listener = new ElectronicEyeListener();
			listener.setWidget(widget);
			switch (type) {
			case TYPE_USUALLY:
				listener.setType(TYPE_USUALLY);
				UsuallyElectronicEyeHelper.getInstance().add(listener);
				break;
			case TYPE_PROFESSIONAL:
				listener.setType(TYPE_PROFESSIONAL);
				ProfessionalElectronicEyeHelper.getInstance().add(listener);
				break;
			// A type other than the two constants still stores the map entry below but registers
			// with no helper, so later calls for that widget with a valid type also do nothing.
			default:
				break;
			}
			weakHashMap.put(widget, listener);
		}
	}

	/**
	 * Keeps state per widget, since maxDistance and lastPosition carry over from one event to the
	 * next, so one instance serves exactly one widget.
	 */
	private static final class ElectronicEyeListener implements Listener.SuccinctListener {
		private WeakReference<ElectronicEyeProgressBar> widget;
		/**
		 * Chooses which helper onEvent reads from, and must match the helper the listener was
		 * added to in activate.
		 */
		private int type = TYPE_USUALLY;
		/**
		 * Starts at 1 so the division below never divides by zero. It grows to the largest
		 * distance reported for the current camera and starts again when the camera changes.
		 */
		private int maxDistance = 1;
		/**
		 * Camera position seen on the previous event; a different position on the next event marks
		 * a new camera and resets maxDistance.
		 */
		private Point lastPosition;
		@Override
		public void onEvent() {
			// The weak reference is cleared once the widget is collected, and then the event is
			// ignored.
			ElectronicEyeProgressBar widget = this.widget.get();
			if (widget == null) {
				return;
			}
			CameraData electronicEye;
			if (type == TYPE_USUALLY) {
				electronicEye = UsuallyElectronicEyeHelper.getInstance().getElectronicEye();
			} else {
				electronicEye = ProfessionalElectronicEyeHelper.getInstance().getElectronicEye();
			}
			// With no camera ahead, usual mode clears the speed-limit text, while professional
			// mode leaves the widget unchanged.
			if (electronicEye == null) {
				if (type == TYPE_USUALLY) {
					widget.setSpeedLimit("");
				}
			} else {
				// maxDistance is reset to the current distance when that distance exceeds the
				// stored maximum or the position differs from the last one; a null position never
				// triggers a reset. Math.max keeps the divisor at least 1 even if the reported
				// distance is 0.
				if (electronicEye.distance > maxDistance
						|| (electronicEye.position != null && !electronicEye.position.equals(lastPosition))) {
					maxDistance = Math.max(electronicEye.distance, 1);
				}
				lastPosition = electronicEye.position;
				// Progress runs from 0 when a camera first appears to 1 as its distance reaches 0.
				// With maxDistance 500 and distance 200 it is (500 - 200) / 500 = 0.6. Casting to
				// float before dividing avoids integer division, which would give 0.
				widget.setProgress((float) (maxDistance - electronicEye.distance) / maxDistance);
				// A nonzero speed limit takes priority: the text becomes the grade from
				// ElectronicEyeHelper.speedLimitGrade and the background is left alone.
				if (electronicEye.speedLimit != 0) {
					widget.setSpeedLimit(ElectronicEyeHelper.speedLimitGrade(electronicEye.speedLimit) + "");
				} else {
					// Otherwise the camera type picks the background drawable; a type with no
					// case, such as 137, keeps whatever background was set before.
					switch (electronicEye.type) {
					case 2:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_redlight);
						break;
					// These three types share the generic camera icon.
					case 6: 
					case 12:
					case 8:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_camera);
						break;
					case 53:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_passtunnel);
						break;
					case 52:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_charge_station);
						break;
					case 51:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_servicearea);
						break;
					case 101:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_sharpleftcurve);
						break;
					case 102:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_sharprightcurve);
						break;
					case 103:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_reversecurve);
						break;
					case 104:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_windingroad);
						break;
					case 105:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_steepascent);
						break;
					case 106:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_steepdecent);
						break;
					case 107:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_roadnarrowsfrombothsides);
						break;
					case 108:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_roadnarrowsfromtheright);
						break;
					case 109:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_roadnarrowsfromtheleft);
						break;
					case 110:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_narrowbridge);
						break;
					case 111:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_twowaytraffic);
						break;
					case 112:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_childrencrossing);
						break;
					case 113:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_cattlecrossing);
						break;
					case 114:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_fallingrocksontheleft);
						break;
					case 115:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_fallingrocksontheright);
						break;
					case 116:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_crosswinds);
						break;
					case 117:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_slipperyroad);
						break;
					case 118:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_hillsontheleft);
						break;
					case 119:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_hillsontheright);
						break;
					case 120:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_embankmentontheright);
						break;
					case 121:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_embankmentontheleft);
						break;
					case 122:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_village);
						break;
					case 123:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_humpbackbridge);
						break;
					case 124:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_unevenroadsurface);
						break;
					case 125:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_roadfloods);
						break;
					case 126:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_guardedrailroadcrossing);
						break;
					case 127:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_unguardedrailroadcrossing);
						break;
					case 128:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_highaccidentarea);
						break;
					case 129:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_passleftorrightofobstacle);
						break;
					case 130:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_passleftofobstacle);
						break;
					case 131:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_passrightofobstacle);
						break;
					case 132:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_dangerahead);
						break;
					case 133:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_noovertaking);
						break;
					case 134:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_overtakingallowed);
						break;
					case 135:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_audiblewarning);
						break;
					case 136:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_continuousdecent);
						break;
					case 138:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_confluencefromleft);
						break;
					case 139:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_confluencefromright);
						break;
					case 140:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_stoptogiveway);
						break;
					case 141:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_jointogiveway);
						break;
					case 142:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_decelerationtogiveway);
						break;
					case 143:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_tunneltolight);
						break;
					case 144:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_tideroad);
						break;
					case 145:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_convexroad);
						break;
					case 146:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_hollowroad);
						break;
					case 147:
						widget.setBackgroundResource(R.drawable.ui8_roadcamera_reversecurveright);
						break;
					default:
						break;
					}
				}
			}
		}
		/**
		 * Wrapping the widget in a WeakReference keeps the listener from holding it alive. This
		 * must run before the first onEvent, which dereferences this.widget.
		 */
		public void setWidget(ElectronicEyeProgressBar widget) {
			this.widget = new WeakReference<ElectronicEyeProgressBar>(widget);
		}
		/**
		 * Set once in activate, next to the add call on the matching helper.
		 */
		private void setType(int type) {
			this.type = type;
		}
	}
}
