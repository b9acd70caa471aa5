/*
 * Drives the search page from the start page's action bar: the helper types a query and presses
 * Enter, and each test then waits on the page's texts and the server's request log. One test
 * narrows the hits by a period tab and a node row and follows the next page's request. The other
 * checks that a query with no hits ends in a message on the page.
 */
package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** Search with a period and a node filter, paged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3SearchTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void searchFiltersByPeriodAndNodeAndPagesOn() throws Exception {
        SplashScreenActivity activity = search("о");

        // The filter panel opens from the button labelled Уточнить, and its tabs and rows are
        // looked up under the page's view.
        V3Rule.click(V3Rule.page(activity), "Уточнить");
        ((TabHost) V3Rule.page(activity).findViewById(R.id.kom_search_accuracy_period_tabhost)).setCurrentTab(2); // a month
        // The node row may not be shown yet after the tab changes, so the test waits for it before
        // tapping it.
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains("Политика (9)"));
        V3Rule.click(V3Rule.page(activity), "Политика (9)");
        V3Rule.click(V3Rule.page(activity), "Применить");
        ListView list = V3Rule.page(activity).findViewById(R.id.kom_search_fragment_listview);
        v3.await(() -> String.join("\n", V3Rule.rows(list)).contains("Отчёт обсудят на открытых слушаниях."));
        // Exactly one request carries the chosen period and node with offset 0, and the query
        // reaches the server percent-encoded.
        assertEquals(1, v3.requests("Search?query=%D0%BE&period=Month&offset=0&node=politics"));
        // A document that the Культура rubric lists must not appear among the hits filtered to the
        // Политика node.
        assertFalse(String.join("\n", V3Rule.rows(list)).contains("Спектакль по пьесе о старом трамвае встретили овацией."));
        // the next page of the filtered hits is asked for as the list reaches its end
        v3.await(() -> v3.requests("Search?query=%D0%BE&period=Month&offset=5&node=politics") == 1);
    }

    @Test
    public void aQueryWithoutHitsShowsNothingFoundAndNoError() throws Exception {
        SplashScreenActivity activity = search("щщщ");
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains("Ничего не найдено"));
        // No alert dialog may have been shown, because an empty result is a message on the page
        // and not an error.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private SplashScreenActivity search(String query) throws Exception {
        SplashScreenActivity activity = v3.start();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        v3.await(() -> activity.findViewById(R.id.kom_search_actionbar_customview_edittext) != null);
        EditText edit = activity.findViewById(R.id.kom_search_actionbar_customview_edittext);
        edit.setText(query);
        // Enter goes in as a key down and then a key up, the way a keyboard sends it, and the
        // helper returns once the page shows its filter button.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains("Уточнить"));
        return activity;
    }
}
