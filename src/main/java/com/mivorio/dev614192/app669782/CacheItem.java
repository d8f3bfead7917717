/*
 * Holds one cached source's state: the file path (empty by default), a status starting at NONE, a
 * progress count and a completion flag.
 */
package com.mivorio.dev614192.app669782;

/**
 * One item of the audio cache.
 */
public class CacheItem {
    public enum Status { NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR }

    public String filePath = "";
    public Status status = Status.NONE;
    public int progress;
    public boolean complete;

    /** An item that is not in the cache. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
