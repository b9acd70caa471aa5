/*
 * Plays a YouTube video through the YouTube Android Player API, taking the video id from the
 * launching Intent. onCreate checks the extra and starts initializing the player view with the API
 * key. On success the video is loaded unless the player restored its own state; a recoverable
 * failure shows a dialog whose result triggers another initialize. Flurry sessions span onStart to
 * onStop, and each resume logs a video event with the id.
 */
package velneria.android.ui.templates.video;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import velneria.android.ui.R;

public class YoutubePlayerActivity
        extends YouTubeBaseActivity
        implements YouTubePlayer.OnInitializedListener {

    @Nonnull
    private static final String BF_VIDEO_ID = "YoutubePlayerActivity.videoId";

    /**
     * Request code for the recovery dialog; onActivityResult retries initialization only for this
     * code.
     */
    private static final int RECOVERY_DIALOG_REQUEST = 1;

    @Nonnull
    private String mDeveloperKey;

    /**
     * The initial value is always replaced in onCreate, which throws when the extra is missing.
     */
    @Nonnull
    private String mVideoId = "wKJ9KzGQq0w";

    /**
     * The url argument is stored as the video id and later passed unchanged to loadVideo, so
     * callers must pass a YouTube video id.
     */
    @Nonnull
    public static final Intent createIntent(@Nonnull final Context context,
                                            @Nonnull final String url) {
        final Intent intent = new Intent(context, YoutubePlayerActivity.class);
        intent.putExtra(BF_VIDEO_ID, url);
        return intent;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key is read before initialize below and kept for the retry in onActivityResult.
        mDeveloperKey = getString(R.string.kom_youtube_android_api_key);
        setContentView(R.layout.kom_youtube_player_layout);
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setIcon(getResources().getDrawable(R.drawable.ab_logo));
        }
        //Получение и проверка данных запуска
        final Intent startIntent = getIntent();
        // A missing Intent or extra aborts with the message shared with VideoPlayerActivity.
        if (startIntent == null) {
            throw new IllegalArgumentException(VideoPlayerActivity.ILLEGAL_ARG_EXCEPTION_DESCRIPTION);
        }
        final String url = startIntent.getStringExtra(BF_VIDEO_ID);
        if (url == null) {
            throw new IllegalArgumentException(VideoPlayerActivity.ILLEGAL_ARG_EXCEPTION_DESCRIPTION);
        }
        //Инициализация полей
        mVideoId = url;
        final YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
        // Initialization completes asynchronously; the result arrives through
        // onInitializationSuccess or onInitializationFailure.
        youTubeView.initialize(mDeveloperKey, this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));
    }

    @Override
    protected void onResume() {
        super.onResume();
        final Map<String, String> flurryArgument = new HashMap<>();
        flurryArgument.put(getResources().getString(R.string.flurry_argument_id), mVideoId);
        FlurryAgent.logEvent(getResources().getString(R.string.event_video), flurryArgument);
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FlurryAgent.logEvent(getResources().getString(R.string.event_template_back_button));
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Results with other request codes are ignored.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry player initialization after the recovery dialog
            getYouTubePlayerProvider().initialize(mDeveloperKey, this);
        }
    }

    @Override
    public void onInitializationSuccess(final YouTubePlayer.Provider provider,
                                        final YouTubePlayer player,
                                        final boolean wasRestored) {
        /** Start buffering **/
        if (!wasRestored) {
            // A restored player keeps its previous video and position, so loading only on a fresh
            // start avoids restarting it.
            player.loadVideo(mVideoId);
        }
    }

    @Override
    public void onInitializationFailure(final YouTubePlayer.Provider provider,
                                        final YouTubeInitializationResult errorReason) {
        if (errorReason.isUserRecoverableError()) {
            // Errors the user can fix get the library's dialog, whose outcome returns to
            // onActivityResult with RECOVERY_DIALOG_REQUEST.
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
        } else {
            // Any other failure shows a long toast with the result's text.
            final String errorMessage =
                    String.format("Error youtube player: %s", errorReason.toString());
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        // The layout's player view serves as the provider used when initialization is retried.
        return (YouTubePlayerView) findViewById(R.id.youtube_view);
    }
}
