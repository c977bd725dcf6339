package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the AdMob SDK (an ad service, not rebuilt here): the banner is a plain grey strip of
 * the ad size, shown once loaded.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.widthDp * density));
        setMinimumHeight((int) (adSize.heightDp * density));
    }

    public void setAdUnitId(String adUnitId) {}

    /**
     * Only paints grey; the SDK requests and renders an ad.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.GRAY);
    }
}
