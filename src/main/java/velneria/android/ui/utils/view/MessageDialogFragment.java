/*
 * Shows a non-cancelable alert holding one message and a single positive button that closes it and
 * then runs an optional callback. initClass is the entry point: it stores the message in the
 * fragment arguments, hands the callback to the constructor and shows the fragment. onCreateDialog
 * reads the message back, and onResume dims and sizes the dialog window from dimension resources.
 */
package velneria.android.ui.utils.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.utils.DimenTools;

public class MessageDialogFragment extends DialogFragment {

    public interface IMessageDialogCallback {
        void handle();
    }

    private static final String BF_MESSAGE = "PurchaseResultDialog.BF_MESSAGE";
    private static final float BG_DARK_BLURE_LOCKSCREEN = 0.8f;

    /**
     * Held only in this field, not in the arguments, so a fragment rebuilt through the no-argument
     * constructor has no callback and its button just dismisses.
     */
    @Nullable
    private IMessageDialogCallback mCallback;

    public static void initClass(
            @Nonnull FragmentManager fragmentManager,
            @Nonnull String message,
            @Nullable IMessageDialogCallback callback) {
        final Bundle b = new Bundle();
        b.putSerializable(BF_MESSAGE, message);
        final MessageDialogFragment dialog = new MessageDialogFragment(callback);
        dialog.setArguments(b);
        dialog.show(fragmentManager, null);
    }

    public MessageDialogFragment() {
    }

    public MessageDialogFragment(@Nullable IMessageDialogCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With cancel turned off, back presses and outside taps leave the dialog open, so the
        // positive button is the only way to close it.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle b = getArguments();

        // Falls back to an empty message when the arguments or the key are missing.
        String message = "";

        if (b != null && b.containsKey(BF_MESSAGE)) {
            message = b.getString(BF_MESSAGE);
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder
                .setPositiveButton(R.string.kom_dialog_positive_button_text, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss();

                        if (mCallback != null) {
                            mCallback.handle();
                        }
                    }
                })
                .setMessage(message);

        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();

        final Activity activity = getActivity();
        final Dialog dialog = getDialog();
        // Done on each resume because the dialog window exists by then; width is overridden only
        // on tablets, while height is always taken from resources.
        final WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.dimAmount = BG_DARK_BLURE_LOCKSCREEN;

        if (DimenTools.isTablet(activity)) {
            layoutParams.width = (int) activity.getResources().getDimension(R.dimen.kom_subscription_dialog_width);
        }

        layoutParams.height = (int) activity.getResources().getDimension(R.dimen.kom_subscription_dialog_height);

        dialog.getWindow().setAttributes(layoutParams);
    }
}
