/*
 * Downloads one URI per intent to a local path on the service's worker thread and broadcasts the
 * result for that URI: DOWNLOADING, then DOWNLOADED, ERROR or CANCELLED. A file already present is
 * answered as downloaded unless OVERWRITE is set. The copy loop checks the cancel set before each
 * read, so a CANCEL for the same URI stops it after at most one more buffer. A partial file is
 * deleted on error or cancel.
 */
package com.mivorio.dev614192.app669782;

import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Downloads FROM_URI to TO_PATH and answers with the FileDownloaderReceiver actions.
 */
public class FileDownloader extends CancellableIntentService {
    private static final String EXTRA = "com.mivorio.dev614192.app669782.extra.";

    public FileDownloader() {
        super("FileDownloader", "com.mivorio.dev614192.app669782.FileDownloader.action.CANCEL", EXTRA + "FROM_URI");
    }

    @Override
    void handle(Intent intent, String fromUri) {
        String toPath = intent.getStringExtra(EXTRA + "TO_PATH");
        File file = new File(toPath);
        // Built first so the early exit and the success path send the same DOWNLOADED extras,
        // including the AUTOPLAY flag passed through.
        Intent answer = reply(AudioCacheService.FileDownloaderReceiver.ACTION_DOWNLOADED, fromUri)
                .putExtra(EXTRA + "TO_PATH", toPath)
                .putExtra(EXTRA + "AUTOPLAY", intent.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        if (file.exists() && !intent.getBooleanExtra(EXTRA + "OVERWRITE", false)) {
            sendBroadcast(answer);
            return;
        }
        boolean cancelled = false;
        try {
            URLConnection connection = new URL(fromUri).openConnection();
            String accept = intent.getStringExtra(EXTRA + "ACCEPT_HEADER");
            if (accept != null) {
                connection.setRequestProperty("Accept", accept);
            }
            String type = connection.getContentType();
            ArrayList<String> refused = intent.getStringArrayListExtra(EXTRA + "UNACCEPTABLE_MIME_TYPES");
            if (type != null && refused != null
                    && refused.contains(type.split(";")[0].trim().toLowerCase(Locale.US))) {
                connection.getInputStream().close();
                // The catch below deletes the target file and broadcasts ERROR with this message.
                throw new IOException("Unacceptable content type " + type);
            }
            sendBroadcast(reply(AudioCacheService.FileDownloaderReceiver.ACTION_DOWNLOADING, fromUri)
                    .putExtra(EXTRA + "TO_PATH", toPath));
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // The flag is read before each read call, so after the loop it tells whether the
                // copy stopped on cancel or at end of stream.
                while (!(cancelled = isCancelled(fromUri)) && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            file.delete();
            sendBroadcast(reply(AudioCacheService.FileDownloaderReceiver.ACTION_ERROR, fromUri)
                    .putExtra(EXTRA + "ERROR_MESSAGE", e.getMessage()));
            return;
        }
        if (cancelled) {
            file.delete();
            sendBroadcast(reply(AudioCacheService.FileDownloaderReceiver.ACTION_CANCELLED, fromUri));
        } else {
            sendBroadcast(answer);
        }
    }
}
