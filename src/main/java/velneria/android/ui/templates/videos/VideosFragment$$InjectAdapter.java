/*
 * Supplies VideosFragment instances to Dagger and fills their injected fields. attach resolves one
 * binding per injected field, plus the members binding of KomFragment, through the Linker.
 * getDependencies reports all of them as member-injection dependencies. injectMembers copies each
 * binding's value into the fragment and then hands the fragment to the supertype binding. attach
 * has to run before get or injectMembers, because the binding fields stay null until then.
 */
package velneria.android.ui.templates.videos;

import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;

public final class VideosFragment$$InjectAdapter extends Binding<VideosFragment>
        implements Provider<VideosFragment>, MembersInjector<VideosFragment> {
    private Binding<KomFragment.IPullToRefreshAttacherHolder> mPullToRefreshAttacherHolder;
    private Binding<IErrorManager> mErrorManager;
    private Binding<Bus> mBus;
    private Binding<IRollBannerControllerProvider> mRollProvider;
    private Binding<Config> mConfig;
    private Binding<KomFragment> supertype;

    public VideosFragment$$InjectAdapter() {
        // The first key lets the fragment be requested by type and the second lets its members be
        // injected; false marks the binding as not a singleton.
        super("velneria.android.ui.templates.videos.VideosFragment", "members/velneria.android.ui.templates.videos.VideosFragment", false, VideosFragment.class);
    }

    @Override @SuppressWarnings("unchecked")
    public void attach(final Linker linker) {
        mPullToRefreshAttacherHolder = (Binding<KomFragment.IPullToRefreshAttacherHolder>) linker.requestBinding("velneria.android.ui.templates.KomFragment$IPullToRefreshAttacherHolder", VideosFragment.class, getClass().getClassLoader());
        mErrorManager = (Binding<IErrorManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IErrorManager", VideosFragment.class, getClass().getClassLoader());
        mBus = (Binding<Bus>) linker.requestBinding("com.squareup.otto.Bus", VideosFragment.class, getClass().getClassLoader());
        mRollProvider = (Binding<IRollBannerControllerProvider>) linker.requestBinding("velneria.android.ui.templates.ads.IRollBannerControllerProvider", VideosFragment.class, getClass().getClassLoader());
        mConfig = (Binding<Config>) linker.requestBinding("velneria.android.ui.app.Config", VideosFragment.class, getClass().getClassLoader());
        // Unlike the other five requests, this one names KomFragment's members key rather than a
        // provide key, so it is used to fill the parent class's injected fields.
        supertype = (Binding<KomFragment>) linker.requestBinding("members/velneria.android.ui.templates.KomFragment", VideosFragment.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // All six bindings go into the members set and none into getBindings, because the fragment
        // is built with its no-argument constructor and only its fields need values.
        injectMembersBindings.add(mPullToRefreshAttacherHolder);
        injectMembersBindings.add(mErrorManager);
        injectMembersBindings.add(mBus);
        injectMembersBindings.add(mRollProvider);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(supertype);
    }

    @Override
    public VideosFragment get() {
        // Each call builds a new fragment and fills it before returning, so callers never see an
        // instance with unset injected fields.
        VideosFragment result = new VideosFragment();
        injectMembers(result);
        return result;
    }

    @Override
    public void injectMembers(final VideosFragment object) {
        object.mPullToRefreshAttacherHolder = mPullToRefreshAttacherHolder.get();
        object.mErrorManager = mErrorManager.get();
        object.mBus = mBus.get();
        object.mRollProvider = mRollProvider.get();
        object.mConfig = mConfig.get();
        // The KomFragment fields are injected last, after the five fields of this class are
        // assigned.
        supertype.injectMembers(object);
    }
}
