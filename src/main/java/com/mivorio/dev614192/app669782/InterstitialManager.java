/*
 * Puts an interstitial ad in front of an action and keeps soundboard playback out of its way.
 * show() runs the action directly when the lazily created helper is not ready or cannot show an
 * ad. Otherwise it marks the helper busy, pauses the soundboard and hands the action to the
 * helper. onInterstitialDone() undoes this: it resumes any item recorded as paused, unregisters
 * the state receiver and makes the helper ready again. Both share static flags and the application
 * context on InterstitialHelperBase.
 */
package com.mivorio.dev614192.app669782;

import android.app.Activity;
import android.content.Intent;

/**
 * Shows an interstitial before an action, pausing the soundboard while the ad is up and resuming
 * the paused item when it is done.
 */
public final class InterstitialManager {
    private static InterstitialHelperBase helper;

    private InterstitialManager() {
    }

    /**
     * Created on first use and then reused for every later show() and onActivityStarted call.
     */
    static InterstitialHelperBase getHelper() {
        if (helper == null) {
            helper = new InterstitialHelper();
        }
        return helper;
    }

    /** Runs the action behind an ad, or at once when no ad can show. */
    static void show(Activity activity, Runnable action) {
        InterstitialHelperBase ad = getHelper();
        // Stored first because sendToSoundboard and the receiver calls all go through this
        // context, which outlives the activity.
        InterstitialHelperBase.appContext = activity.getApplicationContext();
        if (!ad.ready || !ad.isReady() || !ad.canShow(activity)) {
            action.run();
            return;
        }
        // Cleared so a second show() before onInterstitialDone() runs its action at once instead
        // of stacking ads.
        ad.ready = false;
        InterstitialHelperBase.registerStateReceiver(InterstitialHelperBase.appContext);
        InterstitialHelperBase.restoreItemPending = true;
        InterstitialHelperBase.audioPaused = true;
        sendToSoundboard("com.mivorio.dev614192.app669782.soundboard.action.PAUSE_IF_PLAYING", null);
        ad.show(activity, action);
    }

    static void onInterstitialDone() {
        // Only a show() that paused audio has a receiver and paused item to undo; ready is
        // restored in either case.
        if (InterstitialHelperBase.audioPaused) {
            InterstitialHelperBase.audioPaused = false;
            InterstitialHelperBase.restoreItemPending = false;
            if (InterstitialHelperBase.pausedItem != null) {
                sendToSoundboard("com.mivorio.dev614192.app669782.soundboard.action.PLAY_IF_PAUSED",
                        InterstitialHelperBase.pausedItem);
                InterstitialHelperBase.pausedItem = null;
            }
            InterstitialHelperBase.unregisterStateReceiver(InterstitialHelperBase.appContext);
        }
        getHelper().ready = true;
    }

    private static void sendToSoundboard(String action, AudioItem item) {
        Intent intent = new Intent(action).setClass(InterstitialHelperBase.appContext, SoundboardService.class);
        if (item != null) {
            intent.putExtra("com.mivorio.dev614192.app669782.extra.CURRENT_ITEM", item);
        }
        InterstitialHelperBase.appContext.startService(intent);
    }
}
