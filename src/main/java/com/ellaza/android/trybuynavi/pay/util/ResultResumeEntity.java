package com.ellaza.android.trybuynavi.pay.util;

/**
 * The UnionPay result the new generation's decoder fills: the same bean as the old generation's
 * com.ellaza.android.pay.utils.ResultResumeEntity, under this package's name.
 */
public class ResultResumeEntity extends com.ellaza.android.pay.utils.ResultResumeEntity {
}
