package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** v3's rubric pages from the start: the drawer and a rubric's documents. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3PagesTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void theDrawerListsTheRubricsAndOpensAnother() throws Exception {
        SplashScreenActivity activity = v3.start();
        V3Rule.openDrawer(activity);
        View drawer = activity.findViewById(R.id.menu_items_list_view);
        assertEquals(Arrays.asList("Главное", "Политика", "Экономика", "Финансы", "Культура", "Фотогалереи", "Видео", "Газета"), V3Rule.rows((ListView) drawer));

        V3Rule.click(drawer, "Культура");
        v3.await(() -> V3Rule.texts(activity.findViewById(R.id.content_frame)).contains("Спектакль по пьесе о старом трамвае встретили овацией."));
        assertEquals("Культура", activity.getActionBar().getTitle().toString());
    }

    @Test
    public void aTouchCancelledOnTheSelectedRubricKeepsItsHighlight() throws Exception {
        SplashScreenActivity activity = v3.start();
        V3Rule.openDrawer(activity);
        ListView drawer = activity.findViewById(R.id.menu_items_list_view);
        FrameLayout selected = (FrameLayout) drawer.getChildAt(V3Rule.rows(drawer).indexOf("Главное") - drawer.getFirstVisiblePosition());
        assertNotNull(selected.getForeground());

        // the finger goes down on the row, then the list scrolls and takes the touch
        View item = selected.findViewById(R.id.menu_drawer_item_layout);
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        item.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        assertNotNull(selected.getForeground());
    }

    @Test
    public void aRubricListsItsDocumentsPagesOnAndRefreshesOnAPull() throws Exception {
        SplashScreenActivity activity = v3.start();
        V3Rule.openDrawer(activity);
        V3Rule.click(activity.findViewById(R.id.menu_items_list_view), "Политика");
        v3.await(() -> "Политика".equals(String.valueOf(activity.getActionBar().getTitle())));
        ListView list = V3Rule.page(activity).findViewById(R.id.documents_nodesList);
        // the fifth document comes with the next page, asked for before the fourth
        v3.await(() -> V3Rule.rows(list).toString().contains("Студенты и молодые специалисты предложили десять законов."));
        assertEquals(1, v3.requests("Materials?nodeID=politics&beforeDateUnixTime=0&"));
        assertEquals(1, v3.requests("beforeDocumentId=204"));
        v3.await(() -> v3.requests("beforeDocumentId=205") == 1);

        // a pull while the last page's answer is still on its way is not taken: pull again until one is
        String first = "Materials?nodeID=politics&beforeDateUnixTime=0&";
        int[] lastPageAsked = new int[1]; // counted before the refreshed list can page on
        v3.await(() -> {
            if (v3.requests(first) < 2) V3Rule.pull((View) list.getParent());
            lastPageAsked[0] = v3.requests("beforeDocumentId=205");
            return v3.requests(first) == 2;
        });
        // the page after the last one ended the list: it is not asked for again
        assertEquals(1, lastPageAsked[0]);
    }
}
