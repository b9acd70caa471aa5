/*
 * Fetches settings through the connectivity layer and turns each response into a Settings for a
 * success callback, or an error text for an optional error callback. When a Settings object is
 * supplied, its region, font size and device type are sent in the request with the saving flag
 * set; without one, a plain fetch with default values is sent. The base CleverReceiver decides
 * when to call loadDataFromBl and which handler gets each response, using isDataLoaded to tell
 * good responses from errors.
 */
package velneria.android.ui.modelmanagers.init;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

import org.omich.velo.handlers.INistener;

import timber.log.Timber;

////////////////////////////////////////////////////////////////////////////////////////////////////

public class SettingsReceiver extends CleverReceiver<Types.ModelSettings> {

    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Nullable
    private final Settings mSettingsToSave;
    /**
     * Receives each successfully built Settings; required.
     */
    @Nonnull
    private final INistener<Settings> mSuccessHandler;
    /**
     * Optional; when null, errors are only logged.
     */
    @Nullable
    private final INistener<String> mErrorHandler;
    /**
     * Passed to Settings so publishings with unparseable colors get this color.
     */
    private final int mDefaultPublishingColor;

    ////////////////////////////////////////////////////////////////////////////////////////////////

    public SettingsReceiver(@Nullable final Settings settingsToSave,
                            @Nonnull final IPageConnectivity pageConnectivity,

                            @Nonnull final INistener<Settings> successHandler,
                            @Nullable final INistener<String> errorHandler,
                            int defaultPublishingColor) {
        super(pageConnectivity, true, CACHE_REQUEST_ONLY);

        this.mSettingsToSave = settingsToSave;

        this.mSuccessHandler = successHandler;
        this.mErrorHandler = errorHandler;
        this.mDefaultPublishingColor = defaultPublishingColor;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Abstract impl

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelSettings dataFromBl) {
        // A response counts as loaded only when its response header carries no error.
        return ResponseHeaderHelper.noErrorHeader(dataFromBl.getResponseHeader());
    }

    @Override
    protected void loadDataFromBl(@Nonnull final Connectivity connectivity, final boolean isFromCash) throws IOException {

        // Only used for logging whether the request is served from cache or from the network.
        final String fromSourceString = (isFromCash ? "cache" : "internet");
        Timber.i("Init BL from " + fromSourceString);

        // Without settings to save, the request has saving off, region 0, unknown font size and
        // Smartphone as device type.
        if (this.mSettingsToSave == null) {
            connectivity.sendRequestGetSettingsWithSaving(false, 0, Types.DocFontSize.DocFontSizeUnknown, Types.AndroidType.Smartphone);
        } else {
            // With settings to save, their region id, font size and device type are sent with the
            // saving flag on.
            connectivity.sendRequestGetSettingsWithSaving(true, this.mSettingsToSave.getRegionId(), this.mSettingsToSave.getDocFontSize(), this.mSettingsToSave.getAndroidType());
        }
    }

    @Nonnull
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelSettings;
    }

    @Override
    protected void handleData(@Nonnull Types.ModelSettings dataFromBl) {
        Timber.i("Handling data");

        // Builds a new Settings from the response on every call and passes it to the success
        // handler.
        this.mSuccessHandler.handle(new Settings(dataFromBl, this.mDefaultPublishingColor));
    }

    @Override
    protected void handleError(@Nullable Types.ModelSettings dataFromBl) {

        // A null response or header gives a null description, which then becomes a fixed message,
        // so the error handler never gets null or "".
        final Types.ResponseHeader responseHeader = (dataFromBl == null ? null : dataFromBl.getResponseHeader());
        String errorDescription = (responseHeader == null ? null : responseHeader.getErrorDescription());
        if (errorDescription == null) {
            errorDescription = "Error description was null";
        } else if (errorDescription.length() == 0) {
            errorDescription = "Error description was empty";
        }

        Timber.i("Handling error: " + errorDescription);

        if (this.mErrorHandler != null) {
            this.mErrorHandler.handle(errorDescription);
        }
    }

    @Override
    protected void handleUnsubscribed() {
    }

}
