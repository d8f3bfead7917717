/*
 * Exercises the two playlist manager IntentServices through their LOAD, EXPAND, SAVE and CANCEL
 * actions, judged by the broadcasts they send. Each action intent is named from the service's
 * class with underscores turned to dots, carries the filename extra, and is handled synchronously.
 * The last broadcast's action suffix and one string extra are then compared as a single string.
 * The managers hold the current playlist in static state, which tests set before expanding or
 * saving and clear before reloading, so a reload proves the file supplied the data.
 */
package com.mivorio.dev614192.app669782;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Shared prefix of every extra key the managers read and broadcast.
     */
    private static final String EXTRA = "com.mivorio.dev614192.app669782.PlaylistManager.extra.";
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent intent(Class<?> service, String action, String filename) {
        // Audio196493_PlaylistManager yields actions under Audio196493.PlaylistManager.action.,
        // matching the broadcast prefix checked below.
        return new Intent("com.mivorio.dev614192.app669782." + service.getSimpleName().replace("_", ".") + ".action." + action)
                .setClass(app, service).putExtra(EXTRA + "FILENAME", filename);
    }

    private <T extends IntentService> void run(Class<T> service, String action, String filename, Intent extras) {
        Intent intent = intent(service, action, filename);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // handleIntent runs the handler on the calling thread, so its broadcasts exist as soon as
        // run returns.
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    private String last(String extra) {
        Intent last = lastBroadcast();
        // Gives the action's text after its last dot, a space, then the extra, such as
        // "PLAYLIST_SAVED a.playlist"; a missing extra prints as null.
        return last.getAction().substring(last.getAction().lastIndexOf('.') + 1) + " " + last.getStringExtra(EXTRA + extra);
    }

    /**
     * Every header field is filled so assertExpanded can check that each one survives expand, save
     * and load.
     */
    private static Playlist template() {
        Playlist playlist = new Playlist("sounds", "Sounds");
        playlist.author = "author";
        playlist.imageUrl = "http://localhost/image.png";
        playlist.description = "description";
        playlist.copyright = "copyright";
        return playlist;
    }

    private static Intent expandExtras() {
        // Points expansion at the audio196493 resource arrays and asks for a save afterwards,
        // which is why each expand is followed by a saved broadcast.
        return new Intent().putExtra(EXTRA + "FILES_RES_ID", R.array.audio196493_files)
                .putExtra(EXTRA + "TITLES_RES_ID", R.array.audio196493_titles)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.audio196493_descriptions)
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.audio196493_types)
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
    }

    private void assertExpanded(Playlist playlist) {
        String[] files = app.getResources().getStringArray(R.array.audio196493_files);
        assertEquals(files.length, playlist.items.size());
        AudioItem first = playlist.items.get(0);
        // The first item must take its file, title, description and type from the first entry of
        // each array.
        assertEquals(files[0] + "|Rain|Steady rain on a roof|audio", first.file + "|" + first.title + "|" + first.description + "|" + first.type);
        assertEquals("sounds|Sounds|author|http://localhost/image.png|description|copyright", playlist.id + "|" + playlist.title + "|"
                + playlist.author + "|" + playlist.imageUrl + "|" + playlist.description + "|" + playlist.copyright);
    }

    @Test
    public void audio196493ManagerLoadsExpandsSavesAndLoadsAgain() {
        Class<Audio196493_PlaylistManager> service = Audio196493_PlaylistManager.class;
        run(service, "LOAD", "a.playlist", null);
        // A file that was never written loads as NOT_FOUND.
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", last("STATUS"));
        Audio196493_PlaylistManager.setPlaylist(template());
        run(service, "EXPAND", "a.playlist", expandExtras());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Expanding broadcasts PLAYLIST_EXPANDED and then PLAYLIST_SAVED, so the expanded notice
        // is second from last.
        assertEquals("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
        assertEquals("sounds", sent.get(sent.size() - 2).getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals("PLAYLIST_SAVED a.playlist", last("FILENAME"));
        // With the static playlist cleared, the next load can only get its data from the saved
        // file.
        Audio196493_PlaylistManager.setPlaylist(null);
        run(service, "LOAD", "a.playlist", null);
        assertEquals("PLAYLIST_LOADED a.playlist", last("FILENAME"));
        assertExpanded(Audio196493_PlaylistManager.getPlaylist());
        // Loading a file that was just saved leaves the stored status FRESH.
        assertEquals(PlaylistStatus.FRESH, Audio196493_PlaylistManager.getStatus(app));
    }

    @Test
    public void audio196495ManagerLoadsExpandsSavesAndLoadsAgain() {
        Class<Audio196495_PlaylistManager> service = Audio196495_PlaylistManager.class;
        run(service, "LOAD", "b.playlist", null);
        assertEquals("PLAYLIST_NOT_LOADED NOT_FOUND", last("STATUS"));
        Audio196495_PlaylistManager.setCurrentPlaylist(template());
        run(service, "EXPAND", "b.playlist", expandExtras());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.mivorio.dev614192.app669782.Audio196495.PlaylistManager.broadcast.PLAYLIST_EXPANDED", sent.get(sent.size() - 2).getAction());
        assertEquals("PLAYLIST_SAVED b.playlist", last("FILENAME"));
        Audio196495_PlaylistManager.setCurrentPlaylist(null);
        run(service, "LOAD", "b.playlist", null);
        assertEquals("PLAYLIST_LOADED b.playlist", last("FILENAME"));
        assertExpanded(Audio196495_PlaylistManager.getCurrentPlaylist());
        assertEquals(PlaylistStatus.FRESH, Audio196495_PlaylistManager.readStatus(app));
    }

    @Test
    public void loadJudgesTheSavedFilesAge() throws Exception {
        Class<Audio196495_PlaylistManager> service = Audio196495_PlaylistManager.class;
        Audio196495_PlaylistManager.setCurrentPlaylist(template());
        run(service, "SAVE", "c.playlist", null);
        assertEquals("PLAYLIST_SAVED c.playlist", last("FILENAME"));
        Thread.sleep(5);
        // After a 5 ms sleep the file is older than the 1 ms limit, so it reports STALE; with a
        // limit of 0 the same file then loads.
        run(service, "LOAD", "c.playlist", new Intent().putExtra(EXTRA + "MAX_AGE_MILLISECS", 1L));
        assertEquals("PLAYLIST_NOT_LOADED STALE", last("STATUS"));
        run(service, "LOAD", "c.playlist", new Intent().putExtra(EXTRA + "MAX_AGE_MILLISECS", 0L));
        assertEquals("PLAYLIST_LOADED c.playlist", last("FILENAME"));
    }

    @Test
    public void unreadableFileIsAnErrorLoading() throws Exception {
        // Text that is not a stored playlist makes the load fail as ERROR_LOADING rather than
        // NOT_FOUND.
        try (OutputStream out = app.openFileOutput("bad.playlist", Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        run(Audio196493_PlaylistManager.class, "LOAD", "bad.playlist", null);
        assertEquals("PLAYLIST_NOT_LOADED ERROR_LOADING", last("STATUS"));
    }

    @Test
    public void missingNamesAndPlaylistsAreErrors() {
        // An empty filename, a missing playlist and a null filename each give a plain ERROR
        // broadcast whose status names the action that failed.
        run(Audio196495_PlaylistManager.class, "LOAD", "", null);
        assertEquals("ERROR ERROR_LOADING", last("STATUS"));
        Audio196495_PlaylistManager.setCurrentPlaylist(null);
        run(Audio196495_PlaylistManager.class, "EXPAND", "d.playlist", expandExtras());
        assertEquals("ERROR ERROR_EXPANDING", last("STATUS"));
        Audio196495_PlaylistManager.setCurrentPlaylist(template());
        run(Audio196495_PlaylistManager.class, "SAVE", null, null);
        assertEquals("ERROR ERROR_SAVING", last("STATUS"));
    }

    @Test
    public void cancelBeforeTheJobIsHandledCancelsIt() {
        Audio196493_PlaylistManager.setPlaylist(template());
        for (String action : new String[] { "LOAD", "EXPAND" }) {
            Audio196493_PlaylistManager service = Robolectric.buildIntentService(Audio196493_PlaylistManager.class).create().get();
            // CANCEL goes through onStartCommand while the job goes straight to onHandleIntent, so
            // the cancel is in place before the job runs; each job then reports CANCELLED_LOADING
            // or CANCELLED_EXPANDING.
            service.onStartCommand(intent(Audio196493_PlaylistManager.class, "CANCEL", null), 0, 1);
            service.onHandleIntent(intent(Audio196493_PlaylistManager.class, action, "e.playlist").putExtras(expandExtras()));
            assertEquals("ERROR CANCELLED_" + action + "ING", last("STATUS"));
        }
        // The stored status keeps the last cancellation, the one from the EXPAND pass.
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio196493_PlaylistManager.getStatus(app));
    }
}
