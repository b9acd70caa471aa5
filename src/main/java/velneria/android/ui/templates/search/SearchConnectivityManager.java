/*
 * Keeps one search connectivity object per activity, and inside it one page manager per page id
 * that holds that page's search request, the documents collected so far and the latest node
 * groups. start() creates a SearchReceiver for the live request. Each answer it delivers advances
 * the request offset, appends documents, replaces the nodes and pushes the result to the page's
 * handlers. Setting a handler replays the stored state at once, so a page rebuilt from a saved
 * bundle is filled without loading again. The injected connectivity and error manager must be in
 * place before registerPage, which passes them to each new page manager.
 */
package velneria.android.ui.templates.search;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.context.IPageConnectivityManager;
import velneria.android.ui.types.ModelSearchType;
import velneria.android.ui.types.SearchDocumentType;
import velneria.android.ui.types.SearchPeriodType;

import org.omich.velo.handlers.INistener;

public final class SearchConnectivityManager {

    /**
     * Used for query and node fields so that they hold an empty string rather than null.
     */
    @Nonnull
    public static final String STRING_EMPTY = "";

    /**
     * These keys name the entries that createStateBundle writes and restoreStateBundle reads back.
     */
    private static final String BF_SEARCH_NODES = "SearchConnectivityManager.BF_SEARCH_NODES";
    private static final String BF_SEARCH_DOCUMENTS = "SearchConnectivityManager.BF_SEARCH_DOCUMENTS";
    private static final String BF_IS_END_LIST = "SearchConnectivityManager.BF_IS_END_LIST";
    private static final String BF_SEARCH_REQUEST_ITEM = "SearchConnectivityManager.BF_SEARCH_REQUEST_ITEM";
    private static final String BF_STAT_PAGE = "SearchConnectivityManager.statPage";

    /**
     * Static; replaced when another Activity asks for it.
     */
    @Nullable
    private static SearchConnectivityManager mInstance;


    /**
     * The private constructor leaves these injected fields unset; the members injector fills them
     * and also replaces mActivity and mPageManager.
     */
    @Inject
    KomFragment.ISettingsHolder mSettingsHolder;

    @Inject
    IPageConnectivity mPageConnectivity;

    @Inject
    IPageManager mPageManager;

    @Inject
    Activity mActivity;

    @Inject
    IErrorManager mErrorManager;

    /**
     * Keyed by page id; a page id that is registered again returns the manager already stored
     * here.
     */
    private final ArrayMap<String, SearchPageConnectivityManager> mConnectvityManagersForPages;


    /**
     * Private, so instance() is the only way to obtain one.
     */
    private SearchConnectivityManager(@Nonnull Activity activity,
                                      @Nonnull IPageManager pageManager) {
        mConnectvityManagersForPages = new ArrayMap<>();
        mActivity = activity;
        mPageManager = pageManager;
    }

    /**
     * The first call creates the instance. A later call from the same activity returns it and
     * ignores its arguments; a call from another activity replaces it, so its page managers do not
     * hold a destroyed activity.
     */
    @Nonnull
    public static SearchConnectivityManager instance(@Nonnull Activity activity,
                                                     @Nonnull IPageManager pageManager) {
        // The check compares activity references. A replacement starts with an empty page map and
        // unset injected fields, so pages must register again after injection.
        if (mInstance == null || mInstance.mActivity != activity) {
            mInstance = new SearchConnectivityManager(activity, pageManager);
        }

        return mInstance;
    }

    /**
     * Returns the stored manager when pageId is known. In that case savedState is not applied and
     * the earlier state carries on; the bundle only seeds a newly created manager.
     */
    @Nonnull
    public SearchPageConnectivityManager registerPage(int uniquePageId, @Nonnull String pageId, @Nullable Bundle savedState) {
        SearchPageConnectivityManager pageConnectivityManager;
        if (mConnectvityManagersForPages.containsKey(pageId)) {
            pageConnectivityManager = mConnectvityManagersForPages.get(pageId);
        } else {
            pageConnectivityManager = new SearchPageConnectivityManager(pageId, mPageConnectivity, mPageManager, mActivity, mErrorManager, savedState);
            mConnectvityManagersForPages.put(pageId, pageConnectivityManager);
        }

        return pageConnectivityManager;
    }

    /**
     * Requires pageId to be registered, because the looked-up manager is used directly; reset
     * stops its load and clears its documents before it leaves the map.
     */
    public void unregisterPage(@Nonnull String pageId) {
        mConnectvityManagersForPages.get(pageId).reset();
        mConnectvityManagersForPages.remove(pageId);
    }

    /**
     * Returns null for a page id that was never registered or has been unregistered.
     */
    @Nullable
    public SearchPageConnectivityManager findPageConnectivityManager(@Nonnull String pageId) {
        return mConnectvityManagersForPages.get(pageId);
    }

    public interface ISearchResponseNodesLoadedHandler extends INistener<SearchAccuracyItem> {
    }


    /**
     * Receives the whole accumulated document list, not only the latest batch, together with a
     * copy of the request.
     */
    public interface ISearchResponseDocumentsLoadedHandler {
        void handleResponse(@Nonnull SearchListViewItem pData, @Nonnull SearchRequestItem pSearchRequestItem);
    }


    /**
     * Holds one page's search state. The outer class creates one per page id and keeps it across
     * repeated registrations.
     */
    public static final class SearchPageConnectivityManager implements IPageConnectivityManager {

        @Nonnull
        public String mPageId;

        @Nonnull
        private final IPageConnectivity mPageConnectivity;

        @Nonnull
        private final IPageManager mPageManager;

        @Nonnull
        private final Activity mActivity;

        @Nullable
        private SearchReceiver mSearchReceiver;

        @Nonnull
        private SearchAccuracyItem mNodes;

        @Nonnull
        private SearchListViewItem mDocuments;

        @Nonnull
        private SearchRequestItem mSearchRequestItem;

        /**
         * Saved in and restored from the state bundle; clearQuery sets it back to false.
         */
        private boolean mIsEndList;

        /**
         * Taken from the most recent handleData call and kept in the state bundle.
         */
        private int mStatPage;

        @Nullable
        private ISearchResponseNodesLoadedHandler mLoadedResponseNodesHandler;

        @Nullable
        private ISearchResponseDocumentsLoadedHandler mLoadedResponseDocumentsHandler;

        @Nullable
        private INistener<String> mErrorListener;

        @Nullable
        private final IErrorManager mErrorManager;

        /**
         * Read only in createReceiver, so a new value reaches the source and viewID of the next
         * receiver, not of one already loading.
         */
        private int mIncrementalId;

        public SearchPageConnectivityManager(
                @Nonnull String pageId,
                @Nonnull IPageConnectivity pageConnectivity,
                @Nonnull IPageManager pageManager,
                @Nonnull Activity activity,
                @Nullable IErrorManager errorManager,
                @Nullable Bundle savedInstanceState) {
            mPageId = pageId;
            mPageConnectivity = pageConnectivity;
            mPageManager = pageManager;
            mActivity = activity;
            mErrorManager = errorManager;

            // Defaults for a fresh page: no nodes, no documents and a request with an empty query.
            // Any entry found in savedInstanceState replaces them.
            mNodes = new SearchAccuracyItem(new SearchPeriodType(SearchPeriodType.DAY), new ArrayList<>());
            mDocuments = new SearchListViewItem(new ArrayList<>());
            mSearchRequestItem = new SearchRequestItem(STRING_EMPTY, SearchPeriodType.WEEK, 0,
                    STRING_EMPTY, STRING_EMPTY, 0);
            restoreStateBundle(savedInstanceState);

            // No handler can be set yet during construction, so nothing is delivered here; each
            // handler gets this state when it is set.
            sendResponse();
        }

        /**
         * Only receivers created afterwards use the new id; the outer map keeps the key the
         * manager was registered under.
         */
        public void setPageId(@Nonnull String pageId) {
            mPageId = pageId;
        }

        public void setIncrementalId(int incrementalId) {
            mIncrementalId = incrementalId;
        }

        @Nonnull
        public List<SearchDocumentType> getSearchDocumentList() {
            return mDocuments.documents;
        }

        @Override
        public void start() {
            // Loads only when the query is non-empty and no receiver is held; see loadData.
            loadData();
        }

        @Override
        public void stop() {
            // Setting the field to null lets the next loadData create a fresh receiver.
            if (mSearchReceiver != null) {
                mSearchReceiver.stopLoading();
                mSearchReceiver = null;
            }
        }

        @Override
        public void reset() {
            clearQuery();
        }

        public boolean isQueryEmpty() {
            return mSearchRequestItem.query.isEmpty();
        }

        @Nonnull
        public Bundle createStateBundle() {
            // Stores the current nodes, documents and request under the BF_ keys that
            // restoreStateBundle reads.
            Bundle bundle = new Bundle();
            bundle.putParcelable(BF_SEARCH_NODES, mNodes);
            bundle.putParcelable(BF_SEARCH_DOCUMENTS, mDocuments);
            bundle.putParcelable(BF_SEARCH_REQUEST_ITEM, mSearchRequestItem);
            bundle.putBoolean(BF_IS_END_LIST, mIsEndList);
            bundle.putInt(BF_STAT_PAGE, mStatPage);
            return bundle;
        }

        public boolean hasData() {
            return mDocuments.documents.size() > 0;
        }

        /**
         * Each parcelable and the end flag is optional, and a missing key keeps the constructor
         * default. The stat page is read without a check, so a missing key yields getInt's default
         * of 0.
         */
        private void restoreStateBundle(@Nullable Bundle savedInstanceState) {
            if (savedInstanceState != null) {
                if (savedInstanceState.containsKey(BF_SEARCH_NODES)) {
                    mNodes = savedInstanceState.getParcelable(BF_SEARCH_NODES);
                }

                if (savedInstanceState.containsKey(BF_SEARCH_DOCUMENTS)) {
                    mDocuments = savedInstanceState.getParcelable(BF_SEARCH_DOCUMENTS);
                }

                if (savedInstanceState.containsKey(BF_SEARCH_REQUEST_ITEM)) {
                    mSearchRequestItem = savedInstanceState.getParcelable(BF_SEARCH_REQUEST_ITEM);
                }

                if (savedInstanceState.containsKey(BF_IS_END_LIST)) {
                    mIsEndList = savedInstanceState.getBoolean(BF_IS_END_LIST);
                }

                mStatPage = savedInstanceState.getInt(BF_STAT_PAGE);
            }
        }

        private void sendResponse() {
            // Handlers get a copy, so later changes to the live request do not show up in the
            // value they received.
            sendResponse(mSearchRequestItem.createCopy());
        }

        private void sendResponse(@Nonnull SearchRequestItem pSearchRequestItem) {
            // Nodes go out before documents. Either handler may be missing, and the other one is
            // still called.
            if (mLoadedResponseNodesHandler != null && mNodes != null) {
                mLoadedResponseNodesHandler.handle(mNodes);
            }

            if (mLoadedResponseDocumentsHandler != null && mDocuments != null) {
                mLoadedResponseDocumentsHandler.handleResponse(mDocuments, pSearchRequestItem);
            }
        }

        /**
         * Setting this handler also replays the documents to the documents handler when one is
         * set, because sendResponse serves both.
         */
        public void setOnLoaderNodesHandler(@Nonnull ISearchResponseNodesLoadedHandler loadedDataHandler) {
            mLoadedResponseNodesHandler = loadedDataHandler;
            sendResponse();
        }

        public void setOnLoaderDocumentsHandler(@Nonnull ISearchResponseDocumentsLoadedHandler loadedDataHandler) {
            mLoadedResponseDocumentsHandler = loadedDataHandler;
            sendResponse();
        }

        public void setErrorListener(@Nullable INistener<String> errorListener) {
            mErrorListener = errorListener;
        }

        /**
         * Offset and collected documents are left as they are; clearQuery resets them for a new
         * search.
         */
        public void setSearchQuery(@Nonnull String searchQuery) {
            mSearchRequestItem.query = searchQuery;
        }

        public void setSearchPeriod(@Nonnull SearchPeriodType searchPeriod) {
            // Only the period's code is stored in the request.
            mSearchRequestItem.period = searchPeriod.getCode();
        }

        public void setSearchNode(@Nullable String nodeId, @Nullable String nodeName) {
            // Null ids or names become empty strings, which also clears the node filter.
            mSearchRequestItem.nodeID = (nodeId == null) ? STRING_EMPTY : nodeId;
            mSearchRequestItem.nodeName = (nodeName == null) ? STRING_EMPTY : nodeName;
        }

        @Nonnull
        public String getSearchQuery() {
            return mSearchRequestItem.query;
        }

        @Nonnull
        public SearchRequestItem getCopyOfSearchRequest() {
            return mSearchRequestItem.createCopy();
        }


        /**
         * The query text and period are kept. Offset 0 makes the next load start from the first
         * result. mNodes is left as it was. A page still loading is dropped, so that start() sends
         * the new request.
         */
        public void clearQuery() {
            stop();
            mDocuments.documents.clear();
            mSearchRequestItem.offset = 0;
            // Clearing the node id and name keeps the next search from being narrowed to the node
            // picked before.
            mSearchRequestItem.nodeID = STRING_EMPTY;
            mSearchRequestItem.nodeName = STRING_EMPTY;
            mIsEndList = false;
        }

        /**
         * The receiver gets the live request object, not a copy. viewID is set first, so the
         * request and the source carry the same incremental id.
         */
        protected SearchReceiver createReceiver() {
            SearchReceiver.SourceParam pageSource = new SearchReceiver.SourceParam(mPageId, mIncrementalId);
            mSearchRequestItem.viewID = mIncrementalId;
            SearchReceiver receiver = new SearchReceiver(
                    pageSource, mSearchRequestItem,
                    mPageConnectivity, new SearchReceiver.ISearchReceiverHandler() {
                @Override
                public void handleData(@Nonnull ModelSearchType data, int statPage) {
                    // The copy is taken before the offset moves, so handlers see the request that
                    // produced these documents. For example, offset 0 with 20 results hands over a
                    // copy at offset 0, the live offset becomes 20 and the next load starts there.
                    mStatPage = statPage;
                    SearchRequestItem requestItem = mSearchRequestItem.createCopy();

                    final SearchResponseItem responseItem = new SearchResponseItem(data);
                    mSearchRequestItem.offset += responseItem.documents.documents.size();
                    // Nodes are replaced by the latest response, while documents are appended to
                    // the earlier pages.
                    mNodes = new SearchAccuracyItem(responseItem.period, responseItem.documents.nodes);
                    mDocuments.documents.addAll(responseItem.documents.documents);

                    sendResponse(requestItem);
                }

                @Override
                public void handleError(@Nullable String error) {
                    // The error text, which may be null, goes to the listener. stop() then drops
                    // the receiver, so a later start() can try again.
                    if (mErrorListener != null) {
                        mErrorListener.handle(error);
                    }
                    stop();
                }

                @Override
                public void handleUnsubscribedFromBl() {
                    // Losing the subscription is handled like an error without a message: the
                    // receiver is dropped.
                    stop();
                }
            });
            return receiver;
        }

        protected void loadData() {
            // With no query there is nothing to search, so any load in progress is stopped.
            if (mSearchRequestItem.query == null || mSearchRequestItem.query.isEmpty()) {
                stop();
                return;
            }

            // handleData does not clear mSearchReceiver, so another page is requested only after
            // stop() or clearQuery() has dropped the receiver.
            if (mSearchReceiver == null) {
                mSearchReceiver = createReceiver();
                mSearchReceiver.loadData();
            }
        }

        /**
         * Returns 0 until a response arrives or a restored bundle sets it.
         */
        public int getStatPage() {
            return mStatPage;
        }
    }
}
