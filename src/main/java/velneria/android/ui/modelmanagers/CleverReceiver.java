/*
 * Base receiver that loads one model from the cache, the network, or both, through
 * IPageConnectivity. loadData registers the receiver as a listener for the page and issues the
 * first request according to the request mode. Each reply enters through onReceive. onDataLoaded
 * then decides from the mode and the current source whether to hand the data on, query the other
 * source, report an error and unsubscribe. Subclasses supply the actual request, the test for
 * loaded data, and the handlers.
 */
package velneria.android.ui.modelmanagers;

import android.util.Log;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.connectivitylayer.Connectivity;

import org.omich.velo.handlers.INistener;

public abstract class CleverReceiver<ModelType> extends Connectivity.ModelReceiver implements IPageConnectivity.ISubscriptionStatusKeeper {
    /**
     * Request modes. BOTH_REQUESTS reads the cache, then the network. The ONLY modes make one
     * request. DONT_CALL_INTERNET_IF_HAVE_CACHE goes to the network only on a cache miss.
     * DONT_CALL_CASHE_IF_HAVE_INTERNET starts from the network and falls back to the cache on a
     * miss.
     */
    public static final int BOTH_REQUESTS = 0;
    public static final int CACHE_REQUEST_ONLY = 1;
    public static final int INTERNET_REQUEST_ONLY = 2;
    public static final int DONT_CALL_INTERNET_IF_HAVE_CACHE = 3;
    public static final int DONT_CALL_CASHE_IF_HAVE_INTERNET = 4;

    private static final String MTAG = "CleverReceiver";
    @Nonnull
    protected final IPageConnectivity mPageConnectivity;

    /**
     * Used only in BOTH_REQUESTS. When true and the cache reply is loaded, the network request is
     * still started, but the listener is removed in the same pass.
     */
    private final boolean mDontWaitAnswerFromInternet;
    private final int mWhatRequests;
    /**
     * When false, setupListener and removeListener do nothing.
     */
    private final boolean mHasListener;
    /**
     * Written by the page connectivity through setSubscribed; read through isSubscribed.
     */
    private boolean mIsKeptByPageConnectivity;
    // флаг показывает, идет ли сейчас загрузка из кэша
    // (false - загрузка из сети)
    private boolean mIsLoadingFromCache = true;


    public CleverReceiver(
        @Nonnull final IPageConnectivity pageConnectivity,
        final boolean dontWaitAnswerFromInternet,
        final int whatRequests,
        final boolean hashListener) {
        super();

        if (pageConnectivity == null) {
            Log.d(MTAG, "pageConnectivity is null");
            // A null argument falls back to the application-wide page connectivity.
            mPageConnectivity = VelneriaApplication.mPConnectivity;
        } else {
            mPageConnectivity = pageConnectivity;
        }
        mDontWaitAnswerFromInternet = dontWaitAnswerFromInternet;
        mWhatRequests = whatRequests;
        mHasListener = hashListener;
    }

    public CleverReceiver(
        @Nonnull final IPageConnectivity pageConnectivity,
        final boolean dontWaitAnswerFromInternet) {

        // Defaults: BOTH_REQUESTS with a listener.
        this(pageConnectivity, dontWaitAnswerFromInternet, BOTH_REQUESTS, true);
    }

    public CleverReceiver(
        @Nonnull final IPageConnectivity pageConnectivity,
        final boolean dontWaitAnswerFromInternet,
        final int whatRequests) {

        this(pageConnectivity, dontWaitAnswerFromInternet, whatRequests, true);
    }

    @Override
    public void onReceive(@Nullable final Object data) {
        // Unchecked cast; the reply must be of the model type this receiver's listener type
        // delivers.
        onDataLoaded((ModelType)data);
    }

    @Override
    public void setSubscribed(final boolean isSubscribed) {
        mIsKeptByPageConnectivity = isSubscribed;
    }

    protected boolean isSubscribed() {
        return mIsKeptByPageConnectivity;
    }

    public final void loadData(final int incrementalPageId) {
        Log.d(MTAG, "CleverReceiver.loadData()");
        // The listener is registered before any request is sent, so that the reply has a receiver.
        setupListener(incrementalPageId);

        // Only these two modes start from the network; every other value, unknown ones included,
        // starts from the cache.
        if ((mWhatRequests == INTERNET_REQUEST_ONLY) || (mWhatRequests == DONT_CALL_CASHE_IF_HAVE_INTERNET)) {
            mIsLoadingFromCache = false;
            loadDataFromInternet();
        } else {
            mIsLoadingFromCache = true;
            loadDataFromCache();
        }
    }

    /**
     * Removes the listener without calling handleError or handleUnsubscribed.
     */
    public final void stopLoading() {
        removeListener();
    }

    /// Обработка полученного ответа: в зависимости от режима запросов
    /// обрабатываем данные, при необходимости догружаем их из другого
    /// источника, сообщаем об ошибке и снимаем приемник.
    private void onDataLoaded(@Nullable final ModelType data) {
        Log.d(MTAG, "CleverReceiver.onDataLoaded()");

        // A null reply counts as not loaded, and isDataLoaded is not called for it.
        final boolean isDataLoaded = (data != null) && isDataLoaded(data);

        boolean loadFromInternet = false;
        boolean loadFromCash = false;
        boolean unsubscribe = false;

        switch (mWhatRequests) {
            case BOTH_REQUESTS: {
                // BOTH_REQUESTS: a cache reply triggers the network request, and the network reply
                // ends the round. For a loaded cache reply, the receiver stays subscribed only
                // when mDontWaitAnswerFromInternet is false.
                loadFromInternet = mIsLoadingFromCache;
                loadFromCash = false;
                unsubscribe = !(mIsLoadingFromCache &&
                        (!mDontWaitAnswerFromInternet || !isDataLoaded));
                break;
            }

            case CACHE_REQUEST_ONLY: {
                loadFromInternet = false;
                loadFromCash = false;
                unsubscribe = true;
                break;
            }

            case INTERNET_REQUEST_ONLY: {
                loadFromInternet = false;
                loadFromCash = false;
                unsubscribe = true;
                break;
            }

            case DONT_CALL_INTERNET_IF_HAVE_CACHE: {
                // Example: a cache miss sets loadFromInternet to true and keeps the subscription.
                // A cache hit, or any network reply, unsubscribes.
                loadFromInternet = !isDataLoaded && mIsLoadingFromCache;
                loadFromCash = false;
                unsubscribe = !loadFromInternet;
                break;
            }

            case DONT_CALL_CASHE_IF_HAVE_INTERNET: {
                loadFromInternet = false;
                // Mirror of the case above: a network miss falls back to the cache, while a
                // network hit or any cache reply unsubscribes.
                loadFromCash = !isDataLoaded && !mIsLoadingFromCache;
                unsubscribe = !loadFromCash;
                break;
            }
        }

        // A miss is an error only when no further request follows. Example: a cache miss in
        // DONT_CALL_INTERNET_IF_HAVE_CACHE is not an error, because the network is queried next.
        final boolean isError = !isDataLoaded && unsubscribe;

        // данные загружены, надо использовать
        if (isDataLoaded) {
            Log.d(MTAG, "CleverReceiver.onDataLoaded() -> handle Data");
            handleData(data);
        }

        if (loadFromInternet) {
            // грузим из сети
            Log.d(MTAG, "CleverReceiver.onDataLoaded() -> load from Internet");
            // The source flag is set before the request, so the next reply is judged as coming
            // from the network.
            mIsLoadingFromCache = false;
            loadDataFromInternet();
        }

        if (loadFromCash) {
            Log.d(MTAG, "CleverReceiver.onDataLoaded() -> load from cache");
            mIsLoadingFromCache = true;
            loadDataFromCache();
        }

        if (isError) {
            Log.d(MTAG, "CleverReceiver.onDataLoaded() -> handle Error");
            handleError(data);
        }

        // Unsubscribing comes last, after the data, follow-up and error handling;
        // handleUnsubscribed runs after the listener is gone.
        if (unsubscribe) {
            Log.d(MTAG, "CleverReceiver.onDataLoaded() -> unsubscribe");
            removeListener();

            handleUnsubscribed();
        }
    }

    /**
     * Registers only when mHasListener is set and the subclass returns a non-null listener type.
     * This receiver serves as both the listener and its subscription status keeper.
     */
    protected void setupListener(final int incrementalPageId) {
        if (mHasListener) {
            final Connectivity.ConnectivityListenerType listenerType = getListenerType();

            if (listenerType != null) {
                if (mPageConnectivity == null) {
                    Log.d(MTAG, "mPageConnectivity is null");
                }
                mPageConnectivity.setupListener(incrementalPageId, listenerType, this, this);
            }
        }
    }

    protected void removeListener() {
        if (mHasListener) {
            mPageConnectivity.removeListener(this);
        }
    }

    // типы загрузки данных

    // грузит данные из кэша
    private void loadDataFromCache() {
        loadDataFromBl(true);
    }

    // грузит данные из сети
    private void loadDataFromInternet() {
        loadDataFromBl(false);
    }

    private void loadDataFromBl(final boolean isFromCache) {
        // The page connectivity supplies the Connectivity through the nistener, and the subclass's
        // overload then issues the request for the chosen source.
        mPageConnectivity.requestConnectivity(this, new INistener<Connectivity>() {
            @Override
            public void handle(@Nonnull final Connectivity connectivity) {
                try {
                    loadDataFromBl(connectivity, isFromCache);
                } catch (IOException e) {
                    Log.e(MTAG, "IOException of calling request to BL (cache). " + e.getMessage());

                    // A failed request ends the round: the error is reported, then the listener
                    // is removed and handleUnsubscribed is called.
                    handleError(null);
                    removeListener();

                    handleUnsubscribed();
                }
            }
        });
    }

    //// типы загрузки данных

    //// Методы, напрямую работающие с данными

    // проверка на то, что данные загружены
    protected abstract boolean isDataLoaded(@Nonnull  final ModelType data);

    // Обработка загруженных данных
    protected abstract void handleData(@Nonnull ModelType data);

    // Обработка ошибки
    // Вызывается, когда данные не загружены и приемник снимается
    protected abstract void handleError(@Nullable final ModelType data);

    // вызывается после снятия приемника
    protected abstract void handleUnsubscribed();


    @Nullable
    protected abstract Connectivity.ConnectivityListenerType getListenerType();

    /**
     * Issues the request only; the reply arrives later through onReceive. Throwing IOException
     * ends the round with handleError(null).
     */
    protected abstract void loadDataFromBl(
        @Nonnull final Connectivity connectivity,
        final boolean isFromCache) throws IOException;
}
