/*
 * Keeps a growing list of issue items for one page by merging each batch from a receiver it
 * builds, and passes the merged item to a loaded-data listener. Shared state is the response item,
 * the paging update info and the stat page; createStateBundle saves them and the constructor
 * restores them, then sends the current item at once. refreshData and reloadData set their flags
 * before calling start(), and createReceiver reads mAddToTop when it builds its request. Both
 * flags are cleared after every data or error callback.
 */
package velneria.android.ui.templates.issues;

import android.os.Bundle;

import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager;

import org.omich.velo.handlers.INistener;

public class IssuesConnectivityManager extends FragmentConnectivityManager.PageManagerBasedConnectivityManager<Types.ModelPublishing, Set<IssueItem>> {

    public static final class IssuesConnectivityParam {

        public final int uniquePageId;
        @Nonnull
        public final String pageId;
        public final boolean isNoFirstOpenPage;
        public IssuesConnectivityParam(int uniquePageId, @Nonnull String pageId, boolean isNoFirstOpenPage) {
            this.uniquePageId = uniquePageId;
            this.pageId = pageId;
            this.isNoFirstOpenPage = isNoFirstOpenPage;
        }
    }
    protected @Nullable INistener<IssuesResponceItem> mLoadedDataHandler;
    private @Nullable INistener<String> mErrorListener;
    /**
     * Never null: it starts empty, and a restore replaces it only with a non-null parcel.
     */
    private @Nonnull IssuesResponceItem mIssueFragmentItem = new IssuesResponceItem();
    /**
     * Paging cursor. While it equals the empty info, the next batch's info replaces it whole
     * instead of being merged.
     */
    private @Nonnull FragmentConnectivityManager.UpdateInfo mUpdateInfo = FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo();

    private static final String BF_ISSUES_FRAGMENT_ITEM = "IssuesConnectivityManager.save.BF_ISSUES_FRAGMENT_ITEM";
    private static final String BF_ISSUES_UPDATEINFO = "IssuesConnectivityManager.save.BF_ISSUES_UPDATEINFO";
    private static final String BF_ISSUES_STAT_PAGE = "IssuesConnectivityManager.save.statPage";
    private int mStatPage;
    /**
     * Set by addToTop; picks the upward request and may make the next batch clear the list.
     */
    private boolean mAddToTop;
    /**
     * Set by refreshData; makes the next batch clear the list before merging.
     */
    private boolean mRefreshData;

    public IssuesConnectivityManager(@Nonnull IPageManager pageManager,
                                     int uniquePageId,
                                     @Nonnull IPageConnectivity pageConnectivity,
                                     @Nonnull String pageId, @Nullable Bundle savedInstanceState) {
        super(pageManager, uniquePageId, pageConnectivity, pageId);
        restoreStateBundle(savedInstanceState);
        sendResponse();
    }

    @Nonnull
    public Bundle createStateBundle() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(BF_ISSUES_FRAGMENT_ITEM, mIssueFragmentItem);
        bundle.putParcelable(BF_ISSUES_UPDATEINFO, mUpdateInfo);
        bundle.putInt(BF_ISSUES_STAT_PAGE, mStatPage);
        return bundle;
    }

    private void restoreStateBundle(@Nullable Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            if(savedInstanceState.containsKey(BF_ISSUES_FRAGMENT_ITEM)) {
                final IssuesResponceItem iri = savedInstanceState.getParcelable(BF_ISSUES_FRAGMENT_ITEM);
                if (iri != null) {
                    mIssueFragmentItem = iri;
                }
            }
            if(savedInstanceState.containsKey(BF_ISSUES_UPDATEINFO)) {
                final FragmentConnectivityManager.UpdateInfo ui = savedInstanceState.getParcelable(BF_ISSUES_UPDATEINFO);
                if (ui != null) {
                    mUpdateInfo = ui;
                }
            }

            // Bundle.getInt gives 0 when the key is absent.
            mStatPage = savedInstanceState.getInt(BF_ISSUES_STAT_PAGE);
        }
    }

    public boolean hasData() {
           // True only when at least one issue item is held.
           return (mIssueFragmentItem != null && mIssueFragmentItem.issueItems.size() > 0);
    }

    public void addToTop() {
        mAddToTop = true;
    }

    @Nonnull
    public IssuesResponceItem getIssueFragmentItem() {
        return mIssueFragmentItem;
    }

    @Override
    protected CleverReceiver<Types.ModelPublishing> createReceiver() {
        return new IssuesReceiverWrapper(
                getPageConnectivity(),
                new IssuesReceiver.IIssuesReceiverHandler() {
                    @Override
                    public void handleData(@Nonnull IssuesResponceItem subscriptionItems, FragmentConnectivityManager.UpdateInfo updateInfo, int statPage, boolean fromCache, boolean firstPart) {
                        mStatPage = statPage;
                        mIssueFragmentItem.fromCache = fromCache;
                        mIssueFragmentItem.subscriptionUrlImage = subscriptionItems.subscriptionUrlImage;
                        // Subscription items are replaced on every batch, while issue items are
                        // merged.
                        mIssueFragmentItem.subscriptionItems.clear();
                        mIssueFragmentItem.subscriptionItems.addAll(subscriptionItems.subscriptionItems);

                        boolean noempty = mIssueFragmentItem.issueItems.size() > 0 && subscriptionItems.issueItems.size() > 0;
                        boolean flg = noempty && mIssueFragmentItem.issueItems.contains(subscriptionItems.issueItems.get(0));
                        // Clear when a refresh was asked for, or when an add-to-top batch does not
                        // start with a held item. Held [A,B], incoming [X,Y] with mAddToTop: flg
                        // is false, so the list becomes [X,Y]. Incoming [A,C] leaves the list
                        // uncleared.
                        boolean top = (mAddToTop && !flg) || mRefreshData;
                        if (top) {
                            mIssueFragmentItem.issueItems.clear();
                        }
                        // A network batch that holds the current head but starts with another item
                        // is read as newer items, to be put at the front in their order. Held
                        // [C,D], incoming [A,B,C]: A goes to 0, B to 1, C is skipped, giving
                        // [A,B,C,D].
                        boolean toTopList = !top && !fromCache && noempty && subscriptionItems.issueItems.contains(mIssueFragmentItem.issueItems.get(0)) && !subscriptionItems.issueItems.get(0).equals(mIssueFragmentItem.issueItems.get(0));
                        int index = 0;
                        for (IssueItem item : subscriptionItems.issueItems) {
                            // Duplicates are dropped by contains, so this rests on IssueItem
                            // equality.
                            if (!mIssueFragmentItem.issueItems.contains(item)) {
                                if (!toTopList) {
                                    mIssueFragmentItem.issueItems.add(item);
                                } else {
                                    mIssueFragmentItem.issueItems.add(index, item);
                                    index++;
                                }
                            }
                        }

                        // The first batch takes its info whole. A first part merges the full info;
                        // later parts move only the before-id and before-time cursor.
                        if (mUpdateInfo.equals(FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo())) {
                            mUpdateInfo = updateInfo;
                        } else {
                            if(firstPart) {
                                mUpdateInfo.update(updateInfo);
                            } else {
                                mUpdateInfo.update(updateInfo.getBeforeIdInt(), updateInfo.getBeforeUnixTime());
                            }
                        }

                        mAddToTop = false;
                        mRefreshData = false;

                        // Sends the merged item to the listener and clears the flags once more.
                        checkOnFirstIssueRedirect();
                    }

                    @Override
                    public void handleError(@Nullable String errorMessage, boolean fromCache) {
                        // The error listener is told only of a network error with nothing to show.
                        // Cached errors and errors while data is held only refresh the listener.
                        mIssueFragmentItem.fromCache = fromCache;
                        checkOnFirstIssueRedirect();
                        mAddToTop = false;
                        mRefreshData = false;
                        if (!fromCache && mErrorListener != null && mIssueFragmentItem.issueItems.size() == 0) {
                            mErrorListener.handle(errorMessage);
                        }
                    }

                    @Override
                    public void handleUnsubscribedFromBl() {
                        // The receiver reports it was unsubscribed, so this manager stops.
                        stop();
                    }

                },
                new IssuesReceiver.SourceParam(mPageId, getPageIncrementalId(), mAddToTop ? mUpdateInfo.requestInfoUp() : mUpdateInfo.requestInfoDown()));
    }

    private void checkOnFirstIssueRedirect() {
        if(mIssueFragmentItem.issueItems != null) {
            sendResponse();
            mRefreshData = false;
            mAddToTop = false;
        }
    }

    private void sendResponse() {
        if(mLoadedDataHandler != null) {
            mLoadedDataHandler.handle(mIssueFragmentItem);
        }
    }

    @Override
    protected void loadData() {
        // Does nothing when no receiver is active.
        if(mActiveReceiver != null) {
            ((IssuesReceiver)mActiveReceiver).loadData();
        }
    }

    public void refreshData() {
        mRefreshData = true;
        // Resetting the cursor makes the next batch's info be taken whole, and mRefreshData makes
        // that batch clear the old list.
        mUpdateInfo = FragmentConnectivityManager.UpdateInfo.emptyUpdateInfo();
        start();
    }

    public void reloadData() {
        // Sets mAddToTop before start() so the receiver requests the upward page.
        addToTop();
        start();
    }

    public void loadMoreData() {
        // Leaves the flags as they are, so the request follows mUpdateInfo.requestInfoDown().
        start();
    }

    public void setOnLoadedDataHandler(@Nullable INistener<IssuesResponceItem> handler) {
        mLoadedDataHandler = handler;
        // Sends the current item at once, so a listener set later still gets the data already
        // held.
        sendResponse();
    }

    public void setErrorListener(@Nullable INistener<String> errorListener) {
        // Only network errors with an empty list reach this listener.
        mErrorListener = errorListener;
    }

    public int getStatPage() {
        // The stat page from the last data batch, or the restored value.
        return mStatPage;
    }

}
