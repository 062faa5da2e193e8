/*
 * Strategy contract: handle a CMRRight in a Context, and dismiss a dialog.
 */
package com.ellaza.android.trybuynavi;

import android.content.Context;

interface IRightStrategy {
    void doRight(CMRRight right, Context context);

    void dismissDialog(Context context);
}
