/*
 * Wires FavoritesFragment into Dagger. attach looks up one binding for each injected field, plus
 * the members binding of KomFragment. getDependencies reports all of them as members-injection
 * dependencies. get and injectMembers then fill a fragment's fields from those bindings. attach
 * must run before get or injectMembers, because every binding field stays null until then.
 */
package velneria.android.ui.templates.favorites;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.context.IKomContextProvider;

/**
 * A {@code Binding<FavoritesFragment>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 *   <li>Creating {@code FavoritesFragment} instances by delegating
 *       to the constructor
 *   <li>Injecting the injectable fields of {@code FavoritesFragment}.
 * </ul>
 */
public final class FavoritesFragment$$InjectAdapter extends Binding<FavoritesFragment>
    implements Provider<FavoritesFragment>, MembersInjector<FavoritesFragment> {
  private Binding<IPageManager> mPageManager;
  private Binding<MainThreadImageLoader> mImageLoader;
  private Binding<Config> mConfig;
  private Binding<KomFragment.ISettingsHolder> mSettingsHolder;
  private Binding<Bus> mBus;
  private Binding<IErrorManager> mErrorManager;
  private Binding<FavoritesConnectivityManager> mFavoritesConnectivityManager;
  private Binding<IKomContextProvider> mKomContextProvider;
  private Binding<KomFragment> supertype;

  public FavoritesFragment$$InjectAdapter() {
    // The first key is used when the fragment itself is provided, and the "members/" key when only
    // its fields are injected. False marks the binding as not a singleton, and
    // FavoritesFragment.class is the type reported as requiring it.
    super("velneria.android.ui.templates.favorites.FavoritesFragment", "members/velneria.android.ui.templates.favorites.FavoritesFragment", false, FavoritesFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each request names FavoritesFragment.class as the requiring type, so a missing binding is
    // reported against the fragment. The adapter's own class loader loads the named type.
    mPageManager = (Binding<IPageManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageManager", FavoritesFragment.class, getClass().getClassLoader());
    mImageLoader = (Binding<MainThreadImageLoader>) linker.requestBinding("velneria.android.ui.modelmanagers.images.MainThreadImageLoader", FavoritesFragment.class, getClass().getClassLoader());
    mConfig = (Binding<Config>) linker.requestBinding("velneria.android.ui.app.Config", FavoritesFragment.class, getClass().getClassLoader());
    mSettingsHolder = (Binding<KomFragment.ISettingsHolder>) linker.requestBinding("velneria.android.ui.templates.KomFragment$ISettingsHolder", FavoritesFragment.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", FavoritesFragment.class, getClass().getClassLoader());
    mErrorManager = (Binding<IErrorManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IErrorManager", FavoritesFragment.class, getClass().getClassLoader());
    mFavoritesConnectivityManager = (Binding<FavoritesConnectivityManager>) linker.requestBinding("velneria.android.ui.templates.favorites.FavoritesConnectivityManager", FavoritesFragment.class, getClass().getClassLoader());
    mKomContextProvider = (Binding<IKomContextProvider>) linker.requestBinding("velneria.android.ui.templates.context.IKomContextProvider", FavoritesFragment.class, getClass().getClassLoader());
    // KomFragment is requested by its members key with mustHaveInjections false, so the superclass
    // is accepted even if it declares no injected fields. The last flag marks the request as a
    // library binding.
    supertype = (Binding<KomFragment>) linker.requestBinding("members/velneria.android.ui.templates.KomFragment", FavoritesFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All nine bindings go into injectMembersBindings and none into getBindings, because the
    // fragment is built by its no-argument constructor and needs nothing injected to be
    // constructed.
    injectMembersBindings.add(mPageManager);
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mSettingsHolder);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mErrorManager);
    injectMembersBindings.add(mFavoritesConnectivityManager);
    injectMembersBindings.add(mKomContextProvider);
    injectMembersBindings.add(supertype);
  }

  @Override
  public FavoritesFragment get() {
    // A new fragment gets its fields filled at once, so a fragment obtained through get is always
    // fully injected.
    FavoritesFragment result = new FavoritesFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FavoritesFragment object) {
    // Fields are assigned directly, so each injected field in FavoritesFragment must stay
    // non-private and reachable from this package.
    object.mPageManager = mPageManager.get();
    object.mImageLoader = mImageLoader.get();
    object.mConfig = mConfig.get();
    object.mSettingsHolder = mSettingsHolder.get();
    object.mBus = mBus.get();
    object.mErrorManager = mErrorManager.get();
    object.mFavoritesConnectivityManager = mFavoritesConnectivityManager.get();
    object.mKomContextProvider = mKomContextProvider.get();
    // KomFragment's own fields are injected last, after every field of this class.
    supertype.injectMembers(object);
  }

}
