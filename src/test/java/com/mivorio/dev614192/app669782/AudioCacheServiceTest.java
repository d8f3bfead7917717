/*
 * Robolectric tests of AudioCacheService against a loopback HTTP server. The server sends fixed
 * bytes as audio/mpeg, or as text/html for .html paths. The tests drive downloads, cancels,
 * deletes and cache saving and loading, then check the service's status, the file on disk and the
 * order of the broadcasts it sent. Host.handOn and Host.await are called before the assertions
 * that depend on background work. The /slow.mp3 path writes one chunk and then waits on the
 * release latch, which keeps a download in its copy loop until a test or tearDown counts it down.
 */
package com.mivorio.dev614192.app669782;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final byte[] AUDIO = "ID3 audio bytes".getBytes();
    private static final String ACTION = "com.mivorio.dev614192.app669782.AudioCache.";
    private static final String EXTRA = "com.mivorio.dev614192.app669782.extra.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private AudioCacheService service;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Port 0 picks a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // A thread pool keeps a blocked /slow.mp3 response from holding up other requests.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            boolean slow = exchange.getRequestURI().getPath().equals("/slow.mp3");
            exchange.getResponseHeaders().add("Content-Type", exchange.getRequestURI().getPath().endsWith(".html") ? "text/html" : "audio/mpeg");
            // Length 0 makes the server use chunked transfer, so the client gets no content
            // length.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(AUDIO);
                // Flushed so the client can read the first chunk while the slow path waits.
                out.flush();
                if (slow) {
                    // Waits at most five seconds for the test to release it, then sends a second
                    // chunk.
                    release.await(5, TimeUnit.SECONDS);
                    out.write(AUDIO);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        service = Robolectric.buildService(AudioCacheService.class).create().get();
    }

    @After
    public void tearDown() {
        // Counted down before stopping so that a blocked slow handler can finish.
        release.countDown();
        server.stop(0);
    }

    /**
     * Gives the last dotted part of each matching action in send order; for example,
     * "...broadcast.DOWNLOADED" gives "DOWNLOADED".
     */
    private List<String> sent(String prefix) {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (intent.getAction().startsWith(prefix)) {
                actions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            }
        }
        return actions;
    }

    /**
     * Searches backwards so the most recent broadcast with exactly that action is returned.
     */
    private Intent lastSent(String action) {
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).getAction().equals(action)) {
                return all.get(i);
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    /**
     * Fails at once if the service refuses the download, then calls Host.handOn and returns the
     * full URI.
     */
    private String download(String path) throws Exception {
        String uri = base + path;
        assertTrue(service.download(uri, false, true));
        Host.handOn();
        return uri;
    }

    @Test
    public void downloadsIntoTheCache() throws Exception {
        String uri = download("/a.mp3");
        assertEquals(CacheItem.Status.DOWNLOADED, service.getStatus(uri));
        assertTrue(service.isCached(uri));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(service.getFilePath(uri)).toPath()));
        Intent downloaded = lastSent(ACTION + "broadcast.DOWNLOADED");
        assertEquals(service.getFilePath(uri), downloaded.getStringExtra(EXTRA + "TO_PATH"));
        assertTrue(downloaded.getBooleanExtra(EXTRA + "AUTOPLAY", false));
        // Comparing the whole list checks the order and the count of the broadcasts, not just that
        // they were sent.
        assertEquals("[STATUS_CHANGE, STATUS_CHANGE, DOWNLOADING, STATUS_CHANGE, DOWNLOADED]", sent(ACTION).toString());

        // A second request for a cached URI is still accepted and answered with ALREADY_IN_CACHE
        // carrying the URI.
        assertTrue(service.download(uri, false, false));
        assertEquals(uri, lastSent(ACTION + "broadcast.ALREADY_IN_CACHE").getStringExtra(EXTRA + "FROM_URI"));
    }

    @Test
    public void refusesAnHtmlAnswer() throws Exception {
        // The .html path is served as text/html, which the download refuses, so the status is
        // ERROR and no file is left.
        String uri = download("/page.html");
        assertEquals(CacheItem.Status.ERROR, service.getStatus(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
        assertTrue(sent(ACTION).contains("ERROR"));
        Intent error = lastSent(ACTION + "broadcast.ERROR");
        // Joins the FILE and ERROR_MESSAGE extras so that one assertion checks both.
        assertEquals(uri + " Unacceptable content type text/html", error.getStringExtra(EXTRA + "FILE") + " " + error.getStringExtra(EXTRA + "ERROR_MESSAGE"));
    }

    @Test
    public void cancelsADownloadUnderWay() throws Exception {
        String uri = base + "/slow.mp3";
        assertTrue(service.download(uri, false, false));
        // The intent the cache started is handed to a FileDownloader built by the test, so the
        // test controls when the download and the cancel arrive.
        FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class).create().get();
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        Host.await(() -> service.getStatus(uri) == CacheItem.Status.DOWNLOADING);
        service.cancelDownload(uri);
        // The CANCEL intent passes through onStartCommand while the slow response is still
        // blocked, marking the URI cancelled before the next read.
        downloader.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        // Releasing the server lets the read loop return, see the cancel and delete the partial
        // file.
        release.countDown();
        Host.await(() -> service.getStatus(uri) == CacheItem.Status.CANCELLED);
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deletesACachedFile() throws Exception {
        String uri = download("/a.mp3");
        String path = service.getFilePath(uri);
        // After the deletion the status is READY, not NONE; DELETED is broadcast later, so the
        // test waits for it.
        assertTrue(service.deleteItem(uri));
        Host.await(() -> sent(ACTION).contains("DELETED"));
        assertEquals(CacheItem.Status.READY, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertFalse(new File(path).exists());
    }

    @Test
    public void savesAndLoadsTheCache() throws Exception {
        String uri = download("/a.mp3");
        // With no FILENAME extra, SAVE_CACHE uses the default cache file name checked below.
        service.onStartCommand(new Intent(ACTION + "action.SAVE_CACHE"), 0, 1);
        Host.handOn();
        assertEquals("com.mivorio.dev614192.app669782_cache.dat", lastSent(ACTION + "broadcast.SAVED").getStringExtra(EXTRA + "FILENAME"));

        // A fresh service loading the same file gets back both the status and the path.
        AudioCacheService other = Robolectric.buildService(AudioCacheService.class).create().get();
        other.onStartCommand(new Intent(ACTION + "action.LOAD_CACHE"), 0, 1);
        Host.handOn();
        assertTrue(sent(ACTION).contains("LOADED"));
        assertEquals(CacheItem.Status.DOWNLOADED, other.getStatus(uri));
        assertTrue(other.isCached(uri));
        assertEquals(service.getFilePath(uri), other.getFilePath(uri));
    }

    @Test
    public void changeCacheSavesTheCurrentFileThenLoadsTheOther() throws Exception {
        service.onStartCommand(new Intent(ACTION + "action.SAVE_CACHE").putExtra(EXTRA + "FILENAME", "first.dat"), 0, 1);
        Host.handOn();
        // changeCache to the file already in use still starts a service carrying that name; peek
        // leaves it queued.
        service.changeCache("first.dat");
        assertEquals("first.dat", shadowOf(app).peekNextStartedService().getStringExtra(EXTRA + "FILENAME"));
        Host.handOn();
        // After a status change, changeCache to another file first starts AudioCacheSaver under
        // the current name.
        service.setStatus("x", CacheItem.Status.READY);
        service.changeCache("second.dat");
        Intent save = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheSaver.class.getName() + " first.dat", save.getComponent().getClassName() + " " + save.getStringExtra(EXTRA + "FILENAME"));
        // Running the saver and idling the main looper makes the service start AudioCacheLoader
        // for the new name.
        Robolectric.buildIntentService(AudioCacheSaver.class, save).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
        Intent load = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheLoader.class.getName() + " second.dat", load.getComponent().getClassName() + " " + load.getStringExtra(EXTRA + "FILENAME"));

        // onDestroy also starts AudioCacheSaver, here with the name first.dat.
        service.onDestroy();
        save = shadowOf(app).getNextStartedService();
        assertEquals(AudioCacheSaver.class.getName() + " first.dat", save.getComponent().getClassName() + " " + save.getStringExtra(EXTRA + "FILENAME"));
    }

    @Test
    public void noExternalStorageNoDownload() {
        // With storage removed, download refuses at once and returns false.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(service.download(base + "/a.mp3", false, false));
    }
}
