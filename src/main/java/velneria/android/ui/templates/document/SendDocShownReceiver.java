/*
 * Sends a one-off "document shown" report through Connectivity by way of the CleverReceiver base.
 * The document id, start-node flag, payment status and issue id are fixed at construction and
 * passed unchanged to sendDocShown when the base class asks for data. Every handler is empty, so a
 * reply, an error or an unsubscribe has no effect here.
 */
package velneria.android.ui.templates.document;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

public class SendDocShownReceiver extends CleverReceiver<Types.ModelDocShown> {


    private final int documentId;
    private final boolean fromStartNode;

    @Nonnull
    private final String paymentStatus;

    private final int issueId;



    public SendDocShownReceiver(@Nonnull final IPageConnectivity connectivity,
                                final int documentId, final boolean fromStartNode,
                                @Nonnull final String paymentStatus,
                                final int issueId) {
        super(connectivity, true, INTERNET_REQUEST_ONLY, false);

        this.documentId = documentId;
        this.fromStartNode = fromStartNode;
        this.paymentStatus = paymentStatus;
        this.issueId = issueId;
    }

    @Nullable
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return null;
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean fromCache) throws IOException {
        connectivity.sendDocShown(this.documentId,this.fromStartNode,this.paymentStatus,this.issueId);
    }

    @Override
    protected void handleData(@Nonnull Types.ModelDocShown data) {

    }

    @Override
    protected void handleError(@Nullable Types.ModelDocShown errorData) {

    }

    @Override
    protected void handleUnsubscribed() {

    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelDocShown data) {
        // Reports no reply as loaded, whatever it contains.
        return false;
    }


}
