package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** V3-5: the newspaper from the drawer, its archive: covers and prices, the offers, a purchase the store refuses, a download to its end. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3IssuesTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void theArchiveShowsPricesAndOffersSellsNothingAndDownloadsAnIssue() throws Exception {
        SplashScreenActivity activity = v3.start();
        V3Rule.openDrawer(activity);
        V3Rule.click(activity.findViewById(R.id.menu_items_list_view), "Газета");
        // the newspaper opens at its newest issue, under the issue's header
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains("№ 5000") && V3Rule.texts(V3Rule.page(activity)).contains("Скачать"));
        shadowOf(activity).clickMenuItem(R.id.kom_documents_goToArchive);
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains("№ 4999"));
        ViewGroup grid = V3Rule.page(activity).findViewById(R.id.kom_issues_fragment_listview);
        assertTrue(V3Rule.texts(item(grid, "№ 4999")).contains("Купить 49 ₽"));

        grid.findViewById(R.id.kom_issue_subscriptions_item_rootview).performClick();
        v3.await(() -> ShadowDialog.getLatestDialog() != null && V3Rule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(List.of("Подписка на месяц", "199 ₽", "Подписка на год", "1990 ₽")));
        ShadowDialog.getLatestDialog().dismiss();

        V3Rule.click(item(grid, "№ 4999"), "Купить 49 ₽");
        v3.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Оплата не прошла: магазин не подтвердил покупку".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(1, v3.requests("Buy?purchaseID=issue.4999&issueID=2&publishingID=1"));
        v3.await(() -> V3Rule.texts(item(grid, "№ 4999")).contains("Купить 49 ₽"));

        // the newest issue's pages, read before, are fetched again by its download
        int pages = v3.requests("Materials?nodeID=issue%2F3");
        V3Rule.click(item(grid, "№ 5000"), "Скачать");
        v3.await(() -> V3Rule.texts(item(grid, "№ 5000")).contains("Скачано"));
        assertTrue(v3.requests("Materials?nodeID=issue%2F3") > pages);
    }

    /** The grid's cell of the issue. */
    private static View item(ViewGroup grid, String number) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (V3Rule.texts(grid.getChildAt(i)).contains(number)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + number + " in " + V3Rule.texts(grid));
    }
}
