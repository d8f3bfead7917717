/*
 * Single-method callback that receives a TrackInfo once a source's tags have been read.
 */
package com.mivorio.dev614192.app669782;

/**
 * Given a source's tags on the UI thread, or null when it has none.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
