/*
 * Runs the app on an extra-large landscape screen and checks the mosaic of a rubric's documents
 * and the context column beside an opened document. Each test starts through V3Rule, finds the
 * mosaic in the current page and waits until enough tiles have text. The helpers feed MotionEvents
 * straight to the mosaic through dispatchTouchEvent and read tiles by their texts. A document's
 * body is read from the HTML last handed to its WebView with loadDataWithBaseURL.
 */
package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.templates.documents.mosaic.MosaicView;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** v3 on a tablet lying on its side: a rubric's documents in the mosaic, the context column beside a document. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class, qualifiers = "xlarge-land")
public class V3TabletTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void theFirstRubricsDocumentsShowInTheMosaic() throws Exception {
        SplashScreenActivity activity = v3.start();
        MosaicView mosaic = V3Rule.page(activity).findViewById(R.id.documents_nodesList);
        // More than three tiles must reach into view before the four expected texts can all be
        // there.
        v3.await(() -> tiles(mosaic).size() > 3);
        // the first section's header, its lead document over two columns and two rows, and two beside it
        assertEquals(Arrays.asList("Политика", "Городская дума рассмотрела план развития транспорта на пять лет.",
                "Голосование пройдёт в один день во всех районах.", "Отчёт обсудят на открытых слушаниях."), tiles(mosaic));
        // Child 0 is the section header and child 1 the lead document, which spans two thirds of
        // the width: on a 1200 px mosaic it must be 800 px wide; integer division floors, so 1000
        // px gives 666.
        assertEquals(mosaic.getWidth() * 2 / 3, mosaic.getChildAt(1).getWidth());
    }

    @Test
    public void aDocumentShowsItsRubricsDocumentsBesideIt() throws Exception {
        SplashScreenActivity activity = v3.start();
        MosaicView mosaic = V3Rule.page(activity).findViewById(R.id.documents_nodesList);
        // Only the lead tile has to be laid out before it is tapped.
        v3.await(() -> tiles(mosaic).size() > 1);
        tap(mosaic, "Городская дума рассмотрела план развития транспорта на пять лет.");
        View column = activity.findViewById(R.id.context_frame);
        // The document's body arrives as HTML loaded into a WebView, so the test waits on that
        // data, not on views.
        v3.await(() -> content(activity).contains("три новых трамвайных линии"));
        assertTrue(V3Rule.texts(column).toString(), V3Rule.texts(column).containsAll(Arrays.asList("Политика", "Экономика")));

        // Column entries are found by their text, here a document's title in capitals.
        V3Rule.click(column, "ВЫБОРЫ В РАЙОННЫЕ СОВЕТЫ НАЗНАЧЕНЫ НА СЕНТЯБРЬ / ИЗБИРКОМЫ НАЧАЛИ РАБОТУ");
        v3.await(() -> content(activity).contains("Голосование пройдёт в один день во всех районах области."));
        // Opening a document from the column leaves the column shown.
        assertTrue(column.isShown());
    }

    @Test
    public void theMosaicScrollsBackToItsTop() throws Exception {
        SplashScreenActivity activity = v3.start();
        MosaicView mosaic = V3Rule.page(activity).findViewById(R.id.documents_nodesList);
        v3.await(() -> tiles(mosaic).size() > 3);
        // The finger moves up 300 px, from 400 to 100, so the content scrolls down and scrollY
        // becomes positive.
        drag(mosaic, 400, 100);
        assertTrue(mosaic.getScrollY() > 0);
        // Moving 600 px down is more than was scrolled, so scrollY must stop at 0 and not go
        // negative.
        drag(mosaic, 100, 700); // past the top
        assertEquals(0, mosaic.getScrollY());
    }

    /** Drags a finger slowly over the mosaic from one height to another, as a user scrolls it. */
    private static void drag(MosaicView mosaic, float fromY, float toY) {
        // The drag runs down the middle of the mosaic, at half its width.
        float x = mosaic.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, fromY, 0));
        // Two MOVE events at the same height, 500 ms apart, hold the finger at the end height
        // before it lifts 1500 ms after the DOWN.
        mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x, toY, 0));
        mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_MOVE, x, toY, 0));
        mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, x, toY, 0));
        // Idling the main looper runs the work the touches posted before the caller reads
        // getScrollY.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The mosaic's tiles that reach into its shown height, each by its last text. */
    private static List<String> tiles(MosaicView mosaic) {
        List<String> tiles = new ArrayList<>();
        for (int i = 0; i < mosaic.getChildCount(); i++) {
            List<String> texts = V3Rule.texts(mosaic.getChildAt(i));
            // A tile counts while its top, shifted by the scroll, is above the mosaic's bottom
            // edge: with height 800 and scrollY 300, a tile at top 1000 gives 700 and counts, one
            // at 1200 gives 900 and does not. Tiles scrolled off above still count, and tiles with
            // no text are skipped.
            if (mosaic.getChildAt(i).getTop() - mosaic.getScrollY() < mosaic.getHeight() && !texts.isEmpty()) {
                tiles.add(texts.get(texts.size() - 1));
            }
        }
        return tiles;
    }

    /** Taps the mosaic's tile whose last text is the text, as a finger does. */
    private static void tap(MosaicView mosaic, String text) {
        for (int i = 0; i < mosaic.getChildCount(); i++) {
            View tile = mosaic.getChildAt(i);
            // A tile matches when any of its texts equals the text, not only its last one.
            if (V3Rule.texts(tile).contains(text)) {
                // Tile coordinates are turned into the mosaic's visible coordinates: left 0, width
                // 800, top 1000, height 400 and scrollY 300 give the point (400, 900).
                float x = tile.getLeft() + tile.getWidth() / 2f, y = tile.getTop() - mosaic.getScrollY() + tile.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                // UP follows DOWN by 50 ms, a short press and not a long one.
                mosaic.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                return;
            }
        }
        // The failure lists the tiles in view to show what was there.
        throw new AssertionError("no tile " + text + " in " + tiles(mosaic));
    }

    private static String content(SplashScreenActivity activity) {
        View view = V3Rule.page(activity).findViewById(R.id.document_main_content);
        org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = view == null ? null : shadowOf((WebView) view).getLastLoadDataWithBaseURL();
        // Without the view or a load yet the result is empty, so contains checks simply fail until
        // the HTML arrives.
        return data == null ? "" : data.data;
    }
}
