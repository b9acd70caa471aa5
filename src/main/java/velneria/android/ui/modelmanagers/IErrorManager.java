/*
 * Contract for the UI's error dialogs and progress views. ErrorEvent is an immutable holder of an
 * error message string.
 */
package velneria.android.ui.modelmanagers;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.omich.velo.handlers.IListenerBoolean;

public interface IErrorManager {
    public void showErrorDialog(
        @Nonnull final String messageId,
        @Nullable final IListenerBoolean onComplete);

    public void showProgressView();

    public void hideProgressView();

    void hideProgressView(boolean isModal);

    public final class ErrorEvent {
        @Nonnull
        public final String errorMessage;

        public ErrorEvent(@Nonnull final String errorMsg) {
            errorMessage = errorMsg;
        }
    }
}
