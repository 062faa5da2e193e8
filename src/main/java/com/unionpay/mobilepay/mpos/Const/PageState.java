package com.unionpay.mobilepay.mpos.Const;

/** Page state of the transaction screen; the screen keeps a field of this type but uses none of it. */
public class PageState {
}
