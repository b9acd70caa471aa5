/*
 * Dagger binding that creates and field-injects IssuesFragment. attach must run first: it looks up
 * one binding per injected field, plus a members binding for KomFragment, and until then every
 * binding field is null. injectMembers copies each binding's current value into the matching
 * fragment field and then hands the same object to the KomFragment binding. get builds a fragment
 * with its no-argument constructor and injects it, and getDependencies reports the same eight
 * bindings so the graph can check for cycles.
 */
package velneria.android.ui.templates.issues;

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
 * A binding is a collection of callbacks for a Java constructor, its fields
 * and methods.
 */
public final class IssuesFragment$$InjectAdapter extends Binding<IssuesFragment>
    implements Provider<IssuesFragment>, MembersInjector<IssuesFragment> {
  /**
   * Each field holds the linked binding for one injected field of IssuesFragment; they are set
   * only in attach.
   */
  private Binding<KomFragment.IPullToRefreshAttacherHolder> mPullToRefreshAttacherHolder;
  private Binding<KomFragment.ISettingsHolder> mSettingsHolder;
  private Binding<Bus> mBus;
  private Binding<IErrorManager> mErrorManager;
  private Binding<Config> mConfig;
  private Binding<IRollBannerControllerProvider> mRollProvider;
  private Binding<MainThreadImageLoader> mImageLoader;
  /**
   * Members-only binding for the superclass, so fields declared in KomFragment are filled as well.
   */
  private Binding<KomFragment> supertype;

  public IssuesFragment$$InjectAdapter() {
    // The first key is used when a fragment is requested and the "members/" key when only field
    // injection is requested; false marks the binding as not a singleton.
    super("velneria.android.ui.templates.issues.IssuesFragment", "members/velneria.android.ui.templates.issues.IssuesFragment", false, IssuesFragment.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Keys are binary class names, so nested interfaces use '$'; IssuesFragment.class names who
    // needs the binding.
    mPullToRefreshAttacherHolder = (Binding<KomFragment.IPullToRefreshAttacherHolder>) linker.requestBinding("velneria.android.ui.templates.KomFragment$IPullToRefreshAttacherHolder", IssuesFragment.class, getClass().getClassLoader());
    mSettingsHolder = (Binding<KomFragment.ISettingsHolder>) linker.requestBinding("velneria.android.ui.templates.KomFragment$ISettingsHolder", IssuesFragment.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", IssuesFragment.class, getClass().getClassLoader());
    mErrorManager = (Binding<IErrorManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IErrorManager", IssuesFragment.class, getClass().getClassLoader());
    mConfig = (Binding<Config>) linker.requestBinding("velneria.android.ui.app.Config", IssuesFragment.class, getClass().getClassLoader());
    mRollProvider = (Binding<IRollBannerControllerProvider>) linker.requestBinding("velneria.android.ui.templates.ads.IRollBannerControllerProvider", IssuesFragment.class, getClass().getClassLoader());
    mImageLoader = (Binding<MainThreadImageLoader>) linker.requestBinding("velneria.android.ui.modelmanagers.images.MainThreadImageLoader", IssuesFragment.class, getClass().getClassLoader());
    // The "members/" key asks only for KomFragment's field injection, not for a way to construct a
    // KomFragment.
    supertype = (Binding<KomFragment>) linker.requestBinding("members/velneria.android.ui.templates.KomFragment", IssuesFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Injects dependencies into the fields and methods of {@code IssuesFragment}.
   */
  @Override
  public void injectMembers(IssuesFragment object) {
    // Each get() asks the linked binding for a value, so these calls fail if attach has not run.
    object.mPullToRefreshAttacherHolder = mPullToRefreshAttacherHolder.get();
    object.mSettingsHolder = mSettingsHolder.get();
    object.mBus = mBus.get();
    object.mErrorManager = mErrorManager.get();
    object.mConfig = mConfig.get();
    object.mRollProvider = mRollProvider.get();
    object.mImageLoader = mImageLoader.get();
    // Superclass fields are injected last, after all seven of this class's fields.
    supertype.injectMembers(object);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Only injectMembersBindings is filled, since construction takes no injected arguments;
    // getBindings stays untouched.
    injectMembersBindings.add(mPullToRefreshAttacherHolder);
    injectMembersBindings.add(mSettingsHolder);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mErrorManager);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mRollProvider);
    injectMembersBindings.add(mImageLoader);
    injectMembersBindings.add(supertype);
  }

  /**
   * Each call returns a new fragment, because the binding is not a singleton.
   */
  @Override
  public IssuesFragment get() {
    IssuesFragment result = new IssuesFragment();
    injectMembers(result);
    return result;
  }

}
