package com.mivorio.dev614192.app669782;

import android.widget.Toast;

final class Audio196493$19
    implements Runnable
{
  final Audio196493 this$0;

  Audio196493$19(Audio196493 audio)
  {
    this.this$0 = audio;
  }
  
  @Override
  public final void run()
  {
    this.this$0.removeDialog(3);
    // Dismisses dialog 3 first; duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
