/*
 * Supplies the five injected fields of PageManager through Dagger 1's Binding API. attach looks up
 * one binding per dependency by its type's fully qualified name, getDependencies reports those
 * bindings to the graph, and injectMembers copies each binding's value into the matching
 * package-visible field of the target. attach must run before getDependencies or injectMembers,
 * because the binding fields stay null until then.
 */
package velneria.android.ui.modelmanagers;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import velneria.android.ui.app.Config;

/**
 * A {@code Binding<PageManager>} implementation which satisfies Dagger's
 * infrastructure requirements including:
 *
 * <ul>
 * <li>Injecting dependencies via {@code @Inject}-annotated fields
 * <li>Linking to other JIT bindings
 * </ul>
 *
 * <p>This class is instantiated by the Dagger Compiler and should not be referenced in your code.
 *
 */
public final class PageManager$$InjectAdapter extends Binding<PageManager>
    implements MembersInjector<PageManager> {
  private Binding<PagesDataManager> mPagesDataManager;
  private Binding<IPageConnectivity> mPageConnectivity;
  private Binding<IPageIncrementalIdGenerator> mPageIncrementalIdGenerator;
  private Binding<Config> mConfig;
  private Binding<Bus> mBus;

  public PageManager$$InjectAdapter() {
    // No provide key is passed, only the "members/" key, so this binding serves members injection
    // only; the false argument marks it as not a singleton.
    super(null, "members/velneria.android.ui.modelmanagers.PageManager", false, PageManager.class);
  }

  @SuppressWarnings("unchecked")
  @Override
  public void attach(Linker linker) {
    // Each lookup names PageManager.class as the requiring type and uses this class's own class
    // loader to resolve the key.
    mPagesDataManager = (Binding<PagesDataManager>) linker.requestBinding("velneria.android.ui.modelmanagers.PagesDataManager", PageManager.class, getClass().getClassLoader());
    mPageConnectivity = (Binding<IPageConnectivity>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", PageManager.class, getClass().getClassLoader());
    mPageIncrementalIdGenerator = (Binding<IPageIncrementalIdGenerator>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageIncrementalIdGenerator", PageManager.class, getClass().getClassLoader());
    mConfig = (Binding<Config>) linker.requestBinding("velneria.android.ui.app.Config", PageManager.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", PageManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five go into injectMembersBindings rather than getBindings because they are filled into
    // fields, not passed to a constructor.
    injectMembersBindings.add(mPagesDataManager);
    injectMembersBindings.add(mPageConnectivity);
    injectMembersBindings.add(mPageIncrementalIdGenerator);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mBus);
  }

  @Override
  public void injectMembers(PageManager object) {
    // get() is called for every injected instance, so each binding's own scoping decides whether
    // PageManager objects share a value.
    object.mPagesDataManager = mPagesDataManager.get();
    object.mPageConnectivity = mPageConnectivity.get();
    object.mPageIncrementalIdGenerator = mPageIncrementalIdGenerator.get();
    object.mConfig = mConfig.get();
    object.mBus = mBus.get();
  }
}
