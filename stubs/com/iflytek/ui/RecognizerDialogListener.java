/*
 * Stand-in for the iFlytek speech SDK's dialog listener (com.iflytek.ui). Called members only.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {
	void onEnd(SpeechError error);

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);
}
