/*
 * Runs playlist work on the IntentService worker thread, one queued intent at a time: LOAD reads a
 * playlist file, EXPAND builds a fuller playlist from the current one plus string-array resources,
 * and SAVE writes the current playlist to a file, each reporting its outcome by broadcast. The
 * static current playlist is the shared hand-off: LOAD and EXPAND replace it on success, while
 * EXPAND and SAVE read it, so EXPAND needs a prior LOAD or setPlaylist. Every status change is
 * also committed to SharedPreferences so other components can poll it through the static getters.
 * CANCEL is acted on in onStartCommand on the main thread, flagging and cancelling the store or
 * expander in use, and the worker checks these after each step.
 */
package com.mivorio.dev614192.app669782;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio196493_PlaylistManager extends IntentService {
    /**
     * Static, so it outlives each service instance and is visible to callers through getPlaylist
     * and setPlaylist; written only after a successful load or expand, or by setPlaylist.
     */
    private static Playlist currentPlaylist;

    /**
     * Set only by a CANCEL intent and never cleared in this class, so once set, any later LOAD or
     * EXPAND handled by the same instance reports a cancelled status.
     */
    private volatile boolean cancelled;
    /**
     * Volatile because onStartCommand and onDestroy, on the main thread, read and cancel it while
     * onHandleIntent runs on the worker thread.
     */
    private volatile Playlist.PlaylistExpander expander;
    /**
     * In-memory copy of the last status, read by onDestroy and written into the STATUS extra of
     * error and not-loaded broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistStore store;

    public Audio196493_PlaylistManager() {
        super("Audio196493_PlaylistManager");
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null when the file is stale, missing or unreadable, or when the store ends cancelled or
     * failed. In that last case the status is left as the caller set it. A maxAgeMillis of
     * zero or less accepts any age.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist result = null;
        // Kept in the field rather than a local so a CANCEL arriving mid-load can mark this store
        // cancelled.
        store = new Playlist.PlaylistStore();
        if (store != null) {
            try {
                // The time is taken before loading, so the load's own duration does not add to the
                // file's age.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                if (!(store.isCancelled() || store.isFailed())) {
                    long age = now - store.timestamp;
                    // With the default one-day limit of 86,400,000 ms, a file stamped two hours
                    // ago has age 7,200,000 and is FRESH. A timestamp in the future gives a
                    // negative age and counts as STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        result = store.createPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (store.isFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return result;
    }

    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        SharedPreferences preferences = contextWrapper.getSharedPreferences("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager", Context.MODE_PRIVATE);
        // Returns UNKNOWN when nothing has been stored yet. Otherwise the stored name is turned
        // back into the enum, so only names written by setStatus are expected here.
        return (preferences == null || !preferences.contains("STATUS")) ? PlaylistStatus.UNKNOWN : PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return getStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = getStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A null or empty filename, a null playlist, or an IOException from the store all end in
     * ERROR_SAVING plus an error broadcast. Success ends in SAVED plus a PLAYLIST_SAVED broadcast
     * carrying the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (!(playlist == null || filename == null || "".equals(filename))) {
            setStatus(PlaylistStatus.SAVING);
            store = new Playlist.PlaylistStore(playlist);
            if (store != null) {
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent intent = new Intent();
                    intent.setAction("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Uses commit, which writes synchronously, so a getStatus call made right after this returns
     * sees the new value.
     */
    private void setStatus(PlaylistStatus value) {
        status = value;
        SharedPreferences preferences = getSharedPreferences("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", value.name());
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Carries the status just set, so a receiver can tell which failure or cancellation caused
        // the broadcast.
        intent.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancels a pending or running store, except while the status is SAVING, so a save already
        // under way is not cut off.
        if (!(status == PlaylistStatus.SAVING || store == null || (!store.isPending() && !store.isRunning()))) {
            store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
        }
        // The expander is cancelled whatever the status, unlike the store.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME");
                if (filename != null && !"".equals(filename)) {
                    // If the intent has no max-age extra, a file older than one day is treated as
                    // stale.
                    Playlist playlist = loadPlaylist(filename, intent.getLongExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.MAX_AGE_MILLISECS", DateUtils.DAY_IN_MILLIS));
                    // Cancellation is checked after loading. The cancel flag, a cancelled store, or an
                    // expander cancelled earlier all report CANCELLED_LOADING instead of the
                    // result.
                    if (cancelled || ((store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent notLoaded = new Intent();
                        notLoaded.setAction("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoaded.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoaded.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.STATUS", status.name());
                        notLoaded.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoaded);
                    } else if (playlist != null) {
                        Intent loaded = new Intent();
                        loaded.setAction("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.broadcast.PLAYLIST_LOADED");
                        loaded.addCategory(Intent.CATEGORY_DEFAULT);
                        // Set before the broadcast so a receiver can call getPlaylist and get this
                        // playlist. The status stays FRESH.
                        currentPlaylist = playlist;
                        loaded.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(loaded);
                    }
                } else {
                    // A missing or empty filename fails at once, without touching any store.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist template = currentPlaylist;
                if (template != null) {
                    String playlistId = template.id;
                    // Each id must name an existing string-array resource, because all four are
                    // fetched unconditionally below. The default of 0 names no resource.
                    int filesResId = intent.getIntExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME");
                    // An empty filename turns saving off. A null filename still honours the flag,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    Playlist expandedPlaylist = null;
                    // A CANCEL received before this intent started skips expansion entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, template.id);
                    } else if (template != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field so a CANCEL during expand can reach it. The
                            // template's metadata is copied onto the expander before the resource
                            // arrays are expanded.
                            expander = new Playlist.PlaylistExpander(template.id, template.title);
                            if (expander != null) {
                                String[] mediaFiles = resources.getStringArray(filesResId);
                                String[] mediaTitles = resources.getStringArray(titlesResId);
                                String[] mediaDescriptions = resources.getStringArray(descriptionsResId);
                                String[] mediaTypes = resources.getStringArray(trackTypesResId);
                                expander.author = template.author;
                                expander.imageUrl = template.imageUrl;
                                expander.description = template.description;
                                expander.copyright = template.copyright;
                                expandedPlaylist = expander.expand(mediaFiles, mediaTitles, mediaDescriptions, mediaTypes).build();
                            }
                        }
                    }
                    // Checked after expanding, so a cancel that arrives mid-expand wins over any
                    // playlist produced.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent expanded = new Intent();
                            expanded.setAction("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            expanded.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedPlaylist;
                            expanded.putExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.id);
                            sendBroadcast(expanded);
                        }
                        // The save runs after the EXPANDED broadcast, so the stored status then
                        // moves on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else if (!cancelled) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Reached when no playlist has been loaded or set yet. No playlist id is
                    // available to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // With no current playlist or no filename extra, savePlaylist reports
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev614192.app669782.PlaylistManager.extra.FILENAME"));
            } else {
                // Cancelling is handled in onStartCommand.
                "com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.action.CANCEL".equals(action);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // onStartCommand runs on the main thread before the intent is queued, so cancellation
            // takes effect even while the worker is busy with another intent.
            if ("com.mivorio.dev614192.app669782.Audio196493.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if (store != null) {
                    store.state = Playlist.PlaylistStore.StoreState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf asks the service to stop, which leads to onDestroy cancelling anything
                // still pending or running.
                stopSelf();
            }
        }
        // The superclass queues every intent, including CANCEL, for onHandleIntent, where CANCEL
        // does nothing further.
        return super.onStartCommand(intent, flags, startId);
    }
}
