package com.mivorio.dev614192.app669782;

final class Audio196495$18 implements Runnable {
    final Audio196495 audio;
    final AudioItem item;

    Audio196495$18(Audio196495 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio196495.access$5100(audio);
        Audio196495.access$5300(audio);
        audio.trackTitle = item.title;
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackShoutcast = "";
        audio.trackDescription = item.description;
        Audio196495.access$4900(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
