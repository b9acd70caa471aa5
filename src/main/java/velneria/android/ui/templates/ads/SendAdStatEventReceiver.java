/*
 * Sends one advertising statistics event to the server through the connectivity layer, without
 * listening for updates. The caller packs the event fields into a StatEventData, and
 * loadDataFromBl passes them unchanged to Connectivity.sendAdStatEvent. The listener type is null,
 * isDataLoaded always returns false, and the result, error and unsubscribe handlers discard
 * everything, so nothing comes back to the caller.
 */
package velneria.android.ui.templates.ads;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

/**
 * Не подписывается на connectivity, а только посылает статистику
 */
public class SendAdStatEventReceiver extends CleverReceiver<Types.ModelStatEvent> {

    /**
     * Immutable bundle of the values sent with one event; every int is passed through exactly as
     * given.
     */
    public final static class StatEventData {

        public final int eventId;
        public final int viewId;
        public final int bannerId;
        public final int platformId;
        @Nonnull
        public final Types.BannerType bannerType;
        public final int targetId;

        /**
         * The bannerType argument is a different enum from Types.BannerType and is converted by
         * constant name. valueOf throws IllegalArgumentException when the name has no match in
         * Types.BannerType, and a null argument throws NullPointerException.
         */
        public StatEventData(int eventId, int viewId, int bannerId, int platformId,
                             BannerType bannerType, int targetId) {
            this.eventId = eventId;
            this.viewId = viewId;
            this.bannerId = bannerId;
            this.platformId = platformId;
            // переводим в тип слоя connectivity по имени
            this.bannerType = Types.BannerType.valueOf(bannerType.toString());
            this.targetId = targetId;
        }
    }

    @Nonnull
    private final StatEventData mData;

    public SendAdStatEventReceiver(@Nonnull IPageConnectivity pageConnectivity, @Nonnull StatEventData statEventData) {
        super(pageConnectivity, true/*dontWaitAnswerFromInternet*/, INTERNET_REQUEST_ONLY, false/*hasListener*/);
        mData = statEventData;
    }

    @Nullable
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return null;
    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelStatEvent statEvent) {
        return false;
    }

    /**
     * Any IOException from the send propagates to whatever CleverReceiver code calls this method.
     */
    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean isDataUpdateRequired) throws IOException {
        connectivity.sendAdStatEvent(mData.eventId, mData.viewId, mData.bannerId, mData.platformId, mData.bannerType,
                mData.targetId);
    }

    @Override
    protected void handleData(@Nonnull Types.ModelStatEvent statEvent) {
        //ничего не нужно
    }

    @Override
    protected void handleError(@Nullable Types.ModelStatEvent statEvent) {
        //ничего не нужно
    }

    @Override
    protected void handleUnsubscribed() {
        //ничего не нужно
    }
}
