/*
 * Looks up resource ids by name and type in the app's own package, finds views, and converts dp to
 * px.
 */
package com.mellevia.sdk.utils;

import android.content.Context;
import android.view.View;

/**
 * 按名字查资源 id
 */
public class ViewUtil {

    private static int getRs(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource of that name and type exists.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayoutRs(Context context, String name) {
        return getRs(context, name, "layout");
    }

    public static int getIdRs(Context context, String name) {
        return getRs(context, name, "id");
    }

    public static int getDrawableRs(Context context, String name) {
        return getRs(context, name, "drawable");
    }

    public static int getStyleRs(Context context, String name) {
        return getRs(context, name, "style");
    }

    public static <T extends View> T getView(View root, int id) {
        // The generic return lets callers assign without a cast; a wrong type fails at that
        // assignment with ClassCastException.
        return root.findViewById(id);
    }

    public static int dp2px(Context context, int dp) {
        // Adding 0.5 rounds to nearest: 10 dp at density 2.75 is 27.5, giving 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
