package com.mivorio.dev614192.app669782;

import android.widget.Toast;

final class Audio196495$19 implements Runnable {
    final Audio196495 audio;

    Audio196495$19(Audio196495 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG. Dialog 3 is removed first.
        Toast.makeText(audio, R.string.unable_to_get_track_info, 1).show();
    }
}
