/*
 * Settings screen that adds a font-size preference and an "update all" entry, and binds to
 * BackgroundService so it can talk to it through a Messenger. Tapping "update all" runs a chain of
 * stages: current hashes, then news, issues, topics, themes and gallery. For each stage,
 * VersionTracker compares the local hash with the server hash. If they differ, a request is sent
 * with mMessengerInstance as replyTo, and the IncomingHandler reply saves the server hash as local
 * and starts that stage's updater; otherwise the updater starts at once. Each updater's finishLoad
 * starts the next stage unless the updater was stopped by the cancel button or an error reply.
 * When the screen stops, a change in the auto-update setting cancels or starts the scheduled
 * update.
 */
package com.dorsatix.velneria;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.helper.VersionTracker;
import com.dorsatix.velneria.updater.ArticleUpdater;
import com.dorsatix.velneria.updater.BaseUpdater;
import com.dorsatix.velneria.updater.IssuesUpdater;
import com.dorsatix.velneria.updater.OnDocumentLoadListener;
import com.dorsatix.velneria.updater.ThemesUpdater;
import com.dorsatix.velneria.updater.TopisUpdater;

public class SettingsView extends PreferenceActivity
{
    private static final String TAG = "Settings";
    /**
     * Auto-update flag as of the last check; refreshSettings compares it with the freshly loaded
     * value to detect a toggle.
     */
    boolean autoUpdate;
    private VersionTracker mVersionTracker;
    /**
     * Null until onServiceConnected runs, so updateAll does nothing if tapped before the service
     * is bound.
     */
    private Messenger mMessenger;
    /**
     * Passed as replyTo in every request and handed to each updater, so service replies arrive in
     * IncomingHandler on the thread that created this activity.
     */
    final Messenger mMessengerInstance = new Messenger(new IncomingHandler());
    private ProgressDialog mProgressDialog;
    private IssuesUpdater updater;
    /**
     * Updater of the stage now running; the cancel button and error replies stop it, and each
     * finishLoad checks it to decide whether to go on.
     */
    private BaseUpdater currentUpdater;
    private TopisUpdater topicUpdater;
    private ThemesUpdater themesUpdater;
    /**
     * Set by the cancel button and reset when a new run starts; while true, IncomingHandler
     * ignores every reply.
     */
    private boolean mCancelled;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        addPreferencesFromResource(R.xml.preferences);

        // Snapshot taken before the user can edit anything, so refreshSettings can tell whether
        // the setting changed.
        autoUpdate = ClientState.isAutoUpdate();

        init();
    }

    private void init()
    {
        mVersionTracker = new VersionTracker(SettingsView.this);

        // Built in code and appended after the preferences loaded from XML, so it shows below
        // them.
        Preference customPref = new PreferenceFontSize(this, null);
        customPref.setTitle(R.string.settings_font_size);

        PreferenceScreen root = this.getPreferenceScreen
                ();
        root.addPreference(customPref);

        Preference updateAll = new Preference(SettingsView.this);
        updateAll.setTitle(R.string.settings_update_all);
        updateAll.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                updateAll();
                // Returning false lets the default click handling continue after the chain has
                // been started.
                return false;
            }
        });
        root.addPreference(updateAll);
        // Bound through the application context, and unbound through the same context in onDestroy
        // so the pair matches.
        getApplicationContext().bindService(new Intent(SettingsView.this, BackgroundService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onStop() {
        super.onStop();
        refreshSettings();
    }

    private void refreshSettings()
    {
        // Reloads the stored settings before comparing. For example, autoUpdate true and isAuto
        // false cancels the pending schedule; false to true starts a new one; the same value on
        // both sides does nothing.
        ClientState.loadSettings(Launcher.getPreference(this));

        final boolean isAuto = ClientState.isAutoUpdate();

        if (autoUpdate != isAuto)
        {
            if (autoUpdate)
            {
                Main.cancelShedule(this, ClientState.getPending());
            }
            else
            {
                Main.startSheduleUpdateHash(this, false);
            }
        }
        // Stored so the next onStop compares against the value that was just acted on.
        autoUpdate = isAuto;
    }

    private void updateAll() {
        if (mMessenger != null) {
            sendHashesMessage();
        }
    }

    private void showProgress() {
        // A new dialog is built only when none is showing, so several stages calling showProgress
        // share one dialog.
        if (mProgressDialog == null || !mProgressDialog.isShowing()) {
            mProgressDialog = new ProgressDialog(SettingsView.this);
            // Back cannot dismiss it; only the Cancel button ends it, and that button also stops
            // the running stage.
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.share_cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Set before stopLoad, so replies that are already on their way are discarded
                    // by IncomingHandler.
                    mCancelled = true;
                    mProgressDialog.dismiss();
                    if (currentUpdater != null)
                    {
                        currentUpdater.stopLoad();
                    }

                }
            });
            mProgressDialog.show();
        }
    }


    private void hideProgress() {
        // The dismissed dialog stays in the field; because isShowing is then false, the next
        // showProgress replaces it.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void sendHashesMessage() {

        if (mMessenger != null) {
            // Reset here so a run started after a cancel is not ignored by the handler.
            mCancelled = false;
            showProgress();
            Bundle b = new Bundle();
            b.putString("request_name", "GetCurrentHashes");
            // what, arg1 and arg2 are all 0; the service tells requests apart by the
            // "request_name" entry in the bundle.
            Message m = Message.obtain(null, 0, 0, 0);
            m.setData(b);
            m.replyTo = mMessengerInstance;
            try {
                mMessenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // From this point updateAll can send requests; the tracker is also opened for reading.
            mMessenger = new Messenger(service);
            mVersionTracker.openRead();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unbindService(mConnection);
    }


    /**
     * Sorts replies by msg.what: 0 is a completed request, 5 and 6 are errors, and -1 only means
     * the request is still running.
     */
    class IncomingHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive while the activity is finishing, or after the user cancelled,
            // are dropped, so no dialog or updater runs against a closing or cancelled chain.
            if (isFinishing() || mCancelled) {
                return;
            }
            switch (msg.what) {
                case 0:
                    Log.d("KOMM", "OK");
                    // Replies to document batches, whose request_doc_name starts with
                    // "GetDocsByDocIDList", are passed to the current updater before the
                    // request_name checks.
                    if (msg.getData().getString("request_doc_name") != null && msg.getData().getString("request_doc_name").startsWith("GetDocsByDocIDList") && currentUpdater != null)
                    {
                        currentUpdater.onLoad();
                    }
                    // The service sends request_name back, and each known name moves the chain on.
                    // A list reply saves the server hash as local and then starts that stage's
                    // updater.
                    if (msg.getData().getString("request_name").equals("GetNewsAllList")){
                        updateNewsHash();
                        postUpdateNewsHash();
                    } else if (msg.getData().getString("request_name").equals("GetCurrentHashes")){
                        // The hashes reply starts the chain at the news stage.
                        sendRequestUpdateNews();
                    } else if (msg.getData().getString("request_name").equals("GetCurrentIssues")){
                        updateIssuesHash();
                        postLoadHashIssues();
                    } else if (msg.getData().getString("request_name").equals("GetEventGallery")){
                        updatePhotoHash();
                        hideProgress();
                        showSuccesDialog();
                    } else if (msg.getData().getString("request_name").startsWith("GetDocsByIssue")) {
                        // Names such as "GetDocsByIssue/12" carry the id after the slash:
                        // split("/")[1] gives "12", which Integer.valueOf turns into 12 for the
                        // local hash update and then article loading for that issue.
                        String issues = msg.getData().getString("request_name").split("/")[1];
                        Log.d(TAG, "issues : " + issues);
                        // Set only once postLoadHashIssues has created the issues updater; before
                        // that the reply is ignored.
                        if (updater != null)
                        {
                            updater.updateRubricLocalHash(Integer.valueOf(issues));
                            updater.articleLoader(Integer.valueOf(issues));
                        }

                    } else if (msg.getData().getString("request_name").equals("GetRubrics")){
                        updateTopisHash();
                        postLoadHashTopics();
                    } else if (msg.getData().getString("request_name").startsWith("GetDocsByRubric")) {
                        String topicId = msg.getData().getString("request_name").split("/")[1];
                        Log.d(TAG, "topicId : " + topicId);
                        if (topicUpdater != null)
                        {
                            topicUpdater.updateRubricLocalHash(Integer.valueOf(topicId));
                            topicUpdater.articleLoader(Integer.valueOf(topicId));
                        }

                    } else if (msg.getData().getString("request_name").equals("GetActiveThemes")){
                        updateThemesHash();
                        postLoadHashThemes();
                    } else if (msg.getData().getString("request_name").startsWith("GetDocsForTheme")) {
                        String themesId = msg.getData().getString("request_name").split("/")[1];
                        Log.d(TAG, "themesId : " + themesId);
                        if (themesUpdater != null)
                        {
                            themesUpdater.updateThemeLocalHash(Integer.valueOf(themesId));
                            themesUpdater.articleLoader(Integer.valueOf(themesId));
                        }

                    } else {
                        Log.d("KOMM", "DOWNLOADED");
                    }
                    break;

                // Both error codes are handled the same way: progress closes, a message for the
                // code is shown, and the running stage is stopped.
                case 6:
                case 5:
                    hideProgress();
                    showErrorDialog(msg.what);
                    if (currentUpdater != null)
                    {
                        currentUpdater.stopLoad();
                    }
                    break;

                // Only logged; this is the last case, so the missing break has no effect.
                case -1:
                    Log.d("KOMM", "IN PROGRESS");
            }
        }
    }


    private void showErrorDialog(int error) {

        AlertDialog.Builder adb = new AlertDialog.Builder(SettingsView.this);
        // ToastHelper turns the numeric error code into a string resource id.
        adb.setMessage(getString(ToastHelper.getStringRes(error, true)));

        adb.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // OK starts the whole chain again from the hashes request, not from the stage that
                // failed.
                updateAll();
            }
        });
        adb.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        adb.create().show();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true marks the Home key as handled, so super is not called for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Each update*Hash method follows the same steps: open for writing, copy the server hash into
     * the local slot, commit. After that, the matching *HashDiffer check reports no difference.
     * The news hash depends on the days-to-update setting.
     */
    private void updateNewsHash(){
        mVersionTracker.openWrite();
        mVersionTracker.setLocalNewsHash(mVersionTracker.getServerNewsHash(ClientState.getDaysToUpdate(SettingsView.this)));
        mVersionTracker.commit();
    }

    private void updateIssuesHash(){
        mVersionTracker.openWrite();
        mVersionTracker.setLocalIssuesHash(mVersionTracker.getServerIssuesHash());
        mVersionTracker.commit();
    }

    private void updatePhotoHash(){
        mVersionTracker.openWrite();
        mVersionTracker.setLocalGalleryHash(mVersionTracker.getServerGalleryHash());
        mVersionTracker.commit();
    }

    private void updateTopisHash(){
        mVersionTracker.openWrite();
        mVersionTracker.setLocalRubricsHash(mVersionTracker.getServerRubricsHash());
        mVersionTracker.commit();
    }

    private void updateThemesHash(){
        mVersionTracker.openWrite();
        mVersionTracker.setLocalThemesHash(mVersionTracker.getServerThemesHash());
        mVersionTracker.commit();
    }

    /**
     * News stage: if the hash differs, asks for the news list for the configured number of days;
     * the reply handler saves the hash and calls postUpdateNewsHash. Otherwise it calls
     * postUpdateNewsHash directly.
     */
    private synchronized void sendRequestUpdateNews() {
        Log.d("Settings", "load news..");
        // Reopened for reading before each comparison, the same as in every later stage.
        mVersionTracker.openRead();
        if (mVersionTracker.newsHashDiffer()) {
            showProgress();
            Bundle b = new Bundle();
            b.putString("request_name", "GetNewsAllList");
            b.putString("request_aux_name", ClientState.getDaysToUpdate(SettingsView.this));
            Message m = Message.obtain(null, 0, 0, 0);
            m.setData(b);
            m.replyTo = mMessengerInstance;
            try {
                mMessenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            postUpdateNewsHash();
        }
    }

    private void postUpdateNewsHash() {
        // A new updater is created for each run and stored as currentUpdater, so Cancel and error
        // replies stop this one.
        ArticleUpdater updater = new ArticleUpdater(SettingsView.this, mMessenger, mMessengerInstance);
        currentUpdater = updater;
        updater.setOnDocumentListener(new OnDocumentLoadListener() {

            @Override
            public void finishLoad() {
                Log.e("Load", "finish");
                // If the updater was stopped, the chain ends here and no later stage starts.
                if (!currentUpdater.isStop()){
                    loadIssues();
                }
            }
        });
        updater.update();
    }

    private synchronized void loadIssues() {
        Log.d("Settings", "load issues..");
        mVersionTracker.openRead();
        // Unlike the other stages, this one also requires a bound messenger; without one it skips
        // the request and goes straight to the issues updater.
        if (mVersionTracker.issuesHashDiffer() && mMessenger != null) {
            showProgress();
            Bundle b = new Bundle();
            b.putString("request_name", "GetCurrentIssues");
            Message m = Message.obtain(null, 0, 0, 0);
            m.setData(b);
            m.replyTo = mMessengerInstance;
            try {
                mMessenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            postLoadHashIssues();
        }
    }

    private void postLoadHashIssues() {
        // Kept in a field so later "GetDocsByIssue/<id>" replies can reach this updater.
        updater = new IssuesUpdater(SettingsView.this, mMessenger, mMessengerInstance);
        currentUpdater = updater;
        updater.setOnDocumentListener(new OnDocumentLoadListener() {

            @Override
            public void finishLoad() {
                Log.e("Load", "finish Issues");
                if (!currentUpdater.isStop()){
                    loadTopics();
                }
            }
        });
        updater.updateIssues();
    }

    /**
     * Only forwards to sendLoadTopics, which runs the topics stage.
     */
    private void loadTopics() {
        sendLoadTopics();
    }

    private synchronized void sendLoadTopics() {
        Log.d("Settings", "load topics..");
        mVersionTracker.openRead();
        // Topics use the rubrics hash; a difference sends "GetRubrics", whose reply saves the hash
        // and calls postLoadHashTopics.
        if (mVersionTracker.rubricsHashDiffer()) {
            showProgress();
            Bundle b = new Bundle();
            b.putString("request_name", "GetRubrics");
            Message m = Message.obtain(null, 0, 0, 0);
            m.setData(b);
            m.replyTo = mMessengerInstance;
            try {
                mMessenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            postLoadHashTopics();
        }
    }

    private void postLoadHashTopics() {
        // Kept so "GetDocsByRubric/<id>" replies can be sent to it by topic id.
        topicUpdater = new TopisUpdater(SettingsView.this, mMessenger, mMessengerInstance);
        currentUpdater = topicUpdater;
        topicUpdater.setOnDocumentListener(new OnDocumentLoadListener() {

            @Override
            public void finishLoad() {
                Log.e("Load", "finish Topics");
                if (!currentUpdater.isStop()){
                    loadTehemes();
                }
            }
        });
        topicUpdater.updateTopics();
    }

    private synchronized void loadTehemes() {
        Log.d("Settings", "Themes photos..");
        mVersionTracker.openRead();
        // A difference sends "GetActiveThemes"; the reply saves the themes hash and then calls
        // postLoadHashThemes.
        if (mVersionTracker.themesHashDiffer()) {
            showProgress();
            Bundle b = new Bundle();
            b.putString("request_name", "GetActiveThemes");
            Message m = Message.obtain(null, 0, 0, 0);
            m.setData(b);
            m.replyTo = mMessengerInstance;
            try {
                mMessenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            postLoadHashThemes();
        }
    }

    private synchronized void postLoadHashThemes() {
        // Kept so "GetDocsForTheme/<id>" replies reach it; the handler calls updateThemeLocalHash
        // here, not updateRubricLocalHash.
        themesUpdater = new ThemesUpdater(SettingsView.this, mMessenger, mMessengerInstance);
        currentUpdater = themesUpdater;
        themesUpdater.setOnDocumentListener(new OnDocumentLoadListener() {
            @Override
            public void finishLoad() {
                Log.e("Load", "finish Themes");
                if (!currentUpdater.isStop()){
                    loadPhotos();
                }
            }
        });
        themesUpdater.updateThemes();
    }

    /**
     * Last stage, with no updater: the success dialog appears either here, when the gallery hash
     * matches, or in the handler once the "GetEventGallery" reply has saved the new hash.
     */
    private synchronized void loadPhotos() {
        Log.d("Settings", "load photos..");
        mVersionTracker.openRead();
        if (mVersionTracker.galleryHashDiffer()) {
            showProgress();
            Bundle b = new Bundle();
            b.putString("request_name", "GetEventGallery");
            Message m = Message.obtain(null, 0, 0, 0);
            m.setData(b);
            m.replyTo = mMessengerInstance;
            try {
                mMessenger.send(m);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            hideProgress();

            showSuccesDialog();
        }
    }

    /**
     * Closes the chain. The OK listener is empty because AlertDialog buttons close the dialog on
     * their own.
     */
    private void showSuccesDialog() {

        AlertDialog.Builder adb = new AlertDialog.Builder(SettingsView.this);
        adb.setMessage(getString(R.string.update_msg_succes));

        adb.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        adb.create().show();
    }
}
