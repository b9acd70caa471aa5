/*
 * Covers the newspaper's issues: the drawer's newspaper page, its archive grid with prices, the
 * subscription offers, a purchase the server refuses, and a download that ends in a notification
 * linking to the issue. A second test feeds IssuesAdapter items directly and records which of four
 * panels each cell shows. The third unregisters the BusinessLogic receiver from the local
 * broadcast manager and answers purchase broadcasts itself. This lets it check how
 * PurchaseWaitDialog reports a reply with and without an error code. item finds a grid cell by the
 * issue number among its texts.
 */
package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.connectivitylayer.BusinessLogic;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.templates.issues.IIssueAdapter;
import velneria.android.ui.templates.issues.IssueItem;
import velneria.android.ui.templates.issues.IssuesAdapter;
import velneria.android.ui.templates.purchase.IPurchaseWaitCallback;
import velneria.android.ui.templates.purchase.PurchaseRequestData;
import velneria.android.ui.templates.purchase.PurchaseWaitDialog;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** The newspaper from the drawer, its archive: covers and prices, the offers, a purchase the store refuses, a download to its end. */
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
        // item throws with all the grid's texts when the number is absent, so a failed lookup
        // shows what the grid held.
        assertTrue(V3Rule.texts(item(grid, "№ 4999")).contains("Купить 49 ₽"));

        // findViewById searches the grid depth-first and returns the first subscriptions cell.
        grid.findViewById(R.id.kom_issue_subscriptions_item_rootview).performClick();
        v3.await(() -> ShadowDialog.getLatestDialog() != null && V3Rule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .containsAll(List.of("Подписка на месяц", "199 ₽", "Подписка на год", "1990 ₽")));
        ShadowDialog.getLatestDialog().dismiss();

        V3Rule.click(item(grid, "№ 4999"), "Купить 49 ₽");
        // The wait polls until the latest alert carries the store's refusal text, so an earlier
        // alert does not end it.
        v3.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Оплата не прошла: магазин не подтвердил покупку".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The request ties purchase id issue.4999 to issue id 2 and publishing id 1. Exactly one
        // such request must reach the server.
        assertEquals(1, v3.requests("Buy?purchaseID=issue.4999&issueID=2&publishingID=1"));
        // After the refusal the cell must offer the price again.
        v3.await(() -> V3Rule.texts(item(grid, "№ 4999")).contains("Купить 49 ₽"));

        // the newest issue's pages, read before, are fetched again by its download
        int pages = v3.requests("Materials?nodeID=issue%2F3");
        V3Rule.click(item(grid, "№ 5000"), "Скачать");
        v3.await(() -> V3Rule.texts(item(grid, "№ 5000")).contains("Скачано"));
        assertTrue(v3.requests("Materials?nodeID=issue%2F3") > pages);
        // the business logic tells that the issue is ready; the notification opens it
        v3.await(() -> shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().stream().anyMatch(n ->
                "Ежедневная газета № 5000".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))
                        && shadowOf(n.contentIntent).getSavedIntent().getStringExtra("GcmBroadcastReceiver.customLink").startsWith("node://issue/3?")));
    }

    @Test
    public void anIssueOffersItsPriceUntilBoughtThenItsDownloadByPercent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy implements IIssueAdapter with every method returning null, so the adapter runs
        // without any of the app's pages.
        IssuesAdapter adapter = new IssuesAdapter(activity, null, Color.BLUE, (IIssueAdapter) Proxy.newProxyInstance(
                IIssueAdapter.class.getClassLoader(), new Class<?>[] {IIssueAdapter.class}, (proxy, method, args) -> null));
        // Traced against the expected list: paid and unbought at 50 shows the price; paid and
        // bought at -1, and free at -1, show the download panel; free at 0 and 99 show the
        // downloading panel; free at 100 shows the downloaded panel. A paid, unbought issue offers
        // its price whatever its percent.
        adapter.addAll(Arrays.asList(issue("paid", false, 50), issue("paid", true, -1), issue("free", false, -1),
                issue("free", false, 0), issue("free", false, 99), issue("free", false, 100)));
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each cell is made with a null convertView and a fresh parent, so no recycled cell
            // carries visibility over from another item.
            View cell = adapter.getView(i, null, new FrameLayout(activity));
            for (int panel : new int[] {R.id.issue_item_price_panel, R.id.issue_item_upload_panel, R.id.issue_item_uploading_panel, R.id.issue_item_uploaded_panel}) {
                // One visible panel per cell gives six ids; a cell with two visible panels would
                // lengthen the list and fail the assertion.
                if (cell.findViewById(panel).getVisibility() == View.VISIBLE) shown.add(panel);
            }
        }
        assertEquals(Arrays.asList(R.id.issue_item_price_panel, R.id.issue_item_upload_panel, R.id.issue_item_upload_panel,
                R.id.issue_item_uploading_panel, R.id.issue_item_uploading_panel, R.id.issue_item_uploaded_panel), shown);
    }

    @Test
    public void aPurchaseReplyWithAnErrorShowsItAndFailsOneWithoutShowsItsMessageAndSucceeds() throws Exception {
        SplashScreenActivity activity = v3.start();
        // the test answers the purchase in place of the business logic
        Field bl = BusinessLogic.class.getDeclaredField("sInstance");
        bl.setAccessible(true);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        broadcasts.unregisterReceiver((BroadcastReceiver) bl.get(null));
        try {
            // With code 402 the alert shows the error description and the failure callback runs.
            // With code 0 it shows the reply's message and the success callback runs.
            assertEquals("Магазин недоступен failure", buy(activity, broadcasts, 402, "Магазин недоступен"));
            assertEquals("Номер ваш success", buy(activity, broadcasts, 0, ""));
        } finally {
            // Starting BusinessLogic in finally brings it back even when an assertion above fails.
            BusinessLogic.start(RuntimeEnvironment.getApplication());
        }
    }

    private String buy(SplashScreenActivity activity, LocalBroadcastManager broadcasts, int errorCode, String error) throws Exception {
        // Parses the outgoing ModelBuy from the data extra and adds a message and a response
        // header with the given code and description. It then broadcasts the result on the
        // incoming ModelBuy action. A parse failure becomes an AssertionError on the broadcast's
        // thread.
        BroadcastReceiver store = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    Types.ModelBuy.Builder reply = Types.ModelBuy.parseFrom(intent.getByteArrayExtra("data")).toBuilder().setMessage("Номер ваш")
                            .setResponseHeader(Types.ResponseHeader.newBuilder().setErrorCode(errorCode).setErrorDescription(error));
                    broadcasts.sendBroadcast(new Intent("ConnectivityUpModelBuy").putExtra("data", reply.build().toByteArray()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        };
        // Registered before the dialog starts, so the request broadcast cannot arrive before the
        // receiver is there.
        broadcasts.registerReceiver(store, new IntentFilter("ConnectivityDownModelBuy"));
        try {
            // A one-element array lets the anonymous callback record its outcome from inside;
            // "none" means neither callback has run yet.
            String[] result = {"none"};
            PurchaseWaitDialog.initClass(1, activity.getFragmentManager(), new PurchaseRequestData("Issue.4999", 2, 1, ""), new IPurchaseWaitCallback() {
                @Override
                public void sucess() {
                    result[0] = "success";
                }

                @Override
                public void failure() {
                    result[0] = "failure";
                }
            });
            v3.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
            // The message is read before the positive button is pressed, since the press goes on
            // to the callback.
            String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            v3.await(() -> !"none".equals(result[0]));
            return message + " " + result[0];
        } finally {
            // Unregistered in finally, so a second call's receiver never runs alongside this one.
            broadcasts.unregisterReceiver(store);
        }
    }

    private static IssueItem issue(String paymentStatus, boolean bought, int downloadPercent) {
        // downloadPercent fills two constructor arguments; the price "49 ₽" and purchase id
        // issue.1 are the same for every item.
        return new IssueItem(downloadPercent, null, "1", 0, "", paymentStatus, "49 ₽", "issue.1", bought, downloadPercent, null);
    }

    /** The grid's cell of the issue. */
    private static View item(ViewGroup grid, String number) {
        // Only the grid's existing child cells are searched. When none contains the number, the
        // error lists every text in the grid.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (V3Rule.texts(grid.getChildAt(i)).contains(number)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no " + number + " in " + V3Rule.texts(grid));
    }
}
