/*
 * Declares what an issue adapter can ask of its owner: reload an item's image, choose, upload or
 * buy an issue, react to a subscription click, and store a subscription image path.
 */
package velneria.android.ui.templates.issues;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.templates.purchase.PurchaseRequestData;

public interface IIssueAdapter {

    void reloadImage(@Nonnull final IssueItem item);

    void choiceIssue(@Nonnull final IssueItem item);

    void uploadIssue(@Nullable final String id);

    void clickBySubscription();

    void purchaseIssue(@Nonnull final PurchaseRequestData requestData);

    void saveSubscriptionImagePath(@Nullable final String imagePath);
}
