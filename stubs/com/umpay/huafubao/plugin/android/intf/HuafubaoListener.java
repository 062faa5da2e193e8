/*
 * Stand-in for the UMPay Huafubao (phone-bill payment) plugin's listener, which no registry serves.
 * Called members only: the plugin reports a payment that did not go through; the return value
 * says whether the app has handled it.
 */
package com.umpay.huafubao.plugin.android.intf;

public interface HuafubaoListener {
	boolean onError(int code, String msg);
}
