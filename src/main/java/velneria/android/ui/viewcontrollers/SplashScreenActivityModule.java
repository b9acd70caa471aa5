/*
 * Supplies a single SplashScreenActivity to the object graph. Each provider either returns the
 * activity itself for a role it implements or returns a manager the activity already holds. Every
 * provider is @Singleton, so it runs at most once per graph and all injected objects share that
 * first result. Because complete is false, the graph may leave some dependencies to other modules;
 * because library is true, bindings that nothing uses are not reported.
 */
package velneria.android.ui.viewcontrollers;

import android.app.Activity;

import dagger.Provides;

import javax.annotation.Nonnull;
import javax.inject.Singleton;

import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageManager;
import velneria.android.ui.modelmanagers.links.ILinksManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.SecondFragment;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;
import velneria.android.ui.templates.ads.PopupBannerFragment;
import velneria.android.ui.templates.audio.AudioFragment;
import velneria.android.ui.templates.context.IKomContextProvider;
import velneria.android.ui.templates.context.KomContextManager;
import velneria.android.ui.templates.document.DocumentFragment;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager;
import velneria.android.ui.templates.documents.DocumentsFragment;
import velneria.android.ui.templates.documents.NewsConnectivityManager;
import velneria.android.ui.templates.favorites.FavoritesConnectivityManager;
import velneria.android.ui.templates.favorites.FavoritesFragment;
import velneria.android.ui.templates.galleries.GalleriesFragment;
import velneria.android.ui.templates.issues.IssuesConnectivityManager;
import velneria.android.ui.templates.issues.IssuesFragment;
import velneria.android.ui.templates.purchase.PurchaseWaitDialog;
import velneria.android.ui.templates.search.SearchConnectivityManager;
import velneria.android.ui.templates.search.SearchFragment;
import velneria.android.ui.templates.subscription.SubscriptionDialogFragment;
import velneria.android.ui.templates.video.VideoFragment;
import velneria.android.ui.templates.videos.VideosFragment;

/**
 * Classes whose injected fields this graph may fill. Their order and contents match the members
 * keys that SplashScreenActivityModule$$ModuleAdapter registers.
 */
@dagger.Module(complete = false, injects = {
        KomFragment.class,
        DocumentsFragment.class,
        SecondFragment.class,
        DocumentFragment.class,
        GalleriesFragment.class,
        IssuesFragment.class,
        VideoFragment.class,
        VideosFragment.class,
        FavoritesFragment.class,
        AudioFragment.class,
        SearchFragment.class,
        MainThreadImageManager.class,
        DocumentFragment.FragmentConnectivityManager.class,
        DocumentsConnectivityManager.class,
        SubscriptionDialogFragment.class,
        NewsConnectivityManager.class,
        PurchaseWaitDialog.class,
        GalleriesFragment.GalleriesConnectivityManager.class,
        IssuesConnectivityManager.class,
        VideoFragment.VideoConnectivityManager.class,
        VideosFragment.VideosConnectivityManager.class,
        FavoritesConnectivityManager.class,
        KomContextManager.class,
        PopupBannerFragment.class,
        SearchConnectivityManager.class
        }, library = true)
public class SplashScreenActivityModule {

    // Declares getters for the page and links managers; the providers below read these managers
    // straight from SplashScreenActivity.
    public interface ISplashScreenActivityModuleProvider {

        IPageManager getPageManager();

        ILinksManager getLinksManager();
    }

    // The module, and any graph built from it, keeps a strong reference to this activity.
    @Nonnull private final SplashScreenActivity mSplashScreenActivity;

    public SplashScreenActivityModule(@Nonnull SplashScreenActivity splashActivity) {
        mSplashScreenActivity = splashActivity;
    }

    // Reads the activity's page manager on first request. Because of @Singleton, a manager the
    // activity sets up later is not seen by objects injected from this graph.
    @Provides @Singleton public IPageManager providePageManager() {
        return mSplashScreenActivity.getPageManager();
    }

    // Returns the activity itself, which therefore must implement this interface.
    // provideSettingsHolder, provideErrorManager, provideKomContextProvider and
    // provideRollBannerControllerProvider do the same for their own interfaces.
    @Provides @Singleton public KomFragment.IPullToRefreshAttacherHolder providePullToRefreshAttacherHolder() {
        return mSplashScreenActivity;
    }

    @Provides @Singleton public KomFragment.ISettingsHolder provideSettingsHolder() {
        return mSplashScreenActivity;
    }

    // Binds the plain Activity type, so any class in this graph that injects an Activity receives
    // the splash activity.
    @Provides @Singleton public Activity provideActivity() {
        return mSplashScreenActivity;
    }

    @Provides @Singleton public IErrorManager provideErrorManager() {
        return mSplashScreenActivity;
    }

    // The connectivity managers come from the activity's getters and, as singletons, are fixed at
    // the instance the activity holds when each is first requested.
    @Provides @Singleton public NewsConnectivityManager provideNewsConnectivityManager() {
        return mSplashScreenActivity.getNewsConnectivityManager();
    }

    @Provides @Singleton public DocumentsConnectivityManager provideDocumentsConnectivityManager() {
        return mSplashScreenActivity.getDocumentsConnectivityManager();
    }

    @Provides @Singleton public FavoritesConnectivityManager provideFavoritesConnectivityManager() {
        return mSplashScreenActivity.getFavoritesConnectivityManager();
    }

    @Provides @Singleton public SearchConnectivityManager provideSearchConnectivityManager() {
        return mSplashScreenActivity.getSearchConnectivityManager();
    }

    @Provides @Singleton public IKomContextProvider provideKomContextProvider() {
        return mSplashScreenActivity;
    }

    // Like the page manager, taken from the activity on first request and then reused for every
    // injection.
    @Provides @Singleton public ILinksManager provideLinksManager() {
        return mSplashScreenActivity.getLinksManager();
    }

    @Provides @Singleton public IRollBannerControllerProvider provideRollBannerControllerProvider() {
        return mSplashScreenActivity;
    }

}
