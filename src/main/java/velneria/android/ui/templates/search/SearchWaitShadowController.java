/*
 * Shows or hides the search wait overlay, a FrameLayout found once by id in the given root view.
 */
package velneria.android.ui.templates.search;

import android.view.View;
import android.widget.FrameLayout;

import javax.annotation.Nonnull;

import velneria.android.ui.R;

public class SearchWaitShadowController implements ISearchWaitShadowController {
    private SearchWaitShadowHolder mSearchWaitShadowViewHolder;

    @Override
    public void hide() {
        // GONE also removes the overlay from layout, not just from sight.
        mSearchWaitShadowViewHolder.root.setVisibility(View.GONE);
    }

    @Override
    public void show() {
        mSearchWaitShadowViewHolder.root.setVisibility(View.VISIBLE);
    }

    public SearchWaitShadowController(final View rootView) {
        mSearchWaitShadowViewHolder = new SearchWaitShadowHolder(rootView);
    }

    public static final class SearchWaitShadowHolder {
        @Nonnull public FrameLayout root;

        private SearchWaitShadowHolder(@Nonnull final View rootView) {
            // The cast needs the view with this id to be a FrameLayout; findViewById returns null
            // if the id is absent.
            root = (FrameLayout) rootView.findViewById(R.id.kom_search_wait_shadow_root);
        }
    }
}
