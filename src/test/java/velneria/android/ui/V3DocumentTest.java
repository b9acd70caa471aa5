/*
 * Drives the document page from the splash activity. Tapping a text on the first page, or a row of
 * a document's support list, opens a document. Its body is read as the last HTML handed to the
 * page's WebView. The first test also checks the font button, adding a favourite that then shows
 * in the favourites list, and a paid document that shows a subscription warning and offers instead
 * of a body. The last test goes up from a document to its issue.
 */
package velneria.android.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** A document from the first page: its text, font size, favourites; a paid one shows its warning and offers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3DocumentTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void aDocumentShowsItsTextChangesFontAndIsKeptAPaidOneShowsItsOffers() throws Exception {
        SplashScreenActivity activity = v3.start();
        V3Rule.click(activity.findViewById(R.id.content_frame), "Городская дума рассмотрела план развития транспорта на пять лет.");
        // The null check comes first because content answers null until the page has a document
        // WebView with loaded data.
        v3.await(() -> content(activity) != null && content(activity).contains("три новых трамвайных линии"));

        activity.findViewById(R.id.document_increase_font_button).performClick();
        // The server must see exactly one request carrying docFontSize=Big, so one click maps to
        // one request.
        v3.await(() -> v3.requests("docFontSize=Big") == 1);
        shadowOf(activity).clickMenuItem(R.id.kom_document_action_add_fave);
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).toString().contains("Депутаты обсудили новый транспортный план"));

        V3Rule.openDrawer(activity);
        V3Rule.click(activity.findViewById(R.id.menu_items_list_view), "Экономика");
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains("Подробный разбор статей бюджета на следующий год."));
        V3Rule.click(V3Rule.page(activity), "Подробный разбор статей бюджета на следующий год.");
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains("Подписка на месяц"));
        List<String> texts = V3Rule.texts(V3Rule.page(activity));
        assertTrue(texts.toString(), texts.contains("Материал доступен подписчикам. Оформите подписку, чтобы прочитать его целиком."));
        // A null body means the paid page has no document WebView, or has loaded nothing into one.
        assertNull(content(activity));
    }

    @Test
    public void aDocumentsThemeListsItsDocumentsAndOneOpens() throws Exception {
        SplashScreenActivity activity = v3.start();
        V3Rule.click(activity.findViewById(R.id.content_frame), "Отчёт обсудят на открытых слушаниях.");
        v3.await(() -> content(activity) != null && content(activity).contains("Расходы на школы и больницы"));
        // the document's issue number is shown with its date
        assertTrue(V3Rule.texts(V3Rule.page(activity)).toString().contains("№ 5000"));
        ListView support = V3Rule.page(activity).findViewById(R.id.document_support_listview);
        List<String> rows = V3Rule.rows(support);
        // The theme's row is followed by its documents. If "Бюджет" is at index 3, rows 4 and 5
        // must hold the two titles. If the theme is missing, indexOf gives -1, and the theme >= 0
        // check fails before any get.
        int theme = rows.indexOf("Бюджет");
        assertTrue(rows.toString(), theme >= 0 && rows.get(theme + 1).contains("РАЗБОР: КУДА ПОЙДУТ НАЛОГИ ОБЛАСТИ")
                && rows.get(theme + 2).contains("БАНКИ СНИЗИЛИ СТАВКИ ПО ВКЛАДАМ"));
        V3Rule.click(support, "БАНКИ СНИЗИЛИ СТАВКИ ПО ВКЛАДАМ / ВКЛАДЧИКИ ИЩУТ ДРУГИЕ ПУТИ");
        v3.await(() -> content(activity) != null && content(activity).contains("Средняя ставка по вкладам"));
    }

    @Test
    public void upFromADocumentOfAnIssueOpensThatIssue() throws Exception {
        SplashScreenActivity activity = v3.start();
        V3Rule.click(activity.findViewById(R.id.content_frame), "Отчёт обсудят на открытых слушаниях.");
        v3.await(() -> content(activity) != null && content(activity).contains("Расходы на школы и больницы"));
        // android.R.id.home is the action bar's up item.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // Both conditions are needed: the missing body shows the document is gone, and the issue
        // number shows the content frame now holds the issue page.
        v3.await(() -> content(activity) == null && V3Rule.texts(V3Rule.page(activity)).contains("№ 5000"));
    }

    /**
     * Returns the data last passed to loadDataWithBaseURL on the current page's
     * document_main_content view, or null when there is no such view or nothing was loaded. The
     * cast assumes that view is a WebView.
     */
    private static String content(SplashScreenActivity activity) {
        View view = V3Rule.page(activity).findViewById(R.id.document_main_content);
        if (view == null) return null;
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) view).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }
}
