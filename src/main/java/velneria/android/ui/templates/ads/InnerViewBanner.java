/*
 * Pairs an optional banner with an optional news item, converting each from its connectivity-layer
 * type; a null input leaves that field null.
 */
package velneria.android.ui.templates.ads;

import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.templates.documents.NewsItem;
import velneria.android.ui.templates.documents.ShortDocumentsItemToNewsItemTranslator;

/**
 * Инвациантное определение баннера для вьюшки (а не фрагмента!). 
 */
public class InnerViewBanner {

  public final @Nullable BannerInfo banner;
  public final @Nullable NewsItem news;

  public InnerViewBanner(@Nullable Types.BannerInfo p_banner, @Nullable Types.ShortDocumentItem p_document) {
    banner = p_banner == null ? null : new BannerInfo(p_banner);
    news = p_document == null ? null : ShortDocumentsItemToNewsItemTranslator.create(p_document);
  }
}
