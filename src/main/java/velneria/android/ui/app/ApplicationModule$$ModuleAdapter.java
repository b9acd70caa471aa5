/*
 * Registers ApplicationModule's provider methods with Dagger's object graph. getBindings maps each
 * key, a fully qualified type name, to a small adapter that holds the module instance and forwards
 * get() to the matching provider method. The constructor passes the module's settings to
 * ModuleAdapter, so the graph learns which classes it may inject and that the module is incomplete
 * and a library. Every adapter is flagged singleton, so a graph keeps the first result of each
 * provider and reuses it. A key that differs from the injected type's name leaves that dependency
 * unresolved.
 */
package velneria.android.ui.app;

import android.content.Context;
import android.os.Handler;

import com.squareup.otto.Bus;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageIncrementalIdGenerator;
import velneria.android.ui.modelmanagers.PagesDataManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.AppDataManager;

/**
 * A manifest of {@code @Provides} methods for ApplicationModule.
 */
public final class ApplicationModule$$ModuleAdapter extends ModuleAdapter<ApplicationModule> {
  /**
   * Keys with the "members/" prefix ask for field injection into these six classes. The graph only
   * accepts inject() for classes on this list, so a new injection target must be added here and in
   * the module annotation together.
   */
  private static final String[] INJECTS = { "members/velneria.android.ui.modelmanagers.init.AppDataManager", "members/velneria.android.ui.viewcontrollers.SplashScreenActivity", "members/velneria.android.ui.modelmanagers.PageManager", "members/velneria.android.ui.viewcontrollers.settings.SettingsActivity", "members/velneria.android.ui.templates.gallery.GalleryActivity", "members/velneria.android.ui.templates.radio.RadioService", };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  private static final Class<?>[] INCLUDES = { };

  public ApplicationModule$$ModuleAdapter() {
    // The arguments in order are: the module class, the injectable keys, no static injections,
    // overrides false, no included modules, complete false and library true. Complete false lets
    // bindings be satisfied by other modules, and library true keeps unused bindings from being
    // reported; both mirror the @Module annotation.
    super(ApplicationModule.class, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true);
  }

  /**
   * Receives the module instance the graph was created with, so all nine adapters share that one
   * ApplicationModule and, through it, one VelneriaApplication.
   */
  @Override public void getBindings(BindingsGroup map, ApplicationModule module) {
    map.contributeProvidesBinding("android.content.Context", new ProvideApplicationContextProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.app.Config", new ProvideConfigProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.modelmanagers.init.AppDataManager", new ProvideAppDataManagerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.modelmanagers.IPageConnectivity", new ProvidePageConnectivityProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.modelmanagers.PagesDataManager", new ProvidePagesDataManagerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.modelmanagers.images.MainThreadImageLoader", new ProvideImageLoaderProvidesAdapter(module));
    map.contributeProvidesBinding("com.squareup.otto.Bus", new ProvideBusProvidesAdapter(module));
    map.contributeProvidesBinding("android.os.Handler", new ProvideHandlerProvidesAdapter(module));
    map.contributeProvidesBinding("velneria.android.ui.modelmanagers.IPageIncrementalIdGenerator", new ProvidePageIncrementalIdGeneratorProvidesAdapter(module));
  }

  /**
   * A {@code Binding<Provider<IPageIncrementalIdGenerator>>} which was generated
   * from {@code velneria.android.ui.app.ApplicationModule.providePageIncrementalIdGenerator()}.
   */
  public static final class ProvidePageIncrementalIdGeneratorProvidesAdapter extends ProvidesBinding<IPageIncrementalIdGenerator>
      implements Provider<IPageIncrementalIdGenerator> {
    /**
     * The instance handed to getBindings, not a fresh module, so get() reads the same application
     * every time.
     */
    private final ApplicationModule module;

    public ProvidePageIncrementalIdGeneratorProvidesAdapter(ApplicationModule module) {
      // The true flag makes the binding a singleton, matching @Singleton on the provider method;
      // the last two strings only identify the module and method this binding comes from.
      super("velneria.android.ui.modelmanagers.IPageIncrementalIdGenerator", true, "velneria.android.ui.app.ApplicationModule", "providePageIncrementalIdGenerator");
      this.module = module;
      // Library bindings are exempt from the unused-binding check, consistent with library = true
      // on the module.
      setLibrary(true);
    }

    @Override public IPageIncrementalIdGenerator get() {
      // Reads the application's generator on each call; reuse within one graph comes from the
      // singleton flag, not from this method.
      return module.providePageIncrementalIdGenerator();
    }
  }

  /**
   * A {@code Binding<Provider<Handler>>} which was generated
   * from {@code velneria.android.ui.app.ApplicationModule.provideHandler()}.
   */
  public static final class ProvideHandlerProvidesAdapter extends ProvidesBinding<Handler>
      implements Provider<Handler> {
    private final ApplicationModule module;

    public ProvideHandlerProvidesAdapter(ApplicationModule module) {
      super("android.os.Handler", true, "velneria.android.ui.app.ApplicationModule", "provideHandler");
      this.module = module;
      setLibrary(true);
    }

    @Override public Handler get() {
      // provideHandler builds a new Handler on each call, so the singleton flag is what keeps one
      // Handler per graph; a graph rebuilt by resetObjectGraph gets its own Handler on the same
      // main looper.
      return module.provideHandler();
    }
  }

  /**
   * A {@code Binding<Provider<Bus>>} which was generated
   * from {@code velneria.android.ui.app.ApplicationModule.provideBus()}.
   */
  public static final class ProvideBusProvidesAdapter extends ProvidesBinding<Bus>
      implements Provider<Bus> {
    private final ApplicationModule module;

    public ProvideBusProvidesAdapter(ApplicationModule module) {
      super("com.squareup.otto.Bus", true, "velneria.android.ui.app.ApplicationModule", "provideBus");
      this.module = module;
      setLibrary(true);
    }

    @Override public Bus get() {
      // Returns the application's single Bus, so the original graph and any rebuilt graph post to
      // the same bus.
      return module.provideBus();
    }
  }

  /**
   * A {@code Binding<Provider<MainThreadImageLoader>>} which was generated
   * from {@code velneria.android.ui.app.ApplicationModule.provideImageLoader()}.
   */
  public static final class ProvideImageLoaderProvidesAdapter extends ProvidesBinding<MainThreadImageLoader>
      implements Provider<MainThreadImageLoader> {
    private final ApplicationModule module;

    public ProvideImageLoaderProvidesAdapter(ApplicationModule module) {
      super("velneria.android.ui.modelmanagers.images.MainThreadImageLoader", true, "velneria.android.ui.app.ApplicationModule", "provideImageLoader");
      this.module = module;
      setLibrary(true);
    }

    @Override public MainThreadImageLoader get() {
      // The loader comes from the application, which built it around the same page-connectivity
      // wrapper that the IPageConnectivity binding returns.
      return module.provideImageLoader();
    }
  }

  /**
   * A {@code Binding<Provider<PagesDataManager>>} which was generated
   * from {@code velneria.android.ui.app.ApplicationModule.providePagesDataManager()}.
   */
  public static final class ProvidePagesDataManagerProvidesAdapter extends ProvidesBinding<PagesDataManager>
      implements Provider<PagesDataManager> {
    private final ApplicationModule module;

    public ProvidePagesDataManagerProvidesAdapter(ApplicationModule module) {
      super("velneria.android.ui.modelmanagers.PagesDataManager", true, "velneria.android.ui.app.ApplicationModule", "providePagesDataManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public PagesDataManager get() {
      return module.providePagesDataManager();
    }
  }

  /**
   * A {@code Binding<Provider<IPageConnectivity>>} which was generated
   * from {@code velneria.android.ui.app.ApplicationModule.providePageConnectivity()}.
   */
  public static final class ProvidePageConnectivityProvidesAdapter extends ProvidesBinding<IPageConnectivity>
      implements Provider<IPageConnectivity> {
    private final ApplicationModule module;

    public ProvidePageConnectivityProvidesAdapter(ApplicationModule module) {
      super("velneria.android.ui.modelmanagers.IPageConnectivity", true, "velneria.android.ui.app.ApplicationModule", "providePageConnectivity");
      this.module = module;
      setLibrary(true);
    }

    @Override public IPageConnectivity get() {
      return module.providePageConnectivity();
    }
  }

  /**
   * A {@code Binding<Provider<AppDataManager>>} which was generated
   * from {@code velneria.android.ui.app.ApplicationModule.provideAppDataManager()}.
   */
  public static final class ProvideAppDataManagerProvidesAdapter extends ProvidesBinding<AppDataManager>
      implements Provider<AppDataManager> {
    private final ApplicationModule module;

    public ProvideAppDataManagerProvidesAdapter(ApplicationModule module) {
      super("velneria.android.ui.modelmanagers.init.AppDataManager", true, "velneria.android.ui.app.ApplicationModule", "provideAppDataManager");
      this.module = module;
      setLibrary(true);
    }

    @Override public AppDataManager get() {
      // The same AppDataManager instance backs every graph, because the application creates it
      // once in its constructor.
      return module.provideAppDataManager();
    }
  }

  /**
   * A {@code Binding<Provider<Config>>} which was generated
   * from {@code velneria.android.ui.app.ApplicationModule.provideConfig()}.
   */
  public static final class ProvideConfigProvidesAdapter extends ProvidesBinding<Config>
      implements Provider<Config> {
    private final ApplicationModule module;

    public ProvideConfigProvidesAdapter(ApplicationModule module) {
      super("velneria.android.ui.app.Config", true, "velneria.android.ui.app.ApplicationModule", "provideConfig");
      this.module = module;
      setLibrary(true);
    }

    @Override public Config get() {
      // Config is the binding that can differ between graphs: resetObjectGraph replaces the
      // application's config before building a new graph, while an older graph keeps the config it
      // cached first.
      return module.provideConfig();
    }
  }

  /**
   * A {@code Binding<Provider<Context>>} which was generated
   * from {@code velneria.android.ui.app.ApplicationModule.provideApplicationContext()}.
   */
  public static final class ProvideApplicationContextProvidesAdapter extends ProvidesBinding<Context>
      implements Provider<Context> {
    private final ApplicationModule module;

    public ProvideApplicationContextProvidesAdapter(ApplicationModule module) {
      super("android.content.Context", true, "velneria.android.ui.app.ApplicationModule", "provideApplicationContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public Context get() {
      // The injected Context is the VelneriaApplication itself, not an activity.
      return module.provideApplicationContext();
    }
  }
}
