/*
 * Fetches the ads for one view as a CleverReceiver of Types.ModelAdForView. loadDataFromBl sends
 * the view id, request type, start-node flag and target id through Connectivity. isDataLoaded
 * judges each response by its header alone. handleData converts a response into an AdForViewModel
 * for IAdForViewHandler.handleData. handleError reduces a failed response to one description
 * string for handleError.
 */
package velneria.android.ui.templates.ads;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

public class AdForViewReceiver extends CleverReceiver<Types.ModelAdForView> {

    private final int mViewId;
    private final Types.AdForViewRequestType mRequestType;
    private final boolean mFromStartNode;
    private final int mTargetId;

    @Nonnull private final IAdForViewHandler mHandler;

    public AdForViewReceiver(@Nonnull final IPageConnectivity pageConnectivity,
                             final int viewId,
                             final AdForViewModel.RequestType requestType,
                             final boolean fromStartNode,
                             final int targetId,
                             @Nonnull final IAdForViewHandler handler,
                             boolean isSingleRequest) {
        // The third argument is INTERNET_REQUEST_ONLY for a single request and BOTH_REQUESTS
        // otherwise.
        super(pageConnectivity, false, isSingleRequest ? INTERNET_REQUEST_ONLY : BOTH_REQUESTS);
        this.mViewId = viewId;
        // The UI RequestType is mapped onto the wire enum by constant name, the reverse of the
        // mapping in AdForViewModel.
        this.mRequestType = Types.AdForViewRequestType.valueOf(requestType.toString());
        this.mFromStartNode = fromStartNode;
        this.mTargetId = targetId;
        this.mHandler = handler;
    }

    public int getViewId() {
        return mViewId;
    }

    public Types.AdForViewRequestType getRequestType() {
        return mRequestType;
    }

    public boolean isFromStartNode() {
        return mFromStartNode;
    }

    public int getTargetId() {
        return mTargetId;
    }

    @Nullable
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelAdForView;
    }

    @Override
    protected void loadDataFromBl(@Nonnull final Connectivity connectivity, final boolean shouldSubscribe) throws IOException {
         // The shouldSubscribe flag is not used; every request carries the same four stored
         // values.
         connectivity.sendRequestAdForView(mViewId, mRequestType, mFromStartNode, mTargetId);
    }

    @Override
    protected void handleData(@Nonnull final Types.ModelAdForView response) {
        final AdForViewModel model = new AdForViewModel(response);
        mHandler.handleData(model);
    }

    @Override
    protected void handleUnsubscribed() {}

    @Override
    protected void handleError(@Nullable Types.ModelAdForView response) {
    	String errorDescription;
        // The first missing piece decides the text. For example, a response with a header but no
        // error description reports "Error description was null" rather than an empty string.
        if(response == null)
            errorDescription = "Response was null";
        else if(response.getResponseHeader() == null)
            errorDescription = "ResponseHeader was null";
        else if(response.getResponseHeader().getErrorDescription() == null)
            errorDescription = "Error description was null";
        else 
            errorDescription = response.getResponseHeader().getErrorDescription();
        // The handler always receives a non-null string, even when the response itself was null.
        mHandler.handleError(errorDescription);
    }

    @Override
    protected boolean isDataLoaded(@Nullable Types.ModelAdForView response) {
        // A null response is never loaded; otherwise only the header counts, so a clean header
        // with an empty item list still counts as loaded.
        return response == null ? false : ResponseHeaderHelper.noErrorHeader(response.getResponseHeader());
    }

    public interface IAdForViewHandler {
        void handleData(@Nonnull final AdForViewModel info);
        void handleError(@Nonnull final String errorDescription);
    }
}
