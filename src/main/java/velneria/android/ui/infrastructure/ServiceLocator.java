/*
 * Process-wide singleton, created on first get, that holds the application Context and a
 * Connectivity. Both getters return null until initialize runs. updateContext replaces only the
 * context and keeps the existing Connectivity.
 */
package velneria.android.ui.infrastructure;

import android.content.Context;

import velneria.android.ui.connectivitylayer.Connectivity;

public class ServiceLocator {
    private static ServiceLocator instance;

    protected Connectivity mConnectivity;

    protected Context mContext;


    /**
     * Protected, so subclasses can exist; callers normally obtain the instance through get.
     */
    protected ServiceLocator() {
    }

    public static ServiceLocator get() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }

    public Connectivity getConnectivity() {
        return mConnectivity;
    }

    public Context getApplicationContext() {
        return mContext;
    }


    /**
     * Инициализация: сохраняет контекст и создает Connectivity.
     *
     * @param context контекст приложения
     */
    public void initialize(final Context context) {
        mContext = context;

        // Each call creates a new Connectivity bound to the given context, replacing the previous
        // one.
        mConnectivity = new Connectivity(context);
    }

    /**
     * Обновление контекста приложения.
     *
     * @param context новый контекст
     */
    public void updateContext(final Context context) {
        mContext = context;
    }
}
