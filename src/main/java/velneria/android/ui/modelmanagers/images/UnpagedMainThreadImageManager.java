/*
 * Fronts a MainThreadImageLoader with a fixed incremental id given at construction, with start and
 * stop passed straight through.
 */
package velneria.android.ui.modelmanagers.images;

import javax.annotation.Nonnull;

public class UnpagedMainThreadImageManager {
    private final int mIncrementalId;
    @Nonnull
    private final MainThreadImageLoader mImageLoader;

    public UnpagedMainThreadImageManager(final int incrementalId, @Nonnull final MainThreadImageLoader imageLoader) {
        mIncrementalId = incrementalId;
        mImageLoader = imageLoader;
    }

    public void start() {
        mImageLoader.start();
    }

    public void stop() {
        mImageLoader.stop();
    }

    /**
     * Clears queued and running loads, then restarts the loader only if it was started before.
     */
    public void stopLoadingImages() {
        final boolean isStarted = mImageLoader.isStarted();
        mImageLoader.stop();
        if (isStarted) {
            mImageLoader.start();
        }
    }

    public void loadImage(@Nonnull final String url, @Nonnull final MainThreadImageLoader.IMtImageLoadingListener handler) {
        mImageLoader.addRequest(mIncrementalId, url, handler, false);
    }
}
