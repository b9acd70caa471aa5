/*
 * Shows a two-button confirm or cancel alert with the given message and button label resources,
 * and routes each button press to its own callback.
 */
package velneria.android.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import javax.annotation.Nonnull;

import org.omich.velo.handlers.IListenerVoid;

final public class Dialogs {
    public static void showConfirmCancelMessageDialog(
            @Nonnull final Activity activity ,
            @Nonnull final String message,
            final int positiveBtnResId,
            final int negativeBtnResId,
            @Nonnull final IListenerVoid confirmCallback,
            @Nonnull final IListenerVoid cancelCallback) {

        // setCancelable(false) keeps the back key and touches outside from dismissing the dialog,
        // so it closes only through one of the two buttons and the matching callback runs.
        new AlertDialog.Builder(activity).setCancelable(false)
                .setMessage(message)
                .setPositiveButton(positiveBtnResId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        confirmCallback.handle();
                    }
                })
                .setNegativeButton(negativeBtnResId, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        cancelCallback.handle();
                    }
                })
                .create()
                .show();
    }
}
