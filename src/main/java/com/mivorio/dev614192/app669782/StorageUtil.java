/*
 * Reports whether external storage can be used; only MEDIA_MOUNTED counts, so a read-only mount
 * reports unavailable.
 */
package com.mivorio.dev614192.app669782;

import android.os.Environment;

final class StorageUtil {
    private StorageUtil() {
    }

    /** Whether external storage is mounted for reading and writing. */
    static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
