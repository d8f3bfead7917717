/*
 * Binds the shared audio screen to Audio196493_PlaylistManager's playlist and its four resource
 * arrays, and supplies the track-info callbacks. After a tap, resolution reaches showTrackInfo
 * through ResolverListener, and showResolved picks one of three callbacks to run on the UI thread.
 * Each callback removes the loading dialog. Two of them fill the six trackInfo fields, push them
 * into the labels and open dialog 2 with showingTrackInfo set. Status callbacks only record
 * failedSource.
 */
package com.mivorio.dev614192.app669782;

import android.widget.Toast;

/**
 * Audio screen 196493.
 */
public class Audio196493 extends AudioScreen {
    /** The text of the last source that failed: an HTML page, or the source that could not be read. */
    String failedSource;
    /**
     * The six fields mirror the labels in the order title, artist, album, year, shoutcast,
     * description, which is the order updateTrackInfoLabels passes them.
     */
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    public Audio196493() {
        // The name gives this screen's playlist file and manager action prefix; the arrays must
        // follow the files, titles, descriptions, types order.
        super(Audio196493_PlaylistManager.class, "Audio196493", R.array.audio196493_files,
                R.array.audio196493_titles, R.array.audio196493_descriptions, R.array.audio196493_types);
    }

    @Override
    Playlist getPlaylist() {
        // Reads the manager's static playlist, so the list shows whatever the manager last stored
        // there.
        return Audio196493_PlaylistManager.getPlaylist();
    }

    @Override
    void setTemplate(Playlist template) {
        // Used when no saved playlist exists, to install the empty template before expansion is
        // requested.
        Audio196493_PlaylistManager.setPlaylist(template);
    }

    @Override
    StreamResolver.Listener resolverListener(AudioItem item) {
        // Each tap gets a new listener bound to the tapped item, so the results carry that item's
        // title and description.
        return new ResolverListener(this, item);
    }

    void showTrackInfo(AudioItem item, ResolvedStream stream) {
        showResolved(stream, new ShowNoTrackInfo(this), new ShowLiveTrack(this, item), new ShowTrackTags(this, item));
    }

    void updateTrackInfoLabels() {
        updateLabels(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription);
    }

    static final class ResolverListener implements StreamResolver.Listener {
        final Audio196493 audio;
        final AudioItem item;

        ResolverListener(Audio196493 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void onResolved(ResolvedStream stream) {
            audio.showTrackInfo(item, stream);
        }

        @Override
        public final void onStatus(String text, int status) {
            // Only statuses -3 and -1 keep the text; every other status is ignored.
            switch (status) {
            case -3:
            case -1:
                audio.failedSource = text;
                break;
            default:
                break;
            }
        }
    }

    static final class ShowTrackTags implements TrackInfoListener {
        final Audio196493 audio;
        final AudioItem item;

        ShowTrackTags(Audio196493 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        @Override
        public final void onTrackInfo(TrackInfo tags) {
            // Dialog 3 is removed before dialog 2 is shown.
            audio.removeDialog(3);
            audio.hideRefreshAction();
            // The title and description always come from the playlist item, not from the tags.
            audio.trackInfoTitle = item.title;
            // Null tags leave the artist, album and year blank rather than null.
            if (tags != null) {
                // Individual tags may still be null, because readTags builds a TrackInfo as soon
                // as any one of the three is present.
                audio.trackInfoArtist = tags.artist;
                audio.trackInfoAlbum = tags.album;
                audio.trackInfoYear = tags.year;
            } else {
                audio.trackInfoArtist = "";
                audio.trackInfoAlbum = "";
                audio.trackInfoYear = "";
            }
            // Shoutcast is always blank on this path.
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.description;
            audio.updateTrackInfoLabels();
            // The flag is set before dialog 2 is shown.
            audio.showingTrackInfo = true;
            // Scrolls the reused view back to its top, so the previous track's scroll position
            // does not carry over.
            audio.resetTrackInfo();
            audio.showDialog(2);
        }
    }

    static final class ShowLiveTrack implements Runnable {
        final Audio196493 audio;
        final AudioItem item;

        ShowLiveTrack(Audio196493 audio, AudioItem item) {
            this.audio = audio;
            this.item = item;
        }

        /**
         * When this runs, dialog 2 shows only the title and description, with every other field blank.
         */
        @Override
        public final void run() {
            // Removing dialog 3 drops the progress dialog shown on tap, and hiding the action
            // stops the spinner.
            audio.removeDialog(3);
            audio.hideRefreshAction();
            // The reset runs before the fields below are set.
            audio.resetTrackInfo();
            audio.trackInfoTitle = item.title;
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
            audio.trackInfoShoutcast = "";
            audio.trackInfoDescription = item.description;
            audio.updateTrackInfoLabels();
            audio.showingTrackInfo = true;
            audio.showDialog(2);
        }
    }

    static final class ShowNoTrackInfo implements Runnable {
        final Audio196493 audio;

        ShowNoTrackInfo(Audio196493 audio) {
            this.audio = audio;
        }

        @Override
        public final void run() {
            // Dismisses dialog 3 first.
            audio.removeDialog(3);
            // No track info dialog opens, and showingTrackInfo is left unchanged.
            Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
        }
    }
}
