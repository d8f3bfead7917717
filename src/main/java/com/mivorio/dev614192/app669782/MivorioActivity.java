/*
 * Base screen that tells the interstitial helper in onStart each time one of the app's screens
 * becomes visible.
 */
package com.mivorio.dev614192.app669782;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class MivorioActivity extends AppCompatActivity {
    @Override
    protected void onStart() {
        super.onStart();
        InterstitialManager.getHelper().onActivityStarted(this);
    }
}
