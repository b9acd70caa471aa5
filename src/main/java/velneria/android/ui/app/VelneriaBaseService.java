/*
 * Base for started services: it injects the subclass from the application's current graph in
 * onCreate, and onBind returns null, so clients cannot bind to it.
 */
package velneria.android.ui.app;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import dagger.ObjectGraph;

public class VelneriaBaseService extends Service{

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final VelneriaApplication app = (VelneriaApplication) getApplication();
        final ObjectGraph g = app.getApplicationGraph();
        g.inject(this);
    }

}
