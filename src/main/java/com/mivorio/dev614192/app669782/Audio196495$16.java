package com.mivorio.dev614192.app669782;

final class Audio196495$16 implements StreamResolver.Listener {
    final Audio196495 audio;
    final AudioItem item;

    Audio196495$16(Audio196495 activity, AudioItem audioItem) {
        audio = activity;
        item = audioItem;
    }

    @Override
    public final void onResolved(ResolvedStream result) {
        Audio196495.access$3100(audio, item, result);
    }

    @Override
    public final void onStatus(String resourceId, int code) {
        // Codes -3 and -1 record resourceId as failedSource. Every other code is ignored.
        switch (code) {
            case -3:
            case -1:
                audio.failedSource = resourceId;
                return;
            default:
                return;
        }
    }
}
