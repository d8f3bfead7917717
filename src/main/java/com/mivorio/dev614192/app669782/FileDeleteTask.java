/*
 * Deletes one file on an AsyncTask background thread and passes the delete result to a callback on
 * the UI thread.
 */
package com.mivorio.dev614192.app669782;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the UI thread and reports on the UI thread whether it is gone.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {
    interface FileDeleteCallback {
        void onComplete(boolean success);
    }

    private final FileDeleteCallback callback;

    FileDeleteTask(FileDeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        // Only the first path is used; the result is false when the file is absent or cannot be
        // removed.
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onComplete(success);
    }
}
