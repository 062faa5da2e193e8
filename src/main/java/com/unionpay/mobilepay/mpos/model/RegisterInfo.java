package com.unionpay.mobilepay.mpos.model;

/** Details of a registration in progress. */
public class RegisterInfo {
}
