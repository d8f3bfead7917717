/*
 * Runs as a cancellable intent service. For a requested file name it reads the whole private file
 * and rebuilds an AudioCacheMap from the bytes through a Parcel. It then broadcasts exactly one
 * reply: cancelled, loaded with the map, or error.
 */
package com.mivorio.dev614192.app669782;

import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an audio cache map from the app's file FILENAME and answers with the
 * AudioCacheLoaderReceiver actions, LOADED carrying the map as AUDIO_CACHE.
 */
public class AudioCacheLoader extends CancellableIntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader", "com.mivorio.dev614192.app669782.AudioCacheLoader.action.CANCEL",
                "com.mivorio.dev614192.app669782.extra.FILENAME");
    }

    @Override
    void handle(Intent intent, String fileName) {
        // Checked before any file is opened, so a cancelled request reads nothing.
        if (isCancelled(fileName)) {
            sendBroadcast(reply(AudioCacheService.AudioCacheLoaderReceiver.ACTION_CANCELLED, fileName));
            return;
        }
        Parcel parcel = Parcel.obtain();
        try (InputStream in = openFileInput(fileName)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            parcel.unmarshall(bytes.toByteArray(), 0, bytes.size());
            // The read position is reset to the start after unmarshall, so createFromParcel begins
            // at the entry count.
            parcel.setDataPosition(0);
            AudioCacheMap cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
            sendBroadcast(reply(AudioCacheService.AudioCacheLoaderReceiver.ACTION_CACHE_LOADED, fileName)
                    .putExtra("com.mivorio.dev614192.app669782.extra.AUDIO_CACHE", cache));
        } catch (IOException | RuntimeException e) {
            // Reached for a missing or unreadable file and for corrupt contents, such as a status
            // name that CacheItem.Status.valueOf rejects; either way the error reply is sent.
            e.printStackTrace();
            sendBroadcast(reply(AudioCacheService.AudioCacheLoaderReceiver.ACTION_ERROR, fileName));
        } finally {
            parcel.recycle();
        }
    }
}
