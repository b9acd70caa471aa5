/*
 * Lets a Dagger object graph fill the five injected fields of SearchConnectivityManager. attach
 * looks up one binding per field, getDependencies reports all five as members-injection
 * dependencies, and injectMembers copies each binding's current value into the matching field.
 * attach has to run before the other two methods, because they read the bindings it stores.
 */
package velneria.android.ui.templates.search;

import android.app.Activity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.templates.KomFragment;

/**
 * A {@code Binder} of {@code SearchConnectivityManager}.<br>
 */
public final class SearchConnectivityManager$$InjectAdapter extends Binding<SearchConnectivityManager> implements MembersInjector<SearchConnectivityManager> {
  /**
   * Each field stays null until attach sets it; injectMembers reads all five fields.
   */
  private Binding<IPageConnectivity> mPageConnectivity;
  private Binding<IPageManager> mPageManager;
  private Binding<KomFragment.ISettingsHolder> mSettingsHolder;
  private Binding<Activity> mActivity;
  private Binding<IErrorManager> mErrorManager;

  public SearchConnectivityManager$$InjectAdapter() {
    // The provide key is null and the members key starts with "members/", so this binding only
    // injects fields into an existing object and never constructs one; NOT_SINGLETON means the
    // adapter keeps no instance of its own.
    super(null, "members/velneria.android.ui.templates.search.SearchConnectivityManager", NOT_SINGLETON, SearchConnectivityManager.class);
  }

  /**
   * Used internally to link bindings/providers together at run-time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    // Each request uses the dependency's fully qualified type name as its key; nested types use
    // '$', as in the KomFragment$ISettingsHolder key.
    mPageConnectivity = (Binding<IPageConnectivity>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", SearchConnectivityManager.class, getClass().getClassLoader());
    mPageManager = (Binding<IPageManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageManager", SearchConnectivityManager.class, getClass().getClassLoader());
    mSettingsHolder = (Binding<KomFragment.ISettingsHolder>) linker.requestBinding("velneria.android.ui.templates.KomFragment$ISettingsHolder", SearchConnectivityManager.class, getClass().getClassLoader());
    mActivity = (Binding<Activity>) linker.requestBinding("android.app.Activity", SearchConnectivityManager.class, getClass().getClassLoader());
    mErrorManager = (Binding<IErrorManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IErrorManager", SearchConnectivityManager.class, getClass().getClassLoader());
  }

  /**
   * Used internally to retrieve injectable dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into injectMembersBindings and none into getBindings, since the adapter only
    // fills fields and provides nothing through a constructor.
    injectMembersBindings.add(mPageConnectivity);
    injectMembersBindings.add(mPageManager);
    injectMembersBindings.add(mSettingsHolder);
    injectMembersBindings.add(mActivity);
    injectMembersBindings.add(mErrorManager);
  }

  /**
   * Injects any {@code @Inject} annotated fields in the given instance.
   */
  @Override
  public void injectMembers(SearchConnectivityManager object) {
    // The injected activity and page manager overwrite the values the private constructor stored.
    object.mPageConnectivity = mPageConnectivity.get();
    object.mPageManager = mPageManager.get();
    object.mSettingsHolder = mSettingsHolder.get();
    object.mActivity = mActivity.get();
    object.mErrorManager = mErrorManager.get();
  }
}
