package velneria.android.ui.templates.search;

/**
 * Shows and hides the shadow laid over the search results while a search runs.
 */
public interface ISearchWaitShadowController {
    void show();

    void hide();
}
