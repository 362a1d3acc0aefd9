/*
 * Converts dp values to pixels using the screen density.
 */
package com.allarex.doulao.utils;

import android.content.Context;

public class SystemMethod {

    /**
     * dp 转为 px
     */
    public static int dip2px(Context context, int dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the result. For 20dp, density 1.5 gives 30.5,
        // which becomes 30, and density 2.75 gives 55.5, which becomes 55.
        return (int) (dipValue * scale + 0.5f);
    }
}
