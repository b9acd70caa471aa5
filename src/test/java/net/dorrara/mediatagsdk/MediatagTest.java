/*
 * Checks that an event added to the Mediatag SDK reaches an HTTP endpoint with the configured
 * account at the start of its path. setUp starts a local HttpServer that records each raw request
 * path and answers 200 with no body, sets the velneria.mediatag.rootUrl property to its address,
 * and gives WorkManager a synchronous executor so queued work runs at once. The test polls for up
 * to 10 seconds, idling the main looper each round, until a path carries the event's type.
 * tearDown releases the SDK, stops the server and clears the property.
 */
package net.dorrara.mediatagsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediatagTest {
    /**
     * The server's handler thread adds to this list while the test thread reads it, which a
     * copy-on-write list allows.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().getRawPath());
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The prefix ends with & and the assertion expects cid and tms to follow it directly.
        System.setProperty("velneria.mediatag.rootUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/e/msdkev&");
        WorkManagerTestInitHelper.initializeTestWorkManager(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDown() {
        Mediatag.release();
        server.stop(0);
        System.clearProperty("velneria.mediatag.rootUrl");
    }

    @Test
    public void sendsAnEventWithTheConfiguredAccount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Mediatag.instance(app).activate(new MediatagConfiguration("cid1", "tms1"));
        Mediatag.instance().addEvent(new MediatagEvent(MediatagEvent.ContactTypes.TEXT));

        // The type is sent as the enum's ordinal; the ampersands on both sides keep it from
        // matching a longer number.
        String text = "&type=" + MediatagEvent.ContactTypes.TEXT.ordinal() + "&";
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (received.stream().anyMatch(path -> path.contains(text))) break;
        }
        assertTrue(received.toString(), received.stream().anyMatch(path ->
                path.startsWith("/e/msdkev&cid=cid1&tms=tms1&") && path.contains(text)));
    }
}
