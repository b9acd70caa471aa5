/*
 * Plays a network video given by an Intent extra in a full-screen PausableVideoView, with an
 * optional local image drawn over it. onCreate checks the extras, shows a blocking progress dialog
 * and wires the listeners. The prepared listener dismisses the dialog, seeks to mVideoProgress and
 * starts playback. onPause records the position and suspends the view, onResume resumes it, and
 * onSaveInstanceState carries the position across recreation. A self-reposting runnable polls the
 * system UI visibility every UPDATE_DELAY ms to show the media controller when the bars reappear,
 * and it restores low-profile mode once the controller hides. Audio focus is requested on start
 * and resume, and gaining it stops RadioService.
 */
package velneria.android.ui.templates.video;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.templates.radio.RadioService;
import velneria.android.ui.utils.view.PausableVideoView;

import timber.log.Timber;

/**
 * Plays the URL from createIntent in a PausableVideoView, optionally with an image file shown over
 * it. It holds audio focus from onStart and onResume to onPause, and stops RadioService whenever focus is
 * gained.
 */
public class VideoPlayerActivity
        extends Activity
        implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Intent extra key for the optional local image path; the same constant is written by
     * createIntent and read in onCreate, so only that pairing matters.
     */
    @Nonnull
    private static final String BF_PATH = "AudioPlayerActivity.path";

    @Nonnull
    private static final String BF_URL = "VideoPlayerActivity.url";

    /**
     * Bundle key under which onSaveInstanceState stores the playback position, read back in
     * onCreate.
     */
    @Nonnull
    private static final String BF_VIDEO_PROGRESS =
            "VideoPlayerActivity.videoProgress";
    /**
     * Message for the exceptions thrown when the launching Intent lacks the URL extra;
     * YoutubePlayerActivity reuses it.
     */
    @Nonnull
    public static final String ILLEGAL_ARG_EXCEPTION_DESCRIPTION =
            "Activity must be launched using intent created by createIntent method";

    /**
     * Builds the launch Intent without an overlay image, so onCreate leaves the image view as the
     * layout defines it.
     */
    @Nonnull
    public static final Intent createIntent(@Nonnull final Context context,
                                            @Nonnull final String url) {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(BF_URL, url);
        return intent;
    }

    /**
     * Like the two-argument variant, but also carries a local file path; onCreate then makes the
     * preview ImageView visible and loads that file into it.
     */
    @Nonnull
    public static final Intent createIntent(@Nonnull final Context context,
                                            @Nonnull final String url,
                                            @Nonnull final String path) {
        final Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra(BF_URL, url);
        intent.putExtra(BF_PATH, path);
        return intent;
    }

    @Nonnull
    public static final String LOG_TAG = "VideoPlayerActivity";

    /**
     * Polling interval in milliseconds for the controller-visibility runnable started by
     * startUpdateThread.
     */
    private static final int UPDATE_DELAY = 100;

    /**
     * Thread that makes the first call of the polling runnable; startUpdateThread only creates a
     * new one when this is null or interrupted.
     */
    private Thread updateThread;

    private MediaController mMediaController;

    @Nonnull
    private String mUrl;

    private PausableVideoView mVideoView;

    /**
     * Position to seek to once prepared. It stays 0 (start of video) unless saved state or the last
     * pause carries one.
     */
    private int mVideoProgress;

    private ProgressDialog mProgressDialog;

    private ImageView mAudioView;

    /**
     * Configuration captured once in onCreate; the polling runnable reads its orientation to
     * choose a branch.
     */
    private Configuration configuration;

    private AudioManager mAudioManager;

    /**
     * Whether video was playing at the last onPause; onSaveInstanceState uses it to decide whether
     * mVideoProgress is worth saving once the view has stopped playing.
     */
    private boolean mWasPlaying;

    /**
     * Set in onDestroy; the polling runnable checks it first and stops reposting itself once it is
     * true.
     */
    private boolean mDestroyed;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kom_video_player_layout);
        Timber.tag(LOG_TAG);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
        }
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        configuration = getResources().getConfiguration();
        // Получение и проверка данных запуска
        final Intent startIntent = getIntent();
        // A missing Intent or a missing URL extra aborts creation, so every later use of mUrl can
        // rely on a non-null value.
        if (startIntent == null) {
            throw new IllegalArgumentException(ILLEGAL_ARG_EXCEPTION_DESCRIPTION);
        }
        final String url = startIntent.getStringExtra(BF_URL);
        if (url == null) {
            throw new IllegalArgumentException(ILLEGAL_ARG_EXCEPTION_DESCRIPTION);
        }
        // настройка progress dialog
        mProgressDialog = new ProgressDialog(this);
        // The dialog can't be cancelled and stays up until the player is prepared or reports an
        // error; both listeners below dismiss it.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCancelable(false);
        final String progressMessage = getString(R.string.kom_videoplayer_progress_message);
        mProgressDialog.setMessage(progressMessage);
        mProgressDialog.show();
        // Only a recreated activity restores a position; a fresh launch keeps 0, so playback
        // starts from the beginning.
        if (savedInstanceState != null) {
            mVideoProgress = savedInstanceState.getInt(BF_VIDEO_PROGRESS, 0);
        }
        // Инициализация полей
        mUrl = url;
        // Поиск и настройка VideoView
        mVideoView = (PausableVideoView) findViewById(R.id.video_player_view);
        // если передан путь к изображению, показываем его поверх плеера
        final String path = startIntent.getStringExtra(BF_PATH);
        // The image view is looked up only when a path was passed; otherwise mAudioView stays null
        // and the view keeps its layout visibility.
        if (path != null) {
            mAudioView = (ImageView) findViewById(R.id.audio_player_preview);
            mAudioView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(new File(path)).into(mAudioView);
        }
        // The argument false builds the controller without fast-forward and rewind buttons. While
        // the controller is showing, it receives key events itself, so Back is caught here to
        // finish the activity and is still passed on.
        mMediaController = new MediaController(this, false) {

            @Override
            public boolean dispatchKeyEvent(final KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    finish();
                }
                return super.dispatchKeyEvent(event);
            }
        };
        mMediaController.setAnchorView(mVideoView);
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoURI(Uri.parse(mUrl));
        mVideoView.requestFocus();
        mVideoView.setOnErrorListener(
                new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
                        // Dismisses the loading dialog so a failed stream does not leave it
                        // covering the screen; returning false reports the error as not handled by
                        // this listener.
                        mProgressDialog.dismiss();
                        return false;
                    }
                });
        mVideoView.setOnPreparedListener(
                new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(final MediaPlayer mp) {
                        mProgressDialog.dismiss();
                        // Runs on every prepare, so playback jumps to whatever mVideoProgress
                        // holds then; for example, a pause at 42000 stored by onPause makes the
                        // next prepare seek to 42000 instead of 0.
                        mVideoView.seekTo(mVideoProgress);
                        mVideoView.start();
                    }
                });
        // Enters low-profile mode before the polling runnable starts, so the runnable begins from
        // the state it later restores.
        updateLayout();
        startUpdateThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Focus is also requested in onStart; on a normal launch both run, and onPause releases
        // it.
        requestAudioFocus();
        mVideoView.resume();
        // Logs a video event with the URL on every resume, so a single playback can produce
        // several events.
        final Map<String, String> flurryArgument = new HashMap<>();
        flurryArgument.put(getResources().getString(R.string.flurry_argument_id), mUrl);
        FlurryAgent.logEvent(getResources().getString(R.string.event_video), flurryArgument);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
        requestAudioFocus();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playing state and position are read before suspend, so they reflect playback as the user
        // left it.
        mWasPlaying = mVideoView.isPlaying();
        final int position = mVideoView.getCurrentPosition();
        // A position of 0 does not overwrite earlier progress, for example when pausing again
        // before the view has prepared after a resume.
        if (position > 0) {
            mVideoProgress = position;
        }
        mVideoView.suspend();
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Makes the polling runnable stop at its next tick before playback is released.
        mDestroyed = true;
        mVideoView.stopPlayback();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FlurryAgent.logEvent(getResources().getString(R.string.event_template_back_button));
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the live position if video is still playing; otherwise saves the value onPause
        // recorded if video was playing then. If neither holds, nothing is stored and onCreate
        // falls back to 0.
        if (mVideoView.isPlaying()) {
            outState.putInt(BF_VIDEO_PROGRESS, mVideoView.getCurrentPosition());
        } else if (mWasPlaying) {
            outState.putInt(BF_VIDEO_PROGRESS, mVideoProgress);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies low-profile mode and hides the controller after a configuration change that
        // this activity receives itself.
        updateLayout();
    }

    @SuppressLint("InlinedApi")
    private void updateLayout() {
        // SYSTEM_UI_FLAG_LOW_PROFILE exists from API 14, so older versions skip it; InlinedApi is
        // suppressed for that reason.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            findViewById(android.R.id.content).getRootView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }
        mMediaController.hide();
    }

    @SuppressLint("InlinedApi")
    private void startUpdateThread() {
        // Keeps repeated calls from starting a second poller while one already exists.
        if (updateThread == null || updateThread.isInterrupted()) {
            updateThread = new Thread(new Runnable() {
                // These fields are initialised when the runnable is constructed in onCreate on the
                // UI thread, so mHandler is bound to the main looper and every repost runs there.
                private View main_layout = findViewById(android.R.id.content).getRootView();
                private Handler mHandler = new Handler();
                // Lets the controller be shown once per reappearance of the system bars; it is
                // reset only after the controller has hidden again.
                private boolean canShow = true;
                @Override
                public void run() {
                    // периодически показываем контроллер, когда системный интерфейс снова виден
                    if (mDestroyed) {
                        return;
                    }
                    // Schedules the next tick before doing any work, so the loop keeps running
                    // every UPDATE_DELAY ms until mDestroyed is set.
                    mHandler.postDelayed(this, UPDATE_DELAY);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        int uiOptions = main_layout.getSystemUiVisibility();
                        // A visibility of 0 means no system UI flags are set, which is what a
                        // touch clearing low-profile mode produces; only then, in landscape, is
                        // the controller considered.
                        if (uiOptions == 0 && mMediaController != null && configuration != null && configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            try {
                                if (!mMediaController.isShowing() && canShow) {
                                    mMediaController.show();
                                    canShow = false;
                                }
                            } catch (WindowManager.BadTokenException ex) {
                                Timber.e(ex.getMessage());
                            } finally {
                                // Trace: a touch clears the flags, a tick shows the controller and
                                // clears canShow, and the controller later hides. The next tick
                                // skips show because canShow is false, then sets low profile here
                                // and sets canShow back to true. Ticks after that see non-zero
                                // flags and do nothing.
                                if (!mMediaController.isShowing()) {
                                    main_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                    canShow = true;
                                }
                            }
                        } else if (uiOptions == 0 && mMediaController != null && configuration != null && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                            try {
                                if (!mMediaController.isShowing() && canShow) {
                                    mMediaController.show();
                                    canShow = false;
                                }
                            } catch (WindowManager.BadTokenException ex) {
                                Timber.e(ex.getMessage());
                            } finally {
                                if (!mMediaController.isShowing()) {
                                    main_layout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                                    canShow = true;
                                }
                            }
                        }
                    }
                }
            });
            updateThread.start();
        }
    }

    private void requestAudioFocus() {
        // Requests lasting focus on the music stream; the returned result is ignored and later
        // changes arrive in onAudioFocusChange.
        mAudioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            // Gaining focus stops RadioService; every other focus change, including losses, is
            // ignored and does not pause the video.
            case AudioManager.AUDIOFOCUS_GAIN:
                stopService(new Intent(this, RadioService.class));
                break;
            default:
                break;
        }
    }
}
