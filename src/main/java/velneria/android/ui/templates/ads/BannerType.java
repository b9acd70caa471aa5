package velneria.android.ui.templates.ads;

// Names must match Types.BannerType
public enum BannerType {
    /**
     * Constant order matters too, because BannerInfo parcels store the ordinal.
     */
    Promo,
    FullScreen,
    Bottom,
    DocumentAd,
    List
}
