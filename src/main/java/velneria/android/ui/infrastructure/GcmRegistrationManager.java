/*
 * Keeps the device's GCM registration up to date with the backend. The manager first checks Google
 * Play Services. It then asks the backend, through a RegistrationIdReceiver on the page's
 * IPageConnectivity, for the saved token and app version. If the token is missing or the version
 * differs from the installed versionCode, it registers with GoogleCloudMessaging on an AsyncTask
 * and sends the new token back through a second receiver. A failed registration or save schedules
 * a retry on the activity's decor view until stop is called. The static Play Services flag is
 * shared by all instances and reset by each constructor.
 */
package velneria.android.ui.infrastructure;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.connectivitylayer.Connectivity;
import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.helpers.ResponseHeaderHelper;
import velneria.android.ui.modelmanagers.CleverReceiver;
import velneria.android.ui.modelmanagers.IPageConnectivity;

import org.omich.velo.handlers.IListenerBoolean;

import timber.log.Timber;

public final class GcmRegistrationManager {
    @Nonnull
    private static final String LOG_TAG = GcmRegistrationManager.class.getCanonicalName();
    @Nonnull
    private static final String EMPTY_STRING = "";

    /**
     * Request code handed to the Play Services error dialog, so the resolution result comes back
     * to the activity under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Delay in milliseconds (5 * 1000 = 5000) before tryToGetGcmTokenLater re-runs the update.
     */
    private static final int RETRY_DELAY = 5 * 1000;

    /**
     * Static flag: once a check succeeds, later checkPlayServices calls skip the query, even from
     * other instances. Failed checks leave it false, so the next call asks again.
     */
    private static boolean mIsPlayServiceChecked;
    /**
     * Page id under which both receivers register their listeners; stop removes every listener of
     * this page.
     */
    private final int mIncrementalPageId;
    /**
     * True from the moment a round starts until one of its callbacks clears it; a second update
     * call during a round returns at once.
     */
    private boolean mIsReceiving;
    /**
     * Set by stop; after that, failures no longer schedule a retry.
     */
    private boolean mIsStopped;

    @Nonnull
    private final Activity mActivity;
    @Nonnull
    private final IPageConnectivity mPageConnectivity;
    @Nonnull
    private final Runnable mGetAgainRunnable = new Runnable() {
        @Override
        public void run() {
            updateGcmRegistrationIdIfNecessary();
        }
    };

    public GcmRegistrationManager(
        @Nonnull final Activity activity,
        @Nonnull final IPageConnectivity pageConnectivity,
        final int incrementalPageId) {
        Timber.tag(LOG_TAG);

        mActivity = activity;
        mPageConnectivity = pageConnectivity;
        mIncrementalPageId = incrementalPageId;
        // Resets the shared flag, so that each new manager checks Play Services again.
        mIsPlayServiceChecked = false;
    }

    /**
     * Cancels a pending retry and removes this page's listeners. A registration AsyncTask already
     * running is not cancelled, but mIsStopped keeps it from scheduling another retry.
     */
    public void stop() {
        mIsStopped = true;
        mActivity.getWindow().getDecorView().removeCallbacks(mGetAgainRunnable);
        mPageConnectivity.removeListenersOfPage(mIncrementalPageId);
    }

    /**
     * Returns true when Play Services is available or an earlier check already succeeded. On a
     * user-recoverable error it shows the error dialog and returns false; on any other error it
     * only logs and returns false.
     */
    public static boolean checkPlayServices(@Nonnull final Activity context) {
        if (!mIsPlayServiceChecked) {
            final int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                    GooglePlayServicesUtil.getErrorDialog(resultCode, context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    return false;
                } else {
                    Timber.i("This device is not supported.");
                    return false;
                }
            }

            mIsPlayServiceChecked = true;
        }

        return true;
    }

    /**
     * Gives up quietly if a round is in progress or the package info can't be read. Otherwise it
     * runs the query round described in the handler below.
     */
    public void updateGcmRegistrationIdIfNecessary() {
        if (mIsReceiving) {
            return;
        }

        final int currentAppVersion;
        try {
            currentAppVersion = getAppVersion(mActivity);
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }

        if (checkPlayServices(mActivity)) {
            // The query receiver sends EMPTY_STRING as the token and, through UNSET_APP_VERSION,
            // an empty version string. The reply's token and version are then compared with the
            // installed versionCode.
            final RegistrationIdReceiver idReceiver = new RegistrationIdReceiver(mPageConnectivity, mIncrementalPageId, EMPTY_STRING, RegistrationIdReceiver.UNSET_APP_VERSION, new IRegistrationReceiverListener() {
                @Override
                public void handleSuccess(@Nullable final String gcmToken, final int savedVersion) {
                    // Example: the reply carries version 12 but the installed version is 13, so
                    // the device re-registers. A non-empty token with version 13 on both sides
                    // only ends the round.
                    if ((gcmToken == null) || gcmToken.isEmpty() || (currentAppVersion != savedVersion)) {
                        updateRegistrationId(currentAppVersion, new IListenerBoolean() {
                            @Override
                            public void handle(final boolean success) {
                                mIsReceiving = false;
                                if (!success) {
                                    tryToGetGcmTokenLater();
                                }
                            }
                        });
                    } else {
                        mIsReceiving = false;
                    }
                }

                @Override
                public void handleError() {
                    // A failed query only ends the round. Only a failed registration or save
                    // schedules a retry.
                    mIsReceiving = false;
                }
            });

            // Set before loadData, so that a callback arriving during loadData clears the flag
            // rather than being overwritten by it.
            mIsReceiving = true;
            idReceiver.loadData();
        } else {
            Timber.i("SplashScreenActivity. No valid Google Play Services APK found.");
        }
    }

    /**
     * Posts the shared runnable to the activity's decor view, so the retry runs on the UI thread
     * after RETRY_DELAY.
     */
    private void tryToGetGcmTokenLater() {
        if (!mIsStopped) {
            mActivity.getWindow().getDecorView().postDelayed(mGetAgainRunnable, RETRY_DELAY);
        }
    }

    /**
     * GoogleCloudMessaging.register blocks on the network, so it runs in doInBackground. An
     * IOException leaves the token null. onPostExecute, back on the UI thread, reports false for
     * null or passes the token on to saveGcmTokenToBl.
     */
    private void updateRegistrationId(
        final int currentAppVersion,
        @Nonnull final IListenerBoolean callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(final Void... params) {
                final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(mActivity);
                String gcmToken = null;

                try {
                    gcmToken = gcm.register(getGcmSenderId());
                } catch (IOException ignored) {
                }

                return gcmToken;
            }

            @Override
            protected void onPostExecute(@Nullable final String gcmToken) {
                if (gcmToken == null) {
                    callback.handle(false);
                } else {
                    saveGcmTokenToBl(gcmToken, currentAppVersion, callback);
                }
            }
        }.execute();
    }

    /**
     * Sends the new token with the current version. Any loaded reply counts as success, and its
     * content is ignored. An error reports false, which leads the caller to retry.
     */
    private void saveGcmTokenToBl(
        @Nonnull final String gcmToken,
        final int appVersion,
        @Nonnull final IListenerBoolean callback) {
        final RegistrationIdReceiver idReceiver = new RegistrationIdReceiver(mPageConnectivity, mIncrementalPageId, gcmToken, appVersion, new IRegistrationReceiverListener() {
            @Override
            public void handleSuccess(@Nullable final String gcmToken, final int savedVersion) {
                callback.handle(true);
            }

            @Override
            public void handleError() {
                callback.handle(false);
            }
        });

        idReceiver.loadData();
    }

    private String getGcmSenderId() {
        return mActivity.getString(R.string.kom_gcm_sender_id);
    }

    /**
     * Reads versionCode for this package. NameNotFoundException is left to the caller, which then
     * skips the update.
     */
    private static int getAppVersion(final Context context) throws PackageManager.NameNotFoundException {
        final PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        return packageInfo.versionCode;
    }

    /**
     * Runs in DONT_CALL_CASHE_IF_HAVE_INTERNET mode: it asks the network first and falls back to
     * the cache only when the network reply is not loaded. Each instance carries the token and
     * version it sends.
     */
    private static class RegistrationIdReceiver extends CleverReceiver<Types.ModelAPNToken> {
        /**
         * A response header with this error code is still accepted as loaded data.
         */
        private static final int NO_PARAMETER_ERROR = 900;
        /**
         * Marks "no version". It is sent as an empty string, and an empty or null version in a
         * reply is read back as this value.
         */
        public static final int UNSET_APP_VERSION = -1;

        private final int mIncrementalPageId;
        @Nullable
        private final String mGcmToken;
        private final int mAppVersion;
        @Nonnull
        private final IRegistrationReceiverListener mHandler;

        public RegistrationIdReceiver(
            @Nonnull final IPageConnectivity pageConnectivity,
            final int incrementalPageId,
            @Nullable final String gcmToken,
            final int appVersion,
            @Nonnull final IRegistrationReceiverListener successHandler) {
            super(pageConnectivity, true, CleverReceiver.DONT_CALL_CASHE_IF_HAVE_INTERNET);

            mIncrementalPageId = incrementalPageId;
            mGcmToken = gcmToken;
            mAppVersion = appVersion;
            mHandler = successHandler;
        }

        public void loadData() {
            loadData(mIncrementalPageId);
        }

        @Nonnull
        @Override
        protected Connectivity.ConnectivityListenerType getListenerType() {
            return Connectivity.ConnectivityListenerType.ListenerForModelAPNToken;
        }

        @Override
        protected boolean isDataLoaded(@Nonnull final Types.ModelAPNToken data) {
            final Types.ResponseHeader requestHeader = data.getResponseHeader();

            // Data counts as loaded when the header has no error, or when a non-null header
            // carries NO_PARAMETER_ERROR.
            return (ResponseHeaderHelper.noErrorHeader(requestHeader)) || ((requestHeader != null) && (requestHeader.getErrorCode() == NO_PARAMETER_ERROR));
        }

        @Override
        protected void loadDataFromBl(
            @Nonnull final Connectivity connec,
            final boolean isFromCache) throws IOException {
            // Example: version 13 is sent as "13", while UNSET_APP_VERSION (-1) is sent as
            // EMPTY_STRING.
            final String strVersion = (mAppVersion == UNSET_APP_VERSION) ? EMPTY_STRING : Integer.toString(mAppVersion);

            connec.sendAPNToken(mGcmToken, strVersion);
        }

        @Override
        protected void handleData(@Nonnull final Types.ModelAPNToken data) {
            final String gcmToken = data.getToken();
            final String strVersion = data.getVersion();
            // Example: "13" becomes 13; a null or empty version becomes UNSET_APP_VERSION.
            final int appVersion = (strVersion == null) || strVersion.isEmpty() ? UNSET_APP_VERSION : Integer.parseInt(strVersion);

            mHandler.handleSuccess(gcmToken, appVersion);
        }

        @Override
        protected void handleError(@Nullable final Types.ModelAPNToken data) {
            mHandler.handleError();
        }

        @Override
        protected void handleUnsubscribed() {
        }
    }

    /**
     * Callbacks of a RegistrationIdReceiver: the reply's token and parsed version on success, or a
     * bare error.
     */
    private interface IRegistrationReceiverListener {
        void handleSuccess(@Nullable final String gcmToken, final int savedVersion);

        void handleError();
    }
}
