package com.mivorio.dev614192.app669782;

final class Audio196493$17
    implements TrackInfoListener
{
  final Audio196493 this$0;
  final AudioItem val$item;

  Audio196493$17(Audio196493 audio, AudioItem item)
  {
    this.this$0 = audio;
    this.val$item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo tags)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this.this$0.removeDialog(3);
    this.this$0.hideRefreshAction();
    this.this$0.trackInfoTitle = this.val$item.title;
    // Null tags leave the artist, album and year blank rather than null.
    if (tags != null)
    {
      this.this$0.trackInfoArtist = tags.artist;
      this.this$0.trackInfoAlbum = tags.album;
      this.this$0.trackInfoYear = tags.year;
    }
    else
    {
      this.this$0.trackInfoArtist = "";
      this.this$0.trackInfoAlbum = "";
      this.this$0.trackInfoYear = "";
    }
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.updateTrackInfoLabels();
    // The flag is set before dialog 2 is shown.
    this.this$0.showingTrackInfo = true;
    this.this$0.resetTrackInfo();
    this.this$0.showDialog(2);
  }
}
