/*
 * Tests the application's banners with V3Rule: the promo banner on SplashScreenActivity, and the
 * banner placed in a rubric's document list. The first test drives the promo WebView by hand and
 * checks the stat event request. It then closes the banner, opens a rubric from the drawer and
 * waits for a list row with a banner. The second test gives DocumentsBaseAdapter a banner for a
 * position past the end of the list and checks that it is appended. Banner content is read back
 * from the file URLs the WebViews were told to load.
 */
package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** The promo banner at start (its shown event reaches the server) and the banner in a rubric's list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3AdsTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void thePromoBannerShowsAtStartAndARubricListHoldsItsBanner() throws Exception {
        // setup() takes the activity through create, start, resume and visible before the promo is
        // checked.
        SplashScreenActivity activity = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        WebView promo = activity.findViewById(R.id.kom_promo_banner_webview);
        v3.await(() -> shadowOf(promo).getLastLoadedUrl() != null);
        // The promo's page is a local file, and its text is read from that file.
        assertTrue(html(shadowOf(promo).getLastLoadedUrl()).contains("Газета в телефоне"));
        // Robolectric's WebView does not load pages, so onPageFinished is called by hand to let
        // the activity react as if the page had loaded.
        shadowOf(promo).getWebViewClient().onPageFinished(promo, shadowOf(promo).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.kom_promo_banner_container).isShown());
        // Showing the promo sends exactly one stat event request.
        v3.await(() -> v3.requests("StatEvent?eventId=10&targetId=0&type=Promo&bannerId=1&platformId=1") == 1);
        // the close button shows once the first page is there; the banner would also close after its 3 s
        v3.await(() -> activity.findViewById(R.id.kom_promo_banner_close_button).isShown());
        activity.findViewById(R.id.kom_promo_banner_close_button).performClick();
        v3.await(() -> V3Rule.texts(activity.findViewById(R.id.content_frame)).contains("Политика"));

        // a list asks for its page's banner once its next page comes
        V3Rule.openDrawer(activity);
        V3Rule.click(activity.findViewById(R.id.menu_items_list_view), "Политика");
        // The action bar title changing to the rubric's name shows that its page is open.
        v3.await(() -> "Политика".equals(String.valueOf(activity.getActionBar().getTitle())));
        ListView list = V3Rule.page(activity).findViewById(R.id.documents_nodesList);
        v3.await(() -> banner(list) != null);
        // The banner's file holds the text this rubric's banner is expected to carry.
        assertTrue(html(banner(list)).contains("Дума онлайн"));
    }

    @Test
    public void aBannerAskedForPastTheEndOfAShortListGoesAtItsEnd() throws Exception {
        SplashScreenActivity activity = v3.start();
        V3Rule.openDrawer(activity);
        V3Rule.click(activity.findViewById(R.id.menu_items_list_view), "Экономика");
        v3.await(() -> "Экономика".equals(String.valueOf(activity.getActionBar().getTitle())));
        ListView list = V3Rule.page(activity).findViewById(R.id.documents_nodesList);
        // The test waits for more than one row before taking the adapter.
        v3.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
        velneria.android.ui.templates.documents.DocumentsBaseAdapter adapter = (velneria.android.ui.templates.documents.DocumentsBaseAdapter) list.getAdapter();
        int rows = adapter.getCount();
        adapter.handleBanner(new velneria.android.ui.templates.ads.BannerInfo(velneria.android.ui.connectivitylayer.Types.BannerInfo.newBuilder()
                .setId(7).setType(velneria.android.ui.connectivitylayer.Types.BannerType.List).setHtml("/tmp/banner.html").build()), rows + 2);
        // The banner adds exactly one row.
        assertEquals(rows + 1, adapter.getCount());
        assertEquals("file:///tmp/banner.html", banner(list));
    }

    /** The page the banner in the list's rows loads. */
    private static String banner(ListView list) {
        // Each row is built fresh with a null convertView. The result is the URL of the first row
        // whose banner WebView loaded something, or null if no row's did.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View banner = list.getAdapter().getView(i, null, list).findViewById(R.id.kom_inner_banner_webview);
            if (banner != null && shadowOf((WebView) banner).getLastLoadedUrl() != null) {
                return shadowOf((WebView) banner).getLastLoadedUrl();
            }
        }
        return null;
    }

    private static String html(String url) throws Exception {
        assertTrue(url, url.startsWith("file:///"));
        return new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8);
    }
}
