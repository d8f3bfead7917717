/*
 * Immutable holder for one source's artist, album and year tags, with the year kept as text.
 */
package com.mivorio.dev614192.app669782;

/**
 * The tags read from an audio source.
 */
public class TrackInfo {
    public final String artist;
    public final String album;
    public final String year;

    public TrackInfo(String artist, String album, String year) {
        this.artist = artist;
        this.album = album;
        this.year = year;
    }
}
