/*
 * Carries one snapshot of camera data from the manager to each registered helper as its event
 * payload.
 */
package com.ellaza.android.framework.navi;

import com.ellaza.android.mapbarmap.util.listener.EventInfoBase;
import com.ellaza.navi.CameraData;

public class ElectronicEyeEventInfo extends EventInfoBase {
	private CameraData[] cameraDatas = null;

	public CameraData[] getCameraDatas() {
		return cameraDatas;
	}

	public void setCameraDatas(CameraData[] cameraDatas) {
		this.cameraDatas = cameraDatas;
	}

}
