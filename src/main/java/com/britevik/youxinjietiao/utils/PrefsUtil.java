package com.britevik.youxinjietiao.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's settings, such as the signed-in member's "UID", in the default shared preferences.
 */
public class PrefsUtil {

    public static String getString(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
