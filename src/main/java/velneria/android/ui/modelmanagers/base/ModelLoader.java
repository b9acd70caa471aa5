/*
 * Runs a two-step load for one model type: loadData asks the subclass for cached data, and replies
 * delivered through the listener registered by setupListener reach onDataLoaded, which may start a
 * network load and decides when to unregister. Subclasses supply the listener type, the actual
 * loading and the handling of results.
 */
package velneria.android.ui.modelmanagers.base;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;

import timber.log.Timber;

public abstract class ModelLoader<ModelType> {

    /**
     * False until setCachePriority is called; when true, the listener is removed right after a
     * usable cached result starts the network load.
     */
    private boolean mCachePriority;

    @Nullable
    private Connectivity.ConnectivityListener mListener;

    @Nonnull
    private final Connectivity mConnectivity;

    protected ModelLoader(@Nonnull Connectivity connectivity) {
        super();

        mConnectivity = connectivity;
    }

    protected static boolean isFromCache(Types.RequestHeader requestHeader) {
        return requestHeader.getFromCache();
    }

    public void setCachePriority(boolean cachePriority) {
        mCachePriority = cachePriority;
    }

    protected void setupListener() {
        // The returned listener is kept so removeListener can unregister the same one;
        // onDataLoaded is reached only through this callback.
        mListener = mConnectivity.addListenerWithType(getListenerType(), new Connectivity.ModelReceiver() {

            @SuppressWarnings("unchecked")
            @Override
            public void onReceive(@Nullable Object model) {
                // Unchecked cast: through type erasure a wrong model type is not caught here but
                // where the subclass first uses it as a concrete type.
                ModelType response = (ModelType) model;
                onDataLoaded(response);
            }
        });
    }

    protected void removeListener() {
        mConnectivity.removeListener(mListener);
    }

    /**
     * Only the cache step starts here; the network step is triggered from onDataLoaded, so
     * setupListener must run first for that chain to continue.
     */
    protected void loadData() {
        Timber.d("ModelLoader.loadData()");

        loadDataFromCache(mConnectivity);
    }

    @Nonnull
    protected abstract Connectivity.ConnectivityListenerType getListenerType();

    protected abstract void loadDataFromBl(@Nonnull Connectivity connectivity, boolean fromCache);

    protected abstract void handleData(@Nonnull ModelType data);

    public abstract boolean isDataLoaded(@Nonnull ModelType model);

    public abstract boolean isFromCache(@Nonnull ModelType model);

    /**
     * A cached result is handled, and a network load is also started. The listener stays
     * registered for that reply unless cache priority is set. A non-cache result removes the
     * listener. A null or not-loaded response skips handleData; it starts a network load unless it
     * came from the network, in which case the listener is removed.
     */
    protected void onDataLoaded(@Nullable ModelType response) {
        Timber.d("ModelLoader.onDataLoaded()");

        if (response != null && isDataLoaded(response)) {
            boolean fromCache = isFromCache(response);
            if (fromCache) {
                loadDataFromInternet(mConnectivity);

                if (mCachePriority) {
                    removeListener();
                }
            } else {
                removeListener();
            }

            handleData(response);
        } else if (response != null && !isFromCache(response)) {
            removeListener();
        } else {
            loadDataFromInternet(mConnectivity);
        }
    }

    private void loadDataFromCache(@Nonnull Connectivity connectivity) {
        loadDataFromBl(connectivity, true);
    }

    private void loadDataFromInternet(@Nonnull Connectivity connectivity) {
        loadDataFromBl(connectivity, false);
    }
}
