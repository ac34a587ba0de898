/*
 * Stand-in for the AdMob SDK, an ad service that is not rebuilt here: only the members the app
 * calls, and no ad ever loads.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationId) {
    }
}
