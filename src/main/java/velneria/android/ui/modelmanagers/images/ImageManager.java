/*
 * Owns one ImageLoader built from the page connectivity and incremental id. It forwards loads with
 * a usable url, plus close and clean.
 */
package velneria.android.ui.modelmanagers.images;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.IPageConnectivity;

public class ImageManager {
    @Nonnull
    private ImageLoader mImageLoader;

    public ImageManager(int incrementalId, @Nonnull IPageConnectivity connectivity) {
        mImageLoader = new ImageLoader(connectivity, incrementalId);
    }

    public void load(@Nullable String url, int viewId, @Nonnull ImageLoader.IImageLoadingListener pathListener) {
        // A null or empty url queues nothing, so the listener is never called for that view.
        if (url != null && !url.isEmpty()) {
            mImageLoader.addRequest(url, viewId, pathListener);
        }
    }

    public void close() {
        mImageLoader.close();
    }

    public void clean() {
        mImageLoader.clean();
    }

}
