/*
 * Loads one picture path through the page connectivity as a CleverReceiver and keeps the path once
 * a response carries one. execute either answers at once from that kept path, or stores the
 * listener and calls loadData with the incremental id. handleData or handleError then call the
 * stored listener once and clear it. ImageLoader reads viewId to match the result to its view.
 */
package velneria.android.ui.modelmanagers.images;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

import org.omich.velo.handlers.IListener;

import timber.log.Timber;

public class ImageRequest extends CleverReceiver<Types.ModelPicture> {
    @Nonnull
    public String url;
    public int viewId;
    @Nullable
    private IListener<String> mPicturePathListener;
    @Nullable
    private String picturePath;

    private int incrementalId;

    public ImageRequest(@Nonnull String url, int viewId, int incrementalId, @Nonnull IPageConnectivity connectivity) {
        super(connectivity, true, DONT_CALL_INTERNET_IF_HAVE_CACHE);
        this.url = url;
        this.viewId = viewId;
        this.incrementalId = incrementalId;
    }

    public void execute(@Nonnull IListener<String> picturePathListener) {
        // Calling execute again after a successful load calls the listener synchronously with the
        // kept path and loads nothing.
        if (picturePath != null) {
            picturePathListener.handle(picturePath);
        } else {
            mPicturePathListener = picturePathListener;
            loadData(incrementalId);
        }
    }

    @Override
    protected void setupListener(int incrementalPageId) {
        // Registers with the page connectivity for this url, with this object serving as both of
        // the last two arguments.
        mPageConnectivity.setupImageListener(incrementalPageId, url, this, this);
    }

    @Override
    protected void removeListener() {
        mPageConnectivity.removeListener(this);
    }

    @Override
    protected
    @Nonnull
    Connectivity.ConnectivityListenerType getListenerType() {
        // Throws for every caller. The listener is registered through setupImageListener in
        // setupListener instead.
        throw new UnsupportedOperationException();
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean fromCache) throws IOException {
        connectivity.sendRequestGetPicture(url, incrementalId, fromCache);
    }

    @Override
    protected void handleData(@Nonnull Types.ModelPicture response) {
        // The path is kept even when null. A null path leaves the listener stored and uncalled; it
        // is cleared only by a non-null path or an error.
        this.picturePath = response.getPicturePath();
        Timber.d("Picture path: " + ((picturePath == null) ? "null" : picturePath));
        if (mPicturePathListener != null && picturePath != null) {
            mPicturePathListener.handle(picturePath);
            mPicturePathListener = null;
        }
    }

    @Override
    protected void handleError(@Nullable Types.ModelPicture response) {
        // A pending listener is called once with null, so the loader counts the request as done.
        Timber.d("ImageRequest.onPictureLoaded() - NOT LOADED");
        if (mPicturePathListener != null) {
            mPicturePathListener.handle(null);
            mPicturePathListener = null;
        }
    }

    @Override
    protected void handleUnsubscribed() { }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelPicture response) {
        String picturePath = response.getPicturePath();
        // A response counts as loaded only when its header shows no error and its path is non-null
        // and non-empty, so "" fails.
        return ResponseHeaderHelper.noErrorHeader(response.getResponseHeader()) && picturePath != null && picturePath.length() > 0;
    }
}
