/*
 * Fetches one banner by id, platform, view, type and stat page as a CleverReceiver of
 * Types.ModelBanner. loadDataFromBl converts the type by name and sends the request. isDataLoaded
 * accepts a response only if its header is clean, all five fields are present, the html is
 * non-empty and the type is non-null. handleData turns an accepted response into a PromoBanner for
 * IBannerReceiverHandler. handleError reduces the rest to a description string.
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

import timber.log.Timber;

public class BannerReceiver extends CleverReceiver<Types.ModelBanner> {

    private final int mBannerId;
    private final int mPlatformId;
    private final int mViewId;
    private final int mStatPage;
    @Nonnull
    private final BannerType mType;
    @Nonnull
    private final BannerReceiver.IBannerReceiverHandler mHandler;

    public BannerReceiver(@Nonnull final IPageConnectivity pageConnectivity,
                          @Nonnull final BannerType type,
                          final int bannerId,
                          final int platformId,
                          final int viewId,
                          final int statPage,
                          @Nonnull final BannerReceiver.IBannerReceiverHandler handler) {
        // Always passes INTERNET_REQUEST_ONLY as the third argument, the value AdForViewReceiver
        // uses for a single request.
        super(pageConnectivity, true, INTERNET_REQUEST_ONLY);
        this.mBannerId = bannerId;
        this.mPlatformId = platformId;
        this.mViewId = viewId;
        this.mStatPage = statPage;
        this.mType = type;
        this.mHandler = handler;
    }

    @Override
    @Nonnull
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return Connectivity.ConnectivityListenerType.ListenerForModelBanner;
    }

    @Override
    protected void loadDataFromBl(@Nonnull final Connectivity connectivity, final boolean shouldSubscribe) throws IOException {
        // Maps by constant name, so each BannerType name must also exist in Types.BannerType, or
        // valueOf throws.
        final Types.BannerType type = Types.BannerType.valueOf(mType.toString());
        // The shouldSubscribe flag is not used; the request is built only from the constructor
        // values.
        connectivity.sendRequestOneBanner(mBannerId, mPlatformId, mViewId, type, mStatPage);
    }

    @Override
    protected void handleData(@Nonnull final Types.ModelBanner response) {
        Timber.d("handle data");
        final int id = response.getId();
        final int platformId = response.getPlatformId();
        // The target id comes from the response; the request never sends one.
        final int targetId = response.getTargetId();
        // The wire type is mapped back onto the local BannerType by name, the reverse of
        // loadDataFromBl.
        final BannerType type = BannerType.valueOf(response.getType().toString());
        final String html = response.getHtml();
        final boolean closeable = response.getCloseable();
        final int duration = response.getDuration();

        final PromoBanner banner = new PromoBanner(id, platformId, targetId, type, html, closeable, duration);
        mHandler.handleData(banner);
    }

    @Override
    protected void handleUnsubscribed() {

    }

    @Override
    protected void handleError(@Nullable Types.ModelBanner response) {
        Timber.d("handle error");
        String errorDescription;
        // The same precedence applies as in AdForViewReceiver: a null response, then a missing
        // header, then a missing description, then the server's own text.
        if(response == null){
            errorDescription = "Response was null";
        } else if(response.getResponseHeader() == null) {
            errorDescription = "ResponseHeader was null";
        } else if(response.getResponseHeader().getErrorDescription() == null){
            errorDescription = "Error description was null";
        } else {
            errorDescription = response.getResponseHeader().getErrorDescription();
        }
        mHandler.handleError(errorDescription);
    }

    @Override
    protected boolean isDataLoaded(@Nullable Types.ModelBanner response) {
        boolean isLoaded = false;
        if(response != null){
            boolean hasNoErrors = ResponseHeaderHelper.noErrorHeader(response.getResponseHeader());
            // The has-checks test only that fields are present. For example, a response with html
            // set to "" passes hasHtml() but fails hasData below, so it is not loaded.
            boolean hasFields = response.hasId() && response.hasPlatformId() && response.hasTargetId() &&
                    response.hasHtml() && response.hasType();
            boolean hasData = (response.getHtml() != null && !response.getHtml().isEmpty()) && response.getType() != null;

            isLoaded = hasNoErrors && hasFields && hasData;
        }
        // Stays false for a null response, because all three checks are skipped.
        return isLoaded;
    }

    public interface IBannerReceiverHandler {
        void handleData(@Nonnull final PromoBanner banner);
        void handleError(@Nonnull final String errorDescription);
    }
}
