/*
 * Callback that receives a source URI and its new status whenever a cached item's status changes.
 */
package com.mivorio.dev614192.app669782;

/**
 * Told when a cached item's status changes.
 */
public interface CacheStatusListener {
    void onStatusChanged(String fromUri, CacheItem.Status status);
}
