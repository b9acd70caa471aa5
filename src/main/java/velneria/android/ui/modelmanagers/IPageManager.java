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
        final boolean isKey);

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
     * @param rejectStackLevel How much of the page stack to drop first: one of
     *                  PageManager.REJECT_STACK_TOTAL, REJECT_STACK_LAST and REJECT_STACK_NONE.
     * @param keepHomeAsDrawerIndicator To keep the home button as the drawer indicator.
     * @param isStartNodeLink If the link is the start node; only the first one is recorded.
     * @param isKey If the page is a return point for returnToLastKey.
     */
    public void handleLinkClick(
        @Nonnull final PageManager.INodeLink link,
        @Nullable final Bundle args,
        final int rejectStackLevel,
        final boolean keepHomeAsDrawerIndicator,
        final boolean isStartNodeLink,
        final boolean isKey);

    /**
     * Processes click on any link view, keeping the home button as drawer indicator.
     *
     * @param link To go to from fragment.
     */
    public void handleLinkClickWithKeepHomeAsDrawerIndicator(@Nonnull final PageManager.INodeLink link);

    public void jumpoverLinkClick(@Nonnull PageManager.INodeLink link);

    /**
     * Same link handling as the single-argument form, plus extra fragment arguments and the
     * keepHomeAsDrawerIndicator flag.
     */
    public void jumpoverLinkClick(@Nonnull final PageManager.INodeLink node, @Nullable final Bundle args, boolean keepHomeAsDrawerIndicator);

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
