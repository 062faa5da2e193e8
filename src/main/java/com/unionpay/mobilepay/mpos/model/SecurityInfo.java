package com.unionpay.mobilepay.mpos.model;

/** Security details of the session. */
public class SecurityInfo {
}
