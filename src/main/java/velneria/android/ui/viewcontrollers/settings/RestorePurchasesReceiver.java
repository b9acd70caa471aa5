/*
 * Sends a restore-transactions request and turns the reply into exactly one call on an
 * IRestoreHandler. A reply counts as loaded only when its header has no error and it carries a
 * non-null message. The success and error paths both go through sendAnswer, which decides between
 * handleMessage and handleError from the header's error code rather than from the path it came in
 * on. Empty strings are passed on as null, so the handler only has to test for null.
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

/**
 * Restore purchases receiver.
 */
public class RestorePurchasesReceiver extends CleverReceiver<Types.ModelRestore> {
    private final IRestoreHandler mHandler;

    public RestorePurchasesReceiver(@Nonnull IPageConnectivity pageConnectivity, @Nonnull IRestoreHandler handler) {
        super(pageConnectivity, true, 1);
        mHandler = handler;
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelRestore;
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean requestForce) throws IOException {
        connectivity.sendRestoreTransactions();
    }

    @Override
    protected void handleData(@Nullable Types.ModelRestore model) {
        sendAnswer(model);
    }

    @Override
    protected void handleError(@Nullable Types.ModelRestore model) {
        sendAnswer(model);
    }

    @Override
    protected void handleUnsubscribed() {

    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelRestore model) {
        // A reply without a message is treated as not loaded even when the header reports no
        // error.
        return ResponseHeaderHelper.noErrorHeader(model.getResponseHeader()) &&
                model.hasMessage() && model.getMessage() != null;
    }

    /**
     * A null model becomes handleError(null). A positive error code sends the error description; a
     * zero or negative code sends the message. For example, error code 0 with message "" gives
     * handleMessage(null), and error code 5 with description "" gives handleError(null).
     */
    private void sendAnswer(@Nullable Types.ModelRestore model) {
        if(model==null) {
            mHandler.handleError(null);
            return;
        }
        Types.ResponseHeader responseHeader=model.getResponseHeader();
        int errorCode=responseHeader.getErrorCode();
        String errorMessage=responseHeader.getErrorDescription();
        String message=model.getMessage();
        if(errorCode>0)
            mHandler.handleError(errorMessage==null||errorMessage.isEmpty()?null:errorMessage);
        else
            mHandler.handleMessage(message==null||message.isEmpty()?null:message);
    }

    /**
     * Callback for Restore purchases Receiver class
     */
    public interface IRestoreHandler
    {
        void handleMessage(@Nullable String message);
        void handleError(@Nullable String errorMessage);
    }

}
