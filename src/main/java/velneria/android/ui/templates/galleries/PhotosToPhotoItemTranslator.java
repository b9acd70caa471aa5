/*
 * Converts connectivity-layer photo records into PhotoItem objects, copying id, owner, comment,
 * url and thumbnail and leaving the local paths null. GalleriesToGalleryItemsTranslator calls
 * createList for each gallery's photos, and the output keeps the input order.
 */
package velneria.android.ui.templates.galleries;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.connectivitylayer.Types;

public final class PhotosToPhotoItemTranslator {
    /**
     * Throws so that this static-only class cannot be instantiated.
     */
    private PhotosToPhotoItemTranslator() {
        throw new UnsupportedOperationException();
    }

    @Nonnull
    public static List<PhotoItem> createList(@Nonnull final List<Types.Photo> photos) {
        final List<PhotoItem> items = new ArrayList<PhotoItem>(photos.size());
        for (Types.Photo item : photos) {
            items.add(create(item));
        }
        return items;
    }

    @Nonnull
    public static PhotoItem create(@Nonnull final Types.Photo item) {
        final int id = item.getId();
        final String owner = item.getOwner();
        final String comment = item.getComment();
        final String url = item.getUrl();
        final String thumbnail = item.getThumbnail();
        return new PhotoItem(id, owner, comment, url, thumbnail);
    }
}
