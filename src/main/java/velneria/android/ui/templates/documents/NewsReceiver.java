/*
 * Requests one page's news through the CleverReceiver base and reports each outcome to an
 * INewsReceiverHandler. The constructor fixes the page id, the incremental page id and the
 * UpdateInfo that sets the load direction. loadDataFromBl turns those values into request
 * parameters. isDataLoaded decides whether a response holds usable documents. The handleData,
 * handleError and handleUnsubscribed overrides forward results to the handler, and handleData
 * derives the next cursor from the last entry.
 */
package velneria.android.ui.templates.documents;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Connectivity.ConnectivityListenerType;
import velneria.android.ui.connectivitylayer.Types.ModelNews;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager.UpdateInfo;

public class NewsReceiver extends CleverReceiver<ModelNews> {
    public interface INewsReceiverHandler {
        void handleNewsLoaded(List<NewsItem> newsItems, UpdateInfo updateInfo);

        void handleEmptyListLoaded();

        void handleError(@Nullable String errorDescription);

        void handleUnsubscribedFromBl();
    }

    @Nonnull
    private final String mPageId;
    private final int mIncrementalId;
    @Nonnull
    private final INewsReceiverHandler mHandler;

    /**
     * Fixed for the receiver's lifetime, so loading in another direction needs a new receiver.
     */
    @Nonnull
    private final UpdateInfo mUpdateInfo;

    /**
     * @param pageId идентификатор страницы, для которой нужно загрузить новости
     * @param incrementalPageId порядковый идентификатор страницы
     * @param updateInfo направление загрузки
     */
    public NewsReceiver(@Nonnull IPageConnectivity pageConnectivity, @Nonnull String pageId, int incrementalPageId,
                        @Nonnull INewsReceiverHandler handler, @Nonnull UpdateInfo updateInfo) {
        // The request type is derived from the same UpdateInfo that later supplies the request
        // parameters.
        super(pageConnectivity, false, FragmentConnectivityManager.getRequestType(updateInfo));
        mPageId = pageId;
        mIncrementalId = incrementalPageId;
        mHandler = handler;
        mUpdateInfo = updateInfo;
    }

    public void loadData() {
        loadData(mIncrementalId);
    }

    @Nonnull
    @Override
    protected ConnectivityListenerType getListenerType() {
        return ConnectivityListenerType.ListenerForModelNews;
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean requestType) throws IOException {
        // The long before-time is cast to int, which keeps only its low 32 bits.
        connectivity.sendRequestGetNewsWithNode(mPageId,
                (int)mUpdateInfo.getBeforeUnixTime(),
                mUpdateInfo.getBeforeIdInt(),
                mIncrementalId,
                mUpdateInfo.getLastChangeId(),
                requestType);
    }

    @Override
    protected void handleData(@Nonnull ModelNews modelNews) {
        // получим "хорошие" данные... и проведем их обработку
        List<NewsItem> newsItems = ShortDocumentsItemToNewsItemTranslator
                .createList(modelNews.getDocuments().getShortDocumentsList());

        // get(size - 1) needs at least one translated entry, and isDataLoaded requires a positive
        // short-document count.
        NewsItem endPtItem = newsItems.get(newsItems.size() - 1);

        // get what we need for next loading
        int beforeId = endPtItem.id;
        // The last entry is the cursor. For example, a last entry with id 512 and pubdate 1400
        // yields UpdateInfo(512, 1400, lastChangeId).
        long beforeUnixTime = endPtItem.pubdate;
        String lastChangeId = modelNews.getDocuments().getTechnik().getServerInfo().getLastChangeId();

        UpdateInfo updateInfo = new UpdateInfo(beforeId, beforeUnixTime, lastChangeId);

        mHandler.handleNewsLoaded(newsItems, updateInfo);
    }

    @Override
    protected void handleError(@Nullable ModelNews modelNews) {
        // A non-null response whose header reports no error is treated as an empty list. A null
        // response is reported as the literal "NULL", and an error header is reported with its
        // description.
        if (modelNews != null
                && ResponseHeaderHelper.noErrorHeader(modelNews.getResponseHeader())) {
            mHandler.handleEmptyListLoaded();
        } else {
            mHandler.handleError(modelNews == null ? "NULL" : modelNews.getResponseHeader().getErrorDescription());
        }
    }

    @Override
    protected void handleUnsubscribed() {
        // The page manager reacts by dropping its receiver reference, so the next reload creates a
        // fresh receiver.
        mHandler.handleUnsubscribedFromBl();
    }

    @Override
    protected boolean isDataLoaded(@Nonnull ModelNews data) {
        // данные есть, если нет ошибки и в ответе хотя бы один документ
        return !(!ResponseHeaderHelper.noErrorHeader(data.getResponseHeader())
                || !data.hasDocuments()
                || data.getDocuments() == null
                || data.getDocuments().getShortDocumentsCount() <= 0);
    }
}
