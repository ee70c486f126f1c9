/*
 * Converts between pixels and dip by the screen density, rounding by adding 0.5: at density 2.0,
 * 15 px gives 8 dip.
 */
package com.jalreza.common;

import android.content.Context;

public class Dip {
    public static int pxToDip(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, int dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
