/*
 * Provides and injects DocumentFragment with the Dagger 1 binding API. attach must run first: it
 * looks up, by key, the bindings for seven injected fields and for KomFragment's members.
 * getDependencies then reports all of these as members-injection dependencies, so the linker can
 * check them. get builds the fragment with its no-argument constructor and injects it.
 * injectMembers fills this class's fields before handing the same object to the supertype binding.
 */
package velneria.android.ui.templates.document;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IErrorManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.AppDataManager;
import velneria.android.ui.modelmanagers.links.ILinksManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.ads.IRollBannerControllerProvider;
import velneria.android.ui.templates.context.IKomContextProvider;

/** Dagger binding that provides and injects DocumentFragment. */
public final class DocumentFragment$$InjectAdapter 
extends Binding<DocumentFragment> implements Provider<DocumentFragment>, MembersInjector<DocumentFragment> {
    /**
     * Each field stays null until attach runs, so get and injectMembers must only be called after
     * linking.
     */
    private Binding<Config> mConfig;
    private Binding<IKomContextProvider> mKomContextProvider;
    
    private Binding<IErrorManager> mErrorManager;
    private Binding<ILinksManager> mLinksManager;

    private Binding<MainThreadImageLoader> mImageLoader;
    private Binding<IRollBannerControllerProvider> mRollProvider;
    private Binding<AppDataManager> mAppDataManager;
    private Binding<KomFragment> supertype;

    /**
     * The first key provides the fragment and the "members/" key injects it. The class is passed
     * as the requester.
     */
    public DocumentFragment$$InjectAdapter() {
        super("velneria.android.ui.templates.document.DocumentFragment", "members/velneria.android.ui.templates.document.DocumentFragment", false, DocumentFragment.class);
    }

    @SuppressWarnings("unchecked")
    @Override public void attach(Linker linker) {
        // Each lookup uses the dependency's fully qualified type name as its key and this
        // adapter's class loader. Renaming or moving an injected type means changing its key
        // string here.
        mConfig = (Binding<Config>) linker.requestBinding("velneria.android.ui.app.Config", DocumentFragment.class, getClass().getClassLoader());
        mKomContextProvider = (Binding<IKomContextProvider>) linker.requestBinding("velneria.android.ui.templates.context.IKomContextProvider", DocumentFragment.class, getClass().getClassLoader());
        mErrorManager = (Binding<IErrorManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IErrorManager", DocumentFragment.class, getClass().getClassLoader());
        mImageLoader = (Binding<MainThreadImageLoader>) linker.requestBinding("velneria.android.ui.modelmanagers.images.MainThreadImageLoader", DocumentFragment.class, getClass().getClassLoader());
        mLinksManager = (Binding<ILinksManager>) linker.requestBinding("velneria.android.ui.modelmanagers.links.ILinksManager", DocumentFragment.class, getClass().getClassLoader());
        mRollProvider = (Binding<IRollBannerControllerProvider>) linker.requestBinding("velneria.android.ui.templates.ads.IRollBannerControllerProvider", DocumentFragment.class, getClass().getClassLoader());
        mAppDataManager = (Binding<AppDataManager>) linker.requestBinding("velneria.android.ui.modelmanagers.init.AppDataManager", DocumentFragment.class, getClass().getClassLoader());
        // The "members/" key asks for KomFragment's field injection rather than for a KomFragment
        // instance.
        supertype = (Binding<KomFragment>) linker.requestBinding("members/velneria.android.ui.templates.KomFragment", DocumentFragment.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Nothing goes into getBindings, because construction takes no arguments. Every dependency is
     * needed only for field injection.
     */
    @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mKomContextProvider);
        injectMembersBindings.add(mErrorManager);
        injectMembersBindings.add(mImageLoader);
        injectMembersBindings.add(mLinksManager);
        injectMembersBindings.add(mRollProvider);
        injectMembersBindings.add(mAppDataManager);
        injectMembersBindings.add(supertype);
    }

    /**
     * Construction is plain `new`, so the fragment's constructor must stay public with no
     * arguments.
     */
    @Override public DocumentFragment get() {
        DocumentFragment result = new DocumentFragment();
        injectMembers(result);
        return result;
    }  
    
    /**
     * Each call to get() on a binding supplies the current value for that field. The fields must
     * stay visible to this package, or these assignments fail to compile.
     */
    @Override public void injectMembers(DocumentFragment object) {
        object.mConfig = mConfig.get();
        object.mKomContextProvider = mKomContextProvider.get();
        
        object.mErrorManager = mErrorManager.get();
        object.mImageLoader = mImageLoader.get();
        
        object.mLinksManager = mLinksManager.get();
        object.mRollProvider = mRollProvider.get();
        
        object.mAppDataManager = mAppDataManager.get();
        // Runs after this class's fields are set, so KomFragment's injected fields arrive last.
        supertype.injectMembers(object);
    }
}
