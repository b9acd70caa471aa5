/*
 * Dagger binding that fills the injected IPageConnectivity field of RestorePurchasesWaitDialog.
 * attach resolves the IPageConnectivity binding through the linker by its class-name key.
 * getDependencies reports it as a members-injection dependency, and injectMembers copies the
 * provided instance into the dialog's field. attach has to run before injectMembers, because the
 * binding field is null until then.
 */
package velneria.android.ui.viewcontrollers.settings;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import velneria.android.ui.modelmanagers.IPageConnectivity;

/**
 * A binding used by RestorePurchasesWaitDialog.
 */
public final class RestorePurchasesWaitDialog$$InjectAdapter extends Binding<RestorePurchasesWaitDialog>
        implements MembersInjector<RestorePurchasesWaitDialog>
{
    private Binding<IPageConnectivity> mPageConnectivity;

    public RestorePurchasesWaitDialog$$InjectAdapter() {
        // The null provide key with a "members/" key means this binding only injects fields into
        // existing instances and never constructs the dialog itself.
        super(null, "members/velneria.android.ui.viewcontrollers.settings.RestorePurchasesWaitDialog", false, RestorePurchasesWaitDialog.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        // The key string must match the fully qualified name of IPageConnectivity for the linker
        // to find its binding.
        mPageConnectivity = (Binding<IPageConnectivity>)linker.requestBinding("velneria.android.ui.modelmanagers.IPageConnectivity", RestorePurchasesWaitDialog.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(mPageConnectivity);
    }

    @Override
    public void injectMembers(RestorePurchasesWaitDialog object) {
        object.mPageConnectivity = mPageConnectivity.get();
    }

}
