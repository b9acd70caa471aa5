/*
 * Walks a SparseArray of view id to url on its own thread and hands each pair to the subclass's
 * loadImage with one shared listener. That listener stores the path through setImagePath, then
 * calls notifyDataSetChanged after the last id's image, or after every image when notifyAlways is
 * set. cancel stops the walk before the next pair.
 */
package velneria.android.ui.modelmanagers.images;

import android.util.SparseArray;

import javax.annotation.Nonnull;

public abstract class LoadImageThread extends Thread {

    private SparseArray<String> mData;
    private int mLastId;
    /**
     * Volatile because cancel is called from another thread than run, which reads it before each
     * pair.
     */
    private volatile boolean mIsCancel;
    private final ImageLoader.IImageLoadingListener mLoadingListener = new ImageLoader.IImageLoadingListener() {
        @Override
        public void onImageLoaded(int viewId, @Nonnull String imagePath) {
            setImagePath(viewId, imagePath);
            if (viewId == mLastId || notifyAlways) {
                notifyDataSetChanged();
            }
        }
    };
    private boolean notifyAlways;

    protected LoadImageThread(SparseArray<String> data) {
        this.mData = data;
    }

    abstract public void setImagePath(int viewId, @Nonnull String imagePath);

    public void setNotifyAlways(boolean notifyAlways) {
        this.notifyAlways = notifyAlways;
    }

    public abstract void loadImage(@Nonnull String url, int viewId, @Nonnull ImageLoader.IImageLoadingListener pathListener);

    public abstract void notifyDataSetChanged();

    public void cancel() {
        mIsCancel = true;
    }

    @Override
    public void run() {
        for (int i = 0; i < mData.size() && !mIsCancel; i++) {
            int id = mData.keyAt(i);
            String url = mData.get(id);
            // With keys 3, 7 and 9, mLastId becomes 9 just before view 9 is loaded, and only the
            // callback for view 9 refreshes unless notifyAlways is set.
            if (i == mData.size() - 1) {
                mLastId = id;
            }
            LoadImageThread.this.loadImage(url, id, mLoadingListener);
        }
    }
}
