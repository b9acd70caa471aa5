/*
 * Dagger binding that builds GalleryActivity instances and fills their five injected fields. The
 * linker first calls attach to resolve one binding per field type. getDependencies then reports
 * those bindings as members-injection dependencies. Finally, get or injectMembers copies each
 * binding's value into the matching package-visible field of the activity.
 */
package velneria.android.ui.templates.gallery;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.AppDataManager;

/**
 * Код, нужный для работы Dagger
 */
@SuppressWarnings("ALL")
public final class GalleryActivity$$InjectAdapter extends Binding<GalleryActivity> implements Provider<GalleryActivity>, MembersInjector<GalleryActivity> {
    private Binding<IPageConnectivity> mPageConnectivity;
    private Binding<AppDataManager> mAppDataManager;
    private Binding<MainThreadImageLoader> mImageLoader;
    private Binding<Bus> mBus;
    private Binding<Config> mConfig;

    /**
     * The two keys name the provided type and its members-injection key; false marks the binding
     * as not a singleton, and GalleryActivity.class is the object that requires it.
     */
    public GalleryActivity$$InjectAdapter() {
        super("velneria.android.ui.templates.gallery.GalleryActivity", "members/velneria.android.ui.templates.gallery.GalleryActivity", false, GalleryActivity.class);
    }

    @Override
    public void attach(Linker linker) {
        // Each key is the fully qualified type name, requested on behalf of GalleryActivity and
        // loaded through this adapter's class loader.
        mPageConnectivity = (Binding<IPageConnectivity>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", GalleryActivity.class, getClass().getClassLoader());
        mAppDataManager = (Binding<AppDataManager>) linker.requestBinding("velneria.android.ui.modelmanagers.init.AppDataManager", GalleryActivity.class, getClass().getClassLoader());
        mImageLoader = (Binding<MainThreadImageLoader>) linker.requestBinding("velneria.android.ui.modelmanagers.images.MainThreadImageLoader", GalleryActivity.class, getClass().getClassLoader());
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", GalleryActivity.class, getClass().getClassLoader());
        mConfig = (Binding<Config>) linker.requestBinding("velneria.android.ui.app.Config", GalleryActivity.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All five go into the members-injection set rather than getBindings, because they are
        // assigned to fields after construction instead of being constructor arguments.
        injectMembersBindings.add(mPageConnectivity);
        injectMembersBindings.add(mAppDataManager);
        injectMembersBindings.add(mImageLoader);
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mConfig);
    }

    @Override
    public GalleryActivity get() {
        // Builds the activity with its no-argument constructor, then fills its fields exactly as
        // for an instance the platform created.
        GalleryActivity result = new GalleryActivity();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(GalleryActivity object) {
        // attach must have run first, or these bindings are still null.
        object.mPageConnectivity = mPageConnectivity.get();
        object.mAppDataManager = mAppDataManager.get();
        object.mImageLoader = mImageLoader.get();
        object.mBus = mBus.get();
        object.mConfig = mConfig.get();
    }
}
