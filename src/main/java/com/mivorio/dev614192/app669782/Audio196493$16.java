package com.mivorio.dev614192.app669782;

final class Audio196493$16
    implements StreamResolver.Listener
{
  final Audio196493 this$0;
  final AudioItem val$item;

  Audio196493$16(Audio196493 audio, AudioItem item)
  {
    this.this$0 = audio;
    this.val$item = item;
  }
  
  @Override
  public final void onResolved(ResolvedStream stream)
  {
    this.this$0.showTrackInfo(this.val$item, stream);
  }
  
  @Override
  public final void onStatus(String html, int status)
  {
    // Only statuses -3 and -1 keep the raw html; every other status is ignored.
    switch (status)
    {
    case -3:
    case -1:
      this.this$0.lastBadHtml = html;
      break;
    default:
      break;
    }
  }
}
