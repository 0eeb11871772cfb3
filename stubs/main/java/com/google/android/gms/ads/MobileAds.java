// Stand-in for the ad service's SDK (com.google.android.gms.ads): only the members the app calls.
// No ad server is reachable here, so nothing is ever served.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public interface OnInitializationCompleteListener {
        void onInitializationComplete();
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete();
    }
}
