/*
 * Builds SearchFragment instances and fills their injected fields for the dependency graph. attach
 * looks up one binding for each of the eight injected fields and a member-injection binding for
 * KomFragment. getDependencies reports those bindings so the linker can check the graph. get
 * creates the fragment with its no-argument constructor and passes it to injectMembers, which
 * copies each binding's value into the matching field and then hands the object to the superclass
 * binding. attach has to run before get or injectMembers, because the binding fields stay null
 * until it does.
 */
package velneria.android.ui.templates.search;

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
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;
import velneria.android.ui.templates.context.IKomContextProvider;

/**
 * A binding representing an injectable type.
 * GENERATED CODE. Do not modify!
 */
public final class SearchFragment$$InjectAdapter extends Binding<SearchFragment> implements Provider<SearchFragment>, MembersInjector<SearchFragment> {
  /**
   * Resolved binding for each injected field of SearchFragment, set only in attach; the field
   * names match the fragment's field names one for one.
   */
  private Binding<IPageManager> mPageManager;

  private Binding<MainThreadImageLoader> mImageLoader;

  private Binding<Config> mConfig;

  private Binding<IRollBannerControllerProvider> mRollProvider;

  private Binding<KomFragment.ISettingsHolder> mSettingsHolder;

  private Binding<IErrorManager> mErrorManager;

  private Binding<SearchConnectivityManager> mFragmentConnectivityManager;

  private Binding<IKomContextProvider> mKomContextProvider;

  /**
   * Member-injection binding for KomFragment, used to fill the fields the fragment inherits.
   */
  private Binding<KomFragment> supertype;

  public SearchFragment$$InjectAdapter() {
    // Passes the provider key, the members key prefixed with "members/", false so that each get
    // builds a new fragment, and the class that needs the binding.
    super("velneria.android.ui.templates.search.SearchFragment", "members/velneria.android.ui.templates.search.SearchFragment", false, SearchFragment.class);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void attach(Linker linker) {
    mPageManager = (Binding<IPageManager>)linker.requestBinding("velneria.android.ui.modelmanagers.IPageManager", SearchFragment.class, getClass().getClassLoader());
    mImageLoader = (Binding<MainThreadImageLoader>)linker.requestBinding("velneria.android.ui.modelmanagers.images.MainThreadImageLoader", SearchFragment.class, getClass().getClassLoader());
    mConfig = (Binding<Config>)linker.requestBinding("velneria.android.ui.app.Config", SearchFragment.class, getClass().getClassLoader());
    mRollProvider = (Binding<IRollBannerControllerProvider>)linker.requestBinding("velneria.android.ui.templates.ads.IRollBannerControllerProvider", SearchFragment.class, getClass().getClassLoader());
    mSettingsHolder = (Binding<KomFragment.ISettingsHolder>)linker.requestBinding("velneria.android.ui.templates.KomFragment$ISettingsHolder", SearchFragment.class, getClass().getClassLoader());
    mErrorManager = (Binding<IErrorManager>)linker.requestBinding("velneria.android.ui.modelmanagers.IErrorManager", SearchFragment.class, getClass().getClassLoader());
    mFragmentConnectivityManager = (Binding<SearchConnectivityManager>)linker.requestBinding("velneria.android.ui.templates.search.SearchConnectivityManager", SearchFragment.class, getClass().getClassLoader());
    mKomContextProvider = (Binding<IKomContextProvider>)linker.requestBinding("velneria.android.ui.templates.context.IKomContextProvider", SearchFragment.class, getClass().getClassLoader());
    // Uses the "members/" key because KomFragment's fields are only filled in here and the class
    // is never constructed through this binding.
    supertype = (Binding<KomFragment>)linker.requestBinding("members/velneria.android.ui.templates.KomFragment", SearchFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Every dependency goes into injectMembersBindings and none into getBindings, because the
    // fragment has no constructor parameters and receives everything through field assignment.
    injectMembersBindings.add(mPageManager);
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRollProvider);
    injectMembersBindings.add(mSettingsHolder);
    injectMembersBindings.add(mErrorManager);
    injectMembersBindings.add(mFragmentConnectivityManager);
    injectMembersBindings.add(mKomContextProvider);
    injectMembersBindings.add(supertype);
  }

  @Override public SearchFragment get() {
    SearchFragment result = new SearchFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Assigns the eight fields in declaration order, then fills the inherited fields last.
   */
  @Override public void injectMembers(SearchFragment object) {
    object.mPageManager = mPageManager.get();
    object.mImageLoader = mImageLoader.get();
    object.mConfig = mConfig.get();
    object.mRollProvider = mRollProvider.get();
    object.mSettingsHolder = mSettingsHolder.get();
    object.mErrorManager = mErrorManager.get();
    object.mFragmentConnectivityManager = mFragmentConnectivityManager.get();
    object.mKomContextProvider = mKomContextProvider.get();
    supertype.injectMembers(object);
  }

}
