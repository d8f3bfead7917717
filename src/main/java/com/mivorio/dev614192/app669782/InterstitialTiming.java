/*
 * Integer constants naming when an interstitial runs its guarded action, from 0 before the ad
 * shows to 3 when it finishes.
 */
package com.mivorio.dev614192.app669782;

/**
 * When an interstitial runs the action it guards: before the ad shows, right after it shows, when
 * it is closed, or when it finishes.
 */
public final class InterstitialTiming {
    public static final int BEFORE_SHOW = 0;
    public static final int AFTER_SHOW = 1;
    public static final int ON_CLOSE = 2;
    public static final int ON_FINISH = 3;

    private InterstitialTiming() {
    }
}
