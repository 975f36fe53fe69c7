package com.velmelix.petgame.utils;

import android.content.Context;

public final class BaseUtil {

    private BaseUtil() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Rounds to the nearest pixel, e.g. 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when (x, y) lies in the rectangle from (left, top) of the given width and height, edges
     * included.
     */
    public static boolean isInside(float left, float width, float top, float height, float x, float y) {
        // A zero width or height still matches points exactly on that edge.
        return left <= x && x <= left + width && top <= y && y <= top + height;
    }
}
