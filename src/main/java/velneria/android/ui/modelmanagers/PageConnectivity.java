/*
 * Tracks the listeners that pages register with a Connectivity. Each listener is held in an item
 * that is indexed by incremental page id and by model receiver, so it can be dropped for one
 * receiver, for one page or all at once. Every removal goes through removeItem, which unregisters
 * the listener, takes the item out of its page set and the receiver map, and clears the subscribed
 * flag on its status keeper. Registering again for the same receiver replaces the earlier item.
 * The nested waiter records only plain typed listeners and connectivity handlers, and
 * applyToPageConnectivity replays them onto another IPageConnectivity.
 */
package velneria.android.ui.modelmanagers;

import android.support.v4.util.ArrayMap;
import android.util.SparseArray;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Connectivity.ConnectivityListener;
import velneria.android.ui.connectivitylayer.Connectivity.ConnectivityListenerForDownloadIssues;
import velneria.android.ui.connectivitylayer.Connectivity.ConnectivityListenerForPicture;
import velneria.android.ui.connectivitylayer.Connectivity.ConnectivityListenerType;
import velneria.android.ui.connectivitylayer.Connectivity.ModelReceiver;

import org.omich.velo.handlers.INistener;

import timber.log.Timber;

/**
*
* PageConnectivity keeps the connectivity listeners installed by pages,
*  grouped by incremental page id and by model receiver, so they can be removed
*  for a single receiver, for a whole page or all at once.
*
* PageConnectivityWaiter collects listener setups and connectivity requests while no connectivity is available
*  and replays them on a real IPageConnectivity in applyToPageConnectivity().
*
* */
public final class PageConnectivity implements IPageConnectivity {

    /**
     * Logged by setupListener and setupImageListener when Connectivity hands back no listener; in
     * that case nothing is recorded.
     */
    @Nonnull
    private static final String LISTENER_NULL_ERROR_MSG = "ConnectivityForImage  returns NULL listeners.";
    /**
     * Logged by setupDownloadIssuesListener when Connectivity hands back no listener.
     */
    @Nonnull
    private static final String LISTENER_NULL_ERROR_ISS = "ConnectivityFotDownloadIssue  returns NULL listeners";

    @Nonnull
    private final Connectivity mConnectivity;

    /**
     * Page sets are created lazily by saveItem. Sets emptied by removeItem stay in the array until
     * removeListenersOfPage detaches them.
     */
    @Nonnull
    private final SparseArray<Set<IResponseListenerItem>> mItemsByIncrementalPageIds = new SparseArray<Set<IResponseListenerItem>>();

    /**
     * Holds at most one item per receiver. A later save for the same receiver removes the earlier
     * item first.
     */
    @Nonnull
    private final Map<ModelReceiver,IResponseListenerItem> mItemsByReceivers = new ArrayMap<ModelReceiver, IResponseListenerItem>();


    public PageConnectivity(@Nonnull Connectivity connectivity) {
        mConnectivity = connectivity;
    }

    //---------------IPageConnectivity Interface----------------
    @Override
    public void removeAllListeners() {

            // A failed cancel is only logged, so one IOException does not stop the cancels for the
            // other pages or the item removal that follows.
            final int pageIdsCount = mItemsByIncrementalPageIds.size();

            for(int i=0; i<pageIdsCount; i++) {

                final int incrementalPageId = mItemsByIncrementalPageIds.keyAt(i);

                // Client must send a command to the server for invalidate all previous requests
                try {
                    mConnectivity.sendCancelForView(incrementalPageId);
                } catch (IOException e) {
                    Timber.w("PageConnectivity.removeAllListeners(). Error during sendCancelForView(" + incrementalPageId + "): " + e.getMessage());
                }
            }

            // removeItem changes mItemsByReceivers, so a for-each over values() would fail on the
            // modified map. Instead the first value is taken fresh on each pass. The loop ends
            // because removeItem always deletes the key the item was saved under.
            while (!mItemsByReceivers.isEmpty()) {
                // get items iterator...

                Collection<IResponseListenerItem> items = mItemsByReceivers.values();

                final Iterator<IResponseListenerItem> iterator = items.iterator();
                final IResponseListenerItem item = iterator.next();

                if (item==null) {
                    throw new NullPointerException("Removing item was null. Have no idea how it's happened");
                }
                removeItem(item);
            }

    }

    @Override
    public void setupListener(final int incrementalPageId,
                                              @Nonnull ConnectivityListenerType type,
                                              @Nonnull final ModelReceiver receiver,
                                              @Nonnull final ISubscriptionStatusKeeper statusKeeper) {
        // On a null listener nothing is saved and the status keeper is left as it was.
        final ConnectivityListener listener = mConnectivity.addListenerWithType(type, receiver);
        if (listener!=null) {
            final ListenerItem listenerItem = new ListenerItem(incrementalPageId, receiver, listener,statusKeeper);
            saveItem(listenerItem);
        } else {
            Timber.e(LISTENER_NULL_ERROR_MSG);
        }

    }

    @Override
    public void removeListener(@Nonnull final ModelReceiver receiver) {
        // With no item for this receiver the call does nothing.
        final IResponseListenerItem item = mItemsByReceivers.get(receiver);
        if (item!=null) {
            removeItem(item);
        }
    }

    @Override
    public void removeListenersOfPage(int incrementalPageId) {

        // Client must send a command to the server for invalidate all previous requests

        try {
            // The cancel is sent before the local items are dropped, and an IOException only
            // produces a warning.
            mConnectivity.sendCancelForView(incrementalPageId);
        } catch (IOException e) {
            Timber.w("PageConnectivity.removeListenersOfPage(" + incrementalPageId + "). Error during sendCancelForView():" + e.getMessage());
        }


            // invalidate(remove) all current listeners
            final Set<IResponseListenerItem> togledSet = mItemsByIncrementalPageIds.get(incrementalPageId);
            if(togledSet!=null) {

                // The set is detached before the loop. The removeItem calls then find no set for
                // this page and cannot modify the set being iterated. Without this, iteration
                // would hit a concurrent modification.
                mItemsByIncrementalPageIds.remove(incrementalPageId);

                for(IResponseListenerItem item:togledSet) {
                    if(item==null) {
                        throw new NullPointerException("Removing item was null; Have no idea how it's happened.");
                    }
                    removeItem(item);
                }
            }

    }

    @Override
    public void setupImageListener(final int incrementalPageId,
                                                   @Nonnull String url,
                                                   @Nonnull final ModelReceiver receiver,
                                                   @Nonnull final ISubscriptionStatusKeeper statusKeeper) {
        // Same flow as setupListener; an earlier item for this receiver, of any kind, is replaced.
        final ConnectivityListenerForPicture listener = mConnectivity.addListenerForPicture(url,receiver );
        if (listener!=null) {
            final ImageListenerItem item = new ImageListenerItem (incrementalPageId, receiver, listener,statusKeeper);
            saveItem(item);
        } else {
            Timber.e(LISTENER_NULL_ERROR_MSG);
        }
    }

    @Override
    public void setupDownloadIssuesListener(final int incrementalPageId,
                                                            @Nullable String issue,
                                                            @Nonnull final ModelReceiver receiver,
                                                            @Nonnull ISubscriptionStatusKeeper statusKeeper) {

        // The issue may be null and is passed to Connectivity unchanged.
        final ConnectivityListenerForDownloadIssues listener = mConnectivity.addListenerForDownloadIssues(issue, receiver);
        if (listener!=null) {
            final DownloadIssueListenerItem item = new DownloadIssueListenerItem (incrementalPageId, receiver, listener,statusKeeper);
            saveItem(item);
        } else {
            Timber.e(LISTENER_NULL_ERROR_ISS);
        }
    }

    @Override
    public void requestConnectivity(final @Nonnull ModelReceiver receiver, final @Nonnull INistener<Connectivity> handler) {
        // The handler runs synchronously with the live connectivity; the receiver is not used
        // here.
        handler.handle(mConnectivity);
    }


    private void removeItem(@Nonnull IResponseListenerItem item) {

        // The three item classes are distinct, so exactly one branch unregisters the listener from
        // Connectivity.
        if(item instanceof ListenerItem) {
            mConnectivity.removeListener(((ListenerItem) item).listener);
        }
        if(item instanceof ImageListenerItem) {
            mConnectivity.removeListenerForPicture(((ImageListenerItem) item).listener);
        }
        if(item instanceof DownloadIssueListenerItem) {
            mConnectivity.removeListenerForDownloadIssues(((DownloadIssueListenerItem) item).listener);
        }

        // The set is missing when removeListenersOfPage has already detached it. The item is then
        // only dropped from the receiver map.
        final Set<IResponseListenerItem> togledSet = mItemsByIncrementalPageIds.get(item.getIncrementalId());
        if(togledSet!=null) {
            togledSet.remove(item);
        }
        item.getStatusKeeper().setSubscribed(false);

        // Deleting the receiver key is what lets the loop in removeAllListeners terminate.
        mItemsByReceivers.remove(item.getModelReceiver());
    }

    private void saveItem(@Nonnull IResponseListenerItem item) {

        // The old item is removed before the new one marks its keeper subscribed. If both items
        // share a keeper, it therefore ends up true rather than false. Example: a second
        // setupListener for receiver R unregisters R's first listener and flag false, then sets
        // true.
        final IResponseListenerItem previous = mItemsByReceivers.get(item.getModelReceiver());
        if (previous != null) {
            removeItem(previous);
        }

        final int incrementalPageId = item.getIncrementalId();

        {
            // The page set is created on first use for a page id.
            Set<IResponseListenerItem> togledSet = mItemsByIncrementalPageIds.get(incrementalPageId);
            if (togledSet == null) {
                togledSet = new HashSet<IResponseListenerItem>();
                mItemsByIncrementalPageIds.put(incrementalPageId, togledSet);
            }
            togledSet.add(item);

            item.getStatusKeeper().setSubscribed(true); //mark pagedata, that it already has setuped listeners
        }

        try {
            // If put throws ArrayIndexOutOfBoundsException, the trace is printed and the method
            // returns normally. The item is already in its page set and marked subscribed.
            mItemsByReceivers.put(item.getModelReceiver(), item);
        } catch (ArrayIndexOutOfBoundsException ex) {
            ex.printStackTrace();
        }
    }

    /**
     *
     * Contains a listener which the page has set.
     *
     */

    private interface IResponseListenerItem {
        /**
         * The page id this item was registered under, used as the key in
         * mItemsByIncrementalPageIds.
         */
        int getIncrementalId();
        /**
         * The receiver the item is saved under in mItemsByReceivers.
         */
        @Nonnull ModelReceiver getModelReceiver();
        /**
         * Set true by saveItem and false by removeItem.
         */
        @Nonnull IPageConnectivity.ISubscriptionStatusKeeper getStatusKeeper();

    }



    /**
     * Items do not override equals, so the page sets compare them by identity.
     */
    private static final class ListenerItem implements IResponseListenerItem {

        /**
         * The listener field is what removeItem passes to Connectivity.removeListener.
         */
        public final int incrementalPageId;
        @Nonnull public final ModelReceiver receiver;
        @Nonnull public final ConnectivityListener listener;
        @Nonnull public final ISubscriptionStatusKeeper statusKeeper;

        public ListenerItem(int incrementalPageId, @Nonnull ModelReceiver receiver, @Nonnull ConnectivityListener listener, @Nonnull ISubscriptionStatusKeeper statusKeeper) {
            this.incrementalPageId = incrementalPageId;
            this.receiver = receiver;
            this.listener = listener;
            this.statusKeeper = statusKeeper;
        }

        @Override
        public int getIncrementalId() {
            return incrementalPageId;
        }

        @Nonnull
        @Override
        public ModelReceiver getModelReceiver() {
            return receiver;
        }

        @Nonnull
        @Override
        public IPageConnectivity.ISubscriptionStatusKeeper getStatusKeeper() {
            return statusKeeper;
        }
    }

    /**
     * Holds a picture listener, which removeItem passes to removeListenerForPicture.
     */
    private static final class ImageListenerItem implements IResponseListenerItem {

        public final int incrementalPageId;
        @Nonnull public final ModelReceiver receiver;
        @Nonnull public final ConnectivityListenerForPicture listener;
        @Nonnull public final IPageConnectivity.ISubscriptionStatusKeeper statusKeeper;

        private ImageListenerItem(int incrementalPageId, @Nonnull ModelReceiver receiver, @Nonnull ConnectivityListenerForPicture listener, @Nonnull IPageConnectivity.ISubscriptionStatusKeeper statusKeeper) {
            this.incrementalPageId = incrementalPageId;
            this.receiver = receiver;
            this.listener = listener;
            this.statusKeeper = statusKeeper;
        }


        @Override
        public int getIncrementalId() {
            return incrementalPageId;
        }

        @Nonnull
        @Override
        public ModelReceiver getModelReceiver() {
            return receiver;
        }

        @Nonnull
        @Override
        public IPageConnectivity.ISubscriptionStatusKeeper getStatusKeeper() {
            return statusKeeper;
        }
    }



    /**
     * Holds a download-issues listener, which removeItem passes to
     * removeListenerForDownloadIssues.
     */
    private static final class DownloadIssueListenerItem implements IResponseListenerItem {

        public final int incrementalPageId;
        @Nonnull public final ModelReceiver receiver;
        @Nonnull public final ConnectivityListenerForDownloadIssues listener;
        @Nonnull public final IPageConnectivity.ISubscriptionStatusKeeper statusKeeper;

        private DownloadIssueListenerItem(int incrementalPageId, @Nonnull ModelReceiver receiver, @Nonnull ConnectivityListenerForDownloadIssues listener, @Nonnull IPageConnectivity.ISubscriptionStatusKeeper statusKeeper) {
            this.incrementalPageId = incrementalPageId;
            this.receiver = receiver;
            this.listener = listener;
            this.statusKeeper = statusKeeper;
        }


        @Override
        public int getIncrementalId() {
            return incrementalPageId;
        }

        @Nonnull
        @Override
        public ModelReceiver getModelReceiver() {
            return receiver;
        }

        @Nonnull
        @Override
        public IPageConnectivity.ISubscriptionStatusKeeper getStatusKeeper() {
            return statusKeeper;
        }
    }



    /**
     * Stands in while no connectivity exists. It never sets the status keeper's flag, so a page
     * counts as subscribed only after its items are replayed into a PageConnectivity. Image and
     * download-issue setups are dropped.
     */
    public static class PageConnectivityWaiter implements IPageConnectivity {

        @Nonnull
        private final SparseArray<Set<WaiterItem>> mItemsByIncrementalPageIds = new SparseArray<Set<WaiterItem>>();

        @Nonnull
        private final Map<ModelReceiver,WaiterItem> mItemsByReceivers = new HashMap<ModelReceiver, WaiterItem>();

        @Nonnull
        private final Map<ModelReceiver,INistener<Connectivity>> mHandlersByReceivers = new HashMap<ModelReceiver, INistener<Connectivity>>();

        public void applyToPageConnectivity(final @Nonnull IPageConnectivity pageConnectivity) {
            // Listeners are replayed before handlers. A target waiter accepts a handler only for a
            // receiver it already holds, so the reverse order would lose handlers. The waiter's
            // own maps are not cleared here, so a second call replays everything again.
            for (WaiterItem item:mItemsByReceivers.values()) {
                pageConnectivity.setupListener(item.incrementalPageId, item.type, item.receiver,item.statusKeeper);
            }

            for (Map.Entry<ModelReceiver ,INistener<Connectivity>> entry :mHandlersByReceivers.entrySet()) {
                final ModelReceiver key = entry.getKey();
                final INistener<Connectivity> value = entry.getValue();
                // HashMap allows null keys and values; such entries are skipped.
                if ((key!=null)&&(value!=null)) {
                    pageConnectivity.requestConnectivity(key,value);
                }
            }
        }

        @Override
        public void setupListener(int incrementalPageId, @Nonnull ConnectivityListenerType type, @Nonnull ModelReceiver receiver,final @Nonnull ISubscriptionStatusKeeper statusKeeper) {
            final WaiterItem item = new WaiterItem(incrementalPageId, type, receiver,statusKeeper);
            saveItem(item);
        }

        @Override
        public void setupImageListener(int incrementalPageId, @Nonnull String url, @Nonnull ModelReceiver receiver,@Nonnull ISubscriptionStatusKeeper statusKeeper) {
            // image listeners are not kept by the waiter
        }


        @Override
        public void removeAllListeners() {
            // Only local records are cleared; no cancel is sent, since nothing was registered with
            // a Connectivity.
            mItemsByIncrementalPageIds.clear();
            mItemsByReceivers.clear();
            mHandlersByReceivers.clear();
        }

        @Override
        public void removeListener(final @Nonnull ModelReceiver receiver) {
            final WaiterItem item = mItemsByReceivers.get(receiver);
            if (item!=null) {
                removeItem(item);
            }
        }

        @Override
        public void removeListenersOfPage(int incrementalPageId) {
            // invalidate(remove) all current listeners
            final Set<WaiterItem> togledSet = mItemsByIncrementalPageIds.get(incrementalPageId);
            if(togledSet!=null) {
                // The set is detached before iterating so removeItem does not modify it during the
                // loop.
                mItemsByIncrementalPageIds.remove(incrementalPageId);
                for(WaiterItem item:togledSet) removeItem(item);
            }
        }


        @Override
        public void setupDownloadIssuesListener(int incrementalPageId, @Nullable String issue, @Nonnull ModelReceiver receiver, @Nonnull ISubscriptionStatusKeeper statusKeeper) {
            // download issue listeners are not kept by the waiter
        }

        @Override
        public void requestConnectivity(final @Nonnull ModelReceiver receiver, final @Nonnull INistener<Connectivity> handler) {
            // A request for a receiver without a waiting listener is dropped, not queued.
            final WaiterItem item = mItemsByReceivers.get(receiver);
            if (item!=null) {
                mHandlersByReceivers.put(receiver,handler);
            }

        }

        private void saveItem(@Nonnull WaiterItem item) {

            final int incrementalPageId = item.incrementalPageId;

            {
                Set<WaiterItem> togledSet = mItemsByIncrementalPageIds.get(incrementalPageId);
                if (togledSet == null) {
                    togledSet = new HashSet<WaiterItem>();
                    mItemsByIncrementalPageIds.put(incrementalPageId, togledSet);
                }
                togledSet.add(item);
            }

            try {
                // Same handling as PageConnectivity.saveItem: an ArrayIndexOutOfBoundsException is
                // printed and the item stays in its page set.
                mItemsByReceivers.put(item.receiver, item);
            } catch (ArrayIndexOutOfBoundsException ex) {
                ex.printStackTrace();
            }

        }


        private void removeItem(@Nonnull WaiterItem item) {

            final Set<WaiterItem> togledSet = mItemsByIncrementalPageIds.get(item.incrementalPageId);
            if(togledSet!=null) {
                togledSet.remove(item);
            }

            mItemsByReceivers.remove(item.receiver);
            // The receiver's pending handler is dropped together with its listener, so
            // applyToPageConnectivity will not replay it.
            mHandlersByReceivers.remove(item.receiver);
        }
    }


    /**
     * Holds the arguments of one setupListener call until applyToPageConnectivity passes them on.
     */
    private static class WaiterItem {
        public final int incrementalPageId;
        @Nonnull public final ConnectivityListenerType type;
        @Nonnull public final ModelReceiver receiver;
        @Nonnull public final ISubscriptionStatusKeeper statusKeeper;

        public WaiterItem(int incrementalPageId, @Nonnull ConnectivityListenerType type, @Nonnull ModelReceiver receiver, final @Nonnull ISubscriptionStatusKeeper statusKeeper) {
            this.incrementalPageId = incrementalPageId;
            this.type = type;
            this.receiver = receiver;
            this.statusKeeper = statusKeeper;
        }

    }

}
