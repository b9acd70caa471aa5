/*
 * Immutable value describing a document's paid access: whether a warning is shown, whether access
 * is allowed, and the warning text, which must not be null.
 */
package velneria.android.ui.templates.document;

import javax.annotation.Nonnull;

public class PaidDocumentStatus {

    public final boolean showWarning;
    public final boolean allowAccess;

    @Nonnull
    public final String warning;

    public PaidDocumentStatus(final boolean showWarning, final boolean allowAccess, @Nonnull final String warning) {
        this.showWarning = showWarning;
        this.allowAccess = allowAccess;
        this.warning = warning;
    }
}
