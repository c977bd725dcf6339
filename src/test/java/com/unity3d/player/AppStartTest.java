/*
 * Checks the state one launch leaves: AppClass as application and context with its preferences,
 * native banner variant B, a last app-open time already a minute old, a live Flurry session, and
 * the launcher held statically with a bottom-centred banner.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.widget.FrameLayout;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.appopenad.AppOpenManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends AppTest {

    @Test
    public void appStartsAndLauncherShowsBottomBanner() {
        AppClass app = (AppClass) RuntimeEnvironment.getApplication();
        assertSame(app, AppClass.getAppContext());
        assertNotNull(AppClass.getSharedPreferences());
        assertSame(AppClass.NativeBannerSetup.VARIANT_B, AppClass.activeNativeBannerSetup);

        long lastAd = AppClass.getSharedPreferences().getLong(AppOpenManager.KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_APP_OPEN_AD, 0);
        long sinceLastAd = System.currentTimeMillis() - lastAd;
        // The stored time must lie 60 to 70 s before now: a time 61000 ms ago passes, and one
        // 59000 ms ago fails as too recent.
        assertTrue(sinceLastAd > 60000 && sinceLastAd < 70000);

        assertTrue(FlurryAgent.isSessionActive());

        assertSame(activity, UnityPlayerActivity.activityInstance);
        assertNotNull(banner());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner().getLayoutParams()).gravity);
    }
}
