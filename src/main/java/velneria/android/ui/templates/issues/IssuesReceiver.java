/*
 * Loads one page of a publication's issue list through the connectivity layer and passes the
 * outcome to an IIssuesReceiverHandler. The page position comes from an UpdateInfo holding a
 * before-date, a before-id and a last change id, taken from SourceParam or replaced by an empty
 * one. loadData starts a load for the incremental id, and loadDataFromBl sends the request with
 * those position values. handleData, handleError and handleUnsubscribed forward to the handler,
 * and isDataLoaded accepts a response only if it has no error header and at least one issue.
 */
package velneria.android.ui.templates.issues;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;

import timber.log.Timber;

/**
 * Ресивер загрузки итемов для страницы с выпусками
 */
public class IssuesReceiver extends CleverReceiver<Types.ModelPublishing> {
    /**
     * Sent as the error description when the error arrives without any data.
     */
    @Nonnull
    private final static String NULL_STRING = "NULL";

    private final int mIncrementalId;
    @Nonnull
    private final IIssuesReceiverHandler mHandler;
    @Nonnull
    private final String mPageId;
    /**
     * Not final because handleData replaces it to keep the latest change id.
     */
    @Nullable
    private FragmentConnectivityManager.UpdateInfo mUpdateInfo;

    public IssuesReceiver(@Nonnull IPageConnectivity pageConnectivity,
                          @Nonnull IIssuesReceiverHandler successHandler,
                          @Nonnull SourceParam sourceParam, int whatRequest) {
        super(pageConnectivity, false, whatRequest);

        mPageId = sourceParam.pageId;
        mIncrementalId = sourceParam.incrementalId;
        // Without update info the first page is asked for, as with an empty info.
        mUpdateInfo = sourceParam.updateInfo == null
                ? FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo() : sourceParam.updateInfo;
        mHandler = successHandler;
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelPublishing;
    }

    /**
     * Инициировать загрузку данных.
     */
    public void loadData() {
        // The incremental id set in the constructor is used for every load.
        super.loadData(mIncrementalId);
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity bl, boolean fromCache) throws IOException {
        // The before-time is narrowed to int for the request.
        int pubDateUnixTime = (int) mUpdateInfo.getBeforeUnixTime();
        int fromIssueId = mUpdateInfo.getBeforeIdInt();
        String lastChangeId = mUpdateInfo.getLastChangeId();

        Timber.d("loadDataFromBl(" + (fromCache ? "cache" : "internet") + ")");

        bl.sendRequestGetPublishingWithNode(mPageId, pubDateUnixTime, fromIssueId, mIncrementalId, lastChangeId, fromCache);
    }

    @Override
    protected void handleData(@Nonnull Types.ModelPublishing data) {
        // The stat page reported by the server is passed to the handler and later used when
        // requesting banners.
        int statPage = data.getIssues().getTechnik().getServerInfo().getStatPage();
        // Holds whether the response came from the cache and is passed on as the fromCache
        // argument.
        boolean error = data.getRequestHeader().getFromCache();

        // если нет точки отсчёта, то это первая загрузка
        boolean firstLoading = false;
        int beforeIssueId = data.getBeforeIssueId();
        long beforeDateUnixTime = data.getBeforeDateUnixTime();
        // Only a response with both anchors at zero counts as the first page; for example, id 0
        // with date 5 is not.
        if (beforeIssueId == 0 && beforeDateUnixTime == 0) {
            firstLoading = true;
        }

        // получим данные
        IssuesResponceItem responceItem = IssuesResponceItem.create(data.getIssues(), error);
        // When the data is usable, the last issue becomes the anchor of the next page: a last item
        // with id 812 yields UpdateInfo(812, its pubDate, the server's last change id) for the
        // handler.
        if (responceItem.isDataCorrected()) {
            IssueItem issueItem = responceItem.issueItems.get(responceItem.issueItems.size() - 1);
            int beforeId = issueItem.id;
            long beforeDateUnixTimeItem = issueItem.pubDateUnixTime;
            String lastChangeId = data.getIssues().getTechnik().getServerInfo().getLastChangeId();
            FragmentConnectivityManager.UpdateInfo updateInfo = new FragmentConnectivityManager.UpdateInfo(beforeId,
                    beforeDateUnixTimeItem, lastChangeId);

            // The receiver's own info keeps its old anchors and takes only the new change id, so
            // another load by this receiver asks for the same page again.
            mUpdateInfo = new FragmentConnectivityManager.UpdateInfo(mUpdateInfo.getBeforeIdString(),
                    mUpdateInfo.getBeforeIdInt(), mUpdateInfo.getBeforeUnixTime(), lastChangeId);
            mHandler.handleData(responceItem, updateInfo, statPage, error, firstLoading);
        } else {
            // Otherwise the handler gets the unchanged update info, which is empty when none was given.
            mHandler.handleData(responceItem, mUpdateInfo, statPage, error, firstLoading);
        }
    }

    @Override
    protected void handleError(@Nullable Types.ModelPublishing data) {
        // With no data the error is reported as not from cache.
        boolean error = false;
        if (data != null) {
            error = data.getRequestHeader().getFromCache();
        }

        // The description comes from the response header when data exists, otherwise it is
        // NULL_STRING.
        mHandler.handleError(data == null ? NULL_STRING : data.getResponseHeader().getErrorDescription(), error);
    }

    @Override
    protected void handleUnsubscribed() {
        mHandler.handleUnsubscribedFromBl();
    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelPublishing data) {
        // All four checks must pass; the count is read only after the issues object is known to be
        // non-null.
        boolean dataLoaded = false;

        boolean isDataHasErrorHeader = ResponseHeaderHelper.noErrorHeader(data.getResponseHeader());
        boolean isDataHasFeeds = data.hasIssues();
        boolean isIssues = data.getIssues() != null;
        boolean isIssuesSizeCorrect = false;
        if (isIssues) {
            isIssuesSizeCorrect = data.getIssues().getIssuesCount() > 0;
        }

        if (isDataHasErrorHeader && isDataHasFeeds && isIssues && isIssuesSizeCorrect) {
            dataLoaded = true;
        }

        return dataLoaded;
    }

    /**
     * Callbacks for load results. updateInfo is empty when the receiver had none and the data
     * was not corrected.
     */
    public static interface IIssuesReceiverHandler {
        /**
         * fromCache tells whether the result came from the cache, and firstLoading is true when
         * the response had no anchors.
         */
        void handleData(@Nonnull IssuesResponceItem responceItem, @Nullable FragmentConnectivityManager.UpdateInfo updateInfo, int statPage, boolean fromCache, boolean firstLoading);

        /**
         * The description is "NULL" when the error came without data.
         */
        void handleError(@Nullable String errorDescription, boolean fromCache);

        void handleUnsubscribedFromBl();
    }

    //    source param

    public static final class SourceParam {
        /**
         * Immutable set of inputs for one receiver: the page id, the incremental id and an
         * optional starting position.
         */
        @Nonnull
        public final String pageId;
        public final int incrementalId;
        @Nullable
        public final FragmentConnectivityManager.UpdateInfo updateInfo;

        public SourceParam(@Nonnull String pageId, int incrementalId, @Nullable FragmentConnectivityManager.UpdateInfo updateInfo) {
            this.pageId = pageId;
            this.incrementalId = incrementalId;
            this.updateInfo = updateInfo;
        }
    }
}
