/*
 * Builds and fills GalleriesFragment objects for the dependency graph. attach() must run first: it
 * looks up one binding for each of the six injected fields and one for the KomFragment members.
 * get() and injectMembers() then read those bindings, so calling them before attach() would
 * dereference null bindings. get() only calls the no-argument constructor and then injects
 * members, so every dependency is reported as a members-injection dependency.
 */
package velneria.android.ui.templates.galleries;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;

/**
 * A binding is a mapping from a key to the code required to inject and provide its values. This
 * class contains the bindings for {@code velneria.android.ui.templates.galleries.GalleriesFragment}.
 */
public final class GalleriesFragment$$InjectAdapter extends Binding<GalleriesFragment>
    implements Provider<GalleriesFragment>, MembersInjector<GalleriesFragment> {
  /**
   * Filled by attach(), read by injectMembers(); the same pattern holds for each binding field
   * below.
   */
  private Binding<KomFragment.IPullToRefreshAttacherHolder> mPullToRefreshAttacherHolder;
  private Binding<IErrorManager> mErrorManager;
  private Binding<Bus> mBus;
  private Binding<Config> mConfig;
  private Binding<IRollBannerControllerProvider> mRollProvider;
  private Binding<MainThreadImageLoader> mImageLoader;
  /**
   * Member injection for the KomFragment superclass, run after this class's own fields are set.
   */
  private Binding<KomFragment> supertype;

  public GalleriesFragment$$InjectAdapter() {
    // The first key is used when a GalleriesFragment is provided and the "members/" key when only
    // its fields are injected; false marks the binding as not a singleton, so each get() builds a
    // new fragment.
    super("velneria.android.ui.templates.galleries.GalleriesFragment", "members/velneria.android.ui.templates.galleries.GalleriesFragment", false, GalleriesFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    mPullToRefreshAttacherHolder = (Binding<KomFragment.IPullToRefreshAttacherHolder>)linker.requestBinding("velneria.android.ui.templates.KomFragment$IPullToRefreshAttacherHolder", GalleriesFragment.class, getClass().getClassLoader());
    mErrorManager = (Binding<IErrorManager>)linker.requestBinding("velneria.android.ui.modelmanagers.IErrorManager", GalleriesFragment.class, getClass().getClassLoader());
    mBus = (Binding<Bus>)linker.requestBinding("com.squareup.otto.Bus", GalleriesFragment.class, getClass().getClassLoader());
    mConfig = (Binding<Config>)linker.requestBinding("velneria.android.ui.app.Config", GalleriesFragment.class, getClass().getClassLoader());
    mRollProvider = (Binding<IRollBannerControllerProvider>)linker.requestBinding("velneria.android.ui.templates.ads.IRollBannerControllerProvider", GalleriesFragment.class, getClass().getClassLoader());
    mImageLoader = (Binding<MainThreadImageLoader>)linker.requestBinding("velneria.android.ui.modelmanagers.images.MainThreadImageLoader", GalleriesFragment.class, getClass().getClassLoader());
    // Requested under the "members/" key because only the superclass's fields are injected into an
    // existing object, never a new KomFragment.
    supertype = (Binding<KomFragment>)linker.requestBinding("members/velneria.android.ui.templates.KomFragment", GalleriesFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Nothing goes into getBindings, because get() uses the no-argument constructor and all seven
    // dependencies serve field injection.
    injectMembersBindings.add(mPullToRefreshAttacherHolder);
    injectMembersBindings.add(mErrorManager);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRollProvider);
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(supertype);
  }

  @Override
  public GalleriesFragment get() {
    GalleriesFragment result = new GalleriesFragment();
    // A new fragment goes through the same field injection as one created elsewhere and injected
    // later.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(GalleriesFragment object) {
    // Each field receives whatever its binding's get() returns at the moment of injection.
    object.mPullToRefreshAttacherHolder = mPullToRefreshAttacherHolder.get();
    object.mErrorManager = mErrorManager.get();
    object.mBus = mBus.get();
    object.mConfig = mConfig.get();
    object.mRollProvider = mRollProvider.get();
    object.mImageLoader = mImageLoader.get();
    // The superclass fields are injected last, after all six fields of this class.
    supertype.injectMembers(object);
  }
}
