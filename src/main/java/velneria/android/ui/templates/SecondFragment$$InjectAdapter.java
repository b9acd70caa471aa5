/*
 * Dagger binding that creates a SecondFragment and injects it in two steps: first its own
 * page-connectivity field, then the KomFragment members through a binding on KomFragment's members
 * key.
 */
package velneria.android.ui.templates;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.modelmanagers.IPageConnectivity;

public final class SecondFragment$$InjectAdapter extends Binding<SecondFragment>
		implements Provider<SecondFragment>, MembersInjector<SecondFragment> {
	private Binding<IPageConnectivity> mPageConnectivity;
	private Binding<KomFragment> supertype;

	public SecondFragment$$InjectAdapter() {
		super("velneria.android.ui.templates.SecondFragment", "members/velneria.android.ui.templates.SecondFragment", false, SecondFragment.class);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		mPageConnectivity = (Binding<IPageConnectivity>) linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", SecondFragment.class, getClass().getClassLoader());
		// The members/ key asks only for field injection of the superclass part, not for
		// constructing a KomFragment.
		supertype = (Binding<KomFragment>) linker.requestBinding("members/velneria.android.ui.templates.KomFragment", SecondFragment.class, getClass().getClassLoader(), false, true);
	}

	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mPageConnectivity);
		injectMembersBindings.add(supertype);
	}

	@Override
	public SecondFragment get() {
		SecondFragment result = new SecondFragment();
		injectMembers(result);
		return result;
	}

	@Override
	public void injectMembers(SecondFragment object) {
		object.mPageConnectivity = mPageConnectivity.get();
		// Delegating fills the inherited page manager and settings holder, plus the superclass's
		// own page-connectivity field, which SecondFragment's field of the same name hides.
		supertype.injectMembers(object);
	}
}
