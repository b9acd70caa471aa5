/*
 * Checks the app's start: once through V3Rule's start(), reaching the first rubric page and
 * sending the server a push token with the "gcm-" prefix that GoogleCloudMessaging.register
 * builds; once with the base URL aimed where nothing listens, so the splash shows its error and a
 * tap retries against the rule's server. Each check on loaded content goes through v3.await with a
 * condition.
 */
package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** v3 starts under its own Application and reaches the first rubric page; settings open. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3StartTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void startReachesTheFirstRubricPage() throws Exception {
        SplashScreenActivity activity = v3.start();
        assertEquals("Главное", activity.getActionBar().getTitle().toString());
        // Texts are gathered from the whole content frame, so the check holds wherever on the page
        // the rubric header and documents sit.
        List<String> texts = V3Rule.texts(activity.findViewById(R.id.content_frame));
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Политика",
                "Городская дума рассмотрела план развития транспорта на пять лет.", "Отчёт обсудят на открытых слушаниях.",
                "Новости", "Мэр провёл приём граждан")));
        // the push token the app registered reaches the server
        v3.await(() -> v3.server.getV3PushTokens().size() == 1 && v3.server.getV3PushTokens().get(0).startsWith("gcm-"));
    }

    @Test
    public void aFailedInitShowsTheSplashErrorAndATapRetries() throws Exception {
        System.setProperty("velneria.v3.baseUrl", "http://127.0.0.1:9/v3/"); // nothing listens there
        // The activity is built directly, not through v3.start(), right after the base URL was set
        // to the dead address.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        View errorIcon = activity.findViewById(R.id.splash_status_errorIcon);
        // The error icon appears only once init has failed, so the test waits for it before
        // reading the status text.
        v3.await(errorIcon::isShown);
        assertTrue(((TextView) activity.findViewById(R.id.splash_status_text)).getText().toString().startsWith("Нет связи с сервером"));

        // From here the app's base URL leads to the rule's server, so the retry can load the page.
        v3.server.pointAtThis();
        // A tap on the splash container starts init again.
        activity.findViewById(R.id.splash_container).performClick();
        v3.await(() -> {
            // closePromo runs before every check, so a promo shown at any point after loading is
            // closed before the texts are read.
            V3Rule.closePromo(activity);
            return V3Rule.texts(activity.findViewById(R.id.content_frame)).contains("Голосование пройдёт в один день во всех районах.");
        });
        // A successful retry takes the splash away.
        assertFalse(activity.findViewById(R.id.splash_container).isShown());
    }
}
