/*
 * Runs the business-logic init request and reports whether the app may continue. As a
 * CleverReceiver for ModelInit responses, it sends the init request with the device type and
 * treats a response as loaded when its can-continue flag is set, then calls the success handler.
 * On the error path it turns the response header's description into a message for the optional
 * error handler.
 */
package velneria.android.ui.modelmanagers.init;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

public class BusinessLogicInitReceiver extends CleverReceiver<Types.ModelInit> {

    /**
     * Picks the Android device type that is sent with the init request: Tablet when true,
     * Smartphone otherwise.
     */
    private final boolean mIsReallyTablet;
    @Nonnull
    private final IListenerVoid mSuccessHandler;
    @Nullable
    private final INistener<String> mErrorHandler;

    public BusinessLogicInitReceiver(@Nonnull IPageConnectivity pageConnectivity,
                                     boolean isReallyTablet,
                                     @Nonnull IListenerVoid successHandler,
                                     @Nullable INistener<String> errorHandler) {
        // The page connectivity and the flag true are passed to CleverReceiver, which defines what
        // they control.
        super(pageConnectivity, true);
        mIsReallyTablet = isReallyTablet;
        mSuccessHandler = successHandler;
        mErrorHandler = errorHandler;
    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelInit response) {
        // Only the can-continue flag decides success; the response header is not checked here.
        return response.getCanContinue();
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean fromCache) throws IOException{
        Timber.i("Init BL from " + (fromCache ? "cache" : "internet"));
        connectivity.sendRequestInit(fromCache, mIsReallyTablet ? Types.AndroidType.Tablet : Types.AndroidType.Smartphone);
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelInit;
    }

    @Override
    protected void handleData(@Nonnull Types.ModelInit response) {
        Timber.i("Handling data");
        // The response content is not passed on, so success carries no data to the handler.
        mSuccessHandler.handle();
    }

    @Override
    protected void handleUnsubscribed() { }

    @Override
    protected void handleError(@Nullable Types.ModelInit response) {
        // A null response and a missing header both give a null description, which becomes "Error
        // description was null". An empty string becomes "Error description was empty", so the
        // handler is never given null or empty text.
        final Types.ResponseHeader header = response == null ? null : response.getResponseHeader();
        String errorDescription = header == null ? null : header.getErrorDescription();
        if (errorDescription == null) {
            errorDescription = "Error description was null";
        } else {
            if (errorDescription.length() == 0) {
                errorDescription = "Error description was empty";
            }
        }

        Timber.i("Handling error: " + errorDescription);
        // With no error handler, the error is only logged.
        if (mErrorHandler != null) {
            mErrorHandler.handle(errorDescription);
        }
    }
}
