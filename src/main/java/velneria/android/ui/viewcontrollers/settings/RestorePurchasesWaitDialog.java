/*
 * Non-cancelable, retained modal dialog shown while purchases are being restored. initClass builds
 * it with a fragment manager and callback, stores the incremental id in its arguments and shows
 * it. onAttach injects IPageConnectivity through SettingsActivity, and onCreate reads the id and
 * starts a RestorePurchasesLoader whose receiver reports to mIRestoreHandler. That handler records
 * success or failure; with a non-null text it shows a MessageDialogFragment whose callback later
 * calls sendAnswer, otherwise it calls sendAnswer at once. sendAnswer dismisses this dialog and
 * then calls the success or failure callback.
 */
package velneria.android.ui.viewcontrollers.settings;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.utils.DimenTools;
import velneria.android.ui.utils.view.DisplayTools;
import velneria.android.ui.utils.view.MessageDialogFragment;

/**
 * Dialog about progress restoring purchases
 */

@SuppressLint("ValidFragment")
public class RestorePurchasesWaitDialog extends DialogFragment {

    private static final String INCREMENTAL_ID_ARG = "RestorePurchaseAlertDialog.INCREMENTAL_ID_ARG";
    /**
     * Dim level of the window behind the dialog, from 0 for none to 1 for fully dark.
     */
    private static final float DARK_BLURE_LOCKSCREEN=0.8f;

    @Inject
    IPageConnectivity mPageConnectivity;

    /**
     * Set by the restore handler before any message is shown, so sendAnswer can report the right
     * outcome once the user closes that message.
     */
    private boolean mSucessAnswer;

    /**
     * A message always counts as success and an error as failure, whether or not there is text to
     * show.
     */
    private RestorePurchasesReceiver.IRestoreHandler mIRestoreHandler = new RestorePurchasesReceiver.IRestoreHandler() {
        @Override
        public void handleMessage(@Nullable String message) {
            mSucessAnswer = true;
            if (message != null) {
                MessageDialogFragment.initClass(mFragmentManager, message, mIMessageDialogCallback);
            } else {
                sendAnswer();
            }
        }

        @Override
        public void handleError(@Nullable String errorMessage) {
            mSucessAnswer = false;
            if (errorMessage != null) {
                MessageDialogFragment.initClass(mFragmentManager, errorMessage, mIMessageDialogCallback);
            } else {
                sendAnswer();
            }
        }
    };

    @Nonnull
    private MessageDialogFragment.IMessageDialogCallback mIMessageDialogCallback = new MessageDialogFragment.IMessageDialogCallback() {
        @Override
        public void handle() {
            sendAnswer();
        }
    };

    /**
     * Taken from the constructor and used to show the result message; kept across configuration
     * changes because the instance is retained.
     */
    @Nonnull
    private FragmentManager mFragmentManager;

    @Nonnull
    private IRestorePurchaseCallback mCallback;

    private int mIncrementalId;

    /**
     * Builds the dialog, stores the id in its arguments and shows it without a tag.
     */
    public static void initClass(@Nonnull FragmentManager fragmentManager,
                                 int incremetalId,
                                 @Nonnull IRestorePurchaseCallback callback) {
        Bundle args = new Bundle();
        args.putInt(INCREMENTAL_ID_ARG, incremetalId);
        RestorePurchasesWaitDialog dialog =
                new RestorePurchasesWaitDialog(fragmentManager, callback);
        dialog.setArguments(args);
        dialog.show(fragmentManager, null);
    }

    /**
     * Fields set here survive rotation only because onCreate sets the instance as retained; a null
     * callback throws at once.
     */
    @SuppressLint("ValidFragment")
    public RestorePurchasesWaitDialog(@Nonnull FragmentManager fragmentManager,
                                      @Nonnull IRestorePurchaseCallback callback) {
        if (callback == null) {
            throw new NullPointerException();
        }
        mFragmentManager = fragmentManager;
        mCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity parentActivity = getActivity();
        // The host must be SettingsActivity; any other activity makes this cast throw
        // ClassCastException.
        if (parentActivity != null) {
            ((SettingsActivity) parentActivity).inject(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Without the argument the id stays 0.
        if (args != null && args.containsKey(INCREMENTAL_ID_ARG)) {
            mIncrementalId = args.getInt(INCREMENTAL_ID_ARG);
        }

        // A retained fragment gets onCreate only once, so a single restore request runs per dialog
        // even across rotations.
        RestorePurchasesLoader loader = new RestorePurchasesLoader(mIncrementalId, mPageConnectivity, mIRestoreHandler);
        loader.load();

        // Back and outside touches cannot close the dialog; only sendAnswer dismisses it.
        setCancelable(false);
        setRetainInstance(true);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.PurchaseWaitDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // DialogFragment returns no view by default, so the layout is inflated here.
        if (view == null) {
            view = inflater.inflate(R.layout.kom_restore_purchases_dialog_fragment, null, false);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // On tablets the current orientation is locked while the dialog is visible, and onStop
        // releases it.
        if(DimenTools.isTablet(getActivity())) {
            DisplayTools.Orientation orientation = DisplayTools.getDisplatOrientation(getActivity());
            getActivity().setRequestedOrientation(
                    orientation == DisplayTools.Orientation.LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.dimAmount = DARK_BLURE_LOCKSCREEN;
            dialog.getWindow().setAttributes(layoutParams);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(DimenTools.isTablet(getActivity())) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps a retained dialog from dismissing itself when its
        // view is destroyed during a configuration change.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    /**
     * Dismissal comes first so the dialog is closed before the callback runs.
     */
    private void sendAnswer() {
        dismiss();
        if (mCallback != null) {
            if (mSucessAnswer) {
                mCallback.success();
            } else {
                mCallback.failure();
            }
        }
    }
}
