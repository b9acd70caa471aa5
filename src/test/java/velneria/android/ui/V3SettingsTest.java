/*
 * Covers what the start page's menu opens: the settings screen and the radio. The first test saves
 * a document as a favourite and then works through the settings list row by row, checking each
 * result on the server's request log, in files or in the stored settings. It ends by picking the
 * tablet UI type and building the restarted start page from the intent that choice sends. The
 * second test builds the radio service from the intent the menu starts, then reads the media
 * player's state and the menu title as playback starts and stops.
 */
package velneria.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import velneria.android.ui.app.VelneriaApplication;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.documents.DocumentsTabletView;
import velneria.android.ui.templates.radio.RadioService;
import velneria.android.ui.viewcontrollers.SplashScreenActivity;
import velneria.android.ui.viewcontrollers.settings.SettingsActivity;

/** Settings opened from the start and the radio of the start page's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = VelneriaApplication.class)
public class V3SettingsTest {
    @Rule
    public final V3Rule v3 = new V3Rule();

    /**
     * Robolectric's application, used for the files and cache folders and for the activities and
     * services the code starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSaveTheRegionClearCacheAndFavouritesRestoreNothingKeepNotificationsAndRestartForAUiType() throws Exception {
        SplashScreenActivity splash = v3.start();
        V3Rule.click(splash.findViewById(R.id.content_frame), "Городская дума рассмотрела план развития транспорта на пять лет.");
        v3.await(() -> V3Rule.texts(V3Rule.page(splash)).contains("Решение примут осенью"));
        // Saving a favourite leaves one entry in the favorites folder, which the clear step later
        // expects to empty.
        shadowOf(splash).clickMenuItem(R.id.kom_document_action_add_fave);
        v3.await(() -> count(new File(app.getFilesDir(), "favorites")) == 1);

        shadowOf(splash).clickMenuItem(R.id.action_settings);
        // Robolectric only records a started activity, so the settings screen is built from the
        // intent the start page sent.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        View list = settings.findViewById(R.id.kom_settings_content_frame);
        v3.await(() -> V3Rule.texts(list).contains("0 Mb"));

        V3Rule.click(list, "Регион");
        // The region is chosen in two dialogs, first the country-wide entry and then the region in
        // the dialog that follows; dialog() waits for each one to show its text.
        V3Rule.click(dialog("Вся страна"), "Вся страна");
        V3Rule.click(dialog("Северный край"), "Северный край");
        // The choice must both reach the server as regionId=2 and show in the list's region row.
        v3.await(() -> v3.requests("Settings?regionId=2&") == 1 && V3Rule.texts(list).contains("Северный край"));

        V3Rule.click(list, "Очистить кэш");
        v3.await(() -> count(app.getCacheDir()) == 0);
        V3Rule.click(list, "Очистить избранное");
        v3.await(() -> count(new File(app.getFilesDir(), "favorites")) == 0);

        // the store stand-in has no purchases to restore, and says so
        V3Rule.click(list, "Восстановить покупки");
        // The button's text comes from the app's resources, so the test does not depend on its
        // wording.
        V3Rule.click(dialog("Покупок не найдено"), app.getString(R.string.kom_dialog_positive_button_text));

        ListView rows = list.findViewById(android.R.id.list);
        // texts() sees only shown views, so the notification row has to be scrolled into view
        // before it can be found.
        rows.setSelection(rows.getCount() - 1); // scrolled down to the last row
        v3.await(() -> V3Rule.texts(list).contains("Уведомления включены"));
        V3Rule.click(list, "Уведомления включены");
        v3.await(() -> V3Rule.texts(list).contains("Уведомления выключены"));
        // The switch is kept in the stored settings as well as in the row's text.
        assertFalse(Settings.getNotificationState(app));

        settings.findViewById(R.id.settings_uitype_tablet).performClick();
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK means the restart replaces the whole task and does not stack a
        // second start page on the first.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        SplashScreenActivity restarted = Robolectric.buildActivity(SplashScreenActivity.class, restart).setup().get();
        // The tablet type shows in the restarted page's document list, whose view is then a
        // DocumentsTabletView.
        v3.await(() -> restarted.getFragmentManager().findFragmentById(R.id.content_frame) != null
                && V3Rule.page(restarted).findViewById(R.id.documents_nodesList) instanceof DocumentsTabletView);
    }

    @Test
    public void theRadioPlaysTheFirstStreamOfTheListAndStopsAndTheMenuFollows() throws Exception {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Collects the shadow of each MediaPlayer the code creates, in order, so players.get(0) is
        // the radio's player.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        DataSource first = DataSource.toDataSource(v3.server.getBaseUrl() + "v3/radio/city.wav"); // the list's first line
        // The shadow player only plays a data source it has media info for: here a duration of
        // 1000 ms and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(first, new ShadowMediaPlayer.MediaInfo(1000, 0));
        SplashScreenActivity splash = v3.start();
        // Filling a RoboMenu through onCreateOptionsMenu gives the test the MenuItem whose title
        // the activity changes.
        Menu menu = new RoboMenu(splash); // the action bar's menu, as the framework asks the activity for it
        splash.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.action_radio);
        assertEquals("Радио", item.getTitle().toString());
        shadowOf(splash).clickMenuItem(R.id.action_radio);
        v3.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals(RadioService.class.getName(), app.getPackageManager().resolveService(play, 0).serviceInfo.name);
        // Robolectric does not run started services, so the service is built from the recorded
        // intent and given one start command with flags 0 and start id 1.
        ServiceController<RadioService> radio = Robolectric.buildService(RadioService.class, play).create().startCommand(0, 1);
        // Runs the main looper so that preparing and starting the player can finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, players.get(0).getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertEquals("Выключить радио", item.getTitle().toString());

        shadowOf(splash).clickMenuItem(R.id.action_radio);
        assertEquals(RadioService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Stopping is only recorded, so the test destroys the service itself; the player then has
        // to be in END, which it reaches once released.
        radio.destroy();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals("Радио", item.getTitle().toString());
    }

    /** The view of the dialog on top, once it shows the text. */
    private View dialog(String text) throws Exception {
        // Waits until the latest dialog both exists and shows the text, because a dialog opens
        // only after the tap's work has run on the looper.
        v3.await(() -> ShadowDialog.getLatestDialog() != null && V3Rule.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static int count(File dir) {
        // File.list returns null for a folder that does not exist, and count treats that as 0.
        String[] names = dir.list();
        return names == null ? 0 : names.length;
    }
}
