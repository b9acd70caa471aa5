/*
 * Base for managers that share the Connectivity taken from ServiceLocator when the instance is
 * built; start registers the subclass listeners and then runs update once, while stop only removes
 * the listeners again.
 */
package velneria.android.ui.modelmanagers.base;

import javax.annotation.Nonnull;

import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.infrastructure.ServiceLocator;

public abstract class ConnectivityManager {

    @Nonnull
    private final Connectivity mConnectivity = ServiceLocator.get().getConnectivity();

    @Nonnull
    public Connectivity getConnectivity() {
        return mConnectivity;
    }

    public void start() {
        setupListeners();
        update();
    }

    public void stop() {
        removeListeners();
    }

    protected abstract void setupListeners();
    protected abstract void removeListeners();

    protected abstract void update();
}
