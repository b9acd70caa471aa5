/*
 * Turns connectivity-layer short document items into NewsItem objects, either one at a time or as
 * a list that keeps the input order.
 */
package velneria.android.ui.templates.documents;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.connectivitylayer.Types;

public final class ShortDocumentsItemToNewsItemTranslator {

    /**
     * Throwing here blocks instantiation even through reflection; the class has only static
     * methods.
     */
    private ShortDocumentsItemToNewsItemTranslator() {
        throw new UnsupportedOperationException();
    }

    @Nonnull
    public static List<NewsItem> createList(@Nonnull final List<Types.ShortDocumentItem> news) {
        // Sized to the input so the list never has to grow; an empty input gives an empty list.
        final List<NewsItem> items = new ArrayList<>(news.size());
        for (final Types.ShortDocumentItem item : news) {
            items.add(create(item));
        }
        return items;
    }

    /**
     * Copies only eleven values; the item's thumbnails, tiles and thumbnail resolution are not
     * carried into the NewsItem.
     */
    @Nonnull
    public static NewsItem create(@Nonnull final Types.ShortDocumentItem item) {
        final int id = item.getId();
        final String uniqueId = item.getUniqueId();
        final String type = item.getType();
        final String title = item.getTitle();
        final String subtitle = item.getSubtitle();
        final String description = item.getDescription();
        final int publishingId = item.getPublishingId();
        final String issueNumber = item.getIssueNumber();
        final long pubdate = item.getPubDateUnixTime();
        final String url = item.getUrl();
        final String nodeId = item.getNodeId();

        return new NewsItem(id, uniqueId, type, title, subtitle, description, publishingId, issueNumber, pubdate, url, nodeId);
    }
}
