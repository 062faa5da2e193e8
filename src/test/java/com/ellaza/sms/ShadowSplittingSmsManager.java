package com.ellaza.sms;

import android.telephony.SmsManager;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

/**
 * Robolectric's SMS shadow with the radio's message splitting (the framework's divideMessage asks a
 * telephony service there is none of here): UCS2 parts of at most 70 characters, 67 when split.
 * Registered for every test (robolectric.properties): the default SmsManager is made once.
 */
@Implements(SmsManager.class)
public class ShadowSplittingSmsManager extends ShadowSmsManager {
	@Implementation
	protected ArrayList<String> divideMessage(String text) {
		ArrayList<String> parts = new ArrayList<String>();
		int size = text.length() <= 70 ? 70 : 67;
		for (int i = 0; i < text.length(); i += size) {
			parts.add(text.substring(i, Math.min(text.length(), i + size)));
		}
		return parts;
	}
}
