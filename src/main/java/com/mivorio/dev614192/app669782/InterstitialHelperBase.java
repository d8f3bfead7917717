/*
 * Base for interstitial ad helpers that run a caller's action at a point in the ad's life chosen
 * by the subclass's getState(). show() stores the action and may run it before the ad. It then
 * calls showAd(). If that fails, or the timing is AFTER_SHOW, the action runs at once; otherwise
 * onAdClosed() or onAdFinished() run it later, and both report completion to InterstitialManager.
 * A single static receiver also listens for audio service state broadcasts and, when a restore was
 * requested, captures the paused item into shared static fields.
 */
package com.mivorio.dev614192.app669782;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class InterstitialHelperBase {
    static Context appContext;
    private static AudioServiceReceiver stateReceiver;
    private Runnable pendingAction;
    boolean ready = true;
    static AudioItem pausedItem = null;
    static boolean audioPaused = false;
    static boolean restoreItemPending = false;

    public static class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored.
            if (intent == null || !"com.mivorio.dev614192.app669782.broadcast.STATE_CHANGED".equals(intent.getAction())) {
                return;
            }
            String stateText = intent.getStringExtra("com.mivorio.dev614192.app669782.extra.STATE");
            // Enum.valueOf throws if the state extra is missing or names no AudioService.State
            // constant.
            switch (AudioService.State.valueOf(stateText)) {
                case Paused:
                    // Only the first Paused broadcast after restoreItemPending is set stores its
                    // item; clearing the flag stops later pauses from overwriting pausedItem.
                    if (InterstitialHelperBase.restoreItemPending) {
                        InterstitialHelperBase.pausedItem = intent.getParcelableExtra("com.mivorio.dev614192.app669782.extra.CURRENT_ITEM");
                        InterstitialHelperBase.restoreItemPending = false;
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    static void registerStateReceiver(Context context) {
        // The static field allows at most one registration across all instances, so repeat calls
        // are no-ops until unregisterStateReceiver runs.
        if (stateReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev614192.app669782.broadcast.STATE_CHANGED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            stateReceiver = new AudioServiceReceiver();
            context.registerReceiver(stateReceiver, filter);
        }
    }

    static void unregisterStateReceiver(Context context) {
        if (stateReceiver != null) {
            try {
                // Android throws IllegalArgumentException for a receiver not registered with this
                // context; catching it still lets the field be cleared below.
                context.unregisterReceiver(stateReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            stateReceiver = null;
        }
    }

    protected abstract boolean canShow(Activity activity);

    // The pending action runs before, right after or at the end of the ad, depending on getState().
    public final boolean show(Activity activity, Runnable action) {
        // Replaces any action left pending by an earlier show.
        this.pendingAction = action;
        if (getState() == InterstitialTiming.BEFORE_SHOW) {
            runPendingAction();
            InterstitialManager.onInterstitialDone();
        }
        boolean success = showAd(activity);
        // For BEFORE_SHOW the action was already cleared, so this only reports completion again.
        if (!success || getState() == InterstitialTiming.AFTER_SHOW) {
            runPendingAction();
            InterstitialManager.onInterstitialDone();
        }
        return success;
    }

    protected abstract boolean isReady();

    protected abstract int getState();

    protected void onActivityStarted(Activity activity) {
    }

    protected abstract boolean showAd(Activity activity);

    protected final void onAdClosed() {
        // ON_FINISH also runs here, so the action still runs if the ad closes without a finish
        // callback; runPendingAction clears it, so the later callback does not run it twice.
        if (getState() == InterstitialTiming.ON_CLOSE || getState() == InterstitialTiming.ON_FINISH) {
            runPendingAction();
        }
        InterstitialManager.onInterstitialDone();
    }

    private void runPendingAction() {
        if (this.pendingAction != null) {
            // The action is cleared only after run() returns, so an exception leaves it pending.
            this.pendingAction.run();
            this.pendingAction = null;
        }
    }

    protected final void onAdFinished() {
        if (getState() == InterstitialTiming.ON_FINISH) {
            runPendingAction();
        }
        InterstitialManager.onInterstitialDone();
    }
}
