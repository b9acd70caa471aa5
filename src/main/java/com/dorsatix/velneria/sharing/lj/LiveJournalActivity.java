/*
 * Lets the user sign in to LiveJournal and then publish a shared item there. onCreate builds the
 * pref wrapper, reads the SharingData payload from the intent, and shows the login form when no
 * login is stored, or the share form otherwise. The login button saves the credentials and checks
 * them on a background thread. A rejection clears them; acceptance switches to the share form with
 * an HTML preview. The share button posts the item and always closes the activity. Both network
 * actions go through executeCommand, and the mode field decides which views fillLayout binds.
 */
package com.dorsatix.velneria.sharing.lj;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.dorsatix.velneria.R;
import com.dorsatix.velneria.Utils;
import com.dorsatix.velneria.core.Request;
import com.dorsatix.velneria.facebook.SimpleFacebook;
import com.dorsatix.velneria.preference.AESObfuscator;
import com.dorsatix.velneria.preference.PreferenceObfuscator;
import com.dorsatix.velneria.sharing.lj.SimpleLiveJournal.ResponseError;
import com.dorsatix.velneria.sharing.twitter.SendTwitActivity;
import com.dorsatix.velneria.uielements.TitledActivity;

public class LiveJournalActivity extends TitledActivity implements
		View.OnClickListener {
	private static final String KEY_LOGIN_LJ = "k_l_lj";
	private static final String KEY_PASS_LJ = "k_p_lj";
	private static final int MODE_LOGIN = 1;
	private static final int MODE_SHARE = 2;
	/**
	 * Holds MODE_LOGIN or MODE_SHARE. It must be set, together with setContentView, before
	 * fillLayout runs, because fillLayout binds the views of the current layout by this value.
	 */
	private int mode;
	private EditText mLogin, mPassword;
	private Button mAuth;
	private ProgressDialog mProgress;
	private WebView mMsgTextView;
	private SendTwitActivity.SharingData mData;
	private PreferenceObfuscator pref;
	private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0 };
	private EditText mInputTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pref has to exist before getLogin below, because every credential getter and setter goes
		// through it. It wraps the default shared preferences and is keyed on the package name and
		// device id.
		pref = new PreferenceObfuscator(
				PreferenceManager.getDefaultSharedPreferences(LiveJournalActivity.this),
				new AESObfuscator(SALT, getPackageName(),
						Request.getDeviceId(LiveJournalActivity.this)));

		mData = (SendTwitActivity.SharingData) getIntent().getSerializableExtra("data");

		// Only the presence of a stored login is checked here; the saved credentials are not
		// re-verified, so a returning user goes straight to the share form.
		if (getLogin() == null) {
			setContentView(R.layout.evernote_layout);
			mode = MODE_LOGIN;
			fillLayout();
		} else {
			initMessage();
		}
	}

	/**
	 * findViewById only finds views of the layout set last, so the ids looked up for one mode
	 * would return null under the other layout.
	 */
	private void fillLayout() {
		switch (mode) {
		case MODE_LOGIN:
			mLogin = (EditText) findViewById(R.id.login_edit);
			mPassword = (EditText) findViewById(R.id.pass_edit);
			findViewById(R.id.btn_login).setOnClickListener(this);
			break;
		case MODE_SHARE:
			findViewById(R.id.evernote_share).setOnClickListener(this);
			mMsgTextView = (WebView) findViewById(R.id.evernote_msg);
			mInputTitle = (EditText)findViewById(R.id.inputTitle);
			fillMessageFromData();
			break;
		}
	}

	private String getLogin() {
		return pref.getString(KEY_LOGIN_LJ, null);
	}

	private String getPass() {
		return pref.getString(KEY_PASS_LJ, null);
	}

	/**
	 * Each setter commits on its own, so the login and the password are written in two separate
	 * commits.
	 */
	private void setLogin(String login) {
		pref.putString(KEY_LOGIN_LJ, login);
		pref.commit();
	}

	private void setPass(String pass) {
		pref.putString(KEY_PASS_LJ, pass);
		pref.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			// The credentials are saved before runAuth because its background onExecute reads them
			// back through getLogin and getPass.
			setLogin(mLogin.getText().toString());
			setPass(mPassword.getText().toString());
			runAuth();
			break;
		case R.id.evernote_share:
			postToLJ();
			break;
		}
	}

	/**
	 * Used after a rejected login; it writes null under both keys.
	 */
	private void clearLoginPass() {
		setLogin(null);
		setPass(null);
	}

	/**
	 * onExecute runs on the AsyncTask worker thread and returns the result; postExecute then
	 * receives that result on the UI thread.
	 */
	private interface ICommand {
		ResponseError onExecute();

		void postExecute(ResponseError res);
	};

	private void runAuth() {
		executeCommand(new ICommand() {

			@Override
			public void postExecute(ResponseError res) {
				// Only ERROR_ANSWER counts as failure, and any other code opens the share form.
				// When the server sent no errmsg, a generic authentication string is shown
				// instead.
				if (res.code == ResponseError.ERROR_ANSWER) {
					Utils.showToast(LiveJournalActivity.this, res.msg == null ? getString(R.string.err_authentication)
							: res.msg);
					clearLoginPass();
				} else{
					initMessage();
				}
			}

			@Override
			public ResponseError onExecute() {
				SimpleLiveJournal lj = new SimpleLiveJournal();
				return lj.authorisation(getLogin(), getPass());
			}
		});

	}

	private void showShareLayout() {
		mode = MODE_SHARE;
		setContentView(R.layout.lj_publish);
		fillLayout();
	}

	private void initMessage() {
		showShareLayout();
	}

	/**
	 * Appends only the fields that are non-null: the title as a bold link, the subtitle in
	 * italics, the picture as an image and the description. Each piece after the title is preceded
	 * by a <BR>, so data with only a description yields "<BR>" followed by the prepared text.
	 */
	private void fillMessageFromData() {
		StringBuilder sb = new StringBuilder();
		if (mData.title != null) {
			sb.append("<b><a href=\"").append(mData.getLinkToKommers())
					.append("\">").append(Utils.prepareStr(mData.title))
					.append("</a></b>");
		}
		if (mData.subTitle != null) {
			sb.append("<BR><i>").append(Utils.prepareStr(mData.subTitle))
					.append("</i>");
		}
		if (mData.filePicture != null) {
			sb.append("<BR><img src=\"").append(mData.filePicture)
					.append("\" /><BR>");
		}
		if (mData.description != null) {
			sb.append("<BR>").append(Utils.prepareStr(mData.description));
		}
		mMsgTextView.loadDataWithBaseURL("face://kommers", sb.toString(),
				"text/html", "utf-8", null);
	}

	private void showProgressDialog() {
		// Avoids stacking a second dialog while one is still showing, and never opens one on an
		// activity that is finishing.
		if ((mProgress == null || !mProgress.isShowing()) && !isFinishing()) {
			mProgress = ProgressDialog.show(this, null,
					getString(R.string.twitter_wait));
		}
	}

	private void hideProgressDialog() {
		// mProgress is kept after dismiss, so the next showProgressDialog check relies on
		// isShowing.
		if (mProgress != null) {
			mProgress.dismiss();
		}
	}

	/**
	 * Wraps a command in a new AsyncTask: the progress dialog is shown before the work, hidden
	 * after it, and only then is postExecute called. Every call starts a separate task, so
	 * repeated taps run separate requests.
	 */
	private void executeCommand(ICommand command) {
		AsyncTask<Void, Void, SimpleLiveJournal.ResponseError> mTask;
		mTask = new AsyncTask<Void, Void, SimpleLiveJournal.ResponseError>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				LiveJournalActivity.this.showProgressDialog();
			}

			@Override
			protected ResponseError doInBackground(Void... params) {
				return command.onExecute();
			}

			@Override
			protected void onPostExecute(ResponseError result) {
				super.onPostExecute(result);
				LiveJournalActivity.this.hideProgressDialog();
				command.postExecute(result);
			}

		};
		mTask.execute();
	}

	private void postToLJ() {
		executeCommand(new ICommand() {

			@Override
			public void postExecute(ResponseError res) {
				if (res.code == ResponseError.ERROR_ANSWER) {
					Utils.showToast(LiveJournalActivity.this,
							res.msg == null ? getString(R.string.toast_soz_wrong)
									: res.msg);
				} else {
					SimpleFacebook.showSuccesToast(LiveJournalActivity.this);
				}
				// Runs after both success and failure, so a failed post cannot be retried from
				// this screen.
				finish();
			}

			@Override
			public ResponseError onExecute() {
				SimpleLiveJournal lj = new SimpleLiveJournal();
				// An empty title field is passed on as is; SimpleLiveJournal.post then falls back
				// to the item's title.
				return lj.post(getLogin(), getPass(), mData, mInputTitle.getText().toString());
			}
		});

	}

}
