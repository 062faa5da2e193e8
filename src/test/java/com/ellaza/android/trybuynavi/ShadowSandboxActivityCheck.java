package com.ellaza.android.trybuynavi;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test support: Robolectric's package manager can't answer the SDK-sandbox question that
 * ActivityThread asks when a LocalActivityManager (ActivityGroup, TabActivity) starts an embedded
 * screen; no app here runs in an SDK sandbox, so the answer is no.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSandboxActivityCheck {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
