/*
 * Checks the interstitial flow around audio. Opening a dashboard row first shows an ad dialog and
 * asks the playing SoundboardService to pause; dismissing the ad then starts the screen, resumes
 * the track and leaves no audio-service receiver registered. TimedAd always allows the ad and lets
 * a test fix the timing state and whether showing succeeds, so each InterstitialTiming can be
 * checked for the moment its action runs. Services are driven by calling onStartCommand directly
 * and idling the main looper after each step.
 */
package com.mivorio.dev614192.app669782;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void anAdShowsBeforeTheScreenWithAudioPausedAroundIt() {
        String source = "http://127.0.0.1:1/song.mp3";
        // The player shadow only accepts a source primed this way: 5000 is the duration in ms and
        // 0 the preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(5000, 0));
        SoundboardService player = Robolectric.buildService(SoundboardService.class).create().get();
        ArrayList<AudioItem> items = new ArrayList<>();
        items.add(new AudioItem(source, "Song", "", "audio"));
        player.onStartCommand(new Intent().setAction("com.mivorio.dev614192.app669782.soundboard.action.PLAY")
                .putParcelableArrayListExtra(AudioService.EXTRA_ITEMS, items), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        MainDashboard dashboard = Robolectric.setupActivity(MainDashboard.class);
        ListView list = dashboard.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // No activity has started yet; the screen waits until the ad is gone.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // The intent the dashboard started is handed to the running player by hand, and it must
        // leave the player Paused while the ad shows.
        player.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioService.State.Paused, player.state);

        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissal both starts the screen and sends a resume intent that names the paused track.
        assertEquals(Audio196493.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        Intent resume = shadowOf(app).getNextStartedService();
        assertEquals("Song", ((AudioItem) resume.getParcelableExtra("com.mivorio.dev614192.app669782.extra.CURRENT_ITEM")).title);
        player.onStartCommand(resume, 0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AudioService.State.Playing, player.state);
        // The receiver the helper registered to follow the audio service must be unregistered once
        // the flow ends.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof InterstitialHelperBase.AudioServiceReceiver));
    }

    /** An ad whose timing and success the test sets. */
    static class TimedAd extends InterstitialHelperBase {
        final int timing;
        final boolean shows;
        /**
         * Stays -1 until showAd runs, then holds the number of action runs at that moment.
         */
        int runsWhenShown = -1;
        int runs;

        TimedAd(int timing, boolean shows) {
            this.timing = timing;
            this.shows = shows;
        }

        @Override
        protected boolean canShow(Activity activity) {
            return true;
        }

        @Override
        protected boolean isReady() {
            return true;
        }

        @Override
        protected int getState() {
            return timing;
        }

        @Override
        protected boolean showAd(Activity activity) {
            runsWhenShown = runs;
            return shows;
        }

        /** Shows the ad; then closes and finishes it; returns the runs before showing, after show, after close, after finish. */
        String play() {
            // The action counts its own runs; the null activity is never used by these overrides.
            show(null, () -> runs++);
            int afterShow = runs;
            onAdClosed();
            int afterClose = runs;
            onAdFinished();
            return runsWhenShown + " " + afterShow + " " + afterClose + " " + runs;
        }
    }

    @Test
    public void eachTimingRunsTheActionOnceAtItsMoment() {
        // Read each result as runs before showing, after show, after close and after finish.
        // BEFORE_SHOW has already run at showAd and AFTER_SHOW runs right after it. ON_CLOSE and
        // ON_FINISH both run by close, and every timing runs the action exactly once.
        assertEquals("1 1 1 1", new TimedAd(InterstitialTiming.BEFORE_SHOW, true).play());
        assertEquals("0 1 1 1", new TimedAd(InterstitialTiming.AFTER_SHOW, true).play());
        assertEquals("0 0 1 1", new TimedAd(InterstitialTiming.ON_CLOSE, true).play());
        assertEquals("0 0 1 1", new TimedAd(InterstitialTiming.ON_FINISH, true).play());
        // When showAd returns false, the ON_CLOSE action runs straight after show rather than at
        // close.
        assertEquals("0 1 1 1", new TimedAd(InterstitialTiming.ON_CLOSE, false).play());
    }
}
