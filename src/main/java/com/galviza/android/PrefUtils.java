/*
 * Registration counts as pending until completeRegistration stores true in the default shared
 * preferences, including when the key is absent.
 */
package com.galviza.android;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * App-wide flags kept in the default shared preferences.
 */
public class PrefUtils {
    private static final String KEY_REGISTRATION_COMPLETE = "registrationComplete";

    public static boolean isRegistrationPending(Context context) {
        return !PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(KEY_REGISTRATION_COMPLETE, false);
    }

    public static void completeRegistration(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(KEY_REGISTRATION_COMPLETE, true).commit();
    }
}
