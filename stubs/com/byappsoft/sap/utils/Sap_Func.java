// Stand-in for the notification-bar service (not rebuilt): it keeps its on/off and lock-screen
// switches in the app's preferences and shows no bar.
package com.byappsoft.sap.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Sap_Func {
    private static final String KEY_ON = "sap_notibar_on";
    private static final String KEY_LOCK = "sap_notibar_lock";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static boolean isNotiBarState(Context context) { return prefs(context).getBoolean(KEY_ON, false); }

    public static boolean isNotiBarLockScreen(Context context) { return prefs(context).getBoolean(KEY_LOCK, false); }

    public static void notiUpdate(Context context) { prefs(context).edit().putBoolean(KEY_ON, true).apply(); }

    public static void notiCancel(Context context) { prefs(context).edit().putBoolean(KEY_ON, false).apply(); }

    public static void setNotiBarLockScreen(Context context, boolean on) { prefs(context).edit().putBoolean(KEY_LOCK, on).apply(); }
}
