package com.unionpay.mobilepay.mpos.Const;

/** Per-screen card session holder; the screens make a fresh one on each resume and read nothing from it. */
public class BankCardInfo {
}
