/*
 * Registers SplashScreenActivityModule with Dagger's runtime object graph without reflection by
 * listing the classes the module may inject, its module flags and one binding per provider method.
 * getBindings receives the module instance and contributes, under each bound type's name string,
 * an adapter whose get() calls the matching module method. Key strings must match the names Dagger
 * derives for the types, with '$' for nested types, or a lookup will not find the binding.
 */
package velneria.android.ui.viewcontrollers;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

public final class SplashScreenActivityModule$$ModuleAdapter extends ModuleAdapter<SplashScreenActivityModule> {
  /**
   * Members-injection keys, one per class in the module's injects list and in the same order. The
   * "members/" prefix marks a request to fill a class's injected fields rather than to provide a
   * new instance of it.
   */
  private static final String[] INJECTS = { "members/velneria.android.ui.templates.KomFragment", "members/velneria.android.ui.templates.documents.DocumentsFragment", "members/velneria.android.ui.templates.SecondFragment", "members/velneria.android.ui.templates.document.DocumentFragment", "members/velneria.android.ui.templates.galleries.GalleriesFragment", "members/velneria.android.ui.templates.issues.IssuesFragment", "members/velneria.android.ui.templates.video.VideoFragment", "members/velneria.android.ui.templates.videos.VideosFragment", "members/velneria.android.ui.templates.favorites.FavoritesFragment", "members/velneria.android.ui.templates.audio.AudioFragment", "members/velneria.android.ui.templates.search.SearchFragment", "members/velneria.android.ui.modelmanagers.images.MainThreadImageManager", "members/velneria.android.ui.templates.document.DocumentFragment$FragmentConnectivityManager", "members/velneria.android.ui.templates.documents.DocumentsConnectivityManager", "members/velneria.android.ui.templates.subscription.SubscriptionDialogFragment", "members/velneria.android.ui.templates.documents.NewsConnectivityManager", "members/velneria.android.ui.templates.purchase.PurchaseWaitDialog", "members/velneria.android.ui.templates.galleries.GalleriesFragment$GalleriesConnectivityManager", "members/velneria.android.ui.templates.issues.IssuesConnectivityManager", "members/velneria.android.ui.templates.video.VideoFragment$VideoConnectivityManager", "members/velneria.android.ui.templates.videos.VideosFragment$VideosConnectivityManager", "members/velneria.android.ui.templates.favorites.FavoritesConnectivityManager", "members/velneria.android.ui.templates.context.KomContextManager", "members/velneria.android.ui.templates.ads.PopupBannerFragment", "members/velneria.android.ui.templates.search.SearchConnectivityManager", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Both arrays are empty because the module declares no static injections and includes no other
   * modules.
   */
  private static final Class<?>[] INCLUDES = { };

  public SplashScreenActivityModule$$ModuleAdapter() {
    // Arguments mirror the module annotation. With complete false, dependencies not bound here may
    // be supplied by other modules in the graph. With library true, bindings that nothing in the
    // graph uses are not reported.
    super(velneria.android.ui.viewcontrollers.SplashScreenActivityModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, false /*complete*/, true /*library*/);
  }

  @Override
  public void getBindings(BindingsGroup map, SplashScreenActivityModule module) {
    // Each key is the fully qualified name of the provided type. The module instance passed in is
    // shared by all adapters, so each get() reads from the same splash activity.
    map.contributeProvidesBinding("velneria.android.ui.modelmanagers.IPageManager", new ProvidePageManagerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.templates.KomFragment$IPullToRefreshAttacherHolder", new ProvidePullToRefreshAttacherHolderProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.templates.KomFragment$ISettingsHolder", new ProvideSettingsHolderProvidesAdapter(module));
    // The plain android.app.Activity type is bound here, so any class in this graph that asks for
    // an Activity gets whatever provideActivity returns.
    map.contributeProvidesBinding("android.app.Activity", new ProvideActivityProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.modelmanagers.IErrorManager", new ProvideErrorManagerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.templates.documents.NewsConnectivityManager", new ProvideNewsConnectivityManagerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.templates.documents.DocumentsConnectivityManager", new ProvideDocumentsConnectivityManagerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.templates.favorites.FavoritesConnectivityManager", new ProvideFavoritesConnectivityManagerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.templates.search.SearchConnectivityManager", new ProvideSearchConnectivityManagerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.templates.context.IKomContextProvider", new ProvideKomContextProviderProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.modelmanagers.links.ILinksManager", new ProvideLinksManagerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.templates.ads.IRollBannerControllerProvider", new ProvideRollBannerControllerProviderProvidesAdapter(module));
  }

  /**
   * Binding for IPageManager; get() returns whatever module.providePageManager() returns at the
   * time the graph first asks for it.
   */
  public static final class ProvidePageManagerProvidesAdapter extends ProvidesBinding<velneria.android.ui.modelmanagers.IPageManager>
      implements Provider<velneria.android.ui.modelmanagers.IPageManager> {
    private final SplashScreenActivityModule module;

    public ProvidePageManagerProvidesAdapter(SplashScreenActivityModule module) {
      // The true argument marks the binding as singleton, matching @Singleton on the module
      // method, so the graph keeps the first result and reuses it. The last two arguments name the
      // module class and method behind the binding.
      super("velneria.android.ui.modelmanagers.IPageManager", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "providePageManager");
      this.module = module;
      // Exempts this binding from unused-binding checks, in line with the module's library flag;
      // every adapter below makes the same call.
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.modelmanagers.IPageManager get() {
      return module.providePageManager();
    }
  }

  /**
   * Binding for the pull-to-refresh holder. The nested interface is written with '$' in the key
   * string but with '.' in the Java type.
   */
  public static final class ProvidePullToRefreshAttacherHolderProvidesAdapter extends ProvidesBinding<velneria.android.ui.templates.KomFragment.IPullToRefreshAttacherHolder>
      implements Provider<velneria.android.ui.templates.KomFragment.IPullToRefreshAttacherHolder> {
    private final SplashScreenActivityModule module;

    public ProvidePullToRefreshAttacherHolderProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.templates.KomFragment$IPullToRefreshAttacherHolder", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "providePullToRefreshAttacherHolder");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.templates.KomFragment.IPullToRefreshAttacherHolder get() {
      return module.providePullToRefreshAttacherHolder();
    }
  }

  /**
   * Binding for KomFragment$ISettingsHolder, filled from provideSettingsHolder; the key again uses
   * '$' for the nested type.
   */
  public static final class ProvideSettingsHolderProvidesAdapter extends ProvidesBinding<velneria.android.ui.templates.KomFragment.ISettingsHolder>
      implements Provider<velneria.android.ui.templates.KomFragment.ISettingsHolder> {
    private final SplashScreenActivityModule module;

    public ProvideSettingsHolderProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.templates.KomFragment$ISettingsHolder", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideSettingsHolder");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.templates.KomFragment.ISettingsHolder get() {
      return module.provideSettingsHolder();
    }
  }

  /**
   * Binding for android.app.Activity; its singleton flag means one activity instance serves every
   * injection in the graph.
   */
  public static final class ProvideActivityProvidesAdapter extends ProvidesBinding<android.app.Activity>
      implements Provider<android.app.Activity> {
    private final SplashScreenActivityModule module;

    public ProvideActivityProvidesAdapter(SplashScreenActivityModule module) {
      super("android.app.Activity", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideActivity");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public android.app.Activity get() {
      return module.provideActivity();
    }
  }

  /**
   * Binding for IErrorManager, filled from provideErrorManager; injected classes report errors to
   * whatever that method returns.
   */
  public static final class ProvideErrorManagerProvidesAdapter extends ProvidesBinding<velneria.android.ui.modelmanagers.IErrorManager>
      implements Provider<velneria.android.ui.modelmanagers.IErrorManager> {
    private final SplashScreenActivityModule module;

    public ProvideErrorManagerProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.modelmanagers.IErrorManager", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideErrorManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.modelmanagers.IErrorManager get() {
      return module.provideErrorManager();
    }
  }

  /**
   * Binding for NewsConnectivityManager, a concrete class bound by name. Its get() forwards to
   * provideNewsConnectivityManager.
   */
  public static final class ProvideNewsConnectivityManagerProvidesAdapter extends ProvidesBinding<velneria.android.ui.templates.documents.NewsConnectivityManager>
      implements Provider<velneria.android.ui.templates.documents.NewsConnectivityManager> {
    private final SplashScreenActivityModule module;

    public ProvideNewsConnectivityManagerProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.templates.documents.NewsConnectivityManager", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideNewsConnectivityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.templates.documents.NewsConnectivityManager get() {
      return module.provideNewsConnectivityManager();
    }
  }

  /**
   * Binding for DocumentsConnectivityManager, forwarding to provideDocumentsConnectivityManager
   * and cached once as a singleton.
   */
  public static final class ProvideDocumentsConnectivityManagerProvidesAdapter extends ProvidesBinding<velneria.android.ui.templates.documents.DocumentsConnectivityManager>
      implements Provider<velneria.android.ui.templates.documents.DocumentsConnectivityManager> {
    private final SplashScreenActivityModule module;

    public ProvideDocumentsConnectivityManagerProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.templates.documents.DocumentsConnectivityManager", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideDocumentsConnectivityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.templates.documents.DocumentsConnectivityManager get() {
      return module.provideDocumentsConnectivityManager();
    }
  }

  /**
   * Binding for FavoritesConnectivityManager, forwarding to provideFavoritesConnectivityManager.
   */
  public static final class ProvideFavoritesConnectivityManagerProvidesAdapter extends ProvidesBinding<velneria.android.ui.templates.favorites.FavoritesConnectivityManager>
      implements Provider<velneria.android.ui.templates.favorites.FavoritesConnectivityManager> {
    private final SplashScreenActivityModule module;

    public ProvideFavoritesConnectivityManagerProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.templates.favorites.FavoritesConnectivityManager", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideFavoritesConnectivityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.templates.favorites.FavoritesConnectivityManager get() {
      return module.provideFavoritesConnectivityManager();
    }
  }

  /**
   * Binding for SearchConnectivityManager, forwarding to provideSearchConnectivityManager.
   */
  public static final class ProvideSearchConnectivityManagerProvidesAdapter extends ProvidesBinding<velneria.android.ui.templates.search.SearchConnectivityManager>
      implements Provider<velneria.android.ui.templates.search.SearchConnectivityManager> {
    private final SplashScreenActivityModule module;

    public ProvideSearchConnectivityManagerProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.templates.search.SearchConnectivityManager", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideSearchConnectivityManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.templates.search.SearchConnectivityManager get() {
      return module.provideSearchConnectivityManager();
    }
  }

  /**
   * Binding for IKomContextProvider, forwarding to provideKomContextProvider.
   */
  public static final class ProvideKomContextProviderProvidesAdapter extends ProvidesBinding<velneria.android.ui.templates.context.IKomContextProvider>
      implements Provider<velneria.android.ui.templates.context.IKomContextProvider> {
    private final SplashScreenActivityModule module;

    public ProvideKomContextProviderProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.templates.context.IKomContextProvider", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideKomContextProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.templates.context.IKomContextProvider get() {
      return module.provideKomContextProvider();
    }
  }

  /**
   * Binding for ILinksManager; the key includes the links subpackage, so it must follow that
   * interface's package if it moves.
   */
  public static final class ProvideLinksManagerProvidesAdapter extends ProvidesBinding<velneria.android.ui.modelmanagers.links.ILinksManager>
      implements Provider<velneria.android.ui.modelmanagers.links.ILinksManager> {
    private final SplashScreenActivityModule module;

    public ProvideLinksManagerProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.modelmanagers.links.ILinksManager", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideLinksManager");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.modelmanagers.links.ILinksManager get() {
      return module.provideLinksManager();
    }
  }

  /**
   * Binding for IRollBannerControllerProvider, the last of the bindings contributed in
   * getBindings, forwarding to provideRollBannerControllerProvider.
   */
  public static final class ProvideRollBannerControllerProviderProvidesAdapter extends ProvidesBinding<velneria.android.ui.templates.ads.IRollBannerControllerProvider>
      implements Provider<velneria.android.ui.templates.ads.IRollBannerControllerProvider> {
    private final SplashScreenActivityModule module;

    public ProvideRollBannerControllerProviderProvidesAdapter(SplashScreenActivityModule module) {
      super("velneria.android.ui.templates.ads.IRollBannerControllerProvider", true, "velneria.android.ui.viewcontrollers.SplashScreenActivityModule", "provideRollBannerControllerProvider");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public velneria.android.ui.templates.ads.IRollBannerControllerProvider get() {
      return module.provideRollBannerControllerProvider();
    }
  }
}
