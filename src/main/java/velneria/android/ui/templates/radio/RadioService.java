/*
 * kom.action.PLAY builds a MediaPlayer for the static song URL, requests audio focus and prepares
 * the stream asynchronously. Playback starts in the prepared callback unless focus has already
 * gone for a while. onAudioFocusChange pauses or resumes using mPlayButPause and mPrepared, and
 * onDestroy releases the player and the focus. The service is on the Otto bus from onCreate, so
 * produceRadioSwitchEvent answers new subscribers, and it leaves the bus only after posting its
 * final stopped event. A failure to open or play the stream stops the service.
 */
package velneria.android.ui.templates.radio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.app.VelneriaBaseService;

import timber.log.Timber;

/**
 * Plays the radio stream set by setSong. kom.action.PLAY starts it, kom.action.STOP stops it and
 * the service, and so does stopping the service. The stream pauses while another player holds
 * the audio focus for a while and stops when it takes the focus for good. Every change of state
 * is posted on the bus as a RadioSwitchEvent, and a new subscriber gets the current one.
 */
public class RadioService extends VelneriaBaseService implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Matched by onStartCommand against the intent's action; any other action is ignored.
     */
    public static final String ACTION_PLAY = "kom.action.PLAY";
    public static final String ACTION_STOP = "kom.action.STOP";

    /**
     * Static, so the URL set before starting the service outlives any one instance of it.
     */
    @Nullable
    private static String sSong;

    /**
     * onCreate registers on it right after super.onCreate, so it must be injected by then.
     */
    @Inject
    Bus mBus;

    @Nullable
    private MediaPlayer mPlayer;
    /**
     * True while another player holds the focus for a while; the prepared callback reads it, and
     * every event reports it.
     */
    private boolean mPlayButPause;
    /**
     * pause and start are only called once the stream is prepared; before that a focus change only
     * sets mPlayButPause.
     */
    private boolean mPrepared;

    /**
     * The stream URL that the next kom.action.PLAY plays.
     */
    public static void setSong(@Nullable String url) {
        sSong = url;
    }

    public static class RadioSwitchEvent {
        private final boolean mRadioPlay;
        private final boolean mPlayButPause;

        public RadioSwitchEvent(boolean radioPlay, boolean playButPause) {
            mRadioPlay = radioPlay;
            mPlayButPause = playButPause;
        }

        public boolean isRadioPlay() {
            return mRadioPlay;
        }

        public boolean isPlayButPause() {
            return mPlayButPause;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBus.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent == null ? null : intent.getAction();
        // A second PLAY while a player exists does nothing, and without a song set PLAY does
        // nothing.
        if (ACTION_PLAY.equals(action) && mPlayer == null && sSong != null) {
            play(sSong);
        } else if (ACTION_STOP.equals(action)) {
            stopSelf();
        }
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    private void play(String url) {
        final MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                // If the focus went away for a while during preparation, the stream stays paused
                // until the focus returns.
                if (!mPlayButPause) {
                    mp.start();
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Timber.w("Radio stream error " + what + "/" + extra);
                stopSelf();
                // True marks the error as handled, so the player does not go on to call
                // onCompletion.
                return true;
            }
        });
        try {
            player.setDataSource(url);
        } catch (IOException e) {
            Timber.w(e, "Radio stream can't be opened");
            player.release();
            stopSelf();
            return;
        }
        // Assigned only once the data source is accepted, so a stream that can't be opened is
        // never reported as playing.
        mPlayer = player;
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        player.prepareAsync();
        // Posted after mPlayer is set, so the event reads as playing even though preparation is
        // still running.
        mBus.post(produceRadioSwitchEvent());
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        if (mPlayer == null) {
            return;
        }
        // A permanent loss ends playback and the service.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            stopSelf();
            return;
        }
        // Every change other than a gain, including a transient loss where ducking is allowed,
        // pauses the stream rather than lowering its volume.
        mPlayButPause = focusChange != AudioManager.AUDIOFOCUS_GAIN;
        if (mPrepared && mPlayButPause) {
            mPlayer.pause();
        } else if (mPrepared) {
            mPlayer.start();
        }
        mBus.post(produceRadioSwitchEvent());
    }

    @Produce
    public RadioSwitchEvent produceRadioSwitchEvent() {
        // radioPlay is true from play until onDestroy, whether the stream is preparing, paused or
        // playing.
        return new RadioSwitchEvent(mPlayer != null, mPlayButPause);
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(this);
        }
        // Reset so that the final event reads as stopped, not paused.
        mPlayButPause = false;
        mBus.post(produceRadioSwitchEvent());
        // Unregistered only after the final post, and before the base class is torn down.
        mBus.unregister(this);
        super.onDestroy();
    }
}
