/*
 * Wraps a single ad-for-view request around an AdForViewReceiver. Callers set a target id and
 * handlers first, then call start(), which builds a receiver from the stored view id, request type
 * and start-node flag and asks it to load. start() does nothing until setTargetId has given an id
 * of zero or more. The loaded model is cached only when a data handler is set. The receiver
 * reference lives only while a request runs: each callback, and stop(), clears it.
 */
package velneria.android.ui.templates.ads;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.IPageConnectivity;

import org.omich.velo.handlers.INistener;

public class AdForViewConnectivityManager {

    @Nonnull
    private final IPageConnectivity mPageConnectivity;
    private final int mViewId;
    private final AdForViewModel.RequestType mRequestType;
    private final boolean mFromStartNode;
    @Nullable private INistener<String> mErrorHandler;
    @Nullable private AdForViewModel mModel;
    @Nullable private AdForViewReceiver mAdForViewReceiver;
    @Nullable private AdForViewReceiver.IAdForViewHandler mHandler;
    /**
     * -1 marks "no target yet"; start() ignores any value below zero.
     */
    private int mTargetId = -1;

    public AdForViewConnectivityManager(@Nonnull final IPageConnectivity pageConnectivity, final int viewId, final AdForViewModel.RequestType requestType, final boolean fromStartNode) {
        mPageConnectivity = pageConnectivity;
        mViewId = viewId;
        mRequestType = requestType;
        mFromStartNode = fromStartNode;
    }

    public boolean hasData() {
        return mModel != null;
    }

    public void clear() {
        // Drops only the cached model; a request already in flight keeps running and can store a
        // new model when it answers.
        this.mModel = null;
    }

    public void setTargetId(int targetId) {
        this.mTargetId = targetId;
    }

    public void setHandler(@Nonnull final AdForViewReceiver.IAdForViewHandler handler) {
        this.mHandler = handler;
    }

    public void setErrorHandler(@Nullable final INistener<String> errorHandler) {
        this.mErrorHandler = errorHandler;
    }

    public void start() {
        if(mTargetId >= 0){
            // Passing false for isSingleRequest makes the receiver call its base class with
            // BOTH_REQUESTS instead of INTERNET_REQUEST_ONLY.
            mAdForViewReceiver = new AdForViewReceiver(mPageConnectivity, mViewId, mRequestType, mFromStartNode, mTargetId, new AdForViewReceiver.IAdForViewHandler() {
                @Override
                public void handleData(@Nonnull final AdForViewModel banner) {
                    // With no data handler the banner is neither stored nor forwarded, so
                    // hasData() keeps returning false.
                    if(mHandler != null) {
                        AdForViewConnectivityManager.this.mModel = banner;
                        mHandler.handleData(banner);
                    }
                    // Clearing the reference after an answer means a later stop() finds nothing
                    // and skips stopLoading().
                    mAdForViewReceiver = null;
                }

                @Override
                public void handleError(@Nonnull final String errorDescription) {
                    if(mErrorHandler != null) mErrorHandler.handle(errorDescription);
                    mAdForViewReceiver = null;
                }
            }, /*isSingleRequest*/ false);

            mAdForViewReceiver.loadData(mViewId);
        }
    }

    public void stop() {
        if(mAdForViewReceiver != null){
            mAdForViewReceiver.stopLoading();
            mAdForViewReceiver = null;
        }
    }
}
