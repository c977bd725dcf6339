package com.google.android.gms.ads.initialization;

/** Stand-in for the AdMob SDK (an ad service, not rebuilt here): only what this app calls. */
public class InitializationStatus {
}
