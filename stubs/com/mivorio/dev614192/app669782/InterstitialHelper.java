// Stand-in for an ad network's interstitial: a plain dialog takes the ad's place, and closing it
// closes the ad.
package com.mivorio.dev614192.app669782;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class InterstitialHelper extends InterstitialHelperBase {
    @Override
    protected boolean canShow(Activity activity) {
        return true;
    }

    @Override
    protected boolean isReady() {
        return true;
    }

    @Override
    protected int getState() {
        return InterstitialTiming.ON_CLOSE;
    }

    @Override
    protected boolean showAd(Activity activity) {
        new AlertDialog.Builder(activity).setMessage(R.string.ad).setPositiveButton(R.string.close, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onAdClosed();
                    }
                }).show();
        return true;
    }
}
