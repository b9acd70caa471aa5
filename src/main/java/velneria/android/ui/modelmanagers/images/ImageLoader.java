/*
 * Queues image loads per view id and reports each loaded path to that view's listener. addRequest
 * stores the listener and the newest request for the view under the object's lock, puts the
 * request into a bounded queue, then starts a worker thread unless one is marked running. The
 * worker takes requests while fewer than REQUESTS_LIMIT are in flight and posts each request's
 * execute to the main handler. The completion listener lowers the in-flight count and passes the
 * path on only if that request is still the newest for its view. clean drops queued requests
 * together with their listeners.
 */
package velneria.android.ui.modelmanagers.images;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.IPageConnectivity;

import org.omich.velo.handlers.IListener;

import timber.log.Timber;

/**
 * Drains queued image requests on a worker thread that is started on demand, and starts each on
 * the main thread. Each view id keeps one listener; a later request for the same view replaces the
 * earlier listener through SparseArray.append.
 */
public class ImageLoader implements Runnable {
    /**
     * Set by close. Once set, run does nothing, the loop exits, and completions neither lower the
     * count nor deliver.
     */
    private boolean mIsClosed;
    /**
     * Checked and set under the lock in addRequest, and cleared under the same lock when the loop
     * exits, so a new thread is started only when none is marked running.
     */
    private boolean mIsRunning;
    protected final IPageConnectivity mConnectivity;

    /**
     * Serves both as the queue capacity and as the in-flight cap. With 12 requests queued, the
     * next add blocks in put until the worker takes one.
     */
    public final static int REQUESTS_LIMIT = 12;

    @Nonnull
    private BlockingQueue<ImageRequest> mRequestList;
    @Nonnull
    private AtomicReference<SparseArray<IImageLoadingListener>> mListeners;
    /**
     * Passed to every ImageRequest this loader builds, which hands it to loadData.
     */
    private int mIncrementalId;
    /**
     * Raised when a request is posted and lowered in its completion, both under the object's lock.
     */
    private int mCurrentRunningRequests;
    @Nonnull
    private final SparseArray<ImageRequest> mLatestRequests = new SparseArray<>();
    @Nonnull
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected ImageLoader(@Nonnull IPageConnectivity connectivity, int incrementalId) {
        this.mConnectivity = connectivity;
        this.mRequestList = new ArrayBlockingQueue<>(REQUESTS_LIMIT);
        this.mListeners = new AtomicReference<>(new SparseArray<ImageLoader.IImageLoadingListener>());
        this.mIncrementalId = incrementalId;
        this.mCurrentRunningRequests = 0;
    }

    public void addRequest(@Nonnull String url, int viewId, @Nonnull IImageLoadingListener pathListener) {
        ImageRequest request = new ImageRequest(url, viewId, mIncrementalId, mConnectivity);
        synchronized (this) {
            mListeners.get().append(viewId, pathListener);
            mLatestRequests.put(viewId, request);
        }
        // Called outside the lock because put blocks while the queue is full, and the worker has
        // to take the lock before it can take a request out.
        add(request);

        // The thread is started after the request is queued, because the loop ends as soon as it
        // sees an empty queue.
        synchronized (this) {
            if (!mIsRunning) {
                mIsRunning = true;
                new Thread(ImageLoader.this).start();
            }
        }
    }

    //Runnable
    @Override
    public void run() {
        if (!mIsClosed) {
            executeRequests();
        }
    }

    private void add(ImageRequest request) {
        try {
            mRequestList.put(request);
        } catch (InterruptedException e) {
            // An interrupted put leaves the request unqueued, but its listener and newest-request
            // entry stay in place.
            Timber.i(e.getMessage());
        }
    }

    private ImageRequest get() {
        ImageRequest request = null;
        try {
            // take blocks until a request is available. An interruption returns null, which
            // executeRequests skips.
            request = mRequestList.take();
        } catch (InterruptedException e) {
            Timber.i(e.getMessage());
        }
        return request;
    }

    private void executeRequests() {
        mIsRunning = true;
        while (true) {
            boolean canRun;
            synchronized (this) {
                // mIsRunning is cleared under the same lock that addRequest uses, so a request
                // added after this check starts a fresh thread.
                if (mRequestList.isEmpty() || mIsClosed) {
                    mIsRunning = false;
                    break;
                }
                // When this is false, the loop goes round again and rechecks until a completion
                // lowers the count.
                canRun = mCurrentRunningRequests < REQUESTS_LIMIT;
            }
            if (canRun) {
                // take runs outside the lock, so addRequest and completions are not held up while
                // it waits.
                final ImageRequest request = get();
                if (request != null) {
                    synchronized (this) {
                        mCurrentRunningRequests++;
                        Timber.d(String.format("Executing request (%s). Current requests: %d", request.viewId, mCurrentRunningRequests));
                    }
                    // The request registers with the page connectivity, which the main thread
                    // owns, so it starts there.
                    final IListener<String> pathListener = new IListener<String>() {
                        @Override
                        public void handle(@Nullable String picturePath) {
                            IImageLoadingListener requestListener = null;
                            synchronized (ImageLoader.this) {
                                if (!mIsClosed) {
                                    mCurrentRunningRequests--;
                                    // This is an identity comparison, so only the newest request
                                    // for the view takes and removes the listener; older requests
                                    // only lower the count.
                                    if (mLatestRequests.get(request.viewId) == request) {
                                        requestListener = mListeners.get().get(request.viewId);
                                        mListeners.get().remove(request.viewId);
                                        mLatestRequests.remove(request.viewId);
                                    }
                                }
                            }
                            // A failed load (null path) only drops the listener.
                            if (requestListener != null && picturePath != null) {
                                requestListener.onImageLoaded(request.viewId, picturePath);
                            }
                        }
                    };
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            request.execute(pathListener);
                        }
                    });
                }
            }
        }
    }


    public void close() {
        mIsClosed = true;
        clean();
    }

    /**
     * Only requests still in the queue lose their listener and newest-request entry. Requests
     * already posted keep theirs and can still deliver. mIsClosed is not set here, so the loader
     * stays usable.
     */
    public synchronized void clean() {
        for (ImageRequest request : mRequestList) {
            mListeners.get().remove(request.viewId);
            mLatestRequests.remove(request.viewId);
            request.removeListener();
        }
        mRequestList.clear();
    }

    /**
     * Called only with a non-null path, and only for the newest request of the view.
     */
    public interface IImageLoadingListener {
        public void onImageLoaded(int viewId, @Nonnull String imagePath);
    }
}
