/*
 * Forwards every IPageConnectivity call unchanged to a delegate that can be replaced at run time.
 * A caller can keep one wrapper while setPageConnectivity swaps the target underneath. The wrapper
 * stores nothing besides the delegate, so each call goes to whichever delegate is current at that
 * moment.
 */
package velneria.android.ui.modelmanagers.init;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.modelmanagers.IPageConnectivity;

import org.omich.velo.handlers.INistener;

public class PageConnectivityWrapper implements IPageConnectivity {

    /**
     * Not final, because setPageConnectivity replaces it.
     */
    @Nonnull
    private IPageConnectivity mPageConnectivity;

    public PageConnectivityWrapper(@Nonnull IPageConnectivity pageConnectivity) {
        mPageConnectivity = pageConnectivity;
    }

    /**
     * Calls made after the swap go to the new delegate. Listeners set up earlier through the old
     * delegate are not moved, and a later removeAllListeners or removeListenersOfPage reaches only
     * the new one.
     */
    public void setPageConnectivity(@Nonnull IPageConnectivity pageConnectivity) {
        mPageConnectivity = pageConnectivity;
    }

    @Override
    public void setupListener(int pageId, @Nonnull Connectivity.ConnectivityListenerType type, @Nonnull Connectivity.ModelReceiver listener, @Nonnull ISubscriptionStatusKeeper subscriptionKeeper) {
        mPageConnectivity.setupListener(pageId, type, listener, subscriptionKeeper);
    }

    @Override
    public void setupImageListener(int pageId, @Nonnull String url, @Nonnull Connectivity.ModelReceiver listener, @Nonnull ISubscriptionStatusKeeper subscriptionKeeper) {
        mPageConnectivity.setupImageListener(pageId, url, listener, subscriptionKeeper);
    }

    @Override
    public void setupDownloadIssuesListener(int pageId, @Nullable String issue, @Nonnull Connectivity.ModelReceiver connectivityListener, @Nonnull ISubscriptionStatusKeeper subscriptionKeeper) {
        mPageConnectivity.setupDownloadIssuesListener(pageId, issue, connectivityListener, subscriptionKeeper);
    }

    @Override
    public void removeAllListeners() {
        mPageConnectivity.removeAllListeners();
    }

    @Override
    public void removeListener(@Nonnull Connectivity.ModelReceiver receiver) {
        mPageConnectivity.removeListener(receiver);
    }

    @Override
    public void removeListenersOfPage(int pageId) {
        mPageConnectivity.removeListenersOfPage(pageId);
    }

    @Override
    public void requestConnectivity(@Nonnull Connectivity.ModelReceiver receiver, @Nonnull INistener<Connectivity> handler) {
        mPageConnectivity.requestConnectivity(receiver, handler);
    }
}
