/*
 * Performs one progress request through CleverReceiver, built with true and CACHE_REQUEST_ONLY.
 * execute stores the callback and calls loadData with the page id. setupListener subscribes to
 * download issue responses for the node id, and loadDataFromBl sends the request. handleData
 * converts the response's status list into progress items and passes them to the callback. Every
 * response counts as loaded, and errors are only logged.
 */
package velneria.android.ui.templates.issues;

import java.io.IOException;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

import timber.log.Timber;

public class IssueProgressReceiver extends CleverReceiver<Types.ModelDownloadIssues> {

    @Nullable
    private IssueProgressItem.IIssuesProgressItemListener mProgressListener;
    private int mIncrementalId;
    @Nullable
    private String mIssueNodeIDorNULL;

    public IssueProgressReceiver(@Nullable String issueNodeIDorNULL, int incrementalId, @Nonnull IPageConnectivity pageConnectivity) {
        super(pageConnectivity, true, CACHE_REQUEST_ONLY);
        mIncrementalId = incrementalId;
        mIssueNodeIDorNULL = issueNodeIDorNULL;
    }

    public String getIssueNodeIDorNULL() {
        return mIssueNodeIDorNULL;
    }

    public void execute(@Nonnull IssueProgressItem.IIssuesProgressItemListener progressListener) {
        // The listener is stored before loadData because handleData reads it when the response
        // comes.
        mProgressListener = progressListener;
        loadData(mIncrementalId);
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return null;
    }

    @Override
    protected void setupListener(int incrementalPageId) {
        // This object is passed twice, as response listener and as second callback argument.
        // removeListener below undoes the registration.
        mPageConnectivity.setupDownloadIssuesListener(incrementalPageId, mIssueNodeIDorNULL, this, this);
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean fromCache) throws IOException {
        connectivity.sendRequestDownloadIssue(mIssueNodeIDorNULL);
    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelDownloadIssues response) {
        // Any response is accepted as complete, so it always reaches handleData.
        return true;
    }

    @Override
    protected void handleData(@Nonnull Types.ModelDownloadIssues response) {

        final List<Types.IssueDownload> list = response.getDownloadStatusList();
        List<IssueProgressItem> items = IssueProgressItem.createList(list);
        if (mProgressListener != null)
            mProgressListener.handle(items);
    }

    @Override
    protected void removeListener() {
        mPageConnectivity.removeListener(this);
    }

    @Override
    protected void handleUnsubscribed() {

    }

    @Override
    protected void handleError(@Nullable Types.ModelDownloadIssues response) {
        // The listener is not called on error, so the loader's handler receives nothing for this
        // request.
        Timber.d("IssueProgressReceiver.sendRequestDownloadIssue() - NOT LOADED");
    }


}
