package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;
import velneria.android.ui.viewcontrollers.settings.SettingsActivity;

/** v3 starts under its own Application: the splash asks the business logic to initialize; settings open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3StartTest {
    @Test
    public void splashShowsAndSendsModelInit() throws Exception {
        final Context app = RuntimeEnvironment.getApplication();
        final List<Types.ModelInit> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    sent.add(Types.ModelInit.parseFrom(intent.getByteArrayExtra("data")));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }, new IntentFilter("ConnectivityDownModelInit"));

        try (ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup()) {
            shadowOf(Looper.getMainLooper()).idle();
            SplashScreenActivity activity = controller.get();
            assertTrue(activity.findViewById(R.id.splash_container).isShown());
            assertEquals(app.getString(R.string.kom_splashscreen_status_initializing),
                    ((TextView) activity.findViewById(R.id.splash_status_text)).getText().toString());
            assertFalse(sent.isEmpty());
            assertEquals(Types.AndroidType.Smartphone, sent.get(0).getAndroidType());
        }
    }

    @Test
    public void settingsShowTheUiTypesAndKeepTheNotificationsToggle() {
        try (ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup()) {
            SettingsActivity activity = controller.get();
            for (int id : new int[]{R.id.settings_uitype_auto, R.id.settings_uitype_phone, R.id.settings_uitype_tablet}) {
                assertTrue(activity.findViewById(id).isShown());
            }
            assertTrue(((RadioButton) activity.findViewById(R.id.settings_uitype_auto)).isChecked());
        }
        Settings.setNotificationState(RuntimeEnvironment.getApplication(), false);
        assertFalse(Settings.getNotificationState(RuntimeEnvironment.getApplication()));
    }
}
