package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMobExtras: extra targeting values for an ad request.
 * The stand-in requests no ads from any network, so the values go nowhere.
 */
public final class AdMobExtras {

    public AdMobExtras(Bundle extras) {
    }
}
