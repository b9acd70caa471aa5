/*
 * Performs members injection for FavoritesConnectivityManager through the dagger library. attach
 * looks up the IPageConnectivity binding by its fully qualified key, and getDependencies reports
 * it as a members-injection dependency. injectMembers then writes its value into the manager's
 * field. attach must run before injectMembers, because the binding field is set only there.
 */
package velneria.android.ui.templates.favorites;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import velneria.android.ui.modelmanagers.IPageConnectivity;

public final class FavoritesConnectivityManager$$InjectAdapter extends Binding<FavoritesConnectivityManager> implements MembersInjector<FavoritesConnectivityManager> {
  private Binding<IPageConnectivity> mPageConnectivity;

  public FavoritesConnectivityManager$$InjectAdapter() {
    super(null, "members/velneria.android.ui.templates.favorites.FavoritesConnectivityManager", false, FavoritesConnectivityManager.class);
  }

  @Override
  public void attach(Linker linker) {
    mPageConnectivity = (Binding<IPageConnectivity>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", FavoritesConnectivityManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mPageConnectivity);
  }

  @Override
  public void injectMembers(FavoritesConnectivityManager object) {
    object.mPageConnectivity = mPageConnectivity.get();
  }
}
