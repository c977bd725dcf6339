/*
 * Loads one app open ad through the Google Mobile Ads SDK and shows it when the process comes to
 * the foreground. It watches activity callbacks to know the current activity and process lifecycle
 * events to know when to try a show. showAdIfAvailable checks that no ad is showing and that the
 * loaded ad is under 4 hours old. It also requires more than 60000 ms since the last show, the
 * public opt-in flag, no in-app purchase, remote config allowing ads, and no banner open. If any
 * check fails it fetches instead. The last-show time is kept in shared preferences, so the spacing
 * survives process restarts.
 */
package com.unity3d.player.appopenad;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.unity3d.player.AppClass;
import com.unity3d.player.UnityPlayerActivity;
import com.unity3d.player.remoteconfig.RemoteConfigHelper;
import com.unity3d.player.utills.UtilsHelper;

import java.util.Date;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    private static final String LOG_TAG = "AppOpenManager";

    public static final String KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_APP_OPEN_AD = "KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_APP_OPEN_AD";

    private AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final AppClass myApplication;

    /**
     * Static, so it is shared by every instance. It is set only once the SDK reports the ad on
     * screen and cleared on dismissal.
     */
    private static boolean isShowingAd = false;
    /**
     * Starts false and is never set true within this class; while it stays false,
     * showAdIfAvailable never shows an ad.
     */
    public static boolean isTimeForAppOpenAd = false;

    /**
     * Epoch millis of the last successful load; 0 until then, but isAdAvailable also needs a
     * non-null ad.
     */
    private long loadTime = 0;

    /**
     * Minimum spacing between two shown ads, 60 seconds.
     */
    private final long MIN_TIME_BETWEEN_ADS = 60000;

    /**
     * Stores a time 60100 ms in the past, so the first check passes at once. Stored at t0, a check
     * at t0 gives an elapsed time of 60100 > 60000.
     */
    private void SetTimeForAdOnStart(){

        long timeWhenOpenAd = System.currentTimeMillis();
        AppClass.getSharedPreferences().edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_APP_OPEN_AD, timeWhenOpenAd - MIN_TIME_BETWEEN_ADS - 100).apply();
    }

    /**
     * Called right after show is requested, so the next ad needs more than 60000 ms from this
     * moment.
     */
    private void SetTimeForLastAd(){

        long timeWhenOpenAd = System.currentTimeMillis();
        AppClass.getSharedPreferences().edit().putLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_APP_OPEN_AD, timeWhenOpenAd).apply();
    }

    /**
     * Follows the latest started or resumed activity; any activity's destruction clears it, even
     * if another activity is still visible.
     */
    private Activity currentActivity;

    /**
     * Registers for activity callbacks and process lifecycle events, then backdates the last-show
     * time so the first foreground can show an ad.
     */
    public AppOpenManager(AppClass myApplication) {

        this.myApplication = myApplication;
        this.myApplication.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        SetTimeForAdOnStart();
    }

    /**
     * Requests a new ad unless a fresh one is already held. The result arrives later in the
     * callback, so an ad is never ready on the same call.
     */
    public void fetchAd() {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable()) {
            return;
        }

        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                        loadTime = (new Date()).getTime();
                        Log.d(LOG_TAG, "onAppOpenAdLoaded");
                    }

                    @Override
                    public void onAppOpenAdFailedToLoad(LoadAdError loadAdError) {

                        Log.d(LOG_TAG, "onAppOpenAdFailedToLoad");
                    }
                };
        AdRequest request = getAdRequest();

        // After an in-app purchase nothing is loaded, so isAdAvailable stays false and no ad is
        // shown.
        if(UtilsHelper.IsInAppBought())
            return;

        String adID = "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID";

        // Asks for a portrait ad; on success the callback stores it and its load time.
        AppOpenAd.load(myApplication, adID, request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
    }

    /** Creates and returns ad request. */

    private AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }


    /** Checks whether a loaded ad exists and is still fresh. */
    public boolean isAdAvailable() {

        // Uses the 4-hour window from timeFromRequestAd. An ad loaded 3 hours ago gives 10,800,000
        // < 14,400,000 ms, so it counts; one loaded 5 hours ago does not.
        return (appOpenAd != null) && wasLoadTimeLessThanNHoursAgo(timeFromRequestAd);
    }


    /** Checks whether enough time has passed since the last app open ad. */

    private boolean IsTimeForOpenAd()
    {
        // With no stored value the default makes elapsed 60100 ms, so the check passes. After a
        // show at t1, it passes again only once now − t1 > 60000.
        long timeWhenOpenAd = System.currentTimeMillis();

        long ElapsedTime = timeWhenOpenAd  - AppClass.getSharedPreferences().getLong(KEY_TIME_WHEN_ACTIVITY_SHOWED_LAST_APP_OPEN_AD, timeWhenOpenAd - MIN_TIME_BETWEEN_ADS - 100 /*to be sure*/);

        if(ElapsedTime > MIN_TIME_BETWEEN_ADS)
            return true;
        else
            return false;
    }

    /**
     * Every guard in the condition must hold. When any one fails the else branch calls fetchAd,
     * which does nothing if a fresh ad is already held.
     */
    public void showAdIfAvailable() {

        // Only show ad if there is not already an app open ad currently showing
        // and an ad is available.

        if (!isShowingAd && isAdAvailable() && IsTimeForOpenAd() && isTimeForAppOpenAd && !UtilsHelper.IsInAppBought() && RemoteConfigHelper.isAppOpenAdsEnabledOnRemoteConfig() && !UnityPlayerActivity.isBannerOpened) {

            Log.d(LOG_TAG, "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        // Clears the used ad, restores the player activity's banner state, and
                        // loads the next ad.
                        @Override
                        public void onAdDismissedFullScreenContent() {

                            // Set the reference to null so isAdAvailable() returns false.
                            appOpenAd = null;
                            isShowingAd = false;

                            if(UnityPlayerActivity.activityInstance != null)
                            {
                                UnityPlayerActivity.activityInstance.SetAppOpenAdIsActive(false);
                                UnityPlayerActivity.activityInstance.ShowBottomBanner();
                            }

                            fetchAd();
                        }

                        // Restores the banner but leaves appOpenAd and isShowingAd unchanged, so
                        // the same ad stays eligible for the next attempt.
                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {

                            if(UnityPlayerActivity.activityInstance != null)
                            {
                                UnityPlayerActivity.activityInstance.SetAppOpenAdIsActive(false);
                                UnityPlayerActivity.activityInstance.ShowBottomBanner();
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            // Shows on the tracked activity; the banner is removed at once rather than waiting for
            // the showed callback.
            appOpenAd.show(currentActivity, fullScreenContentCallback);

            if(UnityPlayerActivity.activityInstance != null) {
                UnityPlayerActivity.activityInstance.SetAppOpenAdIsActive(true);
                UnityPlayerActivity.activityInstance.RemoveBanner();
            }

            // Recorded when show is requested, regardless of the later callback outcome.
            SetTimeForLastAd();

        } else {
            Log.d(LOG_TAG, "Can not show ad.");
            // Also preloads an ad for a later foreground when the gating checks fail.
            fetchAd();
        }
    }
    /**
     * ProcessLifecycleOwner sends ON_START when the app as a whole comes to the foreground, so
     * this runs once per return rather than once per activity.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        showAdIfAvailable();
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {}

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Nulls the reference so a destroyed activity is not held or used for showing.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        currentActivity = null;
    }

    /** Utility method to check if ad was loaded less than n hours ago. */
    private boolean wasLoadTimeLessThanNHoursAgo(long numHours) {
        // Subtracts the stored load time from the current time and compares the difference with
        // numHours × 3,600,000 ms.
        long dateDifference = (new Date()).getTime() - loadTime;
        long numMilliSecondsPerHour = 3600000;
        return (dateDifference < (numMilliSecondsPerHour * numHours));
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    // How many hours a loaded ad stays usable
    int timeFromRequestAd = 4;
}
