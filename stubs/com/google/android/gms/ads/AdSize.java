package com.google.android.gms.ads;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt here): only what this app calls. */
public class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);

    /**
     * The SDK exposes these through getWidth and getHeight.
     */
    final int widthDp;
    final int heightDp;

    public AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
