/*
 * Lets the dependency-injection container create a SubscriptionDialogFragment and fill its
 * mPageConnectivity field. attach asks the linker for the IPageConnectivity binding by its key,
 * and getDependencies reports it as a member dependency. injectMembers copies that binding's
 * current value into the fragment, and get builds a new fragment and injects it in one step, so
 * attach must run before either.
 */
package velneria.android.ui.templates.subscription;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import velneria.android.ui.modelmanagers.IPageConnectivity;

public final class SubscriptionDialogFragment$$InjectAdapter extends Binding<SubscriptionDialogFragment>
	implements Provider<SubscriptionDialogFragment>, MembersInjector<SubscriptionDialogFragment> {
	private Binding<IPageConnectivity> mPageConnectivity;

	public SubscriptionDialogFragment$$InjectAdapter() {
		super("velneria.android.ui.templates.subscription.SubscriptionDialogFragment",
			  "members/velneria.android.ui.templates.subscription.SubscriptionDialogFragment",
			  false,
			  SubscriptionDialogFragment.class);
	}
	
	@Override
	public void attach(Linker linker) {
		mPageConnectivity = (Binding<IPageConnectivity>)linker.requestBinding(
			"velneria.android.ui.modelmanagers.IPageConnectivity",
			SubscriptionDialogFragment.class, getClass().getClassLoader());
	}
	
	
	@Override
	public void getDependencies(Set<Binding<?>> getBindings,Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(mPageConnectivity);
	}
	
	@Override
	public SubscriptionDialogFragment get() {
		final SubscriptionDialogFragment result = new SubscriptionDialogFragment();
		injectMembers(result);
		return result;
	}
	
	@Override
	public void injectMembers(SubscriptionDialogFragment object) {
		// Writes the field directly, which compiles because the field is package-private and both
		// classes share a package.
		object.mPageConnectivity = mPageConnectivity.get();
	}
}
