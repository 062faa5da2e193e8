/*
 * Stand-in for the iFlytek speech SDK's recognizer listener (com.iflytek.speech), which no registry
 * serves. Called members only: what the recognizer reports while it listens.
 */
package com.iflytek.speech;

import java.util.ArrayList;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onBufferReceived(byte[] buffer, int volume);

	void onCancel();

	void onEndOfSpeech();

	void onEnd(SpeechError error);

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);
}
