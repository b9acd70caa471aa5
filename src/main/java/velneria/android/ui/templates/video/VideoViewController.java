/*
 * Binds one video's title, duration, thumbnail and favorite state into a fragment's views, and
 * routes preview, share and favorite clicks. The static initializer builds an instance that stays
 * reachable only through the listeners it registers on the views and the connector. The connector
 * pushes each new video through subscribeVideoChanging into handleVideoLoaded. That method
 * replaces the current item and loads its thumbnail either from a cached file or through
 * connector.loadImage. Favorite state comes back from the connector through
 * changeStatusFaveButton, which updates the item and the icon; the fave button itself only reports
 * the current state to the connector.
 */
package velneria.android.ui.templates.video;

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
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.templates.videos.VideoItem;
import velneria.android.ui.templates.videos.VideosAdapter;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.INistener;

public final class VideoViewController implements View.OnClickListener {
    @Nonnull
    private static final String LOG_TAG = VideoViewController.class.getSimpleName();

    /**
     * Коннектор к данным видеофрагмента
     */
    public interface IVideoConnector {
        /**
         * Получить данные стартовой страницы
         *
         * @return данные стартовой страницы
         */
        @Nonnull
        PageManager.StartPageData getStartPageData();

        /**
         * Установить слушателя смены видео для фрагмента
         *
         * @param videoNistener слушатель смены видео для фрагмента
         */
        void subscribeVideoChanging(@Nonnull INistener<VideoFragment.VideoWithFavoritesField> videoNistener);

        /**
         * Отобразить плеер для данного видео
         *
         * @param videoItem видео, которое должно быть отображено
         */
        void handleVideoPreviewClick(@Nonnull VideoItem videoItem);

        /**
         * Загрузить изображение на устройство
         *
         * @param imageUrl          url изображения, которое необходимо загрузить
         * @param viewId            id вью, запросившего загрузку
         * @param imageLoadListener слушатель события загрузки
         */
        void loadImage(@Nonnull String imageUrl, int viewId, @Nonnull ImageLoader.IImageLoadingListener imageLoadListener);

        /**
         * Изменить статус кнопки избранного
         *
         * @param changeStatusFaveButtonListener listener для обработки изменения статуса кнопки отображения/добавления в избранное
         */
        void changeStatusFaveButton(@Nullable IListener<Boolean> changeStatusFaveButtonListener);

        /**
         * Receives the bound item together with whether it is currently a favorite.
         */
        void handleClickFaveButton(final VideoItem videoItem, boolean isInFavorites);
    }

    /**
     * Инициализировать видеоконтроллер
     *
     * @param context      контекст
     * @param viewRoot     корень видео фрагмента
     * @param connector    коннектор видеоконтроллера и фрагмента
     */

    public static void initVideoViewController(@Nonnull final Context context,
                                               @Nonnull final IPageConnectivity pageConnectivity,
                                               @Nonnull final View viewRoot,
                                               @Nonnull final IVideoConnector connector,
                                               final IErrorManager errorManager,
                                               @Nonnull Config config) {
        // The new instance is not returned; it stays alive through the click and connector
        // listeners its constructor registers.
        new VideoViewController(context, pageConnectivity, viewRoot, connector, errorManager, config);
    }

    /**
     * Current item, null until the first video arrives; all click handlers do nothing while it is
     * null.
     */
    private VideoItem mVideoItem;
    private VideoFragment.VideoWithFavoritesField mVideoWithFavoritesField;
    @Nonnull
    private final IVideoConnector mConnector;
    @Nonnull
    private Context mContext;
    private TextView mTitleTextView;
    private TextView mDurationTextView;
    private ImageView mPreviewImageView;
    private View mVideoContainer;
    private ImageButton mShareButton, mFaveButton;

    private VideoViewController(@Nonnull final Context context,
                                @Nonnull final IPageConnectivity pageConnectivity,
                                @Nonnull final View viewRoot,
                                @Nonnull final IVideoConnector connector,
                                final IErrorManager errorManager,
                                @Nonnull Config config) {
        mContext = context;
        mConnector = connector;
        mTitleTextView = (TextView) viewRoot.findViewById(R.id.video_title_textview);
        mDurationTextView = (TextView) viewRoot.findViewById(R.id.video_duration_textview);
        mPreviewImageView = (ImageView) viewRoot.findViewById(R.id.video_image_thumbnail);
        mVideoContainer = viewRoot.findViewById(R.id.video_preview_container);
        View sharefave_container = viewRoot.findViewById(R.id.video_sharefave_container);
        // The share/favorite row is optional in the layout; when present, it is hidden if
        // config.isTabletView() is true and shown otherwise.
        if (sharefave_container != null) {
            sharefave_container.setVisibility(config.isTabletView() ? View.GONE : View.VISIBLE);
        }
        mShareButton = (ImageButton) viewRoot.findViewById(R.id.video_share_button);
        mFaveButton = (ImageButton) viewRoot.findViewById(R.id.video_fave_button);
        //Ставим слушатель для воспроизведения видео
        mVideoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Taps on the preview before the first video is bound are ignored.
                if (mVideoItem != null) {
                    mConnector.handleVideoPreviewClick(mVideoItem);
                }
            }
        });
        mShareButton.setOnClickListener(this);
        mFaveButton.setOnClickListener(this);
        //Установка слушателя смены видео
        connector.subscribeVideoChanging(new INistener<VideoFragment.VideoWithFavoritesField>() {
            @Override
            public void handle(@Nonnull final VideoFragment.VideoWithFavoritesField item) {
                handleVideoLoaded(item);
            }
        });
        // This listener writes into mVideoWithFavoritesField, so the connector must call it only
        // after at least one video has been delivered through subscribeVideoChanging.
        mConnector.changeStatusFaveButton(new IListener<Boolean>() {
            @Override
            public void handle(@Nullable Boolean isInFavorites) {
                mVideoWithFavoritesField.setInFavorites(isInFavorites);
                changeIconFavorites();
            }
        });
    }

    private void changeIconFavorites() {
        // Picks the important or not-important icon from the bound item's favorite flag, so a
        // video must already be bound.
        if (mVideoWithFavoritesField.isInFavorites())
            mFaveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_important));
        else
            mFaveButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_action_not_important));
    }

    /**
     * Обработать загруженное видео (байндинг с данными)
     *
     * @param item видео для последующего отображения
     */
    private void handleVideoLoaded(final VideoFragment.VideoWithFavoritesField item) {
        mVideoWithFavoritesField = item;
        mVideoItem = item.getItem();
        mTitleTextView.setText(mVideoItem.getTitle());
        final String durationString = VideosAdapter.getDurationString(mVideoItem.getDuration());
        mDurationTextView.setText(durationString);

        changeIconFavorites();

        // A non-null thumbnailPath means the image is already on the device, so Picasso reads the
        // file directly; otherwise the connector downloads it.
        final String thumbnailPath = mVideoItem.getThumbnailPath();
        if (thumbnailPath != null) {
            Picasso.with(mContext).load(new File(thumbnailPath)).into(mPreviewImageView);
        } else {
            // Captures the item so the callback can tell whether a different video was bound while
            // the download ran.
            final VideoItem loadingItem = mVideoItem;
            // View id 0 is passed, and the callback ignores the id it gets back.
            mConnector.loadImage(loadingItem.getThumbnail(), 0, new ImageLoader.IImageLoadingListener() {
                @Override
                public void onImageLoaded(final int viewID, @Nonnull final String imagePath) {
                    // The path is stored on the item even when it is no longer shown, so a later
                    // bind of the same item takes the cached-file branch.
                    loadingItem.setThumbnailPath(imagePath);
                    // Identity check drops stale results: if video A's download finishes after B
                    // was bound, A's path is recorded but B's preview is left untouched.
                    if (loadingItem != mVideoItem) {
                        return;
                    }
                    final Drawable drawable = Drawable.createFromPath(imagePath);
                    mPreviewImageView.setImageDrawable(drawable);
                }
            });
        }
    }

    @Override
    public void onClick(final View v) {
        int id = v.getId();
        // Clicks on either button before a video is bound are ignored.
        if (mVideoItem == null || mVideoWithFavoritesField == null) {
            return;
        }
        if (id == R.id.video_share_button) {
            Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("text/plain");
            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the chosen share target to be cleared from
            // this task when the task is reset.
            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            // Shared text is the title and the sharing URL separated by a CRLF, so they appear on
            // two lines.
            share.putExtra(android.content.Intent.EXTRA_TEXT, (mVideoItem.getTitle() + "\r\n" + mVideoItem.getSharingUrl()));
            mContext.startActivity(Intent.createChooser(share, "Поделиться"));
        } else if (id == R.id.video_fave_button) {
            // The icon is not toggled here; it changes only when the connector answers through the
            // changeStatusFaveButton listener.
            mConnector.handleClickFaveButton(mVideoItem, mVideoWithFavoritesField.isInFavorites());
        }
    }
}
