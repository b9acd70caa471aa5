/*
 * Runs one search request through the shared CleverReceiver machinery and reports the outcome to
 * an ISearchReceiverHandler. loadData starts the load keyed by the source's incrementalId;
 * loadDataFromBl sends the query with its converted period, offset, node and view. Incoming
 * replies are filtered in onReceive against the stored request before the base class handles them.
 * The base class then calls isDataLoaded, handleData, handleError or handleUnsubscribed, each of
 * which forwards to the handler.
 */
package velneria.android.ui.templates.search;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.types.ModelSearchType;
import velneria.android.ui.types.SearchPeriodType;

public class SearchReceiver extends CleverReceiver<Types.ModelSearch> {
    /**
     * Read on every send and every reply, so it must describe the request this receiver was built
     * for.
     */
    @Nonnull private final SearchRequestItem mSearchRequestItem;
    @Nonnull private final ISearchReceiverHandler mHandler;
    @Nonnull private final SourceParam mSourceParam;


    public SearchReceiver(@Nonnull final SourceParam sourceParam,
                          @Nonnull final SearchRequestItem searchRequestItem,
                          @Nonnull final IPageConnectivity pageConnectivity,
                          @Nonnull final ISearchReceiverHandler successHandler) {
        // Passes false and CACHE_REQUEST_ONLY to the base receiver, which decides how cache and
        // network loading are combined.
        super(pageConnectivity, false, CACHE_REQUEST_ONLY);
        mSourceParam = sourceParam;
        mSearchRequestItem = searchRequestItem;
        mHandler = successHandler;
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelSearch;
    }

    public void loadData() {
        // incrementalId from the source is the key the base class loads under.
        super.loadData(mSourceParam.incrementalId);
    }

    @Override
    protected void loadDataFromBl(@Nonnull final Connectivity connection, @SuppressWarnings("UnusedParameters") final boolean fromCache) throws IOException {
        // The stored int period is wrapped in SearchPeriodType and converted, the same conversion
        // onReceive applies, so both sides compare like values.
        connection.sendRequestSearchWithQuery(mSearchRequestItem.query,
                SearchPeriodType.convertToSearchPeriod(new SearchPeriodType(mSearchRequestItem.period)),
                mSearchRequestItem.offset, mSearchRequestItem.nodeID, mSearchRequestItem.viewID);
    }

    /**
     * Every search reply reaches every search receiver, so a reply that echoes another request (a
     * page dropped by clearQuery) is ignored here.
     */
    @Override
    public void onReceive(@Nullable final Object data) {
        final Types.ModelSearch reply = (Types.ModelSearch) data;
        // A null reply always goes to the base class; a non-null one passes only when query,
        // offset, node and converted period all equal the request. viewID is not compared.
        // Example: a reply at offset 20 arriving while this request asks for offset 0 is dropped.
        if (reply == null || (reply.getQuery().equals(mSearchRequestItem.query) && reply.getOffset() == mSearchRequestItem.offset
                && reply.getNode().equals(mSearchRequestItem.nodeID)
                && reply.getPeriod() == SearchPeriodType.convertToSearchPeriod(new SearchPeriodType(mSearchRequestItem.period)))) {
            super.onReceive(data);
        }
    }

    @Override
    protected void handleData(@Nonnull final Types.ModelSearch data) {
        final ModelSearchType modelSearchType = ModelSearchType.create(data);
        // The stat page number is read through documents, technik and server info of the reply.
        final int statPage = data.getDocuments().getTechnik().getServerInfo().getStatPage();
        mHandler.handleData(modelSearchType, statPage);
    }

    @Override
    protected void handleError(@Nullable final Types.ModelSearch data) {
        // When no reply object exists, the handler receives the literal "NULL" instead of a
        // description.
        mHandler.handleError(data == null ? STRING_NULL : data.getResponseHeader().getErrorDescription());
    }

    @Override
    protected void handleUnsubscribed() {
        mHandler.handleUnsubscribedFromBl();
    }

    @Override
    protected boolean isDataLoaded(@Nonnull final Types.ModelSearch data) {
        // True only when the header has no error, documents are present and non-null, and the node
        // count is above zero. A clean reply with zero nodes therefore counts as not loaded.
        final boolean isNoHeaderResponseError = ResponseHeaderHelper.noErrorHeader(data.getResponseHeader());
        final boolean hasNews = data.hasDocuments();
        final boolean isDataRight = data.getDocuments() != null;
        boolean isListIsNotEmpty = false;
        if (isDataRight) {
            isListIsNotEmpty = data.getDocuments().getNodesCount() > 0;
        }
        return isNoHeaderResponseError && hasNews && isDataRight && isListIsNotEmpty;
    }

    /**
     * Identifies where the request came from; incrementalId is the key loadData hands to the base
     * class.
     */
    public static final class SourceParam {
        @Nonnull public final String pageId;
        public final int incrementalId;

        public SourceParam(@Nonnull final String pageId, final int incrementalId) {
            this.pageId = pageId;
            this.incrementalId = incrementalId;
        }
    }

    /**
     * Callbacks the receiver forwards to: one for a loaded result with its stat page, one for an
     * error text, one for unsubscription.
     */
    public interface ISearchReceiverHandler {
        void handleData(@Nonnull ModelSearchType modelSearchType, int statPage);
        void handleError(@Nullable String errorDescription);
        void handleUnsubscribedFromBl();
    }

    @Nonnull private static final String STRING_EMPTY = "";
    /**
     * Error text sent in place of a description when the reply is null.
     */
    @Nonnull private static final String STRING_NULL = "NULL";
}
