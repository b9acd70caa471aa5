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
        // a phone's screen is in touch mode, where a list keeps no selected row to scroll to
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    }

    /**
     * The business logic's answers still on their way, this test's receivers and the page managers
     * that live as long as the process stay with this test, as the next test stands for a new process.
     */
    @Override
    protected void after() {
        try {
            java.lang.reflect.Field instance = velneria.android.ui.connectivitylayer.BusinessLogic.class.getDeclaredField("sInstance");
            java.lang.reflect.Field worker = velneria.android.ui.connectivitylayer.BusinessLogic.class.getDeclaredField("mWorker");
            java.lang.reflect.Field manager = android.support.v4.content.LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            worker.setAccessible(true);
            manager.setAccessible(true);
            Object bl = instance.get(null);
            if (bl != null) {
                java.util.concurrent.ExecutorService work = (java.util.concurrent.ExecutorService) worker.get(bl);
                work.shutdown();
                work.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
            }
            manager.set(null, null);
            for (Class<?> pages : new Class<?>[] {velneria.android.ui.templates.documents.NewsConnectivityManager.class,
                    velneria.android.ui.templates.documents.DocumentsConnectivityManager.class,
                    velneria.android.ui.templates.search.SearchConnectivityManager.class,
                    velneria.android.ui.templates.favorites.FavoritesConnectivityManager.class}) {
                java.lang.reflect.Field single = pages.getDeclaredField("mInstance");
                single.setAccessible(true);
                single.set(null, null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        } finally {
            server.stop();
        }
    }

    /** Starts v3 the way Android does, and waits until its first rubric page lists documents (the promo banner closed). */
    public SplashScreenActivity start() throws Exception {
        final SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        await(() -> {
            closePromo(activity);
            return texts(activity.findViewById(R.id.content_frame)).size() > 3 && !activity.findViewById(R.id.splash_container).isShown();
        });
        return activity;
    }

    /** Lets the promo banner's page finish loading, as a WebView does, and taps its close button once it shows. */
    public static void closePromo(SplashScreenActivity activity) {
        android.webkit.WebView promo = activity.findViewById(R.id.kom_promo_banner_webview);
        String url = shadowOf(promo).getLastLoadedUrl();
        if (url != null && !activity.findViewById(R.id.kom_promo_banner_container).isShown()
                && activity.findViewById(R.id.drawer_layout).getVisibility() != View.VISIBLE) {
            shadowOf(promo).getWebViewClient().onPageFinished(promo, url);
        }
        View close = activity.findViewById(R.id.kom_promo_banner_close_button);
        if (close.isShown()) {
            close.performClick();
        }
    }

    /** Opens the drawer, as the home button does. */
    public static void openDrawer(SplashScreenActivity activity) {
        ((android.support.v4.widget.DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(activity.findViewById(R.id.left_drawer), false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view of the page shown in the activity's content frame. */
    public static View page(SplashScreenActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.content_frame).getView();
    }

    /** Lets the main thread run until the condition holds while the business logic works (at most 20 s). */
    public void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                List<StubServer.Recorded> requests = server.getRequests();
                throw new AssertionError("timed out; last requests: " + requests.subList(Math.max(0, requests.size() - 5), requests.size()));
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown text under the view, the way a touch reaches the first clickable view around it. */
    public static void click(View root, String text) {
        View view = find(root, text);
        if (view == null && root instanceof android.widget.ListView && rows((android.widget.ListView) root).contains(text)) {
            // a row below the list's end is scrolled to first
            ((android.widget.ListView) root).setSelection(rows((android.widget.ListView) root).indexOf(text));
            shadowOf(Looper.getMainLooper()).idle();
            view = find(root, text);
        }
        if (view == null) {
            throw new AssertionError("no " + text + " in " + texts(root));
        }
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof android.widget.AdapterView)) {
            view = (View) view.getParent();
        }
        if (view.getParent() instanceof android.widget.AdapterView && !view.hasOnClickListeners()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Pulls the view down from its top, as a finger does. */
    public static void pull(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, android.view.MotionEvent.ACTION_MOVE, 10, view.getHeight() - 10, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 200, android.view.MotionEvent.ACTION_UP, 10, view.getHeight() - 10, 0));
    }

    /** The rows of the list as its adapter makes them, each row's texts joined. */
    public static List<String> rows(android.widget.AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.join(" | ", texts(list.getAdapter().getView(i, null, list), false)));
        }
        return rows;
    }

    /** How many requests reached the server whose path and query contain the text. */
    public int requests(String text) {
        int count = 0;
        for (StubServer.Recorded request : server.getRequests()) {
            count += request.toString().contains(text) ? 1 : 0;
        }
        return count;
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        return texts(view, true);
    }

    /** The same, shown or not (a row the adapter has made but no list holds yet). */
    public static List<String> texts(View view, boolean shown) {
        List<String> texts = new ArrayList<>();
        if (view == null || (shown ? !view.isShown() : view.getVisibility() != View.VISIBLE)) {
            return texts;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            if (!text.trim().isEmpty()) {
                texts.add(text);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i), shown));
            }
        }
        return texts;
    }
}
