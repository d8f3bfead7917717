/*
 * Binds the shared audio screen to Audio196495_PlaylistManager's current playlist and the
 * audio196495 resource arrays. Each tap's ResolverListener passes the resolved stream to
 * showResolved with three callbacks. A missing stream gives a toast, a live stream shows only the
 * item's title and description, and a finite stream shows its tags. Both display callbacks write
 * the six track fields, copy them into the labels and open dialog 2.
 */
package com.mivorio.dev614192.app669782;

import android.widget.Toast;

/**
 * Audio screen 196495.
 */
public class Audio196495 extends AudioScreen {
    /** The text of the last source that failed: an HTML page, or the source that could not be read. */
    String failedSource;
    /**
     * Kept in label order, because updateTrackInfoLabels hands them to updateLabels by position.
     */
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    public Audio196495() {
        // The name Audio196495 makes the playlist file Audio196495.playlist.
        super(Audio196495_PlaylistManager.class, "Audio196495", R.array.audio196495_files,
                R.array.audio196495_titles, R.array.audio196495_descriptions, R.array.audio196495_types);
    }

    @Override
    Playlist getPlaylist() {
        // The screen always shows the manager's current playlist, read again after each load or
        // expand broadcast.
        return Audio196495_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setTemplate(Playlist template) {
        // Installs the empty template when the manager reports that no playlist is saved.
        Audio196495_PlaylistManager.setCurrentPlaylist(template);
    }

    @Override
    StreamResolver.Listener resolverListener(AudioItem item) {
        // Each tap gets its own listener carrying the tapped item.
        return new ResolverListener(this, item);
    }

    void showTrackInfo(AudioItem item, ResolvedStream stream) {
        showResolved(stream, new ShowNoTrackInfo(this), new ShowLiveTrack(this, item), new ShowTrackTags(this, item));
    }

    void updateTrackInfoLabels() {
        updateLabels(trackTitle, trackArtist, trackAlbum, trackYear, trackShoutcast, trackDescription);
    }

    static final class ResolverListener implements StreamResolver.Listener {
        final Audio196495 audio;
        final AudioItem item;

        ResolverListener(Audio196495 activity, AudioItem audioItem) {
            audio = activity;
            item = audioItem;
        }

        @Override
        public final void onResolved(ResolvedStream result) {
            // Called on the resolver's side; showResolved then moves each outcome onto the UI
            // thread.
            audio.showTrackInfo(item, result);
        }

        @Override
        public final void onStatus(String text, int code) {
            // Codes -3 and -1 record the text as failedSource. Every other code is ignored.
            switch (code) {
                case -3:
                case -1:
                    audio.failedSource = text;
                    return;
                default:
                    return;
            }
        }
    }

    static final class ShowTrackTags implements TrackInfoListener {
        final Audio196495 audio;
        final AudioItem item;

        ShowTrackTags(Audio196495 activity, AudioItem audioItem) {
            audio = activity;
            item = audioItem;
        }

        @Override
        public final void onTrackInfo(TrackInfo trackInfo) {
            // A null trackInfo blanks the artist, album and year, so no values carry over from the
            // previous track. showingTrackInfo is set before dialog 2 is shown.
            audio.removeDialog(3);
            // Stops the refresh spinner that the tap started.
            audio.hideRefreshAction();
            // Title and description come from the playlist item even when tags exist.
            audio.trackTitle = item.title;
            if (trackInfo != null) {
                // A TrackInfo can carry some null tags, since readTags returns one whenever at
                // least one tag exists.
                audio.trackArtist = trackInfo.artist;
                audio.trackAlbum = trackInfo.album;
                audio.trackYear = trackInfo.year;
            } else {
                audio.trackArtist = "";
                audio.trackAlbum = "";
                audio.trackYear = "";
            }
            audio.trackShoutcast = "";
            audio.trackDescription = item.description;
            audio.updateTrackInfoLabels();
            audio.showingTrackInfo = true;
            // Returns the shared view to its top before dialog 2 appears.
            audio.resetTrackInfo();
            audio.showDialog(2);
        }
    }

    static final class ShowLiveTrack implements Runnable {
        final Audio196495 audio;
        final AudioItem item;

        ShowLiveTrack(Audio196495 activity, AudioItem audioItem) {
            audio = activity;
            item = audioItem;
        }

        @Override
        public final void run() {
            audio.removeDialog(3);
            audio.hideRefreshAction();
            // On this path the scroll reset happens before the fields are written.
            audio.resetTrackInfo();
            audio.trackTitle = item.title;
            // No tags are read for a live stream, so artist, album, year and shoutcast are blank.
            audio.trackArtist = "";
            audio.trackAlbum = "";
            audio.trackYear = "";
            audio.trackShoutcast = "";
            audio.trackDescription = item.description;
            audio.updateTrackInfoLabels();
            audio.showingTrackInfo = true;
            audio.showDialog(2);
        }
    }

    static final class ShowNoTrackInfo implements Runnable {
        final Audio196495 audio;

        ShowNoTrackInfo(Audio196495 activity) {
            audio = activity;
        }

        @Override
        public final void run() {
            // Dialog 3 is removed first.
            audio.removeDialog(3);
            // Ends the tap with a long toast; dialog 2 is not opened and showingTrackInfo is not
            // touched.
            Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
