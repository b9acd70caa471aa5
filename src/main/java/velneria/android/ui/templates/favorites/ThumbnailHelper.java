/*
 * Copies the local path of a downloaded thumbnail onto the favorites entry whose remote URL
 * matches it. Each method picks the pair or the triple of the given row by the column count (2 or
 * 3), compares url with each slot in order, and sets the path on the first match only. Any other
 * column count, or no match, leaves the item unchanged. Only the document method reads mConfig;
 * the video, audio and gallery methods ignore it.
 */
package velneria.android.ui.templates.favorites;

import velneria.android.ui.app.Config;

public class ThumbnailHelper {

    public static void setThumbnailForDocument(FavoritesItem item, String url, String path,
            Config mConfig, int mNumberColumn) {
        // Documents are updated only in tablet view; on a phone the call does nothing, whatever
        // the column count.
        if (mConfig.isTabletView()) {
            if (mNumberColumn == 2) {
                // In two-column mode the pair is read from item.document, which must be a
                // DataFavoritesClasses.DocumentPair or the cast throws ClassCastException. url
                // must be non-null, since url.equals is called on it.
                if (url.equals(((DataFavoritesClasses.DocumentPair) item.document).first.getThumbnail())) {
                    ((DataFavoritesClasses.DocumentPair) item.document).first.setThumbnailPath(path);
                } else if (url.equals(((DataFavoritesClasses.DocumentPair) item.document).second.getThumbnail())) {
                    ((DataFavoritesClasses.DocumentPair) item.document).second.setThumbnailPath(path);
                }
            } else if (mNumberColumn == 3) {
                // Three-column documents live in the separate documentTriple field, not in
                // item.document. If two slots share a URL, only the earlier slot gets the path.
                if (url.equals(item.documentTriple.first.getThumbnail())) {
                    item.documentTriple.first.setThumbnailPath(path);
                } else if (url.equals(item.documentTriple.second.getThumbnail())) {
                    item.documentTriple.second.setThumbnailPath(path);
                } else if (url.equals(item.documentTriple.third.getThumbnail())) {
                    item.documentTriple.third.setThumbnailPath(path);
                }
            }
        }
    }

    public static void setThumbnailForVideo(FavoritesItem item, String url, String path, Config mConfig,
            int mNumberColumn) {
        // Unlike documents, videos are updated without a tablet check, so this runs in any view
        // mode with 2 or 3 columns.
        if (mNumberColumn == 2) {
            if (url.equals(item.video.first.getThumbnail())) {
                item.video.first.setThumbnailPath(path);
            } else if (url.equals(item.video.second.getThumbnail())) {
                item.video.second.setThumbnailPath(path);
            }
        } else if (mNumberColumn == 3) {
            if (url.equals(item.videoTriple.first.getThumbnail())) {
                item.videoTriple.first.setThumbnailPath(path);
            } else if (url.equals(item.videoTriple.second.getThumbnail())) {
                item.videoTriple.second.setThumbnailPath(path);
            } else if (url.equals(item.videoTriple.third.getThumbnail())) {
                item.videoTriple.third.setThumbnailPath(path);
            }
        }
    }

    public static void setThumbnailForAudio(FavoritesItem item, String url, String path, Config mConfig,
            int mNumberColumn) {
        if (mNumberColumn == 2) {
            // Same first-match order as video: if first and second share a URL, only first is
            // updated.
            if (url.equals(item.audio.first.getThumbnail())) {
                item.audio.first.setThumbnailPath(path);
            } else if (url.equals(item.audio.second.getThumbnail())) {
                item.audio.second.setThumbnailPath(path);
            }
        } else if (mNumberColumn == 3) {
            if (url.equals(item.audioTriple.first.getThumbnail())) {
                item.audioTriple.first.setThumbnailPath(path);
            } else if (url.equals(item.audioTriple.second.getThumbnail())) {
                item.audioTriple.second.setThumbnailPath(path);
            } else if (url.equals(item.audioTriple.third.getThumbnail())) {
                item.audioTriple.third.setThumbnailPath(path);
            }
        }
    }

    public static void setThumbnailForGallery(FavoritesItem item, String url, String path, Config mConfig,
            int mNumberColumn) {
        if (mNumberColumn == 2) {
            // A gallery slot matches on either its picture URL or its gallery's thumbnailList
            // string. The path is stored on the nested gallery object, not on the slot itself.
            if (url.equals(item.gallery.first.getPictureUrl()) || url.equals(item.gallery.first.gallery.thumbnailList)) {
                item.gallery.first.gallery.setThumbnailListPath(path);
            } else if (url.equals(item.gallery.second.getPictureUrl()) || url.equals(item.gallery.second.gallery.thumbnailList)) {
                item.gallery.second.gallery.setThumbnailListPath(path);
            }
        } else if (mNumberColumn == 3){
            // Three-column galleries use galleryTriple and test the slots in order first, second,
            // third.
            if (url.equals(item.galleryTriple.first.getPictureUrl()) || url.equals(item.galleryTriple.first.gallery.thumbnailList)) {
                item.galleryTriple.first.gallery.setThumbnailListPath(path);
            } else if (url.equals(item.galleryTriple.second.getPictureUrl()) || url.equals(item.galleryTriple.second.gallery.thumbnailList)) {
                item.galleryTriple.second.gallery.setThumbnailListPath(path);
            } else if (url.equals(item.galleryTriple.third.getPictureUrl()) || url.equals(item.galleryTriple.third.gallery.thumbnailList)) {
                item.galleryTriple.third.gallery.setThumbnailListPath(path);
            }
        }
    }

}
