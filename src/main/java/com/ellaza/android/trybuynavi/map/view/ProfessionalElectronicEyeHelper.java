/*
 * Provides one lazily created electronic-eye helper whose filter is given a fixed list of type
 * codes and a maximum distance, and which notifies its listeners each time the superclass finishes
 * an update. Holder is loaded only on the first getInstance call, so the filter and the instance
 * are built at that moment.
 */
package com.ellaza.android.trybuynavi.map.view;

import com.ellaza.android.framework.navi.ElectronicEyeFilter;
import com.ellaza.android.framework.navi.ElectronicEyeHelper;
import com.ellaza.android.mapbarmap.util.listener.Listener;
import com.ellaza.android.mapbarmap.util.listener.WeakListeners;

public class ProfessionalElectronicEyeHelper extends ElectronicEyeHelper {

	private WeakListeners<Listener.SuccinctListener, Enum<?>> listeners;

	private static class Holder {

		private static final ElectronicEyeFilter FILTER = new ElectronicEyeFilter();
		/**
		 * Static initializers run top to bottom. FILTER is assigned before this constructor passes
		 * it to super, and the static block below configures that same object only after INSTANCE
		 * exists. Moving FILTER below INSTANCE would hand super a null.
		 */
		private static final ProfessionalElectronicEyeHelper INSTANCE = new ProfessionalElectronicEyeHelper();
		static {
			FILTER.setNeedfulTypes(
					6, 8,
					12, 135,
					113, 112,
					138, 139,
					136, 145,
					116, 142,
					121, 120,
					114, 115,
					126, 118,
					119, 146,
					123, 141,
					110, 133,
					134, 130,
					129, 131,
					103, 147,
					125, 107,
					109, 108,
					101, 102,
					117, 105,
					106, 140,
					144, 143,
					111, 124,
					127, 122,
					104,
					2, 53, 52, 51,
					132, 128,
					1);
			FILTER.setMaxDistance(600);
		}

	}

	private ProfessionalElectronicEyeHelper() {
		super(Holder.FILTER);
		listeners = new WeakListeners<Listener.SuccinctListener, Enum<?>>();
	}

	public static ProfessionalElectronicEyeHelper getInstance() {
		return Holder.INSTANCE;
	}

	public void add(final Listener.SuccinctListener listener) {
		listeners.add(listener);
	}

	/**
	 * Runs after each superclass update and passes the event to the listeners held in the
	 * WeakListeners set filled by add.
	 */
	@Override
	protected void onAfterUpdate() {
		listeners.conveyEvent();
	}

}
