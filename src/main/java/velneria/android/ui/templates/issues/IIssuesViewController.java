/*
 * Declares what an issues screen controller offers its views. It registers listeners for issue
 * download progress and for subscription changes, and starts an issue download by id. It loads
 * images through a main-thread image loader callback and follows node links. It triggers pull-down
 * and pull-up reloads and exposes the pull-to-refresh attacher. It also shows subscriptions,
 * starts a purchase, stores a subscription image path and returns the publishing settings.
 */
package velneria.android.ui.templates.issues;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.templates.purchase.PurchaseRequestData;

import org.omich.velo.handlers.INistener;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public interface IIssuesViewController {

    void setInquiryDownloadIssueProgressListener(@Nonnull final IssueProgressItem.IIssuesProgressItemListener listiner);

    void setOnSubscribeIssuesChanging(@Nonnull final INistener<IssuesResponceItem> listener);

    void loadDownloadIssue(@Nullable final String id);

    void loadImage(@Nonnull final String imagePath,
                   @Nonnull final MainThreadImageLoader.IMtImageLoadingListener listener,
                   final boolean isListImage);

    void handleLinkClick(@Nonnull final PageManager.INodeLink sender);

    void triggerReloadingByPullDown();

    void triggerReloadingByPullUp();

    PullToRefreshAttacher getPullToRefreshAttacher();

    void showSubscriptions();

    void purchaseIssue(@Nonnull final PurchaseRequestData data);

    void saveSubscriptionImagePath(@Nullable final String imagePath);

    Settings.KomPublishing getKomPublishing();

}
