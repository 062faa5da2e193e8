/*
 * Stand-in for the iFlytek speech SDK's error (com.iflytek.speech). Called members only: the
 * description the recognizer gives when listening ends without a result.
 */
package com.iflytek.speech;

public class SpeechError {
	private final String errorDesc;

	public SpeechError(String errorDesc) {
		this.errorDesc = errorDesc;
	}

	public String getErrorDesc() {
		return errorDesc;
	}
}
