/*
 * Subclasses bind it to one playlist manager service and a playlist name. On create it listens for
 * the manager's playlist broadcasts and asks it to load. If nothing is saved it installs an empty
 * template and has the manager expand and save the resource arrays. A tap shows the loading dialog
 * and spinner, queues the rest of the list in SoundboardService, and starts a StreamResolver whose
 * subclass listener ends in showResolved.
 */
package com.mivorio.dev614192.app669782;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An audio screen: lists the playlist of its own playlist manager (expanding and saving the one in
 * its resources when none is saved), plays a tapped item and those below it, and shows its track info.
 */
abstract class AudioScreen extends ActionBarListActivity {
    private static final String EXTRA = "com.mivorio.dev614192.app669782.PlaylistManager.extra.";
    /**
     * The order of these ids fixes the order of values updateLabels expects: title, artist, album,
     * year, shoutcast, description.
     */
    private static final int[] LABELS = { R.id.track_title, R.id.track_artist, R.id.track_album,
            R.id.track_year, R.id.track_shoutcast, R.id.track_description };

    boolean showingTrackInfo;
    private final Class<?> managerClass;
    private final String manager;
    private final String name;
    private final int[] arrays;
    /**
     * items and the adapter's rows are kept parallel, so one list position indexes both.
     */
    private final List<AudioItem> items = new ArrayList<>();
    private ArrayAdapter<String> rows;
    private boolean refreshing;
    private View trackInfoView;

    private final BroadcastReceiver playlistReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only NOT_LOADED takes this branch; LOADED and EXPANDED both fall through to
            // redisplay the manager's current playlist.
            if (intent.getAction().endsWith(".PLAYLIST_NOT_LOADED")) {
                // An empty playlist with this screen's name and title becomes the manager's
                // playlist before EXPAND is sent with the four resource ids, in constructor order.
                setTemplate(new Playlist(name, getTitle().toString()));
                startService(managerIntent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", arrays[0])
                        .putExtra(EXTRA + "TITLES_RES_ID", arrays[1])
                        .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", arrays[2])
                        .putExtra(EXTRA + "TRACK_TYPES_RES_ID", arrays[3])
                        .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true));
            } else {
                showItems(getPlaylist());
            }
        }
    };

    /** name: the screen's playlist id and file; arrays: files, titles, descriptions, track types. */
    AudioScreen(Class<?> managerClass, String name, int... arrays) {
        this.managerClass = managerClass;
        // Example: name Audio196493 gives the prefix
        // com.mivorio.dev614192.app669782.Audio196493.PlaylistManager, which both the intent
        // actions and the broadcast actions extend.
        this.manager = "com.mivorio.dev614192.app669782." + name + ".PlaylistManager";
        this.name = name;
        this.arrays = arrays;
    }

    abstract Playlist getPlaylist();

    abstract void setTemplate(Playlist template);

    abstract StreamResolver.Listener resolverListener(AudioItem item);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_screen);
        rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(rows);
        list.setOnItemClickListener(this);
        IntentFilter filter = new IntentFilter();
        for (String broadcast : new String[] { "PLAYLIST_LOADED", "PLAYLIST_NOT_LOADED", "PLAYLIST_EXPANDED" }) {
            filter.addAction(manager + ".broadcast." + broadcast);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The export flag exists from API 33 and keeps broadcasts from other apps away from this
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(playlistReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(playlistReceiver, filter);
        }
        // LOAD is sent only after registration, so its answer cannot arrive before the receiver
        // exists.
        startService(managerIntent("LOAD"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(playlistReceiver);
        super.onDestroy();
    }

    private Intent managerIntent(String action) {
        // Explicit intent to the subclass's manager class, with the file extra set to the name
        // plus ".playlist", e.g. Audio196493.playlist.
        return new Intent(manager + ".action." + action).setClass(this, managerClass)
                .putExtra(EXTRA + "FILENAME", name + ".playlist");
    }

    private void showItems(Playlist playlist) {
        items.clear();
        rows.clear();
        if (playlist != null) {
            items.addAll(playlist.items);
            for (AudioItem item : items) {
                rows.add(item.title);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showDialog(3);
        showRefreshAction();
        AudioItem item = items.get(position);
        // Copies the tail from the tapped position, so tapping position 2 of 5 queues items 2, 3
        // and 4; the copy no longer depends on items, which showItems may clear.
        startService(new Intent("com.mivorio.dev614192.app669782.soundboard.action.PLAY").setClass(this, SoundboardService.class)
                .putParcelableArrayListExtra(AudioService.EXTRA_ITEMS, new ArrayList<>(items.subList(position, items.size()))));
        new StreamResolver(item.file, resolverListener(item)).start();
    }

    /**
     * On the resolver's thread: no stream runs failed, a stream without a length (live) runs live,
     * otherwise its tags go to the listener; each on the UI thread.
     */
    void showResolved(ResolvedStream stream, Runnable failed, Runnable live, final TrackInfoListener listener) {
        if (stream == null) {
            runOnUiThread(failed);
        } else if (stream.length < 0) {
            runOnUiThread(live);
        } else {
            // readTags opens the source, so it runs before posting, off the UI thread, and only
            // its result is handed over.
            final TrackInfo info = readTags(stream.source);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onTrackInfo(info);
                }
            });
        }
    }

    private static TrackInfo readTags(String source) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(source, new HashMap<String, String>());
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            String album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
            // Null only when all three tags are missing, so a TrackInfo may still hold one or two
            // null tags.
            return artist == null && album == null && year == null ? null : new TrackInfo(artist, album, year);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    private View trackInfoView() {
        // One view is inflated and kept, so labels set before dialog 2 exists and every later
        // showing of it use the same widgets.
        if (trackInfoView == null) {
            trackInfoView = getLayoutInflater().inflate(R.layout.track_info, null);
        }
        return trackInfoView;
    }

    /** Title, artist, album, year, shoutcast and description into dialog 2's labels. */
    void updateLabels(String... values) {
        // values must have at least six entries, matched to LABELS by index; fewer throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < LABELS.length; i++) {
            ((TextView) trackInfoView().findViewById(LABELS[i])).setText(values[i]);
        }
    }

    /** Shows the track info from its top. */
    void resetTrackInfo() {
        trackInfoView().scrollTo(0, 0);
    }

    void showRefreshAction() {
        refreshing = true;
        supportInvalidateOptionsMenu();
    }

    void hideRefreshAction() {
        refreshing = false;
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem refresh = menu.add(R.string.refresh).setActionView(new ProgressBar(this));
        refresh.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        // The item is always added but is visible only while refreshing, with a ProgressBar as its
        // action view.
        refresh.setVisible(refreshing);
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // showDialog keeps each created dialog for reuse, which is why the subclasses call
        // removeDialog(3) to drop the progress dialog.
        if (id == 3) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setMessage(getString(R.string.loading_track_info));
            return progress;
        }
        if (id == 2) {
            AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info)
                    .setView(trackInfoView()).setPositiveButton(R.string.close, null).create();
            // Any dismissal, whether by the close button or otherwise, clears showingTrackInfo,
            // which the subclasses set when showing it.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface d) {
                    showingTrackInfo = false;
                }
            });
            return dialog;
        }
        return super.onCreateDialog(id);
    }
}
