package com.mivorio.dev614192.app669782;

/**
 * Audio screen 196493.
 */
public class Audio196493 extends AudioScreen {
    /** The text of the last source that failed: an HTML page, or the source that could not be read. */
    String lastBadHtml;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    public Audio196493() {
        super(Audio196493_PlaylistManager.class, "Audio196493", R.array.audio196493_files,
                R.array.audio196493_titles, R.array.audio196493_descriptions, R.array.audio196493_types);
    }

    @Override
    Playlist getPlaylist() {
        return Audio196493_PlaylistManager.getPlaylist();
    }

    @Override
    void setTemplate(Playlist template) {
        Audio196493_PlaylistManager.setPlaylist(template);
    }

    @Override
    StreamResolver.Listener resolverListener(AudioItem item) {
        return new Audio196493$16(this, item);
    }

    void showTrackInfo(AudioItem item, ResolvedStream stream) {
        showResolved(stream, new Audio196493$19(this), new Audio196493$18(this, item), new Audio196493$17(this, item));
    }

    void updateTrackInfoLabels() {
        updateLabels(trackInfoTitle, trackInfoArtist, trackInfoAlbum, trackInfoYear, trackInfoShoutcast, trackInfoDescription);
    }
}
