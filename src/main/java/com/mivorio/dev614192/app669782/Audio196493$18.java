package com.mivorio.dev614192.app669782;

final class Audio196493$18
    implements Runnable
{
  final Audio196493 this$0;
  final AudioItem val$item;

  Audio196493$18(Audio196493 audio, AudioItem item)
  {
    this.this$0 = audio;
    this.val$item = item;
  }
  
  /**
   * When this runs, dialog 2 shows only the title and description, with every other field blank.
   */
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    this.this$0.hideRefreshAction();
    // The reset runs before the fields below are set.
    this.this$0.resetTrackInfo();
    this.this$0.trackInfoTitle = this.val$item.title;
    this.this$0.trackInfoArtist = "";
    this.this$0.trackInfoAlbum = "";
    this.this$0.trackInfoYear = "";
    this.this$0.trackInfoShoutcast = "";
    this.this$0.trackInfoDescription = this.val$item.description;
    this.this$0.updateTrackInfoLabels();
    this.this$0.showingTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
