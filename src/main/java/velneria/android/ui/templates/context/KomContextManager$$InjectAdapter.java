/*
 * Supplies the eight injected dependencies of KomContextManager to an instance that already
 * exists. attach asks the linker for one binding per field, keyed by the dependency's fully
 * qualified class name; getDependencies then reports those bindings so the graph can link them;
 * injectMembers finally copies each binding's value into the matching package-private field. The
 * calls must come in that order, because the binding fields stay null until attach has filled
 * them.
 */
package velneria.android.ui.templates.context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import velneria.android.ui.app.Config;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.templates.documents.DocumentsConnectivityManager;
import velneria.android.ui.templates.documents.NewsConnectivityManager;
import velneria.android.ui.templates.favorites.FavoritesConnectivityManager;
import velneria.android.ui.templates.search.SearchConnectivityManager;

/**
 * Injects the {@code @Inject} annotated fields of an existing {@link KomContextManager}.
 */
public final class KomContextManager$$InjectAdapter extends Binding<KomContextManager>
        implements MembersInjector<KomContextManager> {

    private Binding<NewsConnectivityManager> mNewsConnectivityManager;
    private Binding<DocumentsConnectivityManager> mDocumentsConnectivityManager;
    private Binding<FavoritesConnectivityManager> mFavoritesConnectivityManager;
    private Binding<SearchConnectivityManager> mSearchConnectivityManager;
    private Binding<IPageManager> mPageManager;
    private Binding<KomFragment.IPullToRefreshAttacherHolder> mAttacherHolder;
    private Binding<Config> mConfig;
    private Binding<KomFragment.ISettingsHolder> mSettingsHolder;

    public KomContextManager$$InjectAdapter() {
        // The first argument is null and only the members key is given, so this binding fills
        // fields of an instance created elsewhere instead of providing one; false means it is not
        // a singleton.
        super(null, "members/velneria.android.ui.templates.context.KomContextManager", false, KomContextManager.class);
    }

    /**
     * Used internally to link bindings/providers together at run time
     * according to their dependency graph.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // Keys are fully qualified class names, and nested interfaces such as
        // KomFragment$IPullToRefreshAttacherHolder use their binary name with a dollar sign.
        // KomContextManager.class is passed as the class that requires each binding, and this
        // adapter's class loader resolves it.
        mNewsConnectivityManager = (Binding<NewsConnectivityManager>) linker.requestBinding("velneria.android.ui.templates.documents.NewsConnectivityManager", KomContextManager.class, getClass().getClassLoader());
        mDocumentsConnectivityManager = (Binding<DocumentsConnectivityManager>) linker.requestBinding("velneria.android.ui.templates.documents.DocumentsConnectivityManager", KomContextManager.class, getClass().getClassLoader());
        mFavoritesConnectivityManager = (Binding<FavoritesConnectivityManager>) linker.requestBinding("velneria.android.ui.templates.favorites.FavoritesConnectivityManager", KomContextManager.class, getClass().getClassLoader());
        mSearchConnectivityManager = (Binding<SearchConnectivityManager>) linker.requestBinding("velneria.android.ui.templates.search.SearchConnectivityManager", KomContextManager.class, getClass().getClassLoader());
        mPageManager = (Binding<IPageManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageManager", KomContextManager.class, getClass().getClassLoader());
        mAttacherHolder = (Binding<KomFragment.IPullToRefreshAttacherHolder>) linker.requestBinding("velneria.android.ui.templates.KomFragment$IPullToRefreshAttacherHolder", KomContextManager.class, getClass().getClassLoader());
        mConfig = (Binding<Config>) linker.requestBinding("velneria.android.ui.app.Config", KomContextManager.class, getClass().getClassLoader());
        mSettingsHolder = (Binding<KomFragment.ISettingsHolder>) linker.requestBinding("velneria.android.ui.templates.KomFragment$ISettingsHolder", KomContextManager.class, getClass().getClassLoader());
    }

    /**
     * Adds the bindings of the injected fields to the members-injection dependencies.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Only the members-injection set is filled; getBindings is left untouched because no
        // constructor parameters are injected here.
        injectMembersBindings.add(mNewsConnectivityManager);
        injectMembersBindings.add(mDocumentsConnectivityManager);
        injectMembersBindings.add(mFavoritesConnectivityManager);
        injectMembersBindings.add(mSearchConnectivityManager);
        injectMembersBindings.add(mPageManager);
        injectMembersBindings.add(mAttacherHolder);
        injectMembersBindings.add(mConfig);
        injectMembersBindings.add(mSettingsHolder);
    }

    /**
     * Injects any {@code @Inject} annotated fields in the given instance,
     * not including supertypes.
     */
    @Override
    public void injectMembers(KomContextManager object) {
        // Calling this before attach throws NullPointerException, since the binding fields are
        // still null at that point.
        object.mNewsConnectivityManager = mNewsConnectivityManager.get();
        object.mDocumentsConnectivityManager = mDocumentsConnectivityManager.get();
        object.mFavoritesConnectivityManager = mFavoritesConnectivityManager.get();
        object.mSearchConnectivityManager = mSearchConnectivityManager.get();
        object.mPageManager = mPageManager.get();
        object.mAttacherHolder = mAttacherHolder.get();
        object.mConfig = mConfig.get();
        object.mSettingsHolder = mSettingsHolder.get();
    }

}
