/*
 * Builds the app's shared components once per process and exposes them through a Dagger object
 * graph. Field initializers create the config, the graph, the page data manager and the bus. The
 * constructor then wires the connectivity objects, data manager, id generator and image loader,
 * and onCreate starts logging, analytics and business logic before initializing the data manager.
 * ApplicationModule reads the components through the package-private getters, and activities and
 * services inject themselves through inject or getApplicationGraph. setConfig swaps the config,
 * rebuilds the graph and restarts the home screen.
 */
package velneria.android.ui.app;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.flurry.android.FlurryAgent;
import com.squareup.otto.Bus;

import dagger.ObjectGraph;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.connectivitylayer.BusinessLogic;
import velneria.android.ui.infrastructure.BlMessagesBroadcastReceiver;
import velneria.android.ui.infrastructure.ServiceLocator;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageIncrementalIdGenerator;
import velneria.android.ui.modelmanagers.PageConnectivity;
import velneria.android.ui.modelmanagers.PageIncrementalIdGenerator;
import velneria.android.ui.modelmanagers.PagesDataManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.AppDataManager;
import velneria.android.ui.modelmanagers.init.PageConnectivityWrapper;
import velneria.android.ui.utils.DimenTools;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

import timber.log.Timber;

/**
 * Класс прикладного приложения, нужен для возможности использования DI.
 */
public class VelneriaApplication extends Application {

    /**
     * Объект с текущей конфигурацией.
     */
    private
    @Nonnull
    Config mConfig = new Config.Builder().build();

    /**
     * Статическая ссылка на обработчик доступности страниц.
     */
    public static @Nonnull IPageConnectivity mPConnectivity;

    /**
     * This initializer runs before the constructor body, while mAppDataManager and the other final
     * components are still null. Nothing may resolve a binding from this graph until construction
     * has finished.
     */
    private @Nonnull
    ObjectGraph mApplicationGraph = createObjectGraph();

    //
    //region Компоненты приложения
    //

    /**
     * Менеджер данных для страниц.
     */
    private final @Nonnull PagesDataManager mPagesDataManager = new PagesDataManager();

    /**
     * Обработчик внутренних событий
     */
    private final @Nonnull Bus mBus = new Bus();

    /**
     * Объект для работы с данными приложения
     */
    private final @Nonnull AppDataManager mAppDataManager;

    /**
     * Объект для генерации id для страниц
     */
    private final @Nonnull IPageIncrementalIdGenerator mPageIncrementalIdGenerator;

    /**
     * Обработчик доступности страниц
     */
    private final @Nonnull IPageConnectivity mPageConnectivity;

    private final @Nonnull
    MainThreadImageLoader mMtImageLoader;

    //
    //endregion
    //

    @Override
    public void onCreate() {
        super.onCreate();

        // Planted first, so log calls made by the steps below already reach this tree.
        Timber.plant(new CrashReportingTree());

        FlurryAgent.setLogEnabled(false);

        // The business logic answers the requests that the steps below and the pages send.
        BusinessLogic.start(this);

        // Must precede the getConnectivity() call below, which reads from the initialized
        // ServiceLocator.
        ServiceLocator.get().initialize(this.getApplicationContext());

        final boolean reallyTablet = DimenTools.isTablet(this);
        // Stored on the config so isTabletView can resolve UI_AUTO; resetObjectGraph later copies
        // the flag onto a new config from mAppDataManager instead of measuring again.
        mConfig.setReallyTablet(reallyTablet);
        // Advanced before getLastIncrementalId is read, so the data manager starts with the id
        // this increment produced.
        mPageIncrementalIdGenerator.increment();
        mAppDataManager.initializeAppDataManager(mPageIncrementalIdGenerator.getLastIncrementalId(), reallyTablet
                , ServiceLocator.get().getConnectivity());

        // Nothing here unregisters the receiver, so it stays registered with the local broadcast
        // manager for the process lifetime.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BlMessagesBroadcastReceiver(),
                new IntentFilter(this.getString(R.string.kom_gcmReceiver_action_fromBl)));

    }

    /**
     * Создание компонентов приложения и их зависимостей
     */
    public VelneriaApplication() {
        // One waiter is shared: the wrapper and AppDataManager both receive this same instance.
        PageConnectivity.PageConnectivityWaiter pageConnectivityWaiter = new PageConnectivity.PageConnectivityWaiter();
        PageConnectivityWrapper pageConnectivityWrapper = new PageConnectivityWrapper(pageConnectivityWaiter);
        mAppDataManager = new AppDataManager(this, mBus, pageConnectivityWrapper, pageConnectivityWaiter);
        mPageIncrementalIdGenerator = new PageIncrementalIdGenerator();
        // The same wrapper serves as the app's IPageConnectivity, as the static mPConnectivity and
        // as the image loader's connectivity.
        mPageConnectivity = pageConnectivityWrapper;
        mPConnectivity = mPageConnectivity;

        mMtImageLoader = new MainThreadImageLoader(mPageConnectivity);
    }

    /**
     * Пересоздание графа зависимостей с новой конфигурацией.
     */
    private void resetObjectGraph(@Nonnull Config config) {
        mConfig = config;
        // A new config starts with the tablet flag false, so with UI_AUTO isTabletView would
        // report phone view on a tablet unless the flag is copied here.
        mConfig.setReallyTablet(mAppDataManager.isReallyTablet());
        // Builds a fresh graph: modules added with addModules are not carried over, and singletons
        // cached by the old graph are not reused.
        mApplicationGraph = createObjectGraph();
    }

    /**
     * Установить конфигурацию приложения и перезапустить основную активити
     */
    public void setConfig(@Nonnull Config config) {
        resetObjectGraph(config);
        // NEW_TASK is needed to start an activity from the application context; CLEAR_TASK removes
        // the running activities so each screen is rebuilt against the new graph.
        final Intent intent = createHomeIntent(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    public Intent createHomeIntent(int flags) {
        final Intent intent = new Intent(this, SplashScreenActivity.class);
        intent.setFlags(flags);
        return intent;
    }

    /**
     * Добавление модулей в DI контекст
     */
    public ObjectGraph addModules(Object... modules) {
        // plus returns a new graph layered on the current one, so repeated calls stack modules;
        // replacing the field makes later inject and getApplicationGraph calls see them.
        mApplicationGraph = mApplicationGraph.plus(modules);
        return mApplicationGraph;
    }

    /**
     * Получение DI контекста
     */
    public @Nonnull
    ObjectGraph getApplicationGraph() {
        return mApplicationGraph;
    }

    /**
     * Вызов стандартного inject с подставливанием правильного инжектора
     */
    public <T> T inject(T object) {
        return mApplicationGraph.inject(object);
    }

    /**
     * Создание графа зависимостей приложения
     */
    private @Nonnull
    ObjectGraph createObjectGraph() {
        return ObjectGraph.create(new ApplicationModule(this));
    }

    //
    //region Геттеры
    //

    @Nonnull
    Config getConfig() {
        return mConfig;
    }

    @Nonnull
    AppDataManager getAppDataManager() {
        return mAppDataManager;
    }

    @Nonnull
    IPageConnectivity getPageConnectivity() {
        return mPageConnectivity;
    }

    @Nonnull
    PagesDataManager getPagesDataManager() {
        return mPagesDataManager;
    }

    @Nonnull
    MainThreadImageLoader getMtImageLoader() {
        return mMtImageLoader;
    }

    @Nonnull
    Bus getBus() {
        return mBus;
    }

    @Nonnull
    IPageIncrementalIdGenerator getPageIncrementalIdGenerator() {
        return mPageIncrementalIdGenerator;
    }

    //
    //endregion
    //
}
