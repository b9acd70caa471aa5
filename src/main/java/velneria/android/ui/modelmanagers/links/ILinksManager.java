package velneria.android.ui.modelmanagers.links;

import javax.annotation.Nonnull;

import velneria.android.ui.templates.ads.PopupBannerConnector;

/**
 * Description for handleLink method may be found above handleLink implementation
 */
public interface ILinksManager {
    /**
     * Set this before handleLink; LinksManager clears it after every link it handles.
     */
    void setPopupBannerConnector(@Nonnull PopupBannerConnector connector);
    void handleLink(@Nonnull String link);
}
