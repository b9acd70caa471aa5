/*
 * Base activity that injects itself from the application's object graph in onCreate and opens an
 * analytics session in each onStart, ending it in onStop. Subclasses get inject for other objects
 * and resetObjectGraph to switch the app config.
 */
package velneria.android.ui.app;

import android.app.Activity;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import dagger.ObjectGraph;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.templates.gallery.GalleryActivity;

import timber.log.Timber;

public class VelneriaBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final VelneriaApplication app = (VelneriaApplication) getApplication();
        final ObjectGraph g = app.getApplicationGraph();

        try {
            // Probes the graph first; if GalleryActivity cannot be resolved, the activity finishes
            // without being injected.
            g.get(GalleryActivity.class);
        } catch (IllegalArgumentException e) {
            // the object graph has no GalleryActivity binding
            Timber.e("GalleryActivity is not injected object graph");
            finish();
            return;
        }
        g.inject(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, getResources().getString(R.string.flurry_api_key));

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    public @Nonnull <T> T inject(@Nonnull T obj) {
        VelneriaApplication app = (VelneriaApplication) getApplication();
        return app.inject(obj);
    }

    /**
     * Used when setting app config
     */
    protected void resetObjectGraph(@Nonnull Config config) {
        VelneriaApplication app = (VelneriaApplication) getApplication();
        // setConfig restarts the app with the home intent, so this activity is cleared along with
        // the rest of the task.
        app.setConfig(config);
    }

}
