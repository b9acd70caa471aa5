/*
 * Adds favourites of several kinds by opening custom links through the splash activity's
 * onNewIntent. fave opens a link, waits for its text and presses that page's favourite button. The
 * gallery link starts a separate GalleryActivity, which the test builds from the started intent.
 * The tests then switch the favourites list into its action mode, tap rows to check them, and
 * click the delete item found by walking the window's view tree. The first test expects the
 * remaining rows under section headers; the second expects the empty view once the only favourite
 * is gone.
 */
package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.templates.gallery.GalleryActivity;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;

/** A favourite of every kind, opened by its link, is kept on the device; the list shows them all, and several go at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3FavoritesTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    @Test
    public void everyKindIsListedAndSeveralAreDeletedAtOnce() throws Exception {
        SplashScreenActivity activity = v3.start();
        fave(activity, "doc://201", "Депутаты обсудили новый транспортный план", R.id.document_fave_button);
        fave(activity, "news://301", "Мэр провёл приём граждан", R.id.document_fave_button);
        fave(activity, "video://501", "Отчёт губернатора", R.id.video_fave_button);
        fave(activity, "audio://601", "Интервью с режиссёром", R.id.audio_fave_button);
        link(activity, "gallery://210");
        // The gallery link starts an activity instead of changing the content frame, so
        // GalleryActivity is built from the intent the splash activity started.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        v3.await(() -> "Сцена из спектакля".contentEquals(((TextView) gallery.findViewById(R.id.gallery_slide_text_description)).getText()));
        gallery.findViewById(R.id.gallery_slide_fave_button).performClick();

        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        v3.await(() -> V3Rule.page(activity).findViewById(R.id.favorites_nodesList) != null);
        ListView list = V3Rule.page(activity).findViewById(R.id.favorites_nodesList);
        v3.await(() -> V3Rule.rows(list).toString().contains("Театр открыл сезон премьерой"));

        // in the action mode a tap checks a row; the rows take the mode when the list lays them out again
        shadowOf(activity).clickMenuItem(R.id.kom_favorites_toEdit);
        // Advancing the main looper's clock by 100 ms runs what the edit action posted, so the
        // taps below land on rows that are already in the mode.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Each title is written exactly as its row shows it: the document in upper case with its
        // subtitle after a slash, the news item in upper case, and the gallery as given.
        for (String title : new String[] {"ДЕПУТАТЫ ОБСУДИЛИ НОВЫЙ ТРАНСПОРТНЫЙ ПЛАН / РЕШЕНИЕ ПРИМУТ ОСЕНЬЮ", "МЭР ПРОВЁЛ ПРИЁМ ГРАЖДАН", "Театр открыл сезон премьерой"}) {
            V3Rule.click(V3Rule.page(activity), title);
        }
        List<View> delete = new ArrayList<>();
        find(activity.getWindow().getDecorView(), delete);
        // Only the first view found is clicked; get(0) throws if find collected none.
        delete.get(0).performClick();
        v3.await(() -> !V3Rule.rows(list).toString().contains("Театр открыл сезон премьерой"));
        List<String> titles = new ArrayList<>();
        // Each row's text is split on " | " and only its first part is kept. The expected list
        // therefore interleaves section headers ("Видео", "Аудио") with the two titles left after
        // the three checked rows are deleted.
        V3Rule.rows(list).forEach(row -> titles.add(row.split(" \\| ")[0]));
        assertEquals(Arrays.asList("Видео", "Отчёт губернатора", "Аудио", "Интервью с режиссёром"), titles);
    }

    @Test
    public void deletingTheLastFavouriteLeavesTheListEmpty() throws Exception {
        SplashScreenActivity activity = v3.start();
        fave(activity, "doc://201", "Депутаты обсудили новый транспортный план", R.id.document_fave_button);
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        v3.await(() -> V3Rule.page(activity).findViewById(R.id.favorites_nodesList) != null);
        ListView list = V3Rule.page(activity).findViewById(R.id.favorites_nodesList);
        String title = "ДЕПУТАТЫ ОБСУДИЛИ НОВЫЙ ТРАНСПОРТНЫЙ ПЛАН / РЕШЕНИЕ ПРИМУТ ОСЕНЬЮ";
        v3.await(() -> V3Rule.texts(list).contains(title));

        shadowOf(activity).clickMenuItem(R.id.kom_favorites_toEdit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        V3Rule.click(V3Rule.page(activity), title);
        List<View> delete = new ArrayList<>();
        find(activity.getWindow().getDecorView(), delete);
        delete.get(0).performClick();
        // isShown is true only when the empty view and all of its ancestors are visible.
        v3.await(() -> V3Rule.page(activity).findViewById(R.id.kom_favorites_empty_view).isShown());
        assertEquals(Arrays.asList(), V3Rule.rows(list));
    }

    /** Opens the link as a tapped notification does, and taps the page's favourite button once the text is shown. */
    private void fave(SplashScreenActivity activity, String link, String shown, int button) throws Exception {
        link(activity, link);
        v3.await(() -> V3Rule.texts(V3Rule.page(activity)).contains(shown));
        V3Rule.page(activity).findViewById(button).performClick();
    }

    /** The action mode's delete button (its bar is not laid out here). */
    private static void find(View view, List<View> found) {
        // The match is by simple class name, so any class named ActionMenuItemView counts.
        // getItemData is called reflectively to reach the menu item behind the view, and only the
        // delete item's view is collected.
        if (view.getClass().getSimpleName().equals("ActionMenuItemView")
                && ((android.view.MenuItem) ReflectionHelpers.callInstanceMethod(view, "getItemData")).getItemId() == R.id.kom_favorites_delete) {
            found.add(view);
        }
        // instanceof is checked on every pass, so a leaf view ends the recursion without a bad
        // cast.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            find(((android.view.ViewGroup) view).getChildAt(i), found);
        }
    }

    private static void link(SplashScreenActivity activity, String link) {
        // onNewIntent is protected, so it is called by reflection with the custom-link intent
        // built by SplashScreenActivity.
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, SplashScreenActivity.createIntentToOpenCustomLink(activity, link)));
    }
}
