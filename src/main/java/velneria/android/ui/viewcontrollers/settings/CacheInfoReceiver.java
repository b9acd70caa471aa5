/*
 * Requests cache information from the connectivity layer, optionally asking it to clear the cache
 * and favorites, and forwards the outcome to an ICacheInfoHandler. The overrides supply the
 * listener type, the request to send and the handling of a reply. A reply counts as loaded when
 * its response header carries no error. On success the handler gets the cache size in megabytes;
 * on error it gets the header's error description, or null when there is no model.
 */
package velneria.android.ui.viewcontrollers.settings;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

public class CacheInfoReceiver extends CleverReceiver<Types.ModelCacheControl> {
    private final boolean mClearCache;
    private final boolean mClearFavorites;
    private final ICacheInfoHandler mHandler;

    public CacheInfoReceiver(@Nonnull IPageConnectivity pageConnectivity, boolean clearCache, boolean clearFavorites, ICacheInfoHandler handler) {
        super(pageConnectivity, false);
        mClearCache = clearCache;
        mClearFavorites = clearFavorites;
        mHandler = handler;
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelCacheControl;
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean requestForce) throws IOException {
        // Both clear flags are passed through unchanged, so the same request that reports the size
        // can also trigger clearing.
        connectivity.sendRequestGetCacheInfo(mClearCache, mClearFavorites);
    }

    @Override
    protected void handleData(@Nonnull Types.ModelCacheControl model) {
        mHandler.handleCacheSize(model.getCacheSizeMb());
    }

    @Override
    protected void handleError(@Nullable Types.ModelCacheControl model) {
        // A null model yields a null message, so handlers must accept null.
        mHandler.handleError(model != null ? model.getResponseHeader().getErrorDescription() : null);
    }

    @Override
    protected void handleUnsubscribed() {
    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelCacheControl model) {
        return ResponseHeaderHelper.noErrorHeader(model.getResponseHeader());
    }

    /**
     * Receives either the cache size or an error message for one request.
     */
    public interface ICacheInfoHandler
    {
        void handleCacheSize(int cacheSizeMb);
        void handleError(@Nullable String errorMessage);

    }
}
