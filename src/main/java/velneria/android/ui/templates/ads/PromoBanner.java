/*
 * Immutable data of a loaded full-screen banner; the constructor turns the html path into a file
 * URL.
 */
package velneria.android.ui.templates.ads;

import javax.annotation.Nonnull;

public class PromoBanner {
  public final int id;
  public final int platformId;
  public final int targetId;
  public final @Nonnull BannerType type;
  public final @Nonnull String htmlFile;
  public final boolean closeable;
  public final int duration;

  public PromoBanner(int id, int platformId, int targetId, @Nonnull BannerType type,
                     @Nonnull String htmlFile, boolean closeable, int duration) {
    this.id = id;
    this.platformId = platformId;
    this.targetId = targetId;
    this.type = type;
    this.htmlFile = FILE_URL_PREFIX + htmlFile;
    this.closeable = closeable;
    this.duration = duration;
  }

  /**
   * A compile-time constant, so it already has its value when the constructor runs, even though it
   * is declared after it.
   */
  private static final @Nonnull String FILE_URL_PREFIX = "file://";
}
