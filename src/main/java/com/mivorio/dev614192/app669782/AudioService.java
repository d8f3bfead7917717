/*
 * Keeps a queue of AudioItems with an index into it and moves through the Stopped, Preparing,
 * Playing and Paused states, broadcasting each with the current item. startItem builds a fresh
 * player for the item at the index and prepares it either at once or asynchronously; onPrepared,
 * left to subclasses, continues from there. Completion skips to the next item, while errors or
 * running past the last item stop the service. While Playing, a main-thread handler reports
 * progress every second.
 */
package com.mivorio.dev614192.app669782;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays a list of audio items in a foreground service. Subclasses name their actions and are told
 * of each step of playback through the hooks; every state change is broadcast as STATE_CHANGED.
 */
public abstract class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    enum State { Stopped, Preparing, Playing, Paused }

    enum AudioFocus { NoFocus, Focused }

    /** PLAY's items, an ArrayList of AudioItem. */
    static final String EXTRA_ITEMS = "com.mivorio.dev614192.app669782.extra.ITEMS";
    /** URL's title; the address is the intent's data. */
    static final String EXTRA_TITLE = "com.mivorio.dev614192.app669782.extra.TITLE";
    private static final String CHANNEL = "playback";
    private static final int NOTIFICATION_ID = 1;

    State state = State.Stopped;
    Player player;
    AudioFocus audioFocus = AudioFocus.NoFocus;
    AudioFocusHelper audioFocusHelper;
    private final ArrayList<AudioItem> items = new ArrayList<>();
    private int index;
    private String title;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself every 1000 ms only while Playing, so any state change ends the loop on
     * its next tick.
     */
    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (state == State.Playing) {
                onProgress(title, player.getCurrentPosition());
                handler.postDelayed(this, 1000);
            }
        }
    };

    protected abstract void onPlaybackStarted();

    protected abstract void onPlaybackCompleted();

    protected abstract void onTitleChanged(String title);

    protected abstract void onProgress(String title, long progress);

    protected abstract void onPlaybackPaused();

    protected abstract void onPlaybackStopped();

    /** 1: the item's file is a URI or path. */
    abstract int getSourceType();

    /** 2: the source is prepared asynchronously; otherwise at once. */
    abstract int getLoadType();

    public abstract String getPlayAction();

    public abstract String getPauseAction();

    public abstract String getSkipAction();

    public abstract String getStopAction();

    public abstract String getRewindAction();

    /** Called before playback starts. */
    abstract void updatePlaybackState();

    @Override
    public void onCreate() {
        super.onCreate();
        audioFocusHelper = new AudioFocusHelper(this);
        if (Build.VERSION.SDK_INT >= 26) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                    CHANNEL, getString(R.string.audio_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progress);
        releasePlayer();
        super.onDestroy();
    }

    /** Plays the intent's items from the first; without items, resumes or restarts the current one. */
    void play(Intent intent) {
        ArrayList<AudioItem> list = intent.getParcelableArrayListExtra(EXTRA_ITEMS);
        // A null or empty list leaves the queue untouched and falls through to resume or restart.
        if (list != null && !list.isEmpty()) {
            items.clear();
            items.addAll(list);
            index = 0;
            startItem();
        } else if (state == State.Paused) {
            // Resuming goes on as after preparing.
            onPrepared(player);
        } else if (state == State.Stopped && !items.isEmpty()) {
            // After stop the queue and index remain, so PLAY without items restarts the item at
            // the current index.
            startItem();
        }
    }

    /** Pauses playback; leaveForeground lets the notification be dismissed. */
    void pause(boolean leaveForeground) {
        if (state != State.Playing) {
            return;
        }
        // Progress ticks are cancelled before pausing, so no stale position is reported.
        handler.removeCallbacks(progress);
        player.pause();
        updatePlaybackState(State.Paused);
        onPlaybackPaused();
        if (leaveForeground) {
            stopForeground(false);
        }
    }

    void pauseIfPlaying() {
        pause(false);
    }

    void playIfPaused(Intent intent) {
        // Ignored unless paused, so it never restarts a stopped queue.
        if (state == State.Paused) {
            play(intent);
        }
    }

    void skip() {
        // Example: with three items, skip at index 1 plays index 2, and skip at index 2 stops the
        // service.
        if (index + 1 < items.size()) {
            index++;
            startItem();
        } else {
            stop();
        }
    }

    /** Goes back to the previous item, or to the start of the first. */
    void rewind() {
        if (!items.isEmpty()) {
            index = Math.max(0, index - 1);
            startItem();
        }
    }

    void stop() {
        handler.removeCallbacks(progress);
        releasePlayer();
        updatePlaybackState(State.Stopped);
        onPlaybackStopped();
        // true also removes the notification; stopSelf then ends the service.
        stopForeground(true);
        stopSelf();
    }

    /** Plays the intent's data address alone, under its TITLE. */
    void playUrl(Intent intent) {
        Uri address = intent.getData();
        if (address != null) {
            String name = intent.getStringExtra(EXTRA_TITLE);
            items.clear();
            // Replaces the whole queue. The title falls back to the address string, the
            // description is empty and the type is "url".
            items.add(new AudioItem(address.toString(), name != null ? name : address.toString(), "", "url"));
            index = 0;
            startItem();
        }
    }

    /** Sets the state and broadcasts it with the current item. */
    void updatePlaybackState(State newState) {
        state = newState;
        Intent intent = new Intent("com.mivorio.dev614192.app669782.broadcast.STATE_CHANGED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev614192.app669782.extra.STATE", newState.name());
        // CURRENT_ITEM is null only for an empty queue; otherwise the index must be in range.
        intent.putExtra("com.mivorio.dev614192.app669782.extra.CURRENT_ITEM", items.isEmpty() ? null : items.get(index));
        sendBroadcast(intent);
    }

    String getCurrentTitle() {
        return title;
    }

    /** Shows the text in the service's notification, with the service's actions. */
    void updateNotification(String text) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text);
        for (String action : new String[] { getRewindAction(), getPlayAction(), getPauseAction(), getSkipAction(), getStopAction() }) {
            // Each label is the action's last dotted segment, e.g. an action ending in
            // ".action.PLAY" gives "PLAY". All share request code 0 but stay distinct because
            // their actions differ, and FLAG_IMMUTABLE is required on newer Android.
            builder.addAction(0, action.substring(action.lastIndexOf('.') + 1), PendingIntent.getService(
                    this, 0, new Intent(action).setClass(this, getClass()), PendingIntent.FLAG_IMMUTABLE));
        }
        // Every call posts under id 1, replacing the current notification and keeping the service
        // in the foreground.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    void startPlayback() {
        updatePlaybackState();
        player.start();
        onPlaybackStarted();
        // Any pending tick is removed first, so only one progress loop ever runs.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        onPlaybackCompleted();
        // The hook runs first; skip then starts the next item, or stops after the last one.
        skip();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        stop();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion
        // and skip ahead.
        return true;
    }

    private void startItem() {
        // Every caller checks first that the queue is non-empty and the index valid.
        AudioItem item = items.get(index);
        handler.removeCallbacks(progress);
        // The previous player is released before a new one is built, so at most one exists at a
        // time.
        releasePlayer();
        player = new Player();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        title = item.title;
        onTitleChanged(title);
        updatePlaybackState(State.Preparing);
        try {
            if (getSourceType() == 1) {
                player.setDataSource(item.file);
            }
            // With load type 2 the call returns at once and the player calls onPrepared later;
            // otherwise prepare blocks and onPrepared is called directly, so both paths meet
            // there.
            if (getLoadType() == 2) {
                player.prepareAsync();
            } else {
                player.prepare();
                onPrepared(player);
            }
        } catch (IOException | RuntimeException e) {
            // A bad source or a failed prepare stops the whole service, not just this item.
            stop();
        }
    }

    private void releasePlayer() {
        // The field is set to null after release, so a second call does nothing.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
