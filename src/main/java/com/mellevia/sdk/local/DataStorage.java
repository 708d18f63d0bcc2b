/*
 * Static accessors for SDK settings kept in the private SharedPreferences file cwsdk_sp. SpUtil in
 * the ad module opens the same file, so key names written by either side share one namespace. Each
 * read supplies its own default when the key is absent. Every write uses apply(), which updates
 * memory at once and disk in the background, so a read straight after a save already sees the new
 * value.
 */
package com.mellevia.sdk.local;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置,全部存于 cwsdk_sp(广告模块读同一文件)
 */
public class DataStorage {
    /**
     * Public so other code can open the same file by name.
     */
    public static final String SP_NAME = "cwsdk_sp";
    private static final String KEY_AGREE = "is_agree_start_app";
    private static final String KEY_FIRST_START = "is_first_start_app";
    private static final String KEY_THIRD_OAID = "device_third_oaid";
    private static final String KEY_CHANNEL = "game_channel";
    private static final String KEY_LAST_PAY_TYPE = "last_pay_type";
    private static final String KEY_ORDER_ID = "order_id";
    private static final String KEY_FLOAT_LEFT = "float_is_left";
    private static final String KEY_FLOAT_X = "float_x";
    private static final String KEY_FLOAT_Y = "float_y";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean readIsAgreeStartApp(Context context) {
        // Stays false until saveIsAgreeStartApp runs, and no method here sets it back.
        return sp(context).getBoolean(KEY_AGREE, false);
    }

    public static void saveIsAgreeStartApp(Context context) {
        // Only ever stores true.
        sp(context).edit().putBoolean(KEY_AGREE, true).apply();
    }

    public static void saveIsFirstStartApp(Context context) {
        // Only ever stores false, so once called the key stays false.
        sp(context).edit().putBoolean(KEY_FIRST_START, false).apply();
    }

    public static String readThirdOaid(Context context) {
        return sp(context).getString(KEY_THIRD_OAID, "");
    }

    public static void saveThirdOaid(Context context, String oaid) {
        sp(context).edit().putString(KEY_THIRD_OAID, oaid).apply();
    }

    public static void saveChannel(Context context, String channel) {
        sp(context).edit().putString(KEY_CHANNEL, channel).apply();
    }

    public static String getChannel(Context context) {
        // Returns "0" when no channel has been saved.
        return sp(context).getString(KEY_CHANNEL, "0");
    }

    public static void saveLastPayType(Context context, int payType) {
        sp(context).edit().putInt(KEY_LAST_PAY_TYPE, payType).apply();
    }

    public static void saveOrderId(Context context, String orderId) {
        // Only one order id is kept; each save replaces the previous one.
        sp(context).edit().putString(KEY_ORDER_ID, orderId).apply();
    }

    /**
     * Returns "" until saveOrderId has been called.
     */
    public static String readOrderid(Context context) {
        return sp(context).getString(KEY_ORDER_ID, "");
    }

    /**
     * 悬浮球位置
     */
    public static void saveFloatPosition(Context context, boolean isLeft, int x, int y) {
        // x and y are stored as floats, so 120 comes back as 120.0f. All three values go into one
        // apply, so they are written together.
        sp(context).edit().putBoolean(KEY_FLOAT_LEFT, isLeft).putFloat(KEY_FLOAT_X, x).putFloat(KEY_FLOAT_Y, y).apply();
    }

    public static float getFloatX(Context context) {
        // Returns 0 when no position has been saved.
        return sp(context).getFloat(KEY_FLOAT_X, 0);
    }

    /**
     * The default applies only before the first save; for example, getFloatY(ctx, 300) returns
     * 300.0f until a position is stored.
     */
    public static float getFloatY(Context context, int defaultY) {
        return sp(context).getFloat(KEY_FLOAT_Y, defaultY);
    }

    public static boolean isFloatLeft(Context context) {
        // Defaults to the left side when nothing has been saved.
        return sp(context).getBoolean(KEY_FLOAT_LEFT, true);
    }
}
