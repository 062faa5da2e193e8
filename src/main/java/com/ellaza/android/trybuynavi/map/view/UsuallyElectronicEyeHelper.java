/*
 * Provides one shared electronic-eye helper, created on the first getInstance call through the
 * nested Holder class, with a filter that keeps a fixed set of type codes within a maximum
 * distance of 600. After each update the base class runs, it conveys an event to every listener
 * registered through add.
 */
package com.ellaza.android.trybuynavi.map.view;

import com.ellaza.android.framework.navi.ElectronicEyeFilter;
import com.ellaza.android.framework.navi.ElectronicEyeHelper;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.mapbarmap.util.listener.WeakListeners;

public class UsuallyElectronicEyeHelper extends ElectronicEyeHelper{

	private WeakListeners<Listener.SuccinctListener, Enum<?>> listeners;
	
	private UsuallyElectronicEyeHelper() {
		super(Holder.FILTER);
		listeners = new WeakListeners<Listener.SuccinctListener, Enum<?>>();
	}
	
	public static UsuallyElectronicEyeHelper getInstance(){
		return Holder.INSTANCE;
	}
	
	public void add(Listener.SuccinctListener listener){
		listeners.add(listener);
	}

	@Override
	protected void onAfterUpdate() {
		listeners.conveyEvent();
	}
	
	private static class Holder{
		private static final UsuallyElectronicEyeHelper INSTANCE;
		private static final ElectronicEyeFilter FILTER;
		static{
			FILTER = new ElectronicEyeFilter();
			// The constructor receives FILTER before its settings are applied; since it is the
			// same object, the settings below still take effect.
			INSTANCE = new UsuallyElectronicEyeHelper();
			FILTER.setNeedfulTypes(2, 53, 52, 51, 132, 128, 1, 6, 8, 12);
			FILTER.setMaxDistance(600);
		}
	}
}
