/*
 * Dagger binding adapter that builds and fills SplashScreenActivity. attach looks up six member
 * bindings through the Linker by their fully qualified key strings, and getDependencies reports
 * them to the graph. injectMembers copies each binding's value into the activity's package-visible
 * fields, and get constructs a new activity before injecting it. attach must run before get or
 * injectMembers, because the binding fields stay null until then.
 */
package velneria.android.ui.viewcontrollers;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageIncrementalIdGenerator;
import velneria.android.ui.modelmanagers.PagesDataManager;
import velneria.android.ui.modelmanagers.init.AppDataManager;

public final class SplashScreenActivity$$InjectAdapter extends Binding<SplashScreenActivity> implements Provider<SplashScreenActivity>, MembersInjector<SplashScreenActivity> {
  private Binding<AppDataManager> mAppDataManager;
  private Binding<Bus> mBus;
  private Binding<Config> mConfig;
  private Binding<IPageConnectivity> mPageConnectivity;
  private Binding<IPageIncrementalIdGenerator> mPageIncrementalIdGenerator;
  private Binding<PagesDataManager> mPagesDataManager;

  public SplashScreenActivity$$InjectAdapter() {
    // The arguments are the provide key, the members key, a singleton flag of false and the class
    // that requires the binding; with singleton false, every get() builds a new activity.
    super("velneria.android.ui.viewcontrollers.SplashScreenActivity", "members/velneria.android.ui.viewcontrollers.SplashScreenActivity", false, SplashScreenActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each lookup names the activity class as the requirer, so a missing binding is reported
    // against it, and passes this adapter's class loader for loading further adapters.
    mAppDataManager = (Binding<AppDataManager>) linker.requestBinding("velneria.android.ui.modelmanagers.init.AppDataManager", SplashScreenActivity.class, getClass().getClassLoader());
    mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", SplashScreenActivity.class, getClass().getClassLoader());
    mConfig = (Binding<Config>) linker.requestBinding("velneria.android.ui.app.Config", SplashScreenActivity.class, getClass().getClassLoader());
    mPageConnectivity = (Binding<IPageConnectivity>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", SplashScreenActivity.class, getClass().getClassLoader());
    mPageIncrementalIdGenerator = (Binding<IPageIncrementalIdGenerator>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageIncrementalIdGenerator", SplashScreenActivity.class, getClass().getClassLoader());
    mPagesDataManager = (Binding<PagesDataManager>) linker.requestBinding("velneria.android.ui.modelmanagers.PagesDataManager", SplashScreenActivity.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set and none into getBindings, because they are field
    // injections and the activity is built with its no-argument constructor.
    injectMembersBindings.add(mAppDataManager);
    injectMembersBindings.add(mBus);
    injectMembersBindings.add(mConfig);
    injectMembersBindings.add(mPageConnectivity);
    injectMembersBindings.add(mPageIncrementalIdGenerator);
    injectMembersBindings.add(mPagesDataManager);
  }

  @Override
  public SplashScreenActivity get() {
    SplashScreenActivity result = new SplashScreenActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SplashScreenActivity object) {
    // Fields are assigned directly, so the activity's @Inject fields must stay non-private and in
    // this package for this adapter to compile.
    object.mAppDataManager = mAppDataManager.get();
    object.mBus = mBus.get();
    object.mConfig = mConfig.get();
    object.mPageConnectivity = mPageConnectivity.get();
    object.mPageIncrementalIdGenerator = mPageIncrementalIdGenerator.get();
    object.mPagesDataManager = mPagesDataManager.get();
  }
}
