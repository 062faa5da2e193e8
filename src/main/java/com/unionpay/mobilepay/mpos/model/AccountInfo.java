package com.unionpay.mobilepay.mpos.model;

/** Account details of the logged-in user. */
public class AccountInfo {
}
