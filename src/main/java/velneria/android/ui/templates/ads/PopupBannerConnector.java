package velneria.android.ui.templates.ads;

/**
 * Информация передаваемая при открытии баннера в попап.
 */
public interface PopupBannerConnector {
  /**
   * Identifiers carried into the full-screen popup.
   */
  int getBannerId();
  int getPlatformId();
  int getViewId();
  int getTargetId();
}
