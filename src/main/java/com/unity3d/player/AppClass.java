/*
 * Sets up process-wide state and SDKs once when the application process starts. onCreate stores
 * the application as a static context, opens the default shared preferences, and fixes the native
 * banner variant. It then starts attribution, analytics and the Google Mobile Ads SDK in that
 * order. The last step builds the AppOpenManager, which reads the preferences stored here, so
 * those must be set first.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.unity3d.player.appopenad.AppOpenManager;

import java.util.Map;

public class AppClass extends MultiDexApplication
{
    /**
     * Assigned in onCreate, so getAppContext returns null to any caller that runs before the
     * application's onCreate.
     */
    private static Context AppContext;

    public enum NativeBannerSetup {
        VARIANT_A,
        VARIANT_B
    }

    /**
     * Installs multidex support before onCreate, so classes kept in secondary dex files can load
     * once the app code starts.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Shared across the process and exposed through getSharedPreferences; AppOpenManager reads and
     * writes its last-ad timestamp here.
     */
    private static SharedPreferences sharedPreferences;

    public static NativeBannerSetup activeNativeBannerSetup;

    private static AppOpenManager appOpenManager;

    /**
     * No branching, so every launch uses VARIANT_B.
     */
    private NativeBannerSetup ReturnCurrentNativeBannerSetup(){

        return NativeBannerSetup.VARIANT_B;
    }

    public static Context getAppContext()
    {
        return AppContext;
    }

    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        AppContext = this;

        // The null check means the preferences object is fetched once per process and later
        // onCreate calls keep the same instance.
        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        }

        activeNativeBannerSetup = ReturnCurrentNativeBannerSetup();

        // Runs after the preferences are set, because InitializeGoogleAdMob builds AppOpenManager,
        // whose constructor writes to getSharedPreferences() at once.
        InitializeAppsFlyer();

        InitializeFlurry();
        InitializeGoogleAdMob();
    }

    private void InitializeGoogleAdMob() {

        // Starts the Mobile Ads SDK; the completion callback is empty, so nothing here waits for
        // initialization to finish.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Initialize AppOpenManager.
        appOpenManager = new AppOpenManager(this);
    }

    private void InitializeFlurry(){

        // Turns on verbose logging and crash capture. The app may spend up to 10000 ms in the
        // background and still continue the same analytics session.
        new FlurryAgent.Builder()
                .withLogEnabled(true)
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10000)
                .withLogLevel(Log.VERBOSE)
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    private void InitializeAppsFlyer(){

        //Register conversion listener
        AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
            }

            @Override
            public void onConversionDataFail(String errorMessage) {

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData)
            {
                for (String attrName : attributionData.keySet()) {

                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };

        // init registers the conversion listener with the dev key, and start then begins
        // attribution tracking for this application.
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);
    }
}
