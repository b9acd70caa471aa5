/*
 * Drives application startup as a chain of asynchronous steps: connect the business logic, fetch
 * settings, fetch the rubricator, fetch a promo banner, then wait for the first screen. Each step
 * builds a receiver on the shared page connectivity and resumes in a success or error callback.
 * Each callback swaps in a modified copy of State and posts an InitializingState on the Otto bus
 * for the splash screen. Success callbacks start the next step; error callbacks reset their step
 * to NOT_STARTED and stop, so a later startInitializingApplication call retries it.
 * initializeAppDataManager must run before startInitializingApplication or anything that reads the
 * state, since it creates the State and connectivity they use.
 */
package velneria.android.ui.modelmanagers.init;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.Dispatchers;
import velneria.android.ui.modelmanagers.PageConnectivity;
import velneria.android.ui.templates.ads.BannerReceiver;
import velneria.android.ui.templates.ads.BannerType;
import velneria.android.ui.templates.ads.PromoBanner;
import velneria.android.ui.templates.ads.SendAdStatEventReceiver;
import velneria.android.ui.utils.CountDownTimer;

import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

public class AppDataManager {

    /**
     * Receives the concrete connectivity in applyPageConnectivityConcrete.
     */
    @Nonnull
    private final PageConnectivityWrapper mPageConnectivityWrapper;
    /**
     * Is handed the concrete connectivity and then has all its listeners removed in
     * applyPageConnectivityConcrete.
     */
    @Nonnull
    private final PageConnectivity.PageConnectivityWaiter mPageConnectivityWaiter;

    private final String mTAG = "AppDataManager";
    /**
     * Converts the banner duration from seconds to milliseconds and is also the countdown tick
     * interval.
     */
    private static final int MILLIS_IN_SEC = 1000;
    /**
     * Copied from the rubricator model and passed on to the banner request and the ad statistics
     * event.
     */
    private int mStatPage;
    /**
     * Passed to every receiver's loadData call.
     */
    private int mIncrementalPageId;

    /**
     * Null until a rubricator arrives; a null or empty list counts as not loaded.
     */
    @Nullable private ArrayList<RubricatorItem> mRubricatorList;
    /**
     * Set only in handleBannerLoaded, so it stays null if every banner request failed.
     */
    @Nullable private PromoBanner mPromoBanner;
    /**
     * Created in startBannerShowTimer but not started there; startBannerCountDownTimer starts it.
     */
    @Nullable private CountDownTimer mBannerCountDownTimer;

    /**
     * handleSettingsLoaded passes the first settings with a known device type to these listeners
     * and then removes them all.
     */
    @Nonnull
    private final Dispatchers.Nispatcher<Settings> mSettingsHandlers = new Dispatchers.Nispatcher<>();
    /**
     * Reference on current settings
     */
    @Nullable
    private Settings mSettings;

    /**
     * Within this class every change is made on a duplicate passed through setState, so a State
     * returned by getState is not altered afterwards by this class.
     */
    @Nonnull
    private State mState;
    /**
     * Kept in a final field so the same instance registered in waitFirstScreenLoading can be
     * unregistered in handleFirstScreenLoaded.
     */
    @Nonnull
    private final INistener<ScreenLoadedEvent> mFirstScreenLoadedListener = new INistener<ScreenLoadedEvent>() {
        @Subscribe
        public void handle(@Nonnull ScreenLoadedEvent obj) {
            handleFirstScreenLoaded();
        }
    };


    @Nonnull
    private PageConnectivity mPageConnectivityConcrete; // своя версия (на старте)
    /**
     * Sent to the business logic initialization and used to stamp the device type into settings.
     */
    private boolean mIsReallyTablet;
    @Nonnull
    private Bus mBus;
    @Nonnull
    private Context mContext;



    /**
     * Only stores collaborators; the state and concrete connectivity stay unset until
     * initializeAppDataManager runs.
     */
    public AppDataManager(@Nonnull Context context, @Nonnull Bus bus, @Nonnull PageConnectivityWrapper pageConnectivityWrapper,
                          @Nonnull PageConnectivity.PageConnectivityWaiter pageConnectivityWaiter) {
        mContext = context;
        mBus = bus;
        mPageConnectivityWrapper = pageConnectivityWrapper;
        mPageConnectivityWaiter = pageConnectivityWaiter;
    }

    /**
     * Clears loaded settings and rubricator, builds a fresh connectivity and State, then registers
     * the bus listener and status producer. Every step of the fresh State is NOT_STARTED, with the
     * splash and banner flags true.
     */
    public void initializeAppDataManager(int incrementalPageId, boolean isReallyTablet, @Nonnull Connectivity connectivity)
    {
        mSettings = null;
        mRubricatorList =  null;
        mIncrementalPageId = incrementalPageId;
        mIsReallyTablet = isReallyTablet;
        mPageConnectivityConcrete = new PageConnectivity(connectivity);

        mState = new State(true);

        // A ReinitializeEvent resumes the chain with a first-screen wait; because it passes true,
        // a finished first page is reset and awaited again.
        mBus.register(new INistener<ReinitializeEvent>() {
            @Subscribe
            public void handle(@Nonnull ReinitializeEvent obj) {
                startInitializingApplication(true);
            }
        });
        // The producer also subscribes to InitializingState, so any later subscriber gets the
        // latest status as soon as it registers; until then it serves this not-loading,
        // not-started status.
        mBus.register(new InitEventProducer(
                new InitializingState(false,
                    true,
                    false,
                    R.string.kom_splashscreen_status_notStarted,
                    null)));
    }

    public boolean isReallyTablet() {
        return mIsReallyTablet;
    }

    @Nullable
    public Settings getSettings() {
        return mSettings;
    }

    /**
     * Starts the next pending initialization step:
     * 1. Initialize the business logic
     * 2. Get the settings
     * 3. Get the rubricator
     * 4. Wait for the first screen
     */
    public void startInitializingApplication(boolean needWaitFirstPage) {
        // reset or skip the first page step depending on whether we need to wait for it
        if (needWaitFirstPage && mState.getFirstPage() == EProgress.DONE) {
            // Example: called with true after everything finished, the first page goes back to
            // NOT_STARTED, so setState turns the splash on again and step 4 below waits for a new
            // screen.
            State newState = mState.duplicate();
            newState.setFirstPage(EProgress.NOT_STARTED);
            setState(newState);
        } else if (!needWaitFirstPage && mState.getFirstPage() != EProgress.DONE) {
            // With false, the first page counts as done, so the splash hides as soon as
            // initialization and rubricator are done.
            State newState = mState.duplicate();
            newState.setFirstPage(EProgress.DONE);
            setState(newState);
        }

        // should wait for something to load
        if ( mState.getInitialization() == EProgress.LOADING ||
             mState.getSettings() == EProgress.LOADING ||
             mState.getRubricator()== EProgress.LOADING)
           return;

        // Reached only when initialization, settings and rubricator are not loading; banner and
        // first-page loading are not checked by the guard above.
        Log.d(mTAG, "AppDataManager.start()");

        // At most one step is started per call; the rest follow from success callbacks. Example:
        // after a settings error, initialization is DONE and settings NOT_STARTED, so this call
        // reloads settings.
        if ( mState.getInitialization() != EProgress.DONE) {
            // 1. Инициализация БЛ
            initBl();
        } else if ( mState.getSettings()!= EProgress.DONE) {
            // 2. Получим настройки
            loadSettingsWithoutSaving();
        } else if (mState.getRubricator()!= EProgress.DONE) {
            // 3. Получим рубрикатор
            loadRubricator();
        } else if (needWaitFirstPage) {
            // 4. Ждём первую страницу
            waitFirstScreenLoading();
        }
    }

    @Nullable
    public PromoBanner getPromoBanner() {
        return mPromoBanner;
    }

    @Nonnull
    public List<RubricatorItem> getRubricatorList() {
        // Falls back to a new empty list when nothing is loaded; otherwise the stored list itself
        // is returned, so a caller's changes reach it.
        return mRubricatorList != null ? mRubricatorList : new ArrayList<RubricatorItem>();
    }

    @Nonnull
    public State getState() {
        return mState;
    }

    public int getStatPage() {
        return mStatPage;
    }

    public boolean areDataLoaded() {
        // True only with a non-empty rubricator and settings held; the State progress values are
        // not consulted.
        return isRubricatorListFilledCorrectly() && mSettings != null;
    }

    public boolean isPromoBannerShown() {
        // Starts true in a fresh State and is cleared when the banner closes or fails to load.
        return mState.isShowBanner();
    }

    public void startBannerCountDownTimer() {
        if (mBannerCountDownTimer != null) {
            mBannerCountDownTimer.start();
        }
        // The statistics event is sent even when no timer exists yet.
        sendPromoBannerStatEvent();
    }

    /**
     * Also called by the banner timer when it finishes, so this path hides the banner whether
     * closed early or timed out.
     */
    public void onCloseBannerEvent() {
        State newState = mState.duplicate();
        newState.setShowBanner(false);
        setState(newState);
        Log.d(mTAG, "onCloseBannerEvent() - Баннер получен");
        // setInitState reads the just-replaced mState, so the posted status already carries
        // showBanner false.
        setInitState(false, R.string.kom_splashscreen_status_bannerLoaded, null);
        mBus.post(new AppDataManager.PromoBannerCloseEvent());
    }

    /**
     * Refetches the rubricator outside the startup chain, without touching State and ignoring
     * errors. The list and stat page are replaced even when the response is empty, so an empty
     * reply makes areDataLoaded false but posts no update event.
     */
    public void reloadRubricator() {
        INistener<RubricatorReceiver.RubricatorModel> rubricatorReceivedHandler = new
                INistener<RubricatorReceiver.RubricatorModel>() {

                    @Override
                    public void handle(@Nonnull final RubricatorReceiver.RubricatorModel rubricatorModel) {
                        // сохранили список рубрик
                        mRubricatorList = new ArrayList<RubricatorItem>(rubricatorModel.nodes);
                        mStatPage = rubricatorModel.statPage;

                        if (isRubricatorListFilledCorrectly()) {
                            RubricatorListUpdatedEvent rubricatorListUpdatedEvent = new RubricatorListUpdatedEvent();

                            mBus.post(rubricatorListUpdatedEvent);
                        }
                    }
        };

        INistener<String> handleError = new INistener<String>() {
            @Override
            public void handle(@Nonnull String message) {

            }
        };

        final RubricatorReceiver receiver = new RubricatorReceiver(mPageConnectivityConcrete, rubricatorReceivedHandler, handleError);
        receiver.loadData(mIncrementalPageId);
    }

    /**
     * API 23 and later resolve the color through the context theme; older versions use the
     * single-argument lookup.
     */
    private int getDefaultPublishingColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return mContext.getResources().getColor(R.color.kom_documents_documentItem_publishing_default, mContext.getTheme());
        } else {
            return mContext.getResources().getColor(R.color.kom_documents_documentItem_publishing_default);
        }
    }

    public int getIncrementalPageId() {
        return mIncrementalPageId;
    }

    /**
     * The splash flag is always recomputed from the incoming state, so callers never set it
     * themselves.
     */
    private void setState(@Nonnull State newState) {
        newState.setShowSplashScreen(!shouldHideSplashScreen(newState));
        mState = newState;
    }

    /**
     * Combines the given message with the splash and banner flags of the current mState, so it
     * must be called after setState for the status to match the new state.
     */
    private void setInitState(boolean isLoading, int messageId, @Nullable String description) {
        mBus.post(new InitializingState(isLoading, mState.showSplashScreen(), mState.isShowBanner(), messageId, description));
    }


    /**
     * Делает то, что нужно для инициализации БЛ сервиса:
     * Установка соединения с сервером
     */
    private void initBl() {
        // Marked LOADING before the request so startInitializingApplication will not start a
        // second initialization while waiting.
        State newState = mState.duplicate();
        newState.setInitialization(EProgress.LOADING);
        setState(newState);

        Log.d(mTAG, "initBL, Устанавливается соединение с сервером");
        final INistener<String> errorHandler = new INistener<String>() {
            @Override
            public void handle(@Nonnull String error) {
                handleInitCompletedWithError(error);
            }
        };
        setInitState(true, R.string.kom_splashscreen_status_initializing, null);

        // The receiver reports to exactly one of the two callbacks: success continues the chain,
        // error resets the step.
        final BusinessLogicInitReceiver receiver = new BusinessLogicInitReceiver(mPageConnectivityConcrete,
                mIsReallyTablet, new IListenerVoid() {
            @Override
            public void handle() {
                handleInitSuccessfullyCompleted();
            }
        }, errorHandler);
        receiver.loadData(mIncrementalPageId);
    }

    /**
     * Получаем настройки, но не сохраняем их.
     */
    private void loadSettingsWithoutSaving() {
        Log.d(mTAG, "AppDataManager.loadSettingsWithoutSaving()");
        // Marked LOADING so the guard in startInitializingApplication blocks a parallel settings
        // request.
        State newState = mState.duplicate();
        newState.setSettings(EProgress.LOADING);
        setState(newState);

        setInitState(true, R.string.kom_splashscreen_status_settingsWaiting, null);

        // Both callbacks go to the same handlers as the saving path, so whichever request answers
        // is processed identically.
        final SettingsReceiver receiver = new SettingsReceiver(null, mPageConnectivityConcrete,
            new INistener<Settings>() {
                @Override
                public void handle(@Nonnull Settings settings) { handleSettingsLoaded(settings);
            }
            }, new INistener<String>() {
            @Override
            public void handle(@Nonnull String message) { handleSettingsLoadingError(message); }
            },
            getDefaultPublishingColor()
        );

        receiver.loadData(mIncrementalPageId);
    }

    /**
     * Leaves the settings step LOADING; the reply comes back through handleSettingsLoaded, where
     * the now-known device type ends the save loop. If a reply still reports an unknown type, that
     * handler calls this method again.
     */
    private void loadSettingsWithSaving(@Nonnull Settings settings) {
        Log.d(mTAG, "AppDataManager.loadSettingsWith()");

        settings.setAndroidType(mIsReallyTablet ?
                Types.AndroidType.Tablet : Types.AndroidType.Smartphone);

        final SettingsReceiver receiver = new SettingsReceiver(settings, mPageConnectivityConcrete,
                new INistener<Settings>() {
                    @Override
                    public void handle(@Nonnull Settings settings) { handleSettingsLoaded(settings); }
                },
                new INistener<String>() {
                    @Override
                    public void handle(@Nonnull String message) { handleSettingsLoadingError(message); }
                },
                getDefaultPublishingColor()
        );
        receiver.loadData(mIncrementalPageId);
    }

    /**
     * Reached from startInitializingApplication or right after settings load, so settings are
     * normally held by the time the rubricator is requested.
     */
    private void loadRubricator() {
        Log.d(mTAG, "AppDataManager.loadRubricator()");
        State newState = mState.duplicate();
        newState.setRubricator(EProgress.LOADING);
        setState(newState);

        setInitState(true, R.string.kom_splashscreen_status_rubricatorWaiting, null);

        INistener<RubricatorReceiver.RubricatorModel> handler = new
                INistener<RubricatorReceiver.RubricatorModel>() {
                    @Override
                    public void handle(@Nonnull RubricatorReceiver.RubricatorModel rubricatorModel) {
                        handleRubricatorLoaded(rubricatorModel);
                    }
                };

        RubricatorReceiver receiver = new RubricatorReceiver(mPageConnectivityConcrete, handler,
            new INistener<String>() {
                @Override
                public void handle(@Nonnull String message) {
                    handleRubricatorLoadingError(message);
                }
            });
        receiver.loadData(mIncrementalPageId);
    }

    /**
     * Only called after a non-empty rubricator, so mStatPage already holds the rubricator's stat
     * page when it is sent below.
     */
    private void loadBanner() {
        State newState = mState.duplicate();
        newState.setBanner(EProgress.LOADING);
        setState(newState);

        Log.d(mTAG, "loadBanner()");
        setInitState(true, R.string.kom_splashscreen_status_bannerWaiting, null);

        BannerReceiver.IBannerReceiverHandler handler = new BannerReceiver.IBannerReceiverHandler() {
            @Override
            public void handleData(@Nonnull PromoBanner banner) { handleBannerLoaded(banner); }

            @Override
            public void handleError(@Nonnull String message) {
                handleBannerLoadingError(message);
            }
        };

        final BannerReceiver receiver = new BannerReceiver(mPageConnectivityConcrete, BannerType.Promo,
                0, 0, 0, mStatPage, handler);
        receiver.loadData(mIncrementalPageId);
    }

    /**
     * Does nothing once the first page is DONE, for example after
     * startInitializingApplication(false) has marked it done.
     */
    private void waitFirstScreenLoading() {
        Log.d(mTAG, "waitFirstScreenLoading() - get in");

        if (mState.getFirstPage() != EProgress.DONE) {
            State newState = mState.duplicate();
            newState.setFirstPage(EProgress.LOADING);
            setState(newState);

            Log.d(mTAG, "waitFirstScreenLoading() - получение данных 1");
            setInitState(true, R.string.kom_splashscreen_status_firstPageWaiting, null);

            if (mFirstScreenLoadedListener == null)
            {
                Log.d(mTAG, "mFirstScreenLoadedListener - is null");
            } else {
                // The concrete connectivity is handed over before the listener is registered.
                applyPageConnectivityConcrete();
                mBus.register(mFirstScreenLoadedListener);
            }
        }
    }

    /**
     * Called after initialization when data still has to be loaded, and again when the first
     * screen is awaited.
     */
    private void applyPageConnectivityConcrete() {
        Log.d(mTAG, "Apply page connectivity concrete");
        mPageConnectivityWrapper.setPageConnectivity(mPageConnectivityConcrete);
        mPageConnectivityWaiter.applyToPageConnectivity(mPageConnectivityConcrete);
        mPageConnectivityWaiter.removeAllListeners();
    }

    private void handleInitSuccessfullyCompleted() {
        State newState = mState.duplicate();
        newState.setInitialization(EProgress.DONE);
        setState(newState);

        Log.d(mTAG, "handleInitSuccessfullyCompleted()");
        setInitState(false, R.string.kom_splashscreen_status_initializingComplete, null);

        Log.d(mTAG, "AppDataManager.handleInitSuccessfullyCompleted()");
        // When settings and a non-empty rubricator are already held, the settings and rubricator
        // steps are skipped and only the first screen is awaited; their State progress values are
        // left unchanged in that case.
        if (!areDataLoaded()){
            applyPageConnectivityConcrete();
            loadSettingsWithoutSaving();
        } else {
            waitFirstScreenLoading();
        }
    }

    /**
     * No retry happens here; the step stays NOT_STARTED until startInitializingApplication is
     * called again.
     */
    private void handleInitCompletedWithError(@Nonnull String error) {
        Log.d(mTAG, "AppDataManager.handleInitCompletedWithError() - Ошибка инициализации");
        State newState = mState.duplicate();
        newState.setInitialization(EProgress.NOT_STARTED); // проинициализировать снова
        setState(newState);
        setInitState(false, R.string.kom_splashscreen_status_initializingError, error);
    }

    /**
     * Настройки полученны
     *
     * @param settings настройки
     */
    private void handleSettingsLoaded(@Nonnull Settings settings) {
        Log.d(mTAG, "AppDataManager.handleSettingsLoaded() - настройки получены");
        // An unknown device type means the settings must first be saved with the type stamped,
        // which loops back here.
        if (settings.getAndroidType() == Types.AndroidType.AndroidTypeUnknown) {
            // Тип устройства ещё не задан
            loadSettingsWithSaving(settings);
        } else {
            mSettings = settings;

            State newState = mState.duplicate();
            newState.setSettings(EProgress.DONE);
            setState(newState);
            setInitState(false, R.string.kom_splashscreen_status_settingsLoaded, null);
            // The listeners get the same object that was just stored in mSettings and are removed
            // right after.
            mSettingsHandlers.handle(mSettings);
            mSettingsHandlers.removeAllListeners();
            loadRubricator();
            // Posted after loadRubricator has marked the rubricator LOADING, so subscribers see
            // that state.
            mBus.post(new SettingsLoadedEvent());
        }
    }

    /**
     * Clears the LOADING mark so the next startInitializingApplication call requests settings
     * again.
     */
    private void handleSettingsLoadingError(@Nonnull String errorMessage) {
        Log.d(mTAG, "AppDataManager.handleSettingsLoadingError()");
        State newState = mState.duplicate();
        newState.setSettings(EProgress.NOT_STARTED); // опять загружаемся
        setState(newState);
        setInitState(false, R.string.kom_splashscreen_status_settingsLoadingError,
                errorMessage);
    }

    /**
     * Stat page and list are stored before the check, so even an empty reply replaces what was
     * held.
     */
    private void handleRubricatorLoaded(@Nonnull RubricatorReceiver.RubricatorModel rubricatorModel) {
        Log.d(mTAG, "AppDataManager.handleRubricatorLoaded()");
        mStatPage = rubricatorModel.statPage;
        mRubricatorList = new ArrayList<RubricatorItem>(rubricatorModel.nodes);

        if (isRubricatorListFilledCorrectly()) {
            State newState = mState.duplicate();
            newState.setRubricator(EProgress.DONE);
            setState(newState);

            Log.d(mTAG, "Рубрикатор получен");
            setInitState(false, R.string.kom_splashscreen_status_rubricatorLoaded, null);

            RubricatorListUpdatedEvent rubricatorListUpdatedEvent = new RubricatorListUpdatedEvent();
            // Registers a producer so subscribers that register later receive this update event at
            // once; it also subscribes, so it records later update events, including those posted
            // by reloadRubricator.
            mBus.register(new RubricatorListUpdatedEventProducer(rubricatorListUpdatedEvent));
            mBus.post(rubricatorListUpdatedEvent);

            // The banner is requested only after the rubricator because it needs the rubricator's
            // stat page.
            loadBanner();
        } else {
            Log.d(mTAG, "Рубрикатор пуст");
            // An empty list is handled like a failed request, leaving the step NOT_STARTED for a
            // retry.
            handleRubricatorLoadingError("Rubricator was empty");
        }
    }

    /**
     * Clears the LOADING mark so the next startInitializingApplication call fetches the rubricator
     * again.
     */
    private void handleRubricatorLoadingError(@Nonnull String error) {
        Log.d(mTAG, "AppDataManager.handleRubricatorLoadingError()");
        State newState = mState.duplicate();
        newState.setRubricator(EProgress.NOT_STARTED); // попробовать ещё раз загрузить
        setState(newState);
        setInitState(false, R.string.kom_splashscreen_status_rubricatorLoadingError, error);
    }

    /**
     * Первый экран загружен.
     */
    private void handleFirstScreenLoaded() {
        // Unregistered first so a later ScreenLoadedEvent does not run this handler again.
        mBus.unregister(mFirstScreenLoadedListener);

        State newState = mState.duplicate();
        newState.setFirstPage(EProgress.DONE);
        // Once this is DONE with initialization and rubricator also done, setState turns the
        // splash flag off.
        setState(newState);
        Log.d(mTAG, "handleFirstScreenLoaded - данные получены");
        setInitState(false, R.string.kom_splashscreen_status_firstPageLoaded, null);
        mBus.post(new FirstScreenLoadedEvent());
    }

    /**
     * The countdown timer is created here but started only by startBannerCountDownTimer.
     */
    private void handleBannerLoaded(@Nonnull PromoBanner promoBanner) { // Баннер получен
        Log.d(mTAG, "AppDataManager.handleBannerLoaded()");
        mPromoBanner = promoBanner;
        State newState = mState.duplicate();
        newState.setBanner(EProgress.DONE);
        setState(newState);
        setInitState(false, R.string.kom_splashscreen_status_bannerLoaded, null);

        startBannerShowTimer();
        waitFirstScreenLoading();

    }

    /**
     * A failed banner does not stop startup: the banner is marked not shown, the first screen is
     * still awaited, and a statistics event is sent with zero ids when no banner is held.
     */
    private void handleBannerLoadingError(@Nonnull String error) { // ошибка загрузки баннера
        State newState = mState.duplicate();
        newState.setBanner(EProgress.NOT_STARTED);
        newState.setShowBanner(false);
        setState(newState);

        Log.d(mTAG, "handleBannerLoadingError() - Ошибка загрузки баннера.");
        setInitState(false, R.string.kom_splashscreen_status_bannerLoadingError, error);
        waitFirstScreenLoading();
        sendPromoBannerStatEvent();

    }

    /**
     * Non-null and at least one item; both areDataLoaded and the rubricator handlers rely on this
     * test.
     */
    private boolean isRubricatorListFilledCorrectly() {
        return mRubricatorList != null && mRubricatorList.size() > 0;
    }

    private void startBannerShowTimer() {
        Log.d(mTAG, "AppDataManager.startBannerShowTimer()");
        // mPromoBanner is non-null here because the only caller assigns it first. Example: a
        // duration of 5 seconds gives 5000 ms.
        final int bannerDurationMillis = mPromoBanner.duration * MILLIS_IN_SEC;

        mBannerCountDownTimer = new CountDownTimer(bannerDurationMillis, MILLIS_IN_SEC) {
            @Override
            public void onTick(final long millisUntilFinished) {
                Log.d(mTAG, "AppDataManager.bannerTick() " + millisUntilFinished);
                // The cast applies to the long before the division, and integer division
                // truncates: 3999 ms left posts 3 seconds.
                mBus.post(new PromoBannerTickEvent((int)millisUntilFinished / MILLIS_IN_SEC));
            }

            @Override
            public void onFinish() {
                Log.d(mTAG, "AppDataManager.bannerTimerFinished()");
                // A final tick of 0 is posted before the banner is closed.
                mBus.post(new PromoBannerTickEvent(0));
                onCloseBannerEvent();
            }
        };
    }

    /*
    * The splash screen is hidden once initialization, rubricator and first page are done
    */
    private boolean shouldHideSplashScreen(@Nonnull State state) {
        // Settings and banner progress are not checked; settings are covered because the chain
        // only requests the rubricator after settings load.
        return state.getInitialization() == EProgress.DONE &&
                state.getRubricator() == EProgress.DONE &&
                state.getFirstPage() == EProgress.DONE;
    }

    private void sendPromoBannerStatEvent() {
        // Zero ids are sent when no banner is held, as after a failed banner request.
        int bannerId = (mPromoBanner == null) ? 0 : mPromoBanner.id;
        int platformId =  (mPromoBanner == null) ? 0 : mPromoBanner.platformId;
        SendAdStatEventReceiver.StatEventData statData =
                new SendAdStatEventReceiver.StatEventData(10, mIncrementalPageId,
                        bannerId, platformId, BannerType.Promo, mStatPage);
        final SendAdStatEventReceiver sendStatEventReceiver =
                new SendAdStatEventReceiver(mPageConnectivityConcrete, statData);
        sendStatEventReceiver.loadData(mIncrementalPageId);
    }


    /**
     * Posted once the awaited first screen has loaded and the State records it.
     */
    public static class FirstScreenLoadedEvent {

    }

    // triggers re-initialization of the application
    public static class ReinitializeEvent {

    }

    /**
     * Posted whenever the banner is closed, including when its timer runs out.
     */
    public static class PromoBannerCloseEvent {

    }

    /**
     * Status snapshot for the splash screen; the latest one is replayed to new subscribers by
     * InitEventProducer.
     */
    public static class InitializingState {

        public final boolean isLoading;
        public final boolean showSplashscreen;
        public final boolean showBanner;
        public final int messageId;

        @Nullable public final String description;

        public InitializingState(
                final boolean isLoading,
                final boolean showSplashscreen,
                final boolean showBanner,
                final int messageId,
                @Nullable final String description) {
            this.isLoading = isLoading;
            this.showSplashscreen = showSplashscreen;
            this.showBanner = showBanner;
            this.messageId = messageId;
            this.description = description;
        }
    }

    /**
     * Posted after the startup rubricator load and after any non-empty reload.
     */
    public static class RubricatorListUpdatedEvent {

    }

    /**
     * Only subscribed to here, and only while the first screen is awaited.
     */
    public static class ScreenLoadedEvent {

    }

    /**
     * Posted after settings with a known device type are stored.
     */
    public static class SettingsLoadedEvent {

    }

    /**
     * Whole seconds left on the banner countdown, truncated, with 0 sent when it finishes.
     */
    public static class PromoBannerTickEvent {

        public final int secondsRemaining;

        public PromoBannerTickEvent(final int secondsRemaining) {
            this.secondsRemaining = secondsRemaining;
        }

    }

    /**
     * Registered on each successful startup rubricator load; replays the most recent update event
     * to new subscribers.
     */
    private static class RubricatorListUpdatedEventProducer {

        @Nonnull private RubricatorListUpdatedEvent mLastEvent;

        public RubricatorListUpdatedEventProducer(@Nonnull final RubricatorListUpdatedEvent defaultEvent) {
            mLastEvent = defaultEvent;
        }

        @Subscribe
        public void onEvent(@Nonnull final RubricatorListUpdatedEvent event) {
            mLastEvent = event;
        }

        @Produce
        public RubricatorListUpdatedEvent produce() {
            return mLastEvent;
        }
    }

    /**
     * Registered in initializeAppDataManager; keeps the most recent startup status and replays it
     * to new subscribers.
     */
    private static class InitEventProducer {

        @Nonnull private InitializingState mLastEvent;

        public InitEventProducer(@Nonnull final InitializingState defaultEvent) {
            mLastEvent = defaultEvent;
        }

        @Subscribe
        public void onEvent(@Nonnull final InitializingState event) {
            mLastEvent = event;
        }

        @Produce
        public InitializingState produce() {
            return mLastEvent;
        }
    }

    /**
     * Each step moves from NOT_STARTED to LOADING to DONE, and an error handler returns it to
     * NOT_STARTED.
     */
    public static enum EProgress {
        NOT_STARTED,
        LOADING,
        DONE;
    }

    /**
     * Progress of every startup step plus the splash and banner flags; AppDataManager updates it
     * by duplicating and replacing, never by editing the held instance.
     */
    public static class State {

        private boolean mShowSplashScreen = true;
        private boolean mShowBanner = true;
        @Nonnull private EProgress mInitialization = EProgress.NOT_STARTED;
        @Nonnull private EProgress mRubricator = EProgress.NOT_STARTED;
        @Nonnull private EProgress mSettings = EProgress.NOT_STARTED;
        @Nonnull private EProgress mBanner = EProgress.NOT_STARTED;
        @Nonnull private EProgress mFirstPage = EProgress.NOT_STARTED;

        /**
         * Copies all seven fields; a new field must be copied here too, or duplicate would reset
         * it.
         */
        public State(@Nonnull State that) {
            mShowSplashScreen = that.mShowSplashScreen;
            mInitialization = that.mInitialization;
            mRubricator = that.mRubricator;
            mSettings = that.mSettings;
            mBanner = that.mBanner;
            mFirstPage = that.mFirstPage;
            mShowBanner = that.mShowBanner;
        }

        /**
         * All progress values start NOT_STARTED and the banner flag starts true.
         */
        public State(boolean needShowSplash) {
            mShowSplashScreen = needShowSplash;
        }

        public boolean showSplashScreen() {
            return mShowSplashScreen;
        }

        public boolean isShowBanner() {
            return mShowBanner;
        }

        @Nonnull
        public EProgress getInitialization() {
            return mInitialization;
        }

        @Nonnull
        public EProgress getRubricator() {
            return mRubricator;
        }

        @Nonnull
        public EProgress getSettings() {
            return mSettings;
        }

        @Nonnull
        public EProgress getBanner() {
            return mBanner;
        }

        @Nonnull
        public EProgress getFirstPage() {
            return mFirstPage;
        }

        /**
         * Private, yet reachable from AppDataManager because it encloses this class; only
         * setShowBanner is open to other callers.
         */
        private void setShowSplashScreen(boolean value) {
            mShowSplashScreen = value;
        }

        public void setShowBanner(boolean showBanner) {
            mShowBanner = showBanner;
        }

        private void setInitialization(@Nonnull EProgress value) {
            mInitialization = value;
        }

        private void setRubricator(@Nonnull EProgress value) {
            mRubricator = value;
        }

        private void setSettings(@Nonnull EProgress value) {
            mSettings = value;
        }

        private void setBanner(@Nonnull EProgress value) {
            mBanner = value;
        }

        private void setFirstPage(@Nonnull EProgress value) {
            mFirstPage = value;
        }

        /**
         * Used before every change so the previous State object is left as it was.
         */
        @Nonnull
        private State duplicate() {
            return new State(this);
        }
    }
}
