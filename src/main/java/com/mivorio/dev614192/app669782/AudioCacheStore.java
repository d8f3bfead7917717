/*
 * Declares lookups keyed by source URI, and setters that update one item's file path, progress,
 * status and completion. Also declares the cache directory and file naming, plus a listener hook
 * for status changes.
 */
package com.mivorio.dev614192.app669782;

/**
 * The audio cache: for each source URI, where its file is kept and how far its download is.
 */
public interface AudioCacheStore {
    boolean contains(String fromUri);

    CacheItem getItem(String fromUri);

    /** Whether the item's file was downloaded completely. */
    boolean isCached(String fromUri);

    CacheItem.Status getStatus(String fromUri);

    String getFilePath(String fromUri);

    String getFileName(String fromUri);

    String getCacheDirectory();

    /** A path in the cache directory for the item's file. */
    String createFileName(String fromUri);

    void setListener(CacheStatusListener listener);

    void setProgress(String fromUri, int progress);

    void setProgressAndStatus(String fromUri, int progress, CacheItem.Status status);

    void setStatus(String fromUri, CacheItem.Status status);

    void setFilePath(String fromUri, String filePath);

    void setComplete(String fromUri, boolean complete);
}
