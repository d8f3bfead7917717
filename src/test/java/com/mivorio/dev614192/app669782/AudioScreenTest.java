/*
 * Drives the two audio screens under Robolectric against a loopback HTTP server. It checks that a
 * first launch lists three rows and saves its playlist file, and that a later launch lists a
 * playlist saved over that file. It also checks that tapping a row starts playback and opens a
 * track-info dialog filled from metadata primed into the retriever shadow. Each test saves a
 * playlist, launches a screen through launch so the services it starts get run, then taps a row
 * through tap. tap waits for the progress dialog to give way to another dialog or a toast. The
 * server and its base URL are rebuilt before every test.
 */
package com.mivorio.dev614192.app669782;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class AudioScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Scheme, loopback host and the port the system picked; it can only be built after the server
     * has bound.
     */
    private String base;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and a backlog of 0 leaves the system default
        // in place.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // /tagged.mp3 declares a fixed length, /live is sent chunked with no length, and
        // /page.html is typed as HTML; all three send the same body.
        serve("/tagged.mp3", "audio/mpeg", 16);
        serve("/live", "audio/mpeg", 0);
        serve("/page.html", "text/html", 16);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        String tagged = base + "/tagged.mp3";
        // The retriever shadow matches metadata by data source, so the key is built from the same
        // URL string with no headers. Only the tagged file gets artist, album and year, which
        // leaves the other two untagged.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tagged, new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tagged, new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(tagged, new HashMap<>()), MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
    }

    /** Serves 16 bytes of the type; length 0 sends them chunked. */
    private void serve(String path, String type, long length) {
        server.createContext(path, exchange -> {
            exchange.getResponseHeaders().add("Content-Type", type);
            // In HttpServer a positive length must equal the bytes written, so the body is exactly
            // sixteen bytes; 0 switches to chunked encoding of any length.
            exchange.sendResponseHeaders(200, length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write("<html>sixteen</>".getBytes("UTF-8"));
            }
        });
    }

    @After
    public void tearDown() {
        // Delay 0 closes the server at once, so the next test can bind a fresh one.
        server.stop(0);
    }

    /** Launches the screen and hands the services it starts on, as the host would. */
    private static <T extends AudioScreen> T launch(Class<T> screen) throws Exception {
        // setup runs create, start and resume, so any service the screen starts while coming up is
        // already queued when handOn runs.
        T activity = Robolectric.buildActivity(screen).setup().get();
        Host.handOn();
        return activity;
    }

    /**
     * Joins every adapter item's string form, each followed by a bar, so rows a, b and c give
     * "a|b|c|" and an empty list gives "".
     */
    private static String rows(AudioScreen screen) {
        ListView list = screen.findViewById(R.id.list);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(list.getAdapter().getItem(i)).append('|');
        }
        return rows.toString();
    }

    private void savePlaylist(String name, String... paths) throws Exception {
        Playlist playlist = new Playlist(name, name);
        for (String path : paths) {
            // A path not starting with http is resolved against the server. The title is the text
            // after the last slash, so "/tagged.mp3" gives title tagged.mp3 and description "About
            // /tagged.mp3".
            playlist.items.add(new AudioItem(path.startsWith("http") ? path : base + path, path.substring(path.lastIndexOf('/') + 1), "About " + path, "audio"));
        }
        // Saving under the screen's own file name replaces whatever playlist that screen saved
        // earlier.
        new Playlist.PlaylistStore(playlist).save(app, name + ".playlist");
    }

    /**
     * Returns the latest dialog once the progress dialog the tap opened has been replaced or any
     * toast has been shown; when only a toast appears, that can still be the progress dialog.
     */
    private static Dialog tap(AudioScreen screen, int row) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        ((ListView) screen.findViewById(R.id.list)).performItemClick(null, row, row);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Comparing identity with the earlier dialog proves the tap opened a new dialog, rather
        // than finding an old one still showing.
        assertTrue(progress != before && progress.isShowing());
        // Host.await idles the main looper between checks, so work posted to it can complete while
        // the test waits.
        Host.await(() -> ShadowDialog.getLatestDialog() != progress || ShadowToast.shownToastCount() > 0);
        return ShadowDialog.getLatestDialog();
    }

    private static String labels(Dialog dialog) {
        StringBuilder text = new StringBuilder();
        // Fields come out as title|artist|album|year|description|, and an empty field still adds
        // its bar.
        for (int id : new int[] { R.id.track_title, R.id.track_artist, R.id.track_album, R.id.track_year, R.id.track_description }) {
            text.append(((TextView) dialog.findViewById(id)).getText()).append('|');
        }
        return text.toString();
    }

    private void listsExpandsSavesLoadsAndShowsTags(Class<? extends AudioScreen> screen, String name) throws Exception {
        AudioScreen first = launch(screen);
        String expanded = rows(first);
        // Three non-empty rows, each followed by a bar, must be listed before any playlist is
        // saved, and the screen must also have written its own file.
        assertTrue(expanded, expanded.matches("[^|]+\\|[^|]+\\|[^|]+\\|"));
        assertTrue(app.getFileStreamPath(name + ".playlist").exists());
        // Overwrites that file with three server entries, so the second launch has to load them.
        savePlaylist(name, "/live", "/tagged.mp3", "/page.html");
        AudioScreen second = launch(screen);
        assertEquals("live|tagged.mp3|page.html|", rows(second));
        Dialog info = tap(second, 1);
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("com.mivorio.dev614192.app669782.soundboard.action.PLAY", play.getAction());
        assertEquals(SoundboardService.class.getName(), play.getComponent().getClassName());
        // The PLAY intent carries the list from the tapped row to the end: tapping row 1 of live,
        // tagged.mp3 and page.html sends the last two but not live.
        ArrayList<AudioItem> played = play.getParcelableArrayListExtra(AudioService.EXTRA_ITEMS);
        assertEquals("tagged.mp3", played.get(0).title);
        assertEquals("page.html", played.get(1).title);
        assertEquals(2, played.size());
        assertTrue(info.isShowing());
        assertEquals("tagged.mp3|Artist|Album|1999|About /tagged.mp3|", labels(info));
        assertTrue(second.showingTrackInfo);
    }

    @Test
    public void audio196493ListsItsPlaylistAndShowsTrackInfo() throws Exception {
        listsExpandsSavesLoadsAndShowsTags(Audio196493.class, "Audio196493");
    }

    @Test
    public void audio196495ListsItsPlaylistAndShowsTrackInfo() throws Exception {
        listsExpandsSavesLoadsAndShowsTags(Audio196495.class, "Audio196495");
    }

    @Test
    public void aLiveStreamShowsTitleAndDescriptionOnly() throws Exception {
        savePlaylist("Audio196495", "/live");
        Dialog info = tap(launch(Audio196495.class), 0);
        // A stream with no tags still shows title and description from the playlist item, with
        // artist, album and year empty.
        assertEquals("live||||About /live|", labels(info));
    }

    @Test
    public void failedSourcesAreRecordedAndToasted() throws Exception {
        int closed;
        // Binding and then closing a socket yields a loopback port with nothing listening on it,
        // so a fetch from that port fails.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        String unreadable = "http://127.0.0.1:" + closed + "/gone.mp3";
        savePlaylist("Audio196493", "/page.html", unreadable);
        Audio196493 screen = launch(Audio196493.class);
        tap(screen, 0);
        // For the HTML page the screen records the body it got back as failedSource; for the
        // closed port it records the URL itself.
        assertEquals("<html>sixteen</>", screen.failedSource);
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
        // Clearing toasts makes the second tap wait for a new toast, instead of returning at once
        // on the first one.
        ShadowToast.reset();
        tap(screen, 1);
        assertEquals(unreadable, screen.failedSource);
        assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }
}
