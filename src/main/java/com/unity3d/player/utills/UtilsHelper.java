/*
 * Rereads the stored flag on each call, so ShowBottomBanner sees a purchase committed just before
 * it.
 */
package com.unity3d.player.utills;

import com.unity3d.player.AppClass;

/**
 * Reads the purchase state that the game stores in the app's preferences.
 */
public class UtilsHelper
{
    public static final String KEY_IS_IN_APP_BOUGHT = "KEY_IS_IN_APP_BOUGHT";

    /**
     * Nothing is bought until the game stores true.
     */
    public static boolean IsInAppBought()
    {
        return AppClass.getSharedPreferences().getBoolean(KEY_IS_IN_APP_BOUGHT, false);
    }
}
