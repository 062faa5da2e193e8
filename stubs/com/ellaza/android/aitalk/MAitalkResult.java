/*
 * Stand-in for an offline speech result (com.ellaza.android.aitalk), which can't be had. Called
 * members only: the slots heard, in order.
 */
package com.ellaza.android.aitalk;

import java.util.ArrayList;
import java.util.List;

public class MAitalkResult {
	public int mSentenceId;
	public int mConfidence;
	public int mEngineTime;
	public List<MAitalkSlot> mSlotList = new ArrayList<MAitalkSlot>();

	public MAitalkResult(int sentenceId, int confidence, int engineTime) {
		mSentenceId = sentenceId;
		mConfidence = confidence;
		mEngineTime = engineTime;
	}

	public void AddSlot(int slotId, int[] itemIds, String[] itemTexts) {
		mSlotList.add(new MAitalkSlot(slotId, itemIds, itemTexts));
	}
}
