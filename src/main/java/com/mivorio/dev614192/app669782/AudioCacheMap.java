/*
 * Keeps the cache entries in a HashMap keyed by source URI. They are serialized to a Parcel as a
 * count followed by one record per entry, which AudioCacheSaver writes to a file and
 * AudioCacheLoader reads back. Reads never add entries, and unknown URIs yield CacheItem.empty().
 */
package com.mivorio.dev614192.app669782;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The audio cache kept in memory, by source URI. Items are created by the first setter that
 * names them; status changes go to the listener.
 */
public class AudioCacheMap implements AudioCacheStore, Parcelable {
    public static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        public AudioCacheMap createFromParcel(Parcel in) {
            AudioCacheMap map = new AudioCacheMap();
            // The record layout must match writeToParcel: key, file path, status name, progress,
            // then complete as 1 or 0. A count of zero or less yields an empty map.
            for (int i = in.readInt(); i > 0; i--) {
                CacheItem item = new CacheItem();
                String fromUri = in.readString();
                item.filePath = in.readString();
                // Status is stored by its enum name, so a saved name with no matching constant
                // makes valueOf throw.
                item.status = CacheItem.Status.valueOf(in.readString());
                item.progress = in.readInt();
                item.complete = in.readInt() == 1;
                map.items.put(fromUri, item);
            }
            return map;
        }

        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    private final Map<String, CacheItem> items = new HashMap<>();
    private CacheStatusListener listener;

    @Override
    public boolean contains(String fromUri) {
        return items.containsKey(fromUri);
    }

    @Override
    public CacheItem getItem(String fromUri) {
        CacheItem item = items.get(fromUri);
        // The fallback is not stored, so contains stays false and a lookup of a missing URI
        // creates no entry.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public boolean isCached(String fromUri) {
        return getItem(fromUri).complete;
    }

    @Override
    public CacheItem.Status getStatus(String fromUri) {
        return getItem(fromUri).status;
    }

    @Override
    public String getFilePath(String fromUri) {
        return getItem(fromUri).filePath;
    }

    @Override
    public String getFileName(String fromUri) {
        return new File(getFilePath(fromUri)).getName();
    }

    @Override
    public String getCacheDirectory() {
        return new File(Environment.getExternalStorageDirectory(), "com.mivorio.dev614192.app669782/audio").getPath();
    }

    /** The URI's hash, with the extension of its last segment. */
    @Override
    public String createFileName(String fromUri) {
        // Example: for a URI ending in "/a/song.mp3" the last segment is "song.mp3" and the
        // extension ".mp3". A URI whose hashCode is -1 becomes "ffffffff.mp3" under the cache
        // directory. With no dot, the name is the bare hex hash.
        String last = fromUri.substring(fromUri.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        String extension = dot >= 0 ? last.substring(dot) : "";
        return new File(getCacheDirectory(), Integer.toHexString(fromUri.hashCode()) + extension).getPath();
    }

    @Override
    public void setListener(CacheStatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void setProgress(String fromUri, int progress) {
        item(fromUri).progress = progress;
    }

    @Override
    public void setProgressAndStatus(String fromUri, int progress, CacheItem.Status status) {
        // Progress is written first, so a listener notified by setStatus already sees the new
        // progress.
        setProgress(fromUri, progress);
        setStatus(fromUri, status);
    }

    @Override
    public void setStatus(String fromUri, CacheItem.Status status) {
        CacheItem item = item(fromUri);
        // Setting the same status again is silent; only a change is stored and reported, and with
        // no listener set it is only stored.
        if (item.status != status) {
            item.status = status;
            if (listener != null) {
                listener.onStatusChanged(fromUri, status);
            }
        }
    }

    @Override
    public void setFilePath(String fromUri, String filePath) {
        item(fromUri).filePath = filePath;
    }

    @Override
    public void setComplete(String fromUri, boolean complete) {
        item(fromUri).complete = complete;
    }

    /**
     * Creates and stores a blank CacheItem on first use, so every setter works on a URI never seen
     * before.
     */
    private CacheItem item(String fromUri) {
        CacheItem item = items.get(fromUri);
        if (item == null) {
            item = new CacheItem();
            items.put(fromUri, item);
        }
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Entries go out in HashMap iteration order; the reader puts them back into a map, so the
        // order carries no meaning.
        out.writeInt(items.size());
        for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
            CacheItem item = entry.getValue();
            out.writeString(entry.getKey());
            out.writeString(item.filePath);
            out.writeString(item.status.name());
            out.writeInt(item.progress);
            out.writeInt(item.complete ? 1 : 0);
        }
    }
}
