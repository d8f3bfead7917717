/*
 * Drives SoundboardService by sending action intents straight to onStartCommand and idling the
 * main looper after each. The test then reads the state the service broadcasts, its foreground
 * notification and its player field. setUp primes the media player shadow with three loopback
 * sources so they can be prepared, while any other source is unknown to the shadow. lastBroadcast
 * reduces the newest broadcast to its state extra and the current item's title, so each step can
 * be checked as one short string.
 */
package com.mivorio.dev614192.app669782;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SoundboardServiceTest {
    private static final String ACTION = "com.mivorio.dev614192.app669782.soundboard.action.";
    private static final String FIRST = "http://127.0.0.1:1/first.mp3";
    private static final String SECOND = "http://127.0.0.1:1/second.mp3";
    private SoundboardService service;

    @Before
    public void setUp() {
        for (String source : new String[] { FIRST, SECOND, "http://127.0.0.1:1/live" }) {
            // Primes each source with a 5000 ms duration and no preparation delay; a source
            // without such an entry fails when set, which the last test relies on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
        service = Robolectric.buildService(SoundboardService.class).create().get();
    }

    private void send(String action, Intent extras) {
        Intent intent = new Intent(ACTION + action);
        if (extras != null) {
            intent.putExtras(extras);
            // URL passes its stream address as the intent data, so the data is copied along with
            // the extras.
            intent.setData(extras.getData());
        }
        service.onStartCommand(intent, 0, 1);
        // Idling lets the shadow player finish preparing and any work the service posted run
        // before the broadcast is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void playBoth() {
        ArrayList<AudioItem> items = new ArrayList<>();
        items.add(new AudioItem(FIRST, "First", "", "audio"));
        items.add(new AudioItem(SECOND, "Second", "", "audio"));
        send("PLAY", new Intent().putParcelableArrayListExtra(AudioService.EXTRA_ITEMS, items));
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        AudioItem item = last.getParcelableExtra("com.mivorio.dev614192.app669782.extra.CURRENT_ITEM");
        // A broadcast with no current item prints null for the title.
        return last.getStringExtra("com.mivorio.dev614192.app669782.extra.STATE") + " " + (item == null ? null : item.title);
    }

    @Test
    public void playsPausesResumesSkipsRewindsAndStops() {
        playBoth();
        assertEquals(AudioService.State.Playing, service.state);
        assertEquals("Playing First", lastBroadcast());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The notification text is the title followed by the state in parentheses.
        assertEquals("First (Playing)", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        send("PAUSE", null);
        assertEquals("Paused First", lastBroadcast());
        send("PLAY_IF_PAUSED", null);
        assertEquals("Playing First", lastBroadcast());
        send("SKIP", null);
        // SKIP moves to the next item and starts it; REWIND from the second item brings First
        // back, still playing.
        assertEquals("Playing Second", lastBroadcast());
        send("REWIND", null);
        assertEquals("Playing First", lastBroadcast());
        send("STOP", null);
        assertEquals("Stopped First", lastBroadcast());
        assertEquals(AudioService.State.Stopped, service.state);
        // The binder returned from onBind hands back this same service instance.
        assertTrue(((ServiceBinder<?>) service.onBind(new Intent())).getService() == service);
    }

    @Test
    public void playWhilePlayingRestartsAtTheStart() {
        playBoth();
        // After seeking to 3000 ms, a PLAY with no items must restart the current track at 0
        // rather than resume from 3000.
        service.player.seekTo(3000);
        send("PLAY", null);
        assertEquals(0, service.player.getCurrentPosition());
        assertEquals(AudioService.State.Playing, service.state);
    }

    @Test
    public void pauseIfPlayingDoesNothingWhenStopped() {
        int before = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
        send("PAUSE_IF_PLAYING", null);
        // A stopped service sends no broadcast for PAUSE_IF_PLAYING and stays Stopped.
        assertEquals(before, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
        assertEquals(AudioService.State.Stopped, service.state);
    }

    @Test
    public void playsAUrlUnderItsTitle() {
        send("URL", new Intent().setData(Uri.parse("http://127.0.0.1:1/live")).putExtra(AudioService.EXTRA_TITLE, "Live"));
        assertEquals("Playing Live", lastBroadcast());
    }

    @Test
    public void aSourceThatCannotBeSetEndsStopped() {
        ArrayList<AudioItem> items = new ArrayList<>();
        items.add(new AudioItem("http://127.0.0.1:1/unknown.mp3", "Unknown", "", "audio"));
        send("PLAY", new Intent().putParcelableArrayListExtra(AudioService.EXTRA_ITEMS, items));
        // The shadow has no entry for this source, so setting it fails; the service then
        // broadcasts Stopped with that item and leaves its player field null.
        assertEquals("Stopped Unknown", lastBroadcast());
        assertTrue(service.player == null);
    }
}
