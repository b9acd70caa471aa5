/*
 * Checks notifications and link handling. The first test sends a push message as a system
 * broadcast and a business-logic message as a local broadcast. It then reads the posted
 * notifications and starts the splash activity from the push notification's saved intent. The
 * other tests call the splash activity's links manager directly, one scheme at a time. They check
 * the fragment in the content frame through opened, the next started intent through view, or the
 * statistics requests that ad links send.
 */
package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.modelmanagers.links.ILinksManager;
import velneria.android.ui.templates.gallery.GalleryActivity;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** Push and BL messages show notifications; the links in them (LinksManager) open their pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3LinksTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushMessagesNotificationOpensTheDocumentItLinksToAndABlMessageShowsOne() throws Exception {
        // The action comes from a string resource. The text, content_text and url extras become
        // the notification's title, its text and the link it opens.
        app.sendBroadcast(new Intent(app.getString(R.string.kom_gcmReceiver_action_fromGcm)).putExtra("id", "7f3a")
                .putExtra("text", "Депутаты обсудили новый транспортный план").putExtra("content_text", "Решение примут осенью").putExtra("url", "doc://201"));
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(app.getString(R.string.kom_gcmReceiver_action_fromBl)).putExtra("message_id", 5)
                .putExtra("content_title", "Курс рубля почти не изменился").putExtra("custom_link", "news://302"));
        // Idling the main looper delivers both broadcasts and runs what they post before the
        // notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> shown = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        List<String> titles = new ArrayList<>();
        shown.forEach(n -> titles.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE))));
        assertTrue(titles.toString(), titles.containsAll(Arrays.asList("Депутаты обсудили новый транспортный план", "Курс рубля почти не изменился")));
        // The push notification is picked by its title, so the order in which the manager lists
        // notifications does not matter.
        Notification push = shown.get(titles.indexOf("Депутаты обсудили новый транспортный план"));

        // a tap starts v3 with the link, which opens the document once the rubrics are in
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, shadowOf(push.contentIntent).getSavedIntent()).setup().get();
        v3.await(() -> {
            // The promo is closed on every poll before the page is checked; the wait ends once
            // document 201 is open and showing its content text.
            V3Rule.closePromo(splash);
            return "document:201".equals(opened(splash)) && V3Rule.texts(V3Rule.page(splash)).contains("Решение примут осенью");
        });
    }

    @Test
    public void eachLinkSchemeOpensItsPageWhateverItsCase() throws Exception {
        SplashScreenActivity splash = v3.start();
        ILinksManager links = splash.getLinksManager();
        // An upper-case scheme still opens the document.
        links.handleLink("DOC://201");
        assertEquals("document:201", opened(splash));
        links.handleLink("news://301");
        assertEquals("news:301", opened(splash));
        // The path theme/2 becomes the page id and the template parameter the template; the name
        // parameter does not appear in the opened value.
        links.handleLink("node://theme/2?template=documents&name=Бюджет");
        assertEquals("documents:theme/2", opened(splash));

        links.handleLink("gallery://201?image=2");
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("201/2", gallery.getStringExtra("GalleryActivity.pageId") + "/" + gallery.getStringExtra("GalleryActivity.imageId"));
        String page = v3.server.getBaseUrl() + "pages/about.html";
        // A web link goes to the system as ACTION_VIEW with the link as its data.
        links.handleLink(page);
        assertEquals(Intent.ACTION_VIEW + " " + page, view(shadowOf(app).getNextStartedActivity()));

        links.handleLink("subscription://1");
        v3.await(() -> ShadowDialog.getLatestDialog() != null
                && V3Rule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Подписка на год"));
    }

    @Test
    public void adLinksFollowTheirEventAndSendItAndAnUnknownSchemeIsRefused() throws Exception {
        SplashScreenActivity splash = v3.start();
        ILinksManager links = splash.getLinksManager();
        links.handleLink("ad://x/1?value=doc://202");
        assertEquals("document:202", opened(splash));
        links.handleLink("ad://x/2?value=tel:5550100");
        assertEquals(Intent.ACTION_DIAL + " tel:5550100", view(shadowOf(app).getNextStartedActivity()));
        links.handleLink("ad://x/5?value=geo:55.7,37.6");
        assertEquals(Intent.ACTION_VIEW + " geo:55.7,37.6", view(shadowOf(app).getNextStartedActivity()));
        links.handleLink("ad://x/11?value=doc://203"); // no such event: nothing opens, nothing is sent
        assertEquals("document:202", opened(splash));
        // The requests are waited for, and each known event must be sent exactly once.
        v3.await(() -> v3.requests("StatEvent?eventId=1&") == 1 && v3.requests("StatEvent?eventId=2&") == 1 && v3.requests("StatEvent?eventId=5&") == 1);
        assertEquals(0, v3.requests("StatEvent?eventId=11&"));

        // An unknown scheme makes handleLink throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> links.handleLink("rtsp://1"));
    }

    @Test
    public void aVideoLinkOpensItsPageOnADeviceInTurkish() throws Exception {
        SplashScreenActivity splash = v3.start();
        // The default locale is restored in finally, so the Turkish one does not leak into other
        // code in the same process.
        java.util.Locale locale = java.util.Locale.getDefault();
        try {
            // Under a Turkish locale, locale-dependent upper-casing turns "i" into "İ", so "video"
            // would become "VİDEO". The assertion checks that the link still opens the video page.
            java.util.Locale.setDefault(new java.util.Locale("tr", "TR"));
            splash.getLinksManager().handleLink("video://501");
        } finally {
            java.util.Locale.setDefault(locale);
        }
        assertEquals("video:501", opened(splash));
    }

    /** The template and id of the page in the content frame. */
    private static String opened(SplashScreenActivity activity) {
        // Idling first commits pending fragment transactions before the content frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = activity.getFragmentManager().findFragmentById(R.id.content_frame);
        // The template and page id are read from the fragment's arguments and joined with a colon,
        // e.g. "document:201".
        return page == null ? null : page.getArguments().getString("KomFragment.templateType") + ":" + page.getArguments().getString("KomFragment.pageId");
    }

    private static String view(Intent intent) {
        return intent.getAction() + " " + intent.getDataString();
    }
}
