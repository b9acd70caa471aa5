package velneria.android.ui.modelmanagers;

import android.app.FragmentTransaction;
import android.os.Bundle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.omich.velo.handlers.IListenerVoid;

public interface IPageManager {
    //region Methods

    /**
     * Processes click on any link view.
     *
     * @param link To go to from fragment.
     */
    public void handleLinkClick(@Nonnull final PageManager.INodeLink link);

    /**
     * Processes click on any link view.
     *
     * @param link   To go to from fragment.
     */
    public void handleLinkClick(
        @Nonnull final PageManager.INodeLink link,
        final boolean isBack);

    /**
     * Processes click on any link view.
     *
     * @param link To go to from fragment.
     * @param args Additional parameters to be passed to a fragment.
     */
    public void handleLinkClick(
        @Nonnull final PageManager.INodeLink link,
        @Nullable final Bundle args);

    /**
     * Processes click on any link view.
     *
     * @param link To go to from fragment.
     * @param args Additional parameters to be passed to a fragment.
     * @param isReplace If needed to replace an entity from previous
     *                  page to be displayed.
     * @param isRemoveHistory To remove all stored pages and keys from them.
     * @param toDeleteLinkPage To delete link page from history.
     */
    public void handleLinkClick(
        @Nonnull final PageManager.INodeLink link,
        @Nullable final Bundle args,
        final int pageId,
        final boolean isReplace,
        final boolean isRemoveHistory,
        final boolean toDeleteLinkPage);

    /**
     * Processes click on any link view, keeping the home button as drawer indicator.
     *
     * @param link To go to from fragment.
     */
    public void handleLinkClickWithKeepHomeAsDrawerIndicator(@Nonnull final PageManager.INodeLink link);

    public void jumpoverLinkClick(@Nonnull PageManager.INodeLink link);

    /**
     * Same link handling as the single-argument form, plus extra fragment arguments and the
     * isNeedAdd flag.
     */
    public void jumpoverLinkClick(@Nonnull final PageManager.INodeLink node, @Nullable final Bundle args, boolean isNeedAdd);

    /**
     * Processes "back" button click.
     */
    public void onBackPressed(@Nonnull final IListenerVoid synchronizator);

    public void returnToLastKey();

    /**
     * Gives the incremental id for a page id. Listeners set up under it are removed together by
     * removeListenersOfPage.
     */
    public int getPageIncrementalId(final int pageId);

    /**
     * @return Incremental page id.
     */
    public int getCurrentPageIncrementalId();
    /**
     * @param pageId If we want to reuse incremental page id.
     * @return Incremental page id.
     */
    public int updatePageIncrementalId(final int pageId);

    /** Increments the returnable value. */
    public int generateNextUniquePageId();

    /** Sets the flag needed to display drawer menu item at the top view. */
    public void setRequestDrawerMenuIcon(boolean value);

    /** @return A transaction for starting fragment animation. */
    @Nonnull
    public FragmentTransaction createFragmentTransaction();

    /**
     * Takes the plain page id, not the incremental id.
     */
    public boolean isOpenedFromStartNode(final int pageId);

    public void checkHomeAsUp();
}
