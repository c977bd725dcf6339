/*
 * Keeps a static handle to the live launcher and at most one banner AdView, placed at the bottom
 * centre of the FrameLayout that onCreate makes the content. onCreate must set the layout before
 * it calls ShowBottomBanner, because that method adds to the layout. RemoveBanner detaches the
 * view and clears the field, so a later ShowBottomBanner can build a new one. SetAppOpenAdIsActive
 * and a stored purchase only stop a new banner from being added; neither takes an existing one
 * down.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.unity3d.player.utills.UtilsHelper;

/**
 * The launcher activity. The engine's own view is not rebuilt here: the content is a plain
 * FrameLayout that holds the AdMob banner at its bottom.
 */
public class UnityPlayerActivity extends Activity
{
    /**
     * Set in onCreate, nulled in onDestroy.
     */
    public static UnityPlayerActivity activityInstance;

    // Set by the game's side while one of its own banners is open.
    public static boolean isBannerOpened = false;

    boolean isAppOpenAdActive = false;

    private FrameLayout layout;

    private AdView bottomBanner;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activityInstance = this;

        layout = new FrameLayout(this);
        setContentView(layout);

        ShowBottomBanner();
    }

    @Override
    protected void onDestroy()
    {
        activityInstance = null;
        super.onDestroy();
    }

    public void SetAppOpenAdIsActive(boolean isActive)
    {
        isAppOpenAdActive = isActive;
    }

    /**
     * Puts a banner at the bottom of the content, unless an app-open ad is up, a banner is already
     * there or an in-app purchase exists.
     */
    public void ShowBottomBanner()
    {
        // The null check keeps repeated calls from stacking a second AdView.
        if (isAppOpenAdActive || bottomBanner != null || UtilsHelper.IsInAppBought())
            return;

        bottomBanner = new AdView(this);
        bottomBanner.setAdSize(AdSize.BANNER);
        bottomBanner.setAdUnitId("YOUR_ADMOB_BANNER_AD_UNIT_ID");
        layout.addView(bottomBanner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        bottomBanner.loadAd(new AdRequest.Builder().build());
    }

    public void RemoveBanner()
    {
        if (bottomBanner != null) {
            layout.removeView(bottomBanner);
            bottomBanner = null;
        }
    }
}
