/*
 * Dagger binding that creates a KomFragment with its no-argument constructor and fills its three
 * injected fields. attach must run first, because it resolves the bindings for the page manager,
 * settings holder and page connectivity that get and injectMembers later read.
 */
package velneria.android.ui.templates;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;

public final class KomFragment$$InjectAdapter extends Binding<KomFragment>
		implements Provider<KomFragment>, MembersInjector<KomFragment> {
	private Binding<IPageManager> mPageManager;
	private Binding<KomFragment.ISettingsHolder> mSettingsHolder;
	private Binding<IPageConnectivity> mPageConnectivity;

	public KomFragment$$InjectAdapter() {
		// The first key lets Dagger provide the fragment, and the second lets it inject members
		// into an instance built elsewhere; false marks the binding as not a singleton.
		super("velneria.android.ui.templates.KomFragment", "members/velneria.android.ui.templates.KomFragment", false, KomFragment.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		mPageManager = (Binding<IPageManager>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageManager", KomFragment.class, getClass().getClassLoader());
		mSettingsHolder = (Binding<KomFragment.ISettingsHolder>) linker.requestBinding(
				"velneria.android.ui.templates.KomFragment$ISettingsHolder",
				KomFragment.class, getClass().getClassLoader());
		mPageConnectivity = (Binding<IPageConnectivity>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", KomFragment.class, getClass().getClassLoader());
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		// All three bindings are member dependencies only; constructing the fragment itself needs
		// nothing.
		injectMembersBindings.add(mPageManager);
		injectMembersBindings.add(mSettingsHolder);
		injectMembersBindings.add(mPageConnectivity);
	}

	@Override
	public KomFragment get() {
		KomFragment result = new KomFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(KomFragment object) {
		// Each value comes from the matching binding; KomFragment's fields are package-private, so
		// this class can assign them directly.
		object.mPageManager = mPageManager.get();
		object.mSettingsHolder = mSettingsHolder.get();
		object.mPageConnectivity = mPageConnectivity.get();
	}
}
