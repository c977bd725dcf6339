/*
 * Robolectric tests of whether coming back to the foreground shows the app-open ad, starting from
 * AppTest's launcher, whose first foreground loaded one. A refusal means isAppOpenAdActive stays
 * false and the stored last-show time does not move. The gates tried are isTimeForAppOpenAd, the
 * remote-config switch, an open game banner, a four-hour-old ad and a stored purchase. The ad
 * shown here closes at the next main-looper idle.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.unity3d.player.appopenad.AppOpenManager;
import com.unity3d.player.remoteconfig.RemoteConfigHelper;
import com.unity3d.player.utills.UtilsHelper;

import org.junit.Test;

import java.lang.reflect.Field;

public class AppOpenAdTest extends AppTest {

    private final SharedPreferences prefs = AppClass.getSharedPreferences();

    /**
     * Millis of the last shown ad, or 0 when none is stored.
     */
    private long lastAdTime() {
        return prefs.getLong(AppOpenManager.KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_APP_OPEN_AD, 0);
    }

    /**
     * The final idle runs what the return posted, such as a fresh load, so the caller's next check
     * sees it finished.
     */
    private void assertNotShownOnReturn() {
        long before = lastAdTime();
        leaveAndReturn();
        assertFalse(activity.isAppOpenAdActive);
        assertEquals(before, lastAdTime());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appOpenAdShowsOnReturnToForeground() throws Exception {
        // The first foreground found no ad and loaded one.
        assertTrue(manager().isAdAvailable());
        AppOpenManager.isTimeForAppOpenAd = true;

        long before = System.currentTimeMillis();
        leaveAndReturn();
        assertTrue(activity.isAppOpenAdActive);
        assertNull(banner());
        assertTrue(lastAdTime() >= before);

        // The stand-in's user closes the ad; the next one is loaded.
        shadowOf(Looper.getMainLooper()).idle();
        // That idle ran the posted dismissal, so the banner is back and a new ad has loaded.
        assertFalse(activity.isAppOpenAdActive);
        assertNotNull(banner());
        assertTrue(manager().isAdAvailable());

        // Less than a minute since that ad.
        assertNotShownOnReturn();
    }

    @Test
    public void eachGateKeepsTheAppOpenAdFromShowing() throws Exception {
        assertNotShownOnReturn();
        AppOpenManager.isTimeForAppOpenAd = true;

        prefs.edit().putBoolean(RemoteConfigHelper.KEY_APP_OPEN_ADS_ENABLED, false).commit();
        assertNotShownOnReturn();
        prefs.edit().remove(RemoteConfigHelper.KEY_APP_OPEN_ADS_ENABLED).commit();

        UnityPlayerActivity.isBannerOpened = true;
        assertNotShownOnReturn();
        UnityPlayerActivity.isBannerOpened = false;

        // The field is private, so reflection sets it; 4 * 3600000 ms ages the ad by four hours,
        // enough for isAdAvailable to report false.
        Field loadTime = AppOpenManager.class.getDeclaredField("loadTime");
        loadTime.setAccessible(true);
        loadTime.setLong(manager(), System.currentTimeMillis() - 4 * 3600000L);
        assertFalse(manager().isAdAvailable());
        assertNotShownOnReturn();
        // The return that refused the stale ad also loaded a new one.
        assertTrue(manager().isAdAvailable());

        // Bought: no ad shown and none loaded once the old one has expired.
        prefs.edit().putBoolean(UtilsHelper.KEY_IS_IN_APP_BOUGHT, true).commit();
        assertNotShownOnReturn();
        loadTime.setLong(manager(), System.currentTimeMillis() - 4 * 3600000L);
        assertNotShownOnReturn();
        assertFalse(manager().isAdAvailable());
    }

    @Test
    public void bottomBannerIsRemovedWhileAnAppOpenAdIsUp() {
        assertEquals(1, ((android.view.ViewGroup) banner().getParent()).getChildCount());
        activity.ShowBottomBanner();
        assertEquals(1, ((android.view.ViewGroup) banner().getParent()).getChildCount());

        // The active flag alone removes nothing; RemoveBanner does the removal, and the flag then
        // blocks a new banner.
        activity.SetAppOpenAdIsActive(true);
        activity.RemoveBanner();
        assertNull(banner());
        activity.ShowBottomBanner();
        assertNull(banner());

        activity.SetAppOpenAdIsActive(false);
        prefs.edit().putBoolean(UtilsHelper.KEY_IS_IN_APP_BOUGHT, true).commit();
        activity.ShowBottomBanner();
        assertNull(banner());
        prefs.edit().remove(UtilsHelper.KEY_IS_IN_APP_BOUGHT).commit();
        activity.ShowBottomBanner();
        assertNotNull(banner());
    }
}
