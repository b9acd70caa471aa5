/*
 * Connects the search list and accuracy views to one outer ISearchViewController. Two adapter
 * fields implement the list and accuracy controller interfaces and forward their calls outward,
 * except that the accuracy side hands in a show listener which the list side later calls. Field
 * initializers build both adapters before the constructor body runs, so they already exist when
 * the constructor passes them to the two initClass calls. The last request supplies the query to
 * the list view and the period to the accuracy view.
 */
package velneria.android.ui.templates.search;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.KomFragment;
import velneria.android.ui.types.SearchNodeType;
import velneria.android.ui.types.SearchPeriodType;

import org.omich.velo.handlers.IListenerVoid;

public class SearchViewController {
    /**
     * Set only through the accuracy adapter's setOnShowListener; null until then.
     */
    @Nullable private IListenerVoid mOnShowAccuracyViewListener;
    /**
     * Every adapter method reads this, so it is assigned first in the constructor, before either
     * view controller can call back.
     */
    @Nonnull private ISearchViewController mISearchViewController;

    public static void initSearchViewController(@Nonnull final Context context,
                                                @Nonnull final View rootView,
                                                @Nullable final Bundle saveInstanceStateAccuracyViewController,
                                                @Nonnull final ISearchViewController iSearchViewController,
                                                @Nonnull final SearchRequestItem lastSearchRequest,
                                                @Nonnull final KomFragment.ISettingsHolder settings) {
        // The new instance is not returned; it stays in use only through the adapters passed to
        // the two view controllers.
        new SearchViewController(context, rootView, saveInstanceStateAccuracyViewController, iSearchViewController, lastSearchRequest, settings);
    }

    public SearchViewController(@Nonnull final Context context,
                                @Nonnull final View rootView,
                                @Nullable final Bundle saveInstanceStateAccuracyViewController,
                                @Nonnull final ISearchViewController iSearchViewController,
                                @Nonnull final SearchRequestItem lastSearchRequest,
                                @Nonnull final KomFragment.ISettingsHolder settings) {
        mISearchViewController = iSearchViewController;
        // The list view starts from the last query, and its callbacks go through
        // mISearchListViewController.
        SearchListViewController.initClass(context, rootView, mISearchListViewController, lastSearchRequest.query, settings);
        // The accuracy view gets the saved bundle and the last period, so it can restore its state
        // and show the previous choice.
        SearchAccuracyViewController.initClass(context, rootView, saveInstanceStateAccuracyViewController, mISearchAccuracyViewController, lastSearchRequest.period);
    }

    @Nonnull
    private SearchListViewController.ISearchListViewController mISearchListViewController = new SearchListViewController.ISearchListViewController() {
        @Override
        public void handleLinkClick(@Nonnull final PageManager.INodeLink iNodeLink) {
            mISearchViewController.handleLinkClick(iNodeLink);
        }

        @Override
        public void triggerReloadingByPullUp() {
            mISearchViewController.triggerReloadingByPullUp();
        }

        @Override
        public void setOnLoadedDataHandler(@Nonnull final SearchConnectivityManager.ISearchResponseDocumentsLoadedHandler iSearchResponseDocumentsLoadedHandler) {
            mISearchViewController.setOnLoadedDocumentsHandler(iSearchResponseDocumentsLoadedHandler);
        }

        @Override
        public void hideKeyboard() {
            mISearchViewController.hideKeyboard();
        }

        @Override
        public void showAccuracyView() {
            // Precondition: the accuracy view must already have called setOnShowListener, because
            // the field is used without a null check.
            mOnShowAccuracyViewListener.handle();
        }

        @Override
        public void setKeyboardState(final boolean isShowed) {
            mISearchViewController.setKeyboardState(isShowed);
        }
    };

    @Nonnull
    private SearchAccuracyViewController.ISearchAccuracyViewController mISearchAccuracyViewController = new SearchAccuracyViewController.ISearchAccuracyViewController() {
        @Override
        public void setOnShowListener(@Nonnull final IListenerVoid iListenerVoid) {
            // Stores the listener so the list side can open the accuracy view through
            // showAccuracyView.
            mOnShowAccuracyViewListener = iListenerVoid;
        }

        @Override
        public void setOnLoadedDataHandler(@Nonnull final SearchConnectivityManager.ISearchResponseNodesLoadedHandler iSearchResponseNodesLoadedHandler) {
            mISearchViewController.setOnLoadedNodesHandler(iSearchResponseNodesLoadedHandler);
        }

        @Override
        public void sendChangedPeriod(@Nonnull final SearchPeriodType searchPeriod) {
            mISearchViewController.sendChangedPeriod(searchPeriod);
        }

        @Override
        public void setOnSaveInstanceStateListener(@Nonnull final SearchFragment.ISearchFragmentSavedInstanceStateListener iSearchFragmentSavedInstanceStateListener) {
            mISearchViewController.setOnSaveInstanceStateAccuracyViewControllerListener(iSearchFragmentSavedInstanceStateListener);
        }

        @Override
        public void sendNode(@Nonnull final SearchNodeType node) {
            mISearchViewController.sendSearchNode(node);
        }
    };

    /**
     * Implemented by the owner of the search screen; it receives clicks, reload and keyboard
     * requests, the loaded-data handlers of both views, period and node changes, and the accuracy
     * view's save-state listener.
     */
    public interface ISearchViewController {
        void handleLinkClick(@Nonnull final PageManager.INodeLink iNodeLink);
        void triggerReloadingByPullUp();
        void hideKeyboard();
        void setKeyboardState(boolean isShowed);

        void setOnLoadedDocumentsHandler(@Nonnull SearchConnectivityManager.ISearchResponseDocumentsLoadedHandler iSearchResponseDocumentsLoadedHandler);

        void setOnLoadedNodesHandler(@Nonnull SearchConnectivityManager.ISearchResponseNodesLoadedHandler iSearchResponseNodesLoadedHandler);

        void sendChangedPeriod(@Nonnull SearchPeriodType searchPeriod);

        void setOnSaveInstanceStateAccuracyViewControllerListener(@Nonnull SearchFragment.ISearchFragmentSavedInstanceStateListener iSearchFragmentSavedInstanceStateListener);

        void sendSearchNode(@Nonnull SearchNodeType node);
    }
}
