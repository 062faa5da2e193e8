package com.unionpay.mobilepay.mpos.plugin.Activity.helper;

/** Payment flow helper; the transaction screen keeps one but calls nothing on it. */
public class FlowHelper {
}
