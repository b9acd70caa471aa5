/*
 * Shares an article, passed in as SharingData, as a note in the user's Evernote account. With no
 * stored login, the activity shows a login form. Pressing login stores the typed credentials and
 * starts setup, which is the same path taken at once when a login is already stored. Setup runs on
 * a background thread: it checks the protocol version, authenticates, and builds a NoteStore
 * client for the user's shard; on success it swaps to a share layout that previews the article in
 * a WebView. The share button sends the note in the background and then closes the activity. The
 * userStore, noteStore and authToken fields are filled by setupApi and read later by sendNote. Any
 * setup error clears the stored credentials and finishes the activity.
 */
package com.dorsatix.velneria.sharing.evernote.edam;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.User;
import com.evernote.edam.userstore.AuthenticationResult;
import com.evernote.edam.userstore.UserStore;
import com.dorsatix.velneria.R;
import com.dorsatix.velneria.Utils;
import com.dorsatix.velneria.facebook.SimpleFacebook;
import com.dorsatix.velneria.sharing.twitter.SendTwitActivity;
import com.dorsatix.velneria.uielements.TitledActivity;

import java.io.File;

import com.evernote.thrift.protocol.TBinaryProtocol;

/**
 * Shares an article to Evernote, logging in with the stored user name and password.
 */
public class SimpleEvernote extends TitledActivity implements View.OnClickListener {

    private static final String TAG = "HelloEDAM";
    private static final String EVERNOTE_HOST = "www.evernote.com";
    private static final String USER_AGENT = "Kommersan 1.19";
    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    private static final String APP_DATA_PATH = "/Velneria_cache/evernote/";
    /**
     * Keys under which the typed user name and password are kept in the default shared
     * preferences.
     */
    private static final String KEY_LOGIN_EVERNOTE = "k_l_e";
    private static final String KEY_PASS_EVERNOTE = "k_p_e";

    private static final String USERSTORE_URL = "https://" + EVERNOTE_HOST + "/edam/user";

    /**
     * The note body built in sendNote is placed between this prefix and NOTE_SUFFIX to form the
     * note content.
     */
    private static final String NOTE_PREFIX = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
            + "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">"
            + "<en-note>";
    private static final String NOTE_SUFFIX = "</en-note>";

    /**
     * The user's shard id is appended to this base in setupApi; for example, shard "s1" gives
     * ".../edam/note/s1".
     */
    private static final String NOTESTORE_URL_BASE = "https://" + EVERNOTE_HOST + "/edam/note/";

    /**
     * Modes select which views fillLayout binds and which layout is on screen.
     */
    private static final int MODE_LOGIN = 1;
    private static final int MODE_SHARE = 2;
    
    /**
     * Error codes handed to parseError, which picks the toast to show from them.
     */
    private static final int ERROR_VERSION = 1;
    private static final int ERROR_AUTH = 2;
    private static final int ERROR_INIT_API = 3;
    private static final int ERROR_PUBLISH = 4;
    
    private EditText mInputTitle;
    private WebView mMsgTextView;
    private UserStore.Client userStore;
    private NoteStore.Client noteStore;
    private String authToken;
    private EditText mLogin;
    private EditText mPassword;
    private Button mAuth;
    private String fileName;
    private String filePath;
    private String mimeType;
    private static final int SELECT_IMAGE = 1;
    private int mode;
    private ProgressDialog mProgress;
    /**
     * Read by fillNote and sendNote. It comes from the intent extra "data", so that extra must be
     * present before either runs.
     */
    private SendTwitActivity.SharingData mData;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mData = (SendTwitActivity.SharingData) getIntent().getSerializableExtra("data");
        // A null login means the user has not logged in yet, or parseError cleared the credentials
        // after a failure.
        if (getLogin() == null) {// login
            setContentView(R.layout.evernote_layout);
            mode = MODE_LOGIN;
            postCreate();
        } else {
            runInitEvernote();
        }
    }

    private void postCreate() {
        fillLayout();
    }

    
    private void fillLayout() {
       // Must run after the matching setContentView call, because findViewById only searches the
       // layout currently shown.
       switch (mode) {
        case MODE_LOGIN:
            mLogin = (EditText) findViewById(R.id.login_edit);
            mPassword = (EditText) findViewById(R.id.pass_edit);
            findViewById(R.id.btn_login).setOnClickListener(this);
            break;
        case MODE_SHARE:
            findViewById(R.id.evernote_share).setOnClickListener(this);
            mMsgTextView = (WebView) findViewById(R.id.evernote_msg);
            mInputTitle = (EditText) findViewById(R.id.inputTitle);
            fillNote();
            break;
        default:
            break;
        }
    }

    private String getLogin() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_LOGIN_EVERNOTE, null);
    }
    
    private String getPass() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString(KEY_PASS_EVERNOTE, null);
    }
    
    private void setLogin(String login) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(KEY_LOGIN_EVERNOTE, login).commit();
    }
    
    private void setPass(String pass) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString(KEY_PASS_EVERNOTE, pass).commit();
    }
    
    /**
     * Posts to the UI thread because setupApi calls this from doInBackground. Every code,
     * including ERROR_PUBLISH, which shows no toast, clears both credentials and finishes, so the
     * next launch shows the login form again.
     */
    private void parseError(final int errorCode) {
        final Context evernote = this;
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                switch (errorCode) {
                case ERROR_VERSION:
                    Log.e(TAG, getString(R.string.err_protocol_version));
                    Toast.makeText(evernote, R.string.err_protocol_version, Toast.LENGTH_LONG).show();
                    break;
                case ERROR_AUTH:
                    Toast.makeText(evernote, R.string.err_authentication, Toast.LENGTH_LONG).show();
                    break;
                case ERROR_INIT_API:
                    Toast.makeText(evernote, R.string.err_api_setup, Toast.LENGTH_LONG).show();
                    break;
                case ERROR_PUBLISH:
                    break;
                default:
                    break;
                }
                setLogin(null);
                setPass(null);
                finish();
            }
        });
    }

    /**
     * The result is handled in onPostExecute on the UI thread. On false nothing more is done
     * there, because parseError has already scheduled finish.
     */
    private void runInitEvernote() {
        AsyncTask<Void, Void, Boolean> mTask = new AsyncTask<Void, Void, Boolean>() {
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }
            
            @Override
            protected Boolean doInBackground(Void... params) {
                return setupApi();
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                hideProgressDialog();
                if (result) {
                    showShareLayout();
                }
            }
        };
        mTask.execute();
    }

    private boolean setupApi() {
        boolean success = true;
           // Set up the UserStore
        try {
            // A system property can replace the UserStore URL. The HTTP transport is given the
            // directory under external storage from getTempDir.
            TAndroidHttpClient userStoreTrans = new TAndroidHttpClient(System.getProperty("velneria.v1.evernoteUserStoreUrl", USERSTORE_URL), USER_AGENT, getTempDir());
            TBinaryProtocol userStoreProt = new TBinaryProtocol(userStoreTrans);
            setUserStore(new UserStore.Client(userStoreProt, userStoreProt));
        
            // Check that the server accepts the protocol version
            boolean versionOk = userStore.checkVersion("Velneria ", (short) 1, (short) 19);
        
            if (!versionOk) {
                parseError(ERROR_VERSION);
                success = false;
            } else {
            // Authenticate using the stored user name and password
                AuthenticationResult authResult = null;
            try {
                // A bad login returns false directly. Any other exception, such as a network
                // failure, falls to the outer catch and becomes ERROR_INIT_API.
                authResult = getUserStore().authenticate(getLogin(), getPass(), CONSUMER_KEY, CONSUMER_SECRET, true);                   
            } catch (EDAMUserException ex) {
                Log.e(TAG, getString(R.string.err_authentication), ex);
                parseError(ERROR_AUTH);
                return false;
            }  
        
            User user = authResult.getUser();
        
            // The token is stored for sendNote, which passes it to createNote.
            setAuthToken(authResult.getAuthenticationToken());

            // Set up the NoteStore
            String noteStoreUrl = System.getProperty("velneria.v1.evernoteNoteStoreUrl", NOTESTORE_URL_BASE) + user.getShardId();
            TAndroidHttpClient noteStoreTrans = new TAndroidHttpClient(noteStoreUrl, USER_AGENT, getTempDir());
            TBinaryProtocol noteStoreProt = new TBinaryProtocol(noteStoreTrans);
            setNoteStore(new NoteStore.Client(noteStoreProt, noteStoreProt));
            } 
        } catch (Throwable t) {
            Log.e(TAG, getString(R.string.err_api_setup), t);
            parseError(ERROR_INIT_API);
            success = false;
        }
        return success;
    }

    private UserStore.Client getUserStore() {
        return userStore;
    }

    private void setUserStore(UserStore.Client userStore) {
        this.userStore = userStore;
    }

    private NoteStore.Client getNoteStore() {
        return noteStore;
    }

    private void setNoteStore(NoteStore.Client noteStore) {
        this.noteStore = noteStore;
    }

    private String getAuthToken() {
        return authToken;
    }

    private void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    private File getTempDir() {
        return new File(Environment.getExternalStorageDirectory(), APP_DATA_PATH);
    }

    private void showShareLayout() {
        mode = MODE_SHARE;
        setContentView(R.layout.evernote_publish);
        fillLayout();
    }


    private void showProgressDialog() {
        // Prevents a second dialog when one is already showing, and prevents showing a dialog over
        // an activity that is finishing.
        if ((mProgress == null || !mProgress.isShowing()) && !isFinishing()) {
            mProgress = ProgressDialog.show(this, null, getString(R.string.twitter_wait));
        }
    }

    private void hideProgressDialog() {
        // mProgress is dismissed but kept, so showProgressDialog's isShowing check lets a new
        // dialog replace it.
        if (mProgress != null) {
            mProgress.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_login:
            // The typed values are saved before they are verified, even when empty; a failed setup
            // clears them again through parseError.
            setLogin(mLogin.getText().toString());
            setPass(mPassword.getText().toString());
            runInitEvernote();
            break;
        case R.id.evernote_share:
            runNoteTask();
            break;
        default:
            break;
        }
    }

    private void runNoteTask() {
        AsyncTask<Void, Void, Boolean> mTask = new AsyncTask<Void, Void, Boolean>() {
            
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }
            
            @Override
            protected Boolean doInBackground(Void... params) {
                return sendNote();
            }
            
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                hideProgressDialog();
                if (result) {
                    SimpleFacebook.showSuccesToast(SimpleEvernote.this);
                } else {
                    SimpleFacebook.showUnSuccesToast(SimpleEvernote.this);
                }
                // The activity closes after the success or failure toast, whichever result came
                // back.
                finish();
            }
        };
        mTask.execute();
    }

    private boolean sendNote() {
        // The client is null if setup never finished, and then this returns false, which leads to
        // the failure toast.
        if (getNoteStore() != null) {
            try {
                
                Note note = new Note();
                note.setTitle(Utils.prepareStr(mData.title));
                
                StringBuilder sb = new StringBuilder();
                // The text the user typed is HTML-escaped, while the article fields below go
                // through Utils.prepareStr instead.
                String title = mInputTitle.getText().toString();
                if (!TextUtils.isEmpty(title)) {
                    sb.append(TextUtils.htmlEncode(title)).append("<br/>");
                }

                if (mData.title != null) {
                    sb.append("<h1><a href=\"").append(mData.getLinkToKommers())
                    .append("\">").append(Utils.prepareStr(mData.title))
                    .append("</a></h1>");
                }
                if (mData.subTitle != null) {
                    sb.append("<i>").append(Utils.prepareStr(mData.subTitle)).append("</i><br/>");
                }
                if (mData.link != null) {
                    // The note uses mData.link as the image source, while the preview in fillNote
                    // uses mData.filePicture.
                    sb.append("<img src=\"").append(mData.link).append("\" /><br/>");
                }
                if (mData.description != null) {
                    sb.append(Utils.prepareStr(mData.description)).append("<br/>");
                }
                sb.append("<br/>").append("Опубликовано с помощью: <a href=\"https://market.android.com/details?id=com.dorsatix.velneria\">Коммерсантъ  Mobile</a>");
                String content = NOTE_PREFIX + sb.toString() + NOTE_SUFFIX;
                note.setContent(content);

                // Any error from createNote is logged and the method returns false.
                getNoteStore().createNote(getAuthToken(), note);
                return true;
            } catch (Throwable t) {
                Log.e(TAG, "Error create note:", t);
            }
        }
        return false;
    }
    
    /**
     * Builds a preview of the article with the same fields as the note, but with different tags
     * and the local picture, and loads it into the WebView with a custom base URL.
     */
    private void fillNote() {
        StringBuilder sb = new StringBuilder();
        if (mData.title != null) {
            sb.append("<b><a href=\"").append(mData.getLinkToKommers()).append("\">").append(Utils.prepareStr(mData.title))
              .append("</a></b>");
        }
        if (mData.subTitle != null) {
            sb.append("<BR><i>").append(Utils.prepareStr(mData.subTitle)).append("</i>");
        }
        if (mData.filePicture != null) {
            sb.append("<BR><img src=\"").append(mData.filePicture).append("\" /><BR>");
        }
        if (mData.description != null) {
            sb.append("<BR>").append(Utils.prepareStr(mData.description));
        }
        mMsgTextView.loadDataWithBaseURL("face://kommers", sb.toString(),
                "text/html", "utf-8", null);
    }
}
