/*
 * Opens a source on a new background thread and reports to a listener what came back. An HTML
 * answer is read whole and passed to onStatus with code -1. Any other answer becomes a
 * ResolvedStream with its type and length. A failed open or read sends the source to onStatus with
 * -3. onResolved then follows, with null in both failure cases, and all callbacks arrive on the
 * resolver thread.
 */
package com.mivorio.dev614192.app669782;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens an audio source (an http(s) or file URL) on a worker thread and reports what it is.
 */
public class StreamResolver {
    public interface Listener {
        /** The source, or null when it is not audio that can be read. */
        void onResolved(ResolvedStream stream);

        /** -1: the source answered with this HTML page; -3: this source could not be read. */
        void onStatus(String text, int code);
    }

    private final String source;
    private final Listener listener;

    public StreamResolver(String source, Listener listener) {
        this.source = source;
        this.listener = listener;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                resolve();
            }
        }, "StreamResolver").start();
    }

    void resolve() {
        ResolvedStream stream = null;
        try {
            URLConnection connection = new URL(source).openConnection();
            String type = connection.getContentType();
            try (InputStream in = connection.getInputStream()) {
                // startsWith also matches "text/html; charset=..." types; an answer with no
                // content type at all is treated as a stream.
                if (type != null && type.startsWith("text/html")) {
                    ByteArrayOutputStream page = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        page.write(buffer, 0, n);
                    }
                    // The page is decoded as UTF-8 whatever charset it declares.
                    listener.onStatus(page.toString("UTF-8"), -1);
                } else {
                    // getContentLengthLong gives -1 when no length header was sent, as with a live
                    // stream.
                    stream = new ResolvedStream(source, type, connection.getContentLengthLong());
                }
            }
        } catch (IOException e) {
            listener.onStatus(source, -3);
        }
        // Reached after the catch too, so a failed source gets onStatus(-3) and then
        // onResolved(null).
        listener.onResolved(stream);
    }
}
