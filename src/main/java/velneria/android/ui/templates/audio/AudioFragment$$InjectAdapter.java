/*
 * Supplies AudioFragment instances to the Dagger 1 object graph and fills their injected fields.
 * The linker first calls attach, which looks up one binding for each of the three fields plus the
 * members binding of KomFragment. get and injectMembers then read from those bindings, so they can
 * only work after attach has run. All four bindings are reported as member-injection dependencies
 * because the fragment itself is made with its no-argument constructor.
 */
package velneria.android.ui.templates.audio;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;

/**
 * A binding from the fields declared in AudioFragment to the injectable constructor and members of the injector for
 * that type.
 */
public final class AudioFragment$$InjectAdapter extends Binding<AudioFragment> implements Provider<AudioFragment>,
        MembersInjector<AudioFragment> {
    /**
     * Filled in attach; each stays null until the linker has attached this adapter.
     */
    private Binding<IErrorManager> mErrorManager;
    private Binding<Config> mConfig;
    private Binding<IRollBannerControllerProvider> mRollProvider;
    private Binding<KomFragment> supertype;

    public AudioFragment$$InjectAdapter() {
        // The first key lets the graph provide the fragment and the second names member injection
        // of it. False marks the binding as not a singleton, so every get builds a new fragment.
        super("velneria.android.ui.templates.audio.AudioFragment",
                "members/velneria.android.ui.templates.audio.AudioFragment", false, AudioFragment.class);
    }

    /**
     * Used internally to link bindings/providers together at run time according to their dependency graph.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        // Each lookup names AudioFragment as the requester and uses this adapter's class loader to
        // resolve the key.
        mErrorManager = (Binding<IErrorManager>) linker.requestBinding(
                "velneria.android.ui.modelmanagers.IErrorManager", AudioFragment.class, getClass().getClassLoader());
        mConfig = (Binding<Config>) linker.requestBinding("velneria.android.ui.app.Config", AudioFragment.class, getClass().getClassLoader());
        mRollProvider = (Binding<IRollBannerControllerProvider>) linker.requestBinding(
                "velneria.android.ui.templates.ads.IRollBannerControllerProvider", AudioFragment.class,
                getClass().getClassLoader());
        // Requests the members-injection binding of KomFragment so that fields declared in the
        // superclass are filled too. The two flags tell the linker the supertype need not have
        // injections and is a library binding.
        supertype =
                (Binding<KomFragment>) linker.requestBinding("members/velneria.android.ui.templates.KomFragment",
                        AudioFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Visits all field and method dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mErrorManager);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mRollProvider);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns the fully injected instance.
     */
    @Override
    public AudioFragment get() {
        // The fragment is constructed plainly and then gets the same member injection that an
        // existing instance would get.
        AudioFragment result = new AudioFragment();
        injectMembers(result);
        return result;
    }

    /**
     * Injects any member fields annotated with javax.inject.Inject.
     */
    @Override
    public void injectMembers(AudioFragment object) {
        object.mErrorManager = mErrorManager.get();
        object.mConfig = mConfig.get();
        object.mRollProvider = mRollProvider.get();
        // The subclass fields are set first, then the superclass members are injected into the
        // same object.
        supertype.injectMembers(object);
    }

}
