package com.evtator.smartpark_as.webViewWrapper;

import android.content.Context;

public class CheckDebugOrRelease {
    /** a field of the app's BuildConfig ("DEBUG" ...); false when there is none */
    public static Object getBuildConfigValue(Context context, String fieldName) {
        try {
            Class<?> clazz = Class.forName(context.getPackageName() + ".BuildConfig");
            return clazz.getField(fieldName).get(null);
        } catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
            return false;
        }
    }
}
