/*
 * Does the same walk as LoadImageThread but inside AsyncTask.doInBackground. It sets lastId to the
 * final key so that only the callback for that view refreshes, unless notifyAlways is set. It has
 * no cancel check of its own.
 */
package velneria.android.ui.modelmanagers.images;

import android.os.AsyncTask;
import android.util.SparseArray;

import javax.annotation.Nonnull;

public abstract class LoadImagesAsyncTask extends AsyncTask<SparseArray<String>, Object, Object> {

    private int lastId;
    private boolean notifyAlways;

    private final ImageLoader.IImageLoadingListener mLoadingListener = new ImageLoader.IImageLoadingListener() {
        @Override
        public void onImageLoaded(int viewId, @Nonnull String imagePath) {
            setImagePath(viewId, imagePath);
            if (viewId == lastId || notifyAlways) {
                notifyDataSetChanged();
            }
        }
    };

    abstract public void setImagePath(int viewId, @Nonnull String imagePath);

    public void setNotifyAlways(boolean notifyAlways) {
        this.notifyAlways = notifyAlways;
    }

    @Override
    protected Object doInBackground(SparseArray<String>... params) {
        // Only the first SparseArray is read; any further arguments are ignored.
        SparseArray<String> urls = params[0];
        for (int i = 0; i < urls.size(); i++) {
            int id = urls.keyAt(i);
            String url = urls.get(id);
            // With keys 2 and 4, lastId becomes 4 before view 4 is loaded, so a callback for view
            // 2 alone does not refresh unless notifyAlways is set.
            if (i == urls.size() - 1) {
                lastId = id;
            }
            loadImage(url, id, mLoadingListener);
        }
        return null;
    }

    public abstract void loadImage(@Nonnull String url, int viewId, @Nonnull ImageLoader.IImageLoadingListener pathListener);

    public abstract void notifyDataSetChanged();
}
