/*
 * Builds the search settings screen once the local issue and topic lists are current. onCreate
 * binds BackgroundService, and on connect loadIssues asks the service for issues only when
 * VersionTracker reports a hash difference. The reply handler, or the branch with no difference,
 * moves on to loadTopics, which does the same for rubrics. Each path ends in
 * createPreferenceScreen. The checkbox keys it writes are the item titles, and SearchView reads
 * the same titles back from the default preferences file.
 */
package com.dorsatix.velneria;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.helper.VersionTracker;
import com.dorsatix.velneria.providers.IssuesProvider;
import com.dorsatix.velneria.providers.TopicsProvider;

import java.util.ArrayList;

public class SearchSettingsView extends PreferenceActivity {

    /**
     * Reused for both provider queries in createPreferenceScreen; after that method returns it
     * holds the closed issues cursor.
     */
    private Cursor mCursor;
    private Messenger mMessenger;
    /**
     * Set as replyTo on every request, so the service's answers come back to IncomingHandler.
     */
    final Messenger mMessengerInstance = new Messenger(new IncomingHandler());

    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The load chain starts only here, because both loaders need this messenger to ask for
            // updates.
            mMessenger = new Messenger(service);
            loadIssues();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {}
    };

    private VersionTracker mVersionTracker;

    /**
     * Stores the server issues hash as the local one between openWrite and commit. The next
     * loadIssues check through issuesHashDiffer then skips the download.
     */
    private void updateHashIssues() {
        mVersionTracker.openWrite();
        mVersionTracker.setLocalIssuesHash(mVersionTracker.getServerIssuesHash());
        mVersionTracker.commit();
    }

    /**
     * Same as updateHashIssues for the rubrics hash; called only after a GetRubrics reply with
     * what 0.
     */
    private void updateHashTopics() {
        mVersionTracker.openWrite();
        mVersionTracker.setLocalRubricsHash(mVersionTracker.getServerRubricsHash());
        mVersionTracker.commit();
    }

    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Replies can arrive after the user has left; nothing is built for a finishing
            // activity.
            if(isFinishing()) {
                return;
            }
            switch (msg.what) {
                case -1:
                    Log.d("KOMM", "IN PROGRESS");
                    break;
                // The request_name echoed in the reply picks the next step: finished issues lead
                // to the topics check, and finished topics build the screen.
                case 0:
                    hideProgress();
                    Log.d("KOMM", "OK");
                    if(msg.getData().getString("request_name").equals("GetCurrentIssues")) {
                        updateHashIssues();
                        loadTopics();
                    } else if(msg.getData().getString("request_name").equals("GetRubrics")) {
                        updateHashTopics();
                        setPreferenceScreen(createPreferenceScreen());
                    }
                    break;
                // For 5 and 6 the chain still goes on with what is stored locally, but no hash is
                // updated, so the next visit asks the service again. Codes other than -1, 0, 5 and
                // 6 only hide the progress indicator and build no screen.
                case 5:
                case 6:
                    hideProgress();
                    if(msg.getData().getString("request_name").equals("GetCurrentIssues")) {
                        loadTopics();
                    } else if(msg.getData().getString("request_name").equals("GetRubrics")) {
                        setPreferenceScreen(createPreferenceScreen());
                    }
                    break;
                default:
                    hideProgress();
                    break;
            }
        }
    }

    /**
     * Both loaders synchronize on the activity, so they never run at the same time. With no
     * difference or no bound service, this goes straight on to loadTopics.
     */
    private synchronized void loadIssues() {
        mVersionTracker.openRead();
        if (mVersionTracker.issuesHashDiffer() && mMessenger != null) {
            showProgress();
            Bundle bundle = new Bundle();
            bundle.putString("request_name", "GetCurrentIssues");

            // what, arg1 and arg2 are 0 and no target is set; requests differ only by request_name
            // in the data bundle.
            Message newMessage = Message.obtain(null, 0, 0, 0);
            newMessage.setData(bundle);
            newMessage.replyTo = mMessengerInstance;
            try {
                mMessenger.send(newMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            loadTopics();
        }
    }

    private synchronized void loadTopics() {
        mVersionTracker.openRead();
        if (mVersionTracker.rubricsHashDiffer() && mMessenger != null) {
            showProgress();
            Bundle bundle = new Bundle();
            bundle.putString("request_name", "GetRubrics");

            Message newMessage = Message.obtain(null, 0, 0, 0);
            newMessage.setData(bundle);
            newMessage.replyTo = mMessengerInstance;
            try {
                mMessenger.send(newMessage);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            setPreferenceScreen(createPreferenceScreen());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mVersionTracker = new VersionTracker(this);
        // Bound through the application context and unbound through the same context in onDestroy.
        getApplicationContext().bindService(new Intent(this, BackgroundService.class), mConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        getApplicationContext().unbindService(mConnection);
        super.onDestroy();
    }

    private void showProgress() {
        setProgressBarIndeterminateVisibility(true);
    }

    private void hideProgress() {
        setProgressBarIndeterminateVisibility(false);
    }

    /**
     * Rebuilt from scratch on each call; values come from the default shared preferences, so
     * earlier choices show again.
     */
    private PreferenceScreen createPreferenceScreen() {
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        //Для установки глубины поиска
        ListPreference listPref = new ListPreference(this);
        listPref.setTitle(R.string.search_depth_name);
        listPref.setDialogTitle(R.string.search_depth_name);

        listPref.setEntries(R.array.search_depth);
        listPref.setEntryValues(R.array.search_depth_values);

        listPref.setNegativeButtonText(R.string.btn_cancel);

        listPref.setKey("search_depth");
        // "1" matches the fallback SearchView uses when it reads search_depth.
        listPref.setDefaultValue("1");
        root.addPreference(listPref);

        //Добавим к SettingView настройки поиска в разделе Рубрики
        PreferenceCategory article_category = new PreferenceCategory(this);
        article_category.setTitle(R.string.search_pref_rubric);
        root.addPreference(article_category);

        // This cursor from managedQuery is left to the activity; the issues cursor below comes
        // from the resolver and is closed explicitly.
        mCursor = managedQuery(Uri.parse("content://com.ipspirates.velneria.topics"), null, TopicsProvider.getSelectSQLRequest(), null, null);
        setPrefStr(root, article_category, mCursor, getResources().getTextArray(R.array.search_key_pref_rubric));

        //Добавим к SettingView настройки поиска в разделе Статьи
        PreferenceCategory rubric_category = new PreferenceCategory(this);
        rubric_category.setTitle(R.string.search_pref_article);
        root.addPreference(rubric_category);

        mCursor = getContentResolver().query(Uri.parse("content://com.ipspirates.velneria.issues"), null, IssuesProvider.getSelectSQLRequest(), null, null);
        setPrefStr(root, rubric_category, mCursor, getResources().getTextArray(R.array.search_key_pref_articles));

        mCursor.close();

        return root;
    }

    /**
     * Titles come from the name column of c, or from def when c has no rows. Each title is both
     * label and key, and a box is checked unless it was saved unchecked. For example, rows "A" and
     * "B" give two boxes keyed "A" and "B".
     */
    private void setPrefStr(PreferenceScreen root, PreferenceCategory cat, Cursor c, CharSequence[] def){
        CheckBoxPreference checkboxPref;
        CharSequence[] str;

        String name;
        ArrayList<String> names = new ArrayList<String>();

        //Получим из базы заголовки и добавим в массив
        if (c.moveToFirst()) {
            do {
                name = c.getString(c.getColumnIndex(TopicsTable.rowName));
                names.add(name);
            } while (c.moveToNext());
        }

        if (names.size() > 0) {
            str = names.toArray(new String[names.size()]);
        } else {
            str = def; //Здесь установка текста по умолчанию
        }

        for (CharSequence title : str) {
            checkboxPref = new CheckBoxPreference(this);
            checkboxPref.setTitle(title);
            checkboxPref.setKey(title.toString());
            // The default true matches the one SearchView.getIntegerFromPref uses for the same
            // keys.
            checkboxPref.setChecked(root.getSharedPreferences().getBoolean(title.toString(), true));
            cat.addPreference(checkboxPref);
        }
    }
}
