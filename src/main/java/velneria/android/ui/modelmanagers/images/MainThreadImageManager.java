/*
 * Connects one page to a MainThreadImageLoader. Each load asks the page manager for the page's
 * current incremental id at the moment of the call, while start and stop pass straight to the
 * loader.
 */
package velneria.android.ui.modelmanagers.images;

import javax.annotation.Nonnull;

import velneria.android.ui.modelmanagers.IPageManager;

public class MainThreadImageManager {
    private final int mUniquePageId;
    @Nonnull
    private IPageManager mPageManager;
    @Nonnull
    private final MainThreadImageLoader mImageLoader;

    public MainThreadImageManager(final int uniquePageId,
                                  @Nonnull final IPageManager pageManager,
                                  @Nonnull final MainThreadImageLoader imageLoader) {
        mUniquePageId = uniquePageId;
        mPageManager = pageManager;
        mImageLoader = imageLoader;
    }

    public void start() {
        mImageLoader.start();
    }

    public void stop() {
        mImageLoader.stop();
    }

    /**
     * Drops all queued and running loads but keeps the started state. If the loader was started,
     * it is restarted at once, so later requests run without waiting for start.
     */
    public void stopLoadingImages() {
        final boolean isStarted = mImageLoader.isStarted();
        mImageLoader.stop();
        if (isStarted) {
            mImageLoader.start();
        }
    }

    public void loadImage(@Nonnull final String url, @Nonnull final MainThreadImageLoader.IMtImageLoadingListener handler) {
        // The id is looked up on every call, so each request carries the page's id at that moment.
        mImageLoader.addRequest(mPageManager.getPageIncrementalId(mUniquePageId), url, handler, false);
    }

    public void loadImageFromInternet(@Nonnull final String url,
                                      @Nonnull final MainThreadImageLoader.IMtImageLoadingListener handler) {
        // Forces an internet load only if the url is not already pending; otherwise this handler
        // joins the pending request and its mode.
        mImageLoader.addRequest(mPageManager.getPageIncrementalId(mUniquePageId), url, handler, true);
    }
}
