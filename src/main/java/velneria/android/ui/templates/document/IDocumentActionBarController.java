/*
 * Callback contract for a document action bar controller: it accepts a new
 * DocumentsActionbarControllerItem and reports whether it can update its connector.
 */
package velneria.android.ui.templates.document;

import javax.annotation.Nonnull;

import velneria.android.ui.templates.documents.DocumentsActionbarControllerItem;

public interface IDocumentActionBarController {

    void updateControllerItem(@Nonnull DocumentsActionbarControllerItem item);
    boolean canUpdateConnector();
}
