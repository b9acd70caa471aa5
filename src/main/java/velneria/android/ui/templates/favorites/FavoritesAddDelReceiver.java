/*
 * Sends one add-or-remove favorites request and reports its outcome. The constructor copies id,
 * type, sub-id and the add flag out of a FavoritesData, so later changes to that object do not
 * affect this receiver. loadData hands the request to the CleverReceiver base with argument 0. The
 * overrides supply the request itself, the success test on the response header, and the two
 * outcome callbacks.
 */
package velneria.android.ui.templates.favorites;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerBoolean;

public class FavoritesAddDelReceiver extends CleverReceiver<Types.ModelFavoritesAddDel> {
    private static final String LOG_TAG = "FavoritesAddDelReceiver";

    private final String idString;
    private final Types.FavoriteType mType;
    private final int mSubId;
    @Nonnull
    private final IListenerBoolean mSuccesHandler;

    @Nonnull
    private final IListener<String> mErrorHandler;

    /**
     * Passed unchanged both to the request and to the success handler, so the caller learns which
     * direction succeeded.
     */
    private boolean addWithTrue;

    public FavoritesAddDelReceiver(@Nonnull IPageConnectivity pageConnectivity,
                                   @Nonnull IListenerBoolean successHandler,
                                   @Nonnull IListener<String> errorHandler, @Nonnull FavoritesData data) {
        super(pageConnectivity, true, CACHE_REQUEST_ONLY);
        this.idString = data.getId();
        this.addWithTrue = data.isAddWithTrue();
        this.mErrorHandler = errorHandler;
        this.mSuccesHandler = successHandler;
        this.mType = data.getType();
        this.mSubId = data.getSubId();
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelFavoritesAddDel;
    }

    public void loadData(){
        super.loadData(0);
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean fromCache) throws IOException {
        connectivity.sendRequestAddDelInFavorites(addWithTrue, idString, mType, mSubId);
    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelFavoritesAddDel data) {
        // A response counts as loaded only if its header carries no error; any other response goes
        // down the error path.
        boolean isNoError = ResponseHeaderHelper.noErrorHeader(data.getResponseHeader());
        return isNoError;
    }

    @Override
    protected void handleData(@Nonnull Types.ModelFavoritesAddDel data) {
        mSuccesHandler.handle(addWithTrue);
    }

    @Override
    protected void handleError(@Nullable Types.ModelFavoritesAddDel data) {
        // A null response is reported as the literal text NULL, so this path always gives the
        // error handler a non-null string. Otherwise the header's error description is passed on.
        mErrorHandler.handle(data == null ? "NULL" : data.getResponseHeader().getErrorDescription());
    }

    @Override
    protected void handleUnsubscribed() {

    }
}
