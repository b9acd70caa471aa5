/*
 * Supplies application-wide objects to Dagger. Each provider returns the matching getter of the
 * VelneriaApplication passed to the constructor, except provideHandler, which builds a Handler on
 * the main looper. All providers are singletons, so one graph hands out one object per type.
 * complete = false allows dependencies that this module does not bind, and library = true
 * tolerates bindings nobody uses.
 */
package velneria.android.ui.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageIncrementalIdGenerator;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.PagesDataManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.AppDataManager;
import velneria.android.ui.templates.gallery.GalleryActivity;
import velneria.android.ui.templates.radio.RadioService;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;
import velneria.android.ui.viewcontrollers.settings.SettingsActivity;

/**
 * Модуль для DI.
 */
@Module(

        injects =
                {
                        AppDataManager.class,
                        SplashScreenActivity.class,
                        PageManager.class,
                        SettingsActivity.class,
                        GalleryActivity.class,
                        RadioService.class
                },

        complete = false,
        library = true

)
public class ApplicationModule {

    // The getters are read only when a binding is first requested, not when the module is built.
    // This matters because VelneriaApplication creates the module before its own fields are
    // assigned.
    private final VelneriaApplication application;

    public ApplicationModule(VelneriaApplication application) {
        this.application = application;
    }

    @Provides
    @Singleton
    public Context provideApplicationContext() {
        return application;
    }

    @Provides
    @Singleton
    public Config provideConfig() {
        return application.getConfig();
    }

    @Provides
    @Singleton
    public AppDataManager provideAppDataManager() {

        return application.getAppDataManager();

    }

    @Provides
    @Singleton
    public IPageConnectivity providePageConnectivity() {
        return application.getPageConnectivity();
    }

    @Provides
    @Singleton
    public PagesDataManager providePagesDataManager() {

        return application.getPagesDataManager();

    }

    @Provides
    @Singleton
    public MainThreadImageLoader provideImageLoader() {
        return application.getMtImageLoader();
    }

    @Provides
    @Singleton
    public Bus provideBus() {
        return application.getBus();
    }

    @Provides
    @Singleton
    public Handler provideHandler() {
        // Bound to the main looper rather than the calling thread, so work posted from background
        // threads runs on the UI thread.
        return new Handler(Looper.getMainLooper());
    }

    @Provides
    @Singleton
    public IPageIncrementalIdGenerator providePageIncrementalIdGenerator() {
        return application.getPageIncrementalIdGenerator();
    }
}
