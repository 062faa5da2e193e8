/*
 * Shows camera points as map annotations. After the base class updates, onAfterUpdate removes
 * every annotation it added before and adds one for each camera whose type maps to an icon id. The
 * single instance is created lazily through a holder, together with a filter limited to a fixed
 * set of types. Added annotations are kept in a list so the next update can remove them.
 */
package com.ellaza.android.framework.navi.ui;

import com.ellaza.android.framework.navi.ElectronicEyeFilter;
import com.ellaza.android.framework.navi.ElectronicEyeHelper;
import com.ellaza.android.trybuynavi.util.FrameHelper;
import com.ellaza.map.Annotation;
import com.ellaza.map.Vector2D;
import com.ellaza.navi.CameraData;

import java.util.ArrayList;

public class OverlayElectronicEyeHelper extends ElectronicEyeHelper {

	// Instantiated lazily
	private static class Holder {
		private static final ElectronicEyeFilter FILTER = new ElectronicEyeFilter();
		private static final OverlayElectronicEyeHelper INSTANCE = new OverlayElectronicEyeHelper();
		static {
			FILTER.setNeedfulTypes(2, 53, 52, 51, 132, 128, 1, 6, 8, 12);
		}
	}
	
	public static OverlayElectronicEyeHelper getInstance() {
		return Holder.INSTANCE;
	}
	
	private OverlayElectronicEyeHelper() {
		super(Holder.FILTER);
	}
	
	/**
	 * Annotations currently on the map from the last update.
	 */
	public ArrayList<Annotation> list = new ArrayList<Annotation>();
	
	private void show(CameraData ce) {
		// 电子眼类型对应的图标编号
		int r = 0;
		switch (ce.type) {
		case 1:
		case 6:
		case 8:
		case 12:
			r = 10002;
			break;
		case 2:
			r = 10001;
			break;
		case 51:
			r = 10010;
			break;
		case 52:
			r = 10009;
			break;
		case 53:
			r = 10006;
			break;
		case 128:
		case 132:
			r = 10011;
			break;
		default:
			break;
		}
		if (r != 0) {
			Annotation annotation = new Annotation(0,ce.position,r,new Vector2D(0.5f, 1));
			annotation.setClickable(false);
			FrameHelper.getMapController().addAnnotation(annotation);
			list.add(annotation);
		}
	}
	
	private void clear() {
		for (Annotation e : list) {
			FrameHelper.getMapController().removeAnnotation(e);
		}
		list.clear();
	}
	
	@Override
	protected void onAfterUpdate() {
		ArrayList<CameraData> es = getElectronicEyes();
		// Clearing before adding keeps markers from piling up across updates; a null camera list
		// only clears.
		clear();
		if (es != null) {
			for (CameraData e : es) {
				show(e);
			}
		}
	}
	
}
