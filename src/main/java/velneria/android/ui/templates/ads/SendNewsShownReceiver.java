/*
 * Reports to the server which news items were shown, through Connectivity.sendNewsShown, without
 * listening for updates or using the reply. Like the ad statistics receiver, it has no listener
 * type, always reports data as not loaded, and ignores results, errors and unsubscription.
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
public class SendNewsShownReceiver extends CleverReceiver<Types.ModelNewsShown> {

    /**
     * The reference is kept without a copy, so the ids are read only when loadDataFromBl runs, and
     * changes made to the collection before then are what gets sent.
     */
    private final Iterable<Integer> newsIds;

    public SendNewsShownReceiver(@Nonnull IPageConnectivity pageConnectivity, @Nonnull Iterable<Integer> newsIds) {
        super(pageConnectivity, true/*dontWaitAnswerFromInternet*/, INTERNET_REQUEST_ONLY, false/*hasListener*/);
        this.newsIds = newsIds;
    }

    @Nullable
    @Override
    protected Connectivity.ConnectivityListenerType getListenerType() {
        return null;
    }

    @Override
    protected boolean isDataLoaded(@Nonnull Types.ModelNewsShown newsShown) {
        return false;
    }

    @Override
    protected void loadDataFromBl(@Nonnull Connectivity connectivity, boolean isDataUpdateRequired) throws IOException {
        // An IOException from the send propagates to the caller of this method.
        connectivity.sendNewsShown(newsIds);
    }

    @Override
    protected void handleData(@Nonnull Types.ModelNewsShown newsShown) {
        //ничего не нужно
    }

    @Override
    protected void handleError(@Nullable Types.ModelNewsShown newsShown) {
        //ничего не нужно
    }

    @Override
    protected void handleUnsubscribed() {
        //ничего не нужно
    }
}
