/*
 * Looks the flag up in AppClass's shared preferences on every call, so a value the game stores
 * takes effect on the next call and nothing has to be reset.
 */
package com.unity3d.player.remoteconfig;

import com.unity3d.player.AppClass;

/**
 * Reads the remote-config values that the game stores in the app's preferences.
 */
public class RemoteConfigHelper
{
    public static final String KEY_APP_OPEN_ADS_ENABLED = "KEY_APP_OPEN_ADS_ENABLED";

    /**
     * App-open ads stay on until the game stores false.
     */
    public static boolean isAppOpenAdsEnabledOnRemoteConfig()
    {
        return AppClass.getSharedPreferences().getBoolean(KEY_APP_OPEN_ADS_ENABLED, true);
    }
}
