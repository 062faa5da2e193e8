/*
 * Stand-in for one slot of an offline speech result (com.ellaza.android.aitalk), which can't be
 * had. Called members only: the ids (1-based grammar items) heard in the slot, best first.
 */
package com.ellaza.android.aitalk;

public class MAitalkSlot {
	public int mSlotId;
	public int[] mItemIds;
	public String[] mItemTexts;

	public MAitalkSlot(int slotId, int[] itemIds, String[] itemTexts) {
		mSlotId = slotId;
		mItemIds = itemIds;
		mItemTexts = itemTexts;
	}
}
