/*
 * Serializes the intent's AudioCacheMap into a Parcel and writes its raw bytes to the named
 * private file, in the layout AudioCacheLoader reads back. Exactly one reply broadcast follows
 * every request.
 */
package com.mivorio.dev614192.app669782;

import android.content.Intent;
import android.os.Parcel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the AUDIO_CACHE map to the app's file FILENAME and answers with the
 * AudioCacheSaverReceiver actions.
 */
public class AudioCacheSaver extends CancellableIntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver", "com.mivorio.dev614192.app669782.AudioCacheSaver.action.CANCEL",
                "com.mivorio.dev614192.app669782.extra.FILENAME");
    }

    @Override
    void handle(Intent intent, String fileName) {
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev614192.app669782.extra.AUDIO_CACHE");
        // Error is the default, so a missing map or a failed write both reply with it; only a
        // completed write switches to saved.
        String action = AudioCacheService.AudioCacheSaverReceiver.ACTION_ERROR;
        if (isCancelled(fileName)) {
            action = AudioCacheService.AudioCacheSaverReceiver.ACTION_CANCELLED;
        } else if (cache != null) {
            Parcel parcel = Parcel.obtain();
            // MODE_PRIVATE replaces any existing file, so the bytes written are the whole new
            // cache.
            try (OutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
                cache.writeToParcel(parcel, 0);
                out.write(parcel.marshall());
                action = AudioCacheService.AudioCacheSaverReceiver.ACTION_CACHE_SAVED;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                parcel.recycle();
            }
        }
        sendBroadcast(reply(action, fileName));
    }
}
