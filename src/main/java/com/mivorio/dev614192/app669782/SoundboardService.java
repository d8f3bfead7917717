/*
 * An AudioService that takes intents carrying soundboard action strings and passes them to the
 * inherited playback operations. onStartCommand compares the intent's action with each string and
 * calls the matching method. The five action getters return the same strings for play, pause,
 * skip, stop and rewind, while URL, PAUSE_IF_PLAYING and PLAY_IF_PAUSED are matched only in
 * onStartCommand. The playback callbacks are final with empty bodies, so this class does nothing
 * when they fire. When the player is prepared, the state becomes Playing, the notification shows
 * the title, and playback starts.
 */
package com.mivorio.dev614192.app669782;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
    /**
     * Each of the six playback callbacks below is final and empty.
     */
    @Override
    protected final void onPlaybackStarted()
    {
    }

    @Override
    protected final void onPlaybackCompleted()
    {
    }

    @Override
    protected final void onTitleChanged(String title)
    {
    }

    @Override
    protected final void onProgress(String title, long progress)
    {
    }

    @Override
    protected final void onPlaybackPaused()
    {
    }

    @Override
    protected final void onPlaybackStopped()
    {
    }

    @Override
    final int getSourceType()
    {
        return 1;
    }

    @Override
    final int getLoadType()
    {
        return 2;
    }

    @Override
    public final String getPlayAction()
    {
        return "com.mivorio.dev614192.app669782.soundboard.action.PLAY";
    }

    @Override
    public final String getPauseAction()
    {
        return "com.mivorio.dev614192.app669782.soundboard.action.PAUSE";
    }

    @Override
    public final String getSkipAction()
    {
        return "com.mivorio.dev614192.app669782.soundboard.action.SKIP";
    }

    @Override
    public final String getStopAction()
    {
        return "com.mivorio.dev614192.app669782.soundboard.action.STOP";
    }

    @Override
    public final String getRewindAction()
    {
        return "com.mivorio.dev614192.app669782.soundboard.action.REWIND";
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        updatePlaybackState(AudioService.State.Playing);
        
        // The notification text joins the current title with the localized playing label, for
        // example "Bell (playing)" when the title is "Bell" and the label reads "playing".
        String notif = getCurrentTitle() + " (" + getString(R.string.audio_notification_playing) + ")";
        updateNotification(notif);

        startPlayback();
    }

    @Override
    final void play(Intent intent)
    {
        // When already playing, restart from the beginning
        if (state == AudioService.State.Playing && player != null && player.hasFeature(Player.Feature.SEEK_TO))
        {
            player.seekTo(0);
        }  

        // Seeking happens before the inherited play runs, so a sound that is already playing
        // continues from position 0.
        super.play(intent);
    }

    @Override
    final void updatePlaybackState()
    {
        // This form only requests music-stream audio focus when it is not already Focused, and
        // records Focused only if the helper grants it. A null helper or a refused request leaves
        // audioFocus unchanged.
        if (audioFocus != AudioService.AudioFocus.Focused &&
                audioFocusHelper != null && audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
            audioFocus = AudioService.AudioFocus.Focused;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if(intent != null)
        {
            String action = intent.getAction();

            if("com.mivorio.dev614192.app669782.soundboard.action.PLAY".equals(action)) // Play
            {
                play(intent);
            }
            else if("com.mivorio.dev614192.app669782.soundboard.action.PAUSE".equals(action)) // Pause
            {
                pause(true);
            }
            else if("com.mivorio.dev614192.app669782.soundboard.action.SKIP".equals(action)) // Next
            {
                skip();
            }
            else if("com.mivorio.dev614192.app669782.soundboard.action.STOP".equals(action)) // Stop
            {
                stop();
            }
            else if("com.mivorio.dev614192.app669782.soundboard.action.REWIND".equals(action)) // Rewind
            {
                rewind();
            }
            else if ("com.mivorio.dev614192.app669782.soundboard.action.URL".equals(action))
            {
                playUrl(intent);
            }
            else if ("com.mivorio.dev614192.app669782.soundboard.action.PAUSE_IF_PLAYING".equals(action))
            {
                pauseIfPlaying();
            }
            else if ("com.mivorio.dev614192.app669782.soundboard.action.PLAY_IF_PAUSED".equals(action))
            {
                playIfPaused(intent);
            }
        }
        // A null intent or an unrecognized action does nothing. START_NOT_STICKY means the system
        // does not recreate the service after killing it until another intent arrives.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Each bind returns a new binder that wraps this service instance.
        return new ServiceBinder<>(this);
    }
}
