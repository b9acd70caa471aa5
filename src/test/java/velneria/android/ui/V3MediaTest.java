/*
 * Opens the media rubrics through the drawer and follows each into its viewer. It covers gallery
 * and video grids paged by the id before which to fetch, and a gallery's slide show, all-photos
 * grid and share intent. It also covers the built-in player for files, the YouTube player for
 * YouTube videos, an audio item in a document, and the player keeping its position across pause
 * and resume. open selects a rubric and returns its grid once present; play waits for a preview
 * picture, taps it and returns the started player intent. The last test fills the image loader
 * past its request limit with missing pictures.
 */
package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.modelmanagers.images.ImageManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.gallery.GalleryActivity;
import velneria.android.ui.templates.video.VideoPlayerActivity;
import velneria.android.ui.templates.video.YoutubePlayerActivity;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** v3's media from the start: galleries, videos, an audio item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3MediaTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void galleriesArePagedOneShowsItsPhotosAsASlideShowAndAGridAndIsShared() throws Exception {
        SplashScreenActivity activity = v3.start();
        GridView grid = open(activity, "Фотогалереи", R.id.galleries_gridview);
        // the third gallery comes with the next page, asked for after the second one
        v3.await(() -> V3Rule.rows(grid).toString().contains("В музее открылась выставка графики"));
        // Exactly one request asked for galleries before id 201, so the next page was fetched
        // once.
        assertEquals(1, v3.requests("Galleries?beforeGalleryId=201&"));

        V3Rule.click(grid, "Депутаты обсудили новый транспортный план");
        // The grid tap starts GalleryActivity by intent, and building it from that intent brings
        // up the slide show.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // the slide show opens full screen, its texts hidden until a tap
        TextView comment = gallery.findViewById(R.id.gallery_slide_text_description);
        v3.await(() -> "Заседание думы".contentEquals(comment.getText()));
        View play = gallery.findViewById(R.id.gallery_slide_play_pause_button);
        // The first click starts the slide show, and the wait sees the comment move on from the
        // first photo's to the second's.
        play.performClick();
        v3.await(() -> "Карта новых линий".contentEquals(comment.getText()));
        play.performClick();

        gallery.getActionBar().getCustomView().findViewById(R.id.gallery_actionbar_all_button).performClick();
        // The all-photos grid holds the gallery's two photos.
        assertEquals(2, ((GridView) gallery.findViewById(R.id.gallery_all_gridview)).getAdapter().getCount());
        gallery.findViewById(R.id.gallery_all_share_button).performClick();
        // The share button starts an intent that wraps the share intent in EXTRA_INTENT; its text
        // must end with the gallery's path.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("v3/gallery/201"));
    }

    @Test
    public void aPhotoTappedInTheGridOpensWithItsNumber() throws Exception {
        SplashScreenActivity activity = v3.start();
        GridView grid = open(activity, "Фотогалереи", R.id.galleries_gridview);
        v3.await(() -> V3Rule.texts(grid).contains("Депутаты обсудили новый транспортный план"));
        V3Rule.click(grid, "Депутаты обсудили новый транспортный план");
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        v3.await(() -> "Заседание думы".contentEquals(((TextView) gallery.findViewById(R.id.gallery_slide_text_description)).getText()));
        gallery.getActionBar().getCustomView().findViewById(R.id.gallery_actionbar_all_button).performClick();
        GridView photos = gallery.findViewById(R.id.gallery_all_gridview);
        // getView(1, ...) makes the second photo's cell, and clicking it selects that photo. The
        // title counts from 1, so position 1 of two reads "2/2".
        photos.getAdapter().getView(1, null, photos).performClick();
        TextView title = gallery.getActionBar().getCustomView().findViewById(R.id.gallery_actionbar_title);
        assertEquals("2/2", title.getText().toString());
    }

    @Test
    public void videosArePagedANewstubeOnePlaysInThePlayerAYoutubeOneInTheYoutubePlayer() throws Exception {
        SplashScreenActivity activity = v3.start();
        GridView grid = open(activity, "Видео", R.id.videos_gridview);
        v3.await(() -> V3Rule.rows(grid).toString().contains("Музыканты на набережной"));
        // Exactly one request asked for videos before id 501, so the second page was fetched once.
        assertEquals(1, v3.requests("Videos?beforeVideoId=501&"));

        V3Rule.click(grid, "Отчёт губернатора");
        Intent player = play(activity, R.id.video_preview_container);
        VideoView video = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get().findViewById(R.id.video_player_view);
        // The player is given the file URL under v3/video for video 501.
        assertEquals(v3.server.getBaseUrl() + "v3/video/501.mp4", shadowOf(video).getVideoURIString());

        // back to the list through the drawer: Robolectric's back only finishes the activity
        GridView again = open(activity, "Видео", R.id.videos_gridview);
        v3.await(() -> V3Rule.texts(again).contains("Прогулка по выставке"));
        V3Rule.click(again, "Прогулка по выставке");
        player = play(activity, R.id.video_preview_container);
        YoutubePlayerActivity youtube = Robolectric.buildActivity(YoutubePlayerActivity.class, player).setup().get();
        // A YouTube video starts YoutubePlayerActivity, and the texts of its view carry the video
        // id.
        assertEquals("[YouTube Kx7fQ2pLm0A]", V3Rule.texts(youtube.findViewById(R.id.youtube_view)).toString());
    }

    @Test
    public void anAudioAttachedToADocumentPlaysWithItsPicture() throws Exception {
        SplashScreenActivity activity = v3.start();
        V3Rule.openDrawer(activity);
        V3Rule.click(activity.findViewById(R.id.menu_items_list_view), "Культура");
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains("Спектакль по пьесе о старом трамвае встретили овацией."));
        V3Rule.click(V3Rule.page(activity), "Спектакль по пьесе о старом трамвае встретили овацией.");
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains("Интервью с режиссёром"));
        V3Rule.click(V3Rule.page(activity), "Интервью с режиссёром");
        Intent player = play(activity, R.id.audio_preview_container);
        VideoPlayerActivity audio = Robolectric.buildActivity(VideoPlayerActivity.class, player).setup().get();
        // The audio plays in VideoPlayerActivity from its mp3 URL, with the audio preview picture
        // visible.
        assertEquals(v3.server.getBaseUrl() + "v3/audio/601.mp3", shadowOf((VideoView) audio.findViewById(R.id.video_player_view)).getVideoURIString());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.audio_player_preview).getVisibility());
    }

    @Test
    public void aVideoLeftForAMomentGoesOnWhereItWas() throws Exception {
        ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class,
                VideoPlayerActivity.createIntent(RuntimeEnvironment.getApplication(), v3.server.getBaseUrl() + "v3/video/501.mp4")).setup();
        VideoView video = player.get().findViewById(R.id.video_player_view);
        // Robolectric's VideoView does not prepare media itself, so the test calls the prepared
        // listener, with null for the player.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.seekTo(42_000); // watched up to here
        // The activity passes through onPause and onResume. After the second prepare, the position
        // must still read 42,000 ms.
        player.pause().resume();
        shadowOf(video).getOnPreparedListener().onPrepared(null); // the reopened video is ready again
        assertEquals(42_000, video.getCurrentPosition());
        // Running the rest of the lifecycle releases the player's activity.
        player.pause().stop().destroy();
    }

    @Test
    public void picturesThatFailToLoadLeaveRoomForTheNextOnes() throws Exception {
        SplashScreenActivity activity = v3.start();
        open(activity, "Видео", R.id.videos_gridview);
        // the videos page's picture loader, as the page makes it
        KomFragment page = (KomFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // The ImageManager is built as the page builds it, from the page manager's current
        // incremental id and the fragment's connectivity.
        ImageManager images = new ImageManager(activity.getPageManager().getCurrentPageIncrementalId(), page.getPageConnectivity());
        // REQUESTS_LIMIT + 1 loads of missing pictures, ids 0 to the limit, are more than the
        // loader allows at once.
        for (int i = 0; i < ImageLoader.REQUESTS_LIMIT + 1; i++) {
            images.load(v3.server.getBaseUrl() + "img/missing" + i + ".png", i, (id, path) -> { });
        }
        String[] loaded = new String[1];
        // The wait ends only once this callback receives a path, so the failed loads must free
        // their places for this one to load.
        images.load(v3.server.getBaseUrl() + "img/v3doc201.png", 100, (id, path) -> loaded[0] = path);
        v3.await(() -> loaded[0] != null);
        // close is called after the wait so the manager's loads are over before the test ends.
        images.close();
    }

    /** Opens the drawer's rubric and answers the page's grid. */
    private GridView open(SplashScreenActivity activity, String rubric, int grid) throws Exception {
        V3Rule.openDrawer(activity);
        V3Rule.click(activity.findViewById(R.id.menu_items_list_view), rubric);
        // The grid is looked up on each poll because the rubric's page replaces the content frame
        // asynchronously.
        v3.await(() -> V3Rule.page(activity).findViewById(grid) != null);
        return V3Rule.page(activity).findViewById(grid);
    }

    /** Taps the preview of the video or audio page once its picture is there, and answers the player the page starts. */
    private Intent play(SplashScreenActivity activity, int preview) throws Exception {
        v3.await(() -> {
            View container = V3Rule.page(activity).findViewById(preview);
            // Child 0 of the preview container is read as an ImageView. Either a missing container
            // or an empty picture keeps the wait going.
            return container != null && ((ImageView) ((android.view.ViewGroup) container).getChildAt(0)).getDrawable() != null;
        });
        V3Rule.page(activity).findViewById(preview).performClick();
        // getNextStartedActivity returns the intent the tap started and removes it from the queue,
        // so each call sees a fresh intent.
        return shadowOf(activity).getNextStartedActivity();
    }
}
