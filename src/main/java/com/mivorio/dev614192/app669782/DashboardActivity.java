/*
 * Base screen whose openScreen starts the given intent only through InterstitialManager.show,
 * which runs it at once or behind an ad.
 */
package com.mivorio.dev614192.app669782;

import android.content.Intent;

/**
 * A screen that opens other screens, each behind an interstitial.
 */
public class DashboardActivity extends MivorioActivity {
    void openScreen(final Intent intent) {
        InterstitialManager.show(this, new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
            }
        });
    }
}
