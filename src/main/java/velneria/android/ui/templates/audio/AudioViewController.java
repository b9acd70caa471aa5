/*
 * Binds one audio item's title, duration, favourite state and thumbnail into an existing view
 * tree, and forwards clicks to an IAudioConnector. The constructor looks up the child views, wires
 * the click listeners and subscribes to the connector. The connector's callbacks later deliver the
 * current item through handleVideoLoaded and favourite status changes through the
 * changeStatusFaveButton listener. Until the first item arrives, preview and share clicks do
 * nothing. The thumbnail is read from a stored local file path when the item has one; otherwise it
 * comes from the connector's loader, which stores the path on the item for the next display.
 */
package velneria.android.ui.templates.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.templates.videos.VideosAdapter;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.INistener;

/**
 * Controller for audio image and text
 */
public final class AudioViewController implements View.OnClickListener {
    /**
     * Callbacks the controller needs from its host: image loading, delivery of the current item,
     * favourite status updates, and handling of preview and favourite clicks.
     */
    public interface IAudioConnector {

        /**
         * Loads image for specified ImageView
         */
        void loadImage(@Nonnull String url, int position, @Nonnull ImageLoader.IImageLoadingListener listener);

        /**
         * Starts task that will load new video. After its completion new video item will be push to iListener.
         */
        void subscribeVideoChanging(@Nonnull INistener<AudioItem> iListener);

        /**
         * Starts task that will change status. After its completion new status will be push to iListener.
         */
        void changeStatusFaveButton(@Nullable IListener<Boolean> listener);

        /**
         * Call active view for start play video
         */
        void handleVideoPreviewClick(@Nonnull AudioItem item);

        /**
         * Call active view for handles 'click' event
         */
        void handleClickFaveButton(AudioItem mAudioItem);


        @Nonnull
        PageManager.StartPageData getStartPageData();
    }

    @Nonnull
    private static final String LOG_TAG = "AudioViewController";
    @Nonnull
    private final IAudioConnector mConnector;
    @Nonnull
    private Context mContext;
    private View mAudioContainer;
    private ImageButton mShareButton;
    private ImageButton mFaveButton;
    private TextView mTitleTextView;
    private TextView mDurationTextView;
    private ImageView mPreviewImageView;
    private AudioItem mAudioItem;

    /**
     * The new instance is not returned; it stays reachable through the listeners it registers on
     * the views and with the connector.
     */
    public static void initAudioViewController(@Nonnull Context context,
                                               @Nonnull View audioRootView,
                                               @Nonnull IAudioConnector audioConnector,
                                               @Nonnull Config config) {
        new AudioViewController(context, audioRootView, audioConnector, config);
    }

    private AudioViewController(@Nonnull final Context context,
                                @Nonnull final View audioRootView,
                                @Nonnull final IAudioConnector audioConnector,
                                @Nonnull Config config) {
        mContext = context;
        mConnector = audioConnector;
        mTitleTextView = (TextView) audioRootView.findViewById(R.id.audio_title_textview);
        mDurationTextView = (TextView) audioRootView.findViewById(R.id.audio_duration_textview);
        mPreviewImageView = (ImageView) audioRootView.findViewById(R.id.audio_image_thumbnail);
        mAudioContainer = audioRootView.findViewById(R.id.audio_preview_container);
        mShareButton = (ImageButton) audioRootView.findViewById(R.id.audio_share_button);
        mFaveButton = (ImageButton) audioRootView.findViewById(R.id.audio_fave_button);

        View audioShareFaveContainer = audioRootView.findViewById(R.id.audio_sharefave_container);
        // The share/fave container is optional in the layout; when present it is hidden on tablet
        // configurations and shown otherwise.
        if (audioShareFaveContainer != null) {
            final int visibility = config.isTabletView() ? View.GONE : View.VISIBLE;
            audioShareFaveContainer.setVisibility(visibility);
        }

        mAudioContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preview clicks made before any item is delivered are ignored.
                if (mAudioItem != null) mConnector.handleVideoPreviewClick(mAudioItem);
            }
        });
        // Both buttons go to the onClick below, which tells them apart by view id.
        mShareButton.setOnClickListener(this);
        mFaveButton.setOnClickListener(this);

        // Each item the connector pushes replaces the shown one through handleVideoLoaded.
        audioConnector.subscribeVideoChanging(new INistener<AudioItem>() {
            @Override
            public void handle(@Nonnull AudioItem audioItem) {
                handleVideoLoaded(audioItem);
            }
        });
        audioConnector.changeStatusFaveButton(new IListener<Boolean>() {
            @Override
            public void handle(@Nullable Boolean aBoolean) {
                // The reported status is written onto the current item and then reflected in the
                // button icon.
                mAudioItem.setInFavorites(aBoolean);
                changeIconFavorites();
            }
        });


    }

    /**
     * Chooses the filled or empty favourite icon from the current item's favourite flag.
     */
    private void changeIconFavorites() {
        if (mAudioItem.getInFavorites())
            mFaveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_important));
        else
            mFaveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_not_important));
    }

    /**
     * Makes audioItem current and refills the title, the formatted duration, the favourite icon
     * and the thumbnail.
     */
    private void handleVideoLoaded(AudioItem audioItem) {
        mAudioItem = audioItem;

        mTitleTextView.setText(mAudioItem.getTitle());
        final String durationString = VideosAdapter.getDurationString(mAudioItem.getDuration());
        mDurationTextView.setText(durationString);

        //change status button FAVORITES
        changeIconFavorites();

        String thumbnailPath = mAudioItem.getThumbnailPath();
        // A stored path means the thumbnail was fetched before, so Picasso reads it from that file
        // instead of loading it again.
        if (thumbnailPath != null) Picasso.with(mContext).load(new File(thumbnailPath)).into(mPreviewImageView);

        else {
            // Captured so the load callback can tell whether the item it was started for is still
            // the current one.
            final AudioItem item = mAudioItem;
            mConnector.loadImage(item.getThumbnail(), 0, new ImageLoader.IImageLoadingListener() {
                @Override
                public void onImageLoaded(int id, @Nonnull String imagePath) {
                    // If another item became current while the image loaded, the image is not
                    // shown, but the path is still saved on its own item so a later display can
                    // reuse the file.
                    if (item == mAudioItem) mPreviewImageView.setImageDrawable(Drawable.createFromPath(imagePath));
                    item.setThumbnailPath(imagePath);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        // Sharing needs a current item; the shared text is the title and the URL separated by
        // CRLF.
        if (viewId == R.id.audio_share_button && mAudioItem != null) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // FLAG_ACTIVITY_NEW_DOCUMENT asks the system to open the share target in its own
            // document task.
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            sendIntent.putExtra(Intent.EXTRA_TEXT, mAudioItem.getTitle() + "\r\n" + mAudioItem.getUrl());
            // The chooser title is a fixed string literal rather than a string resource.
            mContext.startActivity(Intent.createChooser(sendIntent,
                    "\u041f\u043e\u0434\u0435\u043b\u0438\u0442\u044c\u0441\u044f"));

        } else if (viewId == R.id.audio_fave_button) {
            // Toggling is left to the connector; the new state comes back through the
            // changeStatusFaveButton listener registered in the constructor.
            mConnector.handleClickFaveButton(mAudioItem);
        }
    }
}
