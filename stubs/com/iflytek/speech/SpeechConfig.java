/*
 * Stand-in for the iFlytek speech SDK's settings (com.iflytek.speech). Called members only: the
 * recording sample rate.
 */
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate16k(16000);

		public final int hz;

		RATE(int hz) {
			this.hz = hz;
		}
	}
}
