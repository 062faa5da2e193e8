package com.ellaza.android.mapbarmap.util.reducer;

/**
 * Called by a frequency reducer when a burst of calls has been thinned to one.
 */
public interface FrequencyReducerListener {
	public void onLowFrequency();
}
