/*
 * A MediaPlayer that reports SEEK_TO as supported only when the current source has a positive
 * duration.
 */
package com.mivorio.dev614192.app669782;

import android.media.MediaPlayer;

/**
 * The media player, telling which features its current source supports.
 */
public class Player extends MediaPlayer {
    public enum Feature { SEEK_TO }

    /** A source without a duration, such as a live stream, cannot seek. */
    public boolean hasFeature(Feature feature) {
        return feature == Feature.SEEK_TO && getDuration() > 0;
    }
}
