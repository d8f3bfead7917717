/*
 * Wraps AudioManager focus requests for an AudioService, registering itself as the focus listener
 * and writing each later focus change into the service's audioFocus field.
 */
package com.mivorio.dev614192.app669782;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests audio focus for a service and pauses it when another app takes the focus away.
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioService service;
    private final AudioManager audioManager;

    AudioFocusHelper(AudioService service) {
        this.service = service;
        this.audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
    }

    /** Whether the focus was granted. */
    boolean requestFocus(int streamType) {
        return audioManager.requestAudioFocus(this, streamType, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Android reports every kind of loss, transient and can-duck included, as a negative
        // value, so each one pauses playback while keeping the notification; any gain marks the
        // service focused.
        if (focusChange < 0) {
            service.audioFocus = AudioService.AudioFocus.NoFocus;
            service.pauseIfPlaying();
        } else {
            service.audioFocus = AudioService.AudioFocus.Focused;
        }
    }
}
