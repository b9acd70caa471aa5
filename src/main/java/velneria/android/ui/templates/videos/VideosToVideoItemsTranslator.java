/*
 * Converts connectivity-layer video records into VideoItem objects, one for one and in the same
 * order.
 */
package velneria.android.ui.templates.videos;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.connectivitylayer.Types;

public final class VideosToVideoItemsTranslator {
    private VideosToVideoItemsTranslator() {
        // Throwing here means the class cannot be instantiated even through reflection, which
        // leaves only its static methods.
        throw new UnsupportedOperationException();
    }

    public static @Nonnull List<VideoItem> createList( @Nonnull final List<Types.VideoItem> source ) {
        final int count = source.size();
        // The list is presized to the source count; an empty source gives an empty list.
        final List<VideoItem> result = new ArrayList<>(count);

        for( Types.VideoItem sourceItem : source ){
            result.add(create(sourceItem));
        }
        return result;
    }

    public static @Nonnull VideoItem create( @Nonnull final Types.VideoItem source ) {
        final String id = source.getId();
        final String type = source.getType();
        final String title = source.getTitle();
        final String thumbnailUrl = source.getThumbnail();
        final String url = source.getUrl();
        final long pubDateUnixTime = source.getPubDateUnixTime();
        final int duration = source.getDuration();
        final String sharingUrl = source.getSharingUrl();

        // Id, type, title, thumbnail and url go to the builder constructor; publish date, duration
        // and sharing url are set on the builder afterwards.
        final VideoItem.Builder builder = new VideoItem.Builder(id, type, title, thumbnailUrl, url);
        builder.setPublishingDate(pubDateUnixTime);
        builder.setDuration(duration);
        builder.setSharingUrl(sharingUrl);

        return builder.build();
    }
}
