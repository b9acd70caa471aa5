/*
 * Runs picture loads without locking, keeps at most MAX_REQUESTS_NUMBER requests in flight, and
 * shares one request among all listeners of the same url. addRequest queues a url only the first
 * time it is pending and adds the listener to that url's list. tryToRunRequests does nothing until
 * start, then moves queued urls into running requests. Each completion removes its request, calls
 * every listener of its url with the path or null, and refills from the queue. stop cancels
 * running requests and forgets queue and listeners.
 */
package velneria.android.ui.modelmanagers.images;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

public class MainThreadImageLoader {
    private final static String LOG_TAG = "velneria.android.ui";
    /**
     * Serves both as the in-flight cap and as the size a new pack counter starts from.
     */
    private final static int MAX_REQUESTS_NUMBER = 8;

    public interface IMtImageLoadingListener {
        void handleImageLoaded(@Nonnull String url, @Nullable String imagePath, boolean mIsLastItemFromPack);
    }

    private boolean m_isStarted;
    /**
     * Counts down completions in the current pack, so that listeners learn which result ends it.
     */
    private int m_packCounter;

    @Nonnull
    private final LinkedList<QueueItem> m_urlsQueue = new LinkedList<>();
    @Nonnull
    private final Set<ImageRequest> m_requests = new HashSet<>();
    @Nonnull
    private final Map<String, List<IMtImageLoadingListener>> m_listenersByUrl = new HashMap<>();
    @Nonnull
    private final IInternalImageHandler m_handler = new IInternalImageHandler() {
        @Override
        public void handle(@Nonnull ImageRequest request, @Nullable String path) {
            m_requests.remove(request);

            // With three urls, the first launch sets the counter to 8. The completions lower it to
            // 7 and then 6, and the third empties the set, which forces 0, so only the third
            // reports last.
            m_packCounter = (m_requests.size() == 0) ? 0 : m_packCounter - 1;
            final boolean isLastItemFromPack = (m_packCounter <= 0);
            final List<IMtImageLoadingListener> handlers = m_listenersByUrl.get(request.mUrl);

            // The list is removed before the callbacks run, so a listener that requests the same
            // url again queues a new load instead of joining the finished list.
            m_listenersByUrl.remove(request.mUrl);
            if (handlers != null) {
                for (IMtImageLoadingListener handler : handlers) {
                    handler.handleImageLoaded(request.mUrl, path, isLastItemFromPack);
                }
            }

            // A slot is now free, so the next queued url can start.
            tryToRunRequests();
        }
    };
    @Nonnull
    private final IPageConnectivity mPageConnectivity;

    public MainThreadImageLoader(@Nonnull final IPageConnectivity pageConnectivity) {
        mPageConnectivity = pageConnectivity;
    }

    public void addRequest(final int incrementalId, @Nonnull final String url,
                           @Nonnull final IMtImageLoadingListener handler, final boolean forceInternet) {
        // For a url that is already pending, only the handler is added; this call's incrementalId
        // and forceInternet are ignored.
        List<IMtImageLoadingListener> handlers = m_listenersByUrl.get(url);
        if (handlers == null) {
            m_urlsQueue.add(new QueueItem(incrementalId, url, forceInternet));
            handlers = getListOfListeners();
            m_listenersByUrl.put(url, handlers);
        }
        handlers.add(handler);
        // Before start, this only queues.
        tryToRunRequests();
    }

    public void start() {
        m_isStarted = true;
        tryToRunRequests();
    }

    public void stop() {
        m_isStarted = false;
        for (final ImageRequest request : m_requests) {
            request.stopLoading();
        }
        // Afterwards every queue and map is empty, so urls have to be requested again after start.
        m_requests.clear();
        m_urlsQueue.clear();
        m_listenersByUrl.clear();
        m_packCounter = 0;
    }

    public boolean isStarted() {
        return m_isStarted;
    }

    @Nonnull
    private List<IMtImageLoadingListener> getListOfListeners() {
        return new ArrayList<>();
    }

    private void tryToRunRequests() {
        if (!m_isStarted) {
            return;
        }
        while (m_requests.size() < MAX_REQUESTS_NUMBER && !m_urlsQueue.isEmpty()) {
            // Begins a new pack on the first launch after the previous pack reached zero, or after
            // stop.
            if (m_packCounter <= 0) {
                m_packCounter = MAX_REQUESTS_NUMBER;
            }
            if (!m_urlsQueue.isEmpty()) {
                final QueueItem item = m_urlsQueue.removeFirst();
                final ImageRequest request = new ImageRequest(
                        item.url,
                        item.incrementalId,
                        mPageConnectivity,
                        m_handler,
                        item.forceInternet);
                // Added before loadData so that the completion finds it in m_requests and removes
                // it.
                m_requests.add(request);
                request.loadData();
            }
        }
    }

    private static class ImageRequest extends CleverReceiver<Types.ModelPicture> {
        @Nonnull
        public final String mUrl;
        @Nonnull
        private final IInternalImageHandler mHandler;
        private final int mIncrementalId;

        public ImageRequest(@Nonnull final String url,
                            final int incrementalId,
                            @Nonnull final IPageConnectivity pageConnectivity,
                            @Nonnull final IInternalImageHandler handler,
                            boolean forceInternet) {
            // forceInternet chooses INTERNET_REQUEST_ONLY instead of the cache-first mode.
            super(pageConnectivity, true, forceInternet ? INTERNET_REQUEST_ONLY : DONT_CALL_INTERNET_IF_HAVE_CACHE);
            mUrl = url;
            mHandler = handler;
            mIncrementalId = incrementalId;
        }

        public void loadData() {
            this.loadData(mIncrementalId);
        }

        @Override
        protected
        @Nonnull
        Connectivity.ConnectivityListenerType getListenerType() {
            throw new UnsupportedOperationException("Don't call this method");
        }

        @Override
        protected void loadDataFromBl(@Nonnull final Connectivity connectivity, final boolean fromCache)
                throws IOException {
            connectivity.sendRequestGetPicture(mUrl, mIncrementalId, fromCache);
        }

        @Override
        protected void handleData(@Nonnull final Types.ModelPicture response) {
            final String picturePath = response.getPicturePath();
            // The path is passed on even when null, so listeners can receive null here as well.
            mHandler.handle(this, picturePath);
        }

        @Override
        protected void handleError(@Nullable final Types.ModelPicture response) {
            // An error reports a null path, which still frees the slot and calls the url's
            // listeners.
            mHandler.handle(this, null);
        }

        @Override
        protected void handleUnsubscribed() {
            // do nothing
        }

        @Override
        protected boolean isDataLoaded(@Nonnull final Types.ModelPicture response) {
            final String picturePath = response.getPicturePath();
            // Same rule as in the paged ImageRequest: no error header and a non-empty path.
            return ResponseHeaderHelper.noErrorHeader(response.getResponseHeader())
                    && (picturePath != null)
                    && picturePath.length() > 0;
        }

        @Override
        protected void setupListener(int incrementalPageId) {
            mPageConnectivity.setupImageListener(incrementalPageId,
                    mUrl,
                    this,
                    this);
        }
    }

    private interface IInternalImageHandler {
        void handle(@Nonnull ImageRequest request, @Nullable String path);
    }

    /**
     * Holds the arguments of the first addRequest for a url until a slot opens.
     */
    private static final class QueueItem {
        public final int incrementalId;
        @Nonnull
        public final String url;
        public final boolean forceInternet;

        private QueueItem(final int incrementalId, @Nonnull final String url, final boolean forceInternet) {
            this.incrementalId = incrementalId;
            this.url = url;
            this.forceInternet = forceInternet;
        }
    }
}
