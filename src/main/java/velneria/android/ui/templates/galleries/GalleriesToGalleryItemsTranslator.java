/*
 * Converts connectivity-layer gallery records into GalleryItem objects, one per record, in input
 * order. createList loops over the records and calls create for each. create copies each scalar
 * field and passes the record's photo list to PhotosToPhotoItemTranslator.createList, so each
 * gallery carries its own converted photos.
 */
package velneria.android.ui.templates.galleries;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.connectivitylayer.Types;

public final class GalleriesToGalleryItemsTranslator {
    /**
     * Throws so that this static-only class cannot be instantiated, even by reflection.
     */
    private GalleriesToGalleryItemsTranslator() {
        throw new UnsupportedOperationException();
    }

    @Nonnull
    public static List<GalleryItem> createList(@Nonnull final List<Types.GalleryItem> photos) {
        // The list is sized to the input, so it never regrows; an empty input gives an empty
        // ArrayList.
        final List<GalleryItem> items = new ArrayList<GalleryItem>(photos.size());
        for (Types.GalleryItem item : photos) {
            items.add(create(item));
        }
        return items;
    }

    @Nonnull
    public static GalleryItem create(@Nonnull final Types.GalleryItem item) {
        final int id = item.getId();
        final boolean hidden = item.getHidden();
        final String title = item.getTitle();
        final String subtitle = item.getSubtitle();
        final long pubdate = item.getPubDateUnixTime();
        final String thumbnailList = item.getThumbnailList();
        final String thumbnailDocument = item.getThumbnailDocument();
        final String owner = item.getOwner();
        final String sharingUrl = item.getSharingUrl();
        final List<PhotoItem> photos = PhotosToPhotoItemTranslator.createList(item.getPhotosList());
        return new GalleryItem(id, hidden, title, subtitle, pubdate, thumbnailList, thumbnailDocument, owner, sharingUrl, photos);
    }
}
