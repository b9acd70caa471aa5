package velneria.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import stubserver.StubServer;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** v3 against the stand-in server: the server runs for one test, and the business logic asks it. */
public class V3Rule extends ExternalResource {
    public StubServer server;

    @Override
    protected void before() {
        server = new StubServer(0, new java.io.File("stubs/data")).start();
        server.pointAtThis();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Starts v3 the way Android does, and waits until its first rubric page lists documents. */
    public SplashScreenActivity start() throws Exception {
        final SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await(() -> texts(activity.findViewById(R.id.content_frame)).size() > 3 && !activity.findViewById(R.id.splash_container).isShown());
        return activity;
    }

    /** Lets the main thread run until the condition holds while the business logic works (at most 20 s). */
    public void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                List<StubServer.Recorded> requests = server.getRequests();
                throw new AssertionError("timed out; last requests: " + requests.subList(Math.max(0, requests.size() - 5), requests.size()));
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view == null || !view.isShown()) {
            return texts;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.trim().isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
