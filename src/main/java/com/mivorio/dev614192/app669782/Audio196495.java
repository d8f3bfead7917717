package com.mivorio.dev614192.app669782;

/**
 * Audio screen 196495.
 */
public class Audio196495 extends AudioScreen {
    /** The text of the last source that failed: an HTML page, or the source that could not be read. */
    String failedSource;
    String trackTitle;
    String trackArtist;
    String trackAlbum;
    String trackYear;
    String trackShoutcast;
    String trackDescription;

    public Audio196495() {
        super(Audio196495_PlaylistManager.class, "Audio196495", R.array.audio196495_files,
                R.array.audio196495_titles, R.array.audio196495_descriptions, R.array.audio196495_types);
    }

    @Override
    Playlist getPlaylist() {
        return Audio196495_PlaylistManager.getCurrentPlaylist();
    }

    @Override
    void setTemplate(Playlist template) {
        Audio196495_PlaylistManager.setCurrentPlaylist(template);
    }

    @Override
    StreamResolver.Listener resolverListener(AudioItem item) {
        return new Audio196495$16(this, item);
    }

    static void access$3100(Audio196495 audio, AudioItem item, ResolvedStream stream) {
        audio.showResolved(stream, new Audio196495$19(audio), new Audio196495$18(audio, item), new Audio196495$17(audio, item));
    }

    static void access$5100(Audio196495 audio) {
        audio.hideRefreshAction();
    }

    static void access$4900(Audio196495 audio) {
        audio.updateLabels(audio.trackTitle, audio.trackArtist, audio.trackAlbum, audio.trackYear,
                audio.trackShoutcast, audio.trackDescription);
    }

    static void access$5300(Audio196495 audio) {
        audio.resetTrackInfo();
    }
}
