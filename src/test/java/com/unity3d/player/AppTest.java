/*
 * Each test gets a fresh launcher, driven through create, start and resume, with the main looper
 * drained. Afterwards the activity is destroyed and the statics and preferences are reset, because
 * AppClass's statics and ProcessLifecycleOwner outlive a test in one JVM. Subclasses use manager
 * to reach AppClass's private AppOpenManager, leaveAndReturn for a real background-and-foreground
 * cycle, and banner to find the AdView.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.appopenad.AppOpenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Starts the app as Android does: the manifest's AppClass (made by Robolectric), its process
 * lifecycle provider, then the launcher. Undoes what outlives a test in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    ActivityController<UnityPlayerActivity> controller;
    UnityPlayerActivity activity;

    @Before
    public void startApp() {
        // Robolectric's pid is 0, and Flurry's background job prints a trace reading /proc/0/status.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        // Registered before the activity exists, so ProcessLifecycleOwner is already watching when
        // the launcher starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
        // Runs the work that startup posted, such as an ad load, before the test body runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopApp() throws Exception {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Each test's AppClass adds its own AppOpenManager to the one ProcessLifecycleOwner.
        ProcessLifecycleOwner.get().getLifecycle().removeObserver(manager());
        // commit, unlike apply, writes before it returns, so the next test starts with empty
        // preferences.
        AppClass.getSharedPreferences().edit().clear().commit();
        AppOpenManager.isTimeForAppOpenAd = false;
        UnityPlayerActivity.isBannerOpened = false;
    }

    static AppOpenManager manager() throws Exception {
        Field manager = AppClass.class.getDeclaredField("appOpenManager");
        manager.setAccessible(true);
        return (AppOpenManager) manager.get(null);
    }

    /** Leaves the app, past ProcessLifecycleOwner's delay, and comes back to it. */
    void leaveAndReturn() {
        controller.pause().stop();
        // ProcessLifecycleOwner dispatches its stop only after a short delay; coming back sooner
        // would not count as leaving the app.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        controller.restart().resume();
    }

    /** The AdView at the bottom of the launcher's content, or null. */
    AdView banner() {
        // The FrameLayout from onCreate is the content's first child, and only its direct children
        // are searched.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child instanceof AdView)
                return (AdView) child;
        }
        return null;
    }
}
