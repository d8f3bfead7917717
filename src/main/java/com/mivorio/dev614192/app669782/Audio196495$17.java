package com.mivorio.dev614192.app669782;

final class Audio196495$17 implements TrackInfoListener {
    final Audio196495 audio;
    final AudioItem item;

    Audio196495$17(Audio196495 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        // A null trackInfo blanks the artist, album and year, so no values carry over from the
        // previous track. showingTrackInfo is set before dialog 2 is shown.
        audio.removeDialog(3);
        Audio196495.access$5100(audio);
        audio.trackTitle = item.title;
        if (trackInfo != null) {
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
        Audio196495.access$4900(audio);
        audio.showingTrackInfo = true;
        Audio196495.access$5300(audio);
        audio.showDialog(2);
    }
}
