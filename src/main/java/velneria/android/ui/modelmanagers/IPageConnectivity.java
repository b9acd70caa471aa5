/*
 * Contract for per-page listener bookkeeping. Receivers register by listener type, by download id
 * or by image source id, and are removed singly, by page or all at once. requestConnectivity hands
 * a Connectivity to a callback.
 */
package velneria.android.ui.modelmanagers;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;

import org.omich.velo.handlers.INistener;

public interface IPageConnectivity {
    public void removeAllListeners();

    public void setupDownloadIssuesListener(
        final int pageId,
        @Nullable final String downloadId,
        @Nonnull final Connectivity.ModelReceiver listener,
        @Nonnull final ISubscriptionStatusKeeper subscriptionStatusKeeper);

    public void setupImageListener(
        final int pageId,
        @Nonnull final String sourceId,
        @Nonnull final Connectivity.ModelReceiver listener,
        @Nonnull final ISubscriptionStatusKeeper subscriptionStatusKeeper);

    public void setupListener(
        final int pageId,
        @Nonnull final Connectivity.ConnectivityListenerType type,
        @Nonnull final Connectivity.ModelReceiver listener,
        @Nonnull final ISubscriptionStatusKeeper subscriptionStatusKeeper);

    public void removeListener(@Nonnull final Connectivity.ModelReceiver listener);

    public void removeListenersOfPage(final int incrementalPageId);

    /**
     * CleverReceiver calls this to obtain the Connectivity it issues its request on; the nistener
     * receives it.
     */
    public void requestConnectivity(
        @Nonnull final Connectivity.ModelReceiver listener,
        @Nonnull final INistener<Connectivity> nistener);

    /**
     * Passed with each registration. CleverReceiver stores the flag it receives and reports it
     * through isSubscribed.
     */
    public interface ISubscriptionStatusKeeper {
        public void setSubscribed(final boolean isSubscribed);
    }
}
