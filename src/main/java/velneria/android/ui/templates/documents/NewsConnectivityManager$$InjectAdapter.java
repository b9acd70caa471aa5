/*
 * Supplies members injection for NewsConnectivityManager. attach asks the linker for the
 * IPageConnectivity binding, and getDependencies reports that binding as a members-injection
 * dependency. injectMembers then copies the binding's current value into the target's
 * package-visible mPageConnectivity field, so attach must run before injectMembers.
 */
package velneria.android.ui.templates.documents;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import velneria.android.ui.modelmanagers.IPageConnectivity;

public final class NewsConnectivityManager$$InjectAdapter extends Binding<NewsConnectivityManager> implements MembersInjector<NewsConnectivityManager> {
  private Binding<IPageConnectivity> mPageConnectivity;

  public NewsConnectivityManager$$InjectAdapter() {
    // The null provide key and the members/ key mean this binding only injects fields into an
    // existing instance and never constructs one.
    super(null, "members/velneria.android.ui.templates.documents.NewsConnectivityManager", false, NewsConnectivityManager.class);
  }
  @Override
  public void attach(Linker linker) {
    mPageConnectivity = (Binding<IPageConnectivity>)linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", NewsConnectivityManager.class, getClass().getClassLoader());
  }
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPageConnectivity);
  }
  @Override
  public void injectMembers(velneria.android.ui.templates.documents.NewsConnectivityManager object) {
    object.mPageConnectivity = mPageConnectivity.get();
  }
}
