/*
 * Turns download status records into immutable pairs of issue node id and downloaded percent. It
 * also declares the listener type that the receiver, loader and manager use to pass whole batches
 * of these pairs upward.
 */
package velneria.android.ui.templates.issues;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import velneria.android.ui.connectivitylayer.Types;

import org.omich.velo.handlers.IListener;

/**
 * Информация по загрузке выпуска
 */
public class IssueProgressItem {
    public final String nodeId;
    public final int progress;

    public IssueProgressItem(@Nonnull String nodeId, int progress) {
        this.nodeId = nodeId;
        this.progress = progress;
    }

    /**
     * Produces one item per record, in input order, into a list presized to the input. An empty
     * input yields an empty list.
     */
    @Nonnull
    public static List<IssueProgressItem> createList(List<Types.IssueDownload> data) {
        List<IssueProgressItem> items = new ArrayList<>(data.size());

        for (Types.IssueDownload item : data) {
            items.add(create(item));
        }

        return items;
    }

    @Nonnull
    public static IssueProgressItem create(@Nonnull Types.IssueDownload item) {
        String nodeId = item.getNodeId();
        int progress = item.getPercentDownloaded();
        return new IssueProgressItem(nodeId, progress);
    }

    /**
     * Callback for one batch of progress items. The same type serves as the receiver's result
     * listener, the loader's output handler and the manager's public listener.
     */
    public static interface IIssuesProgressItemListener extends IListener<List<IssueProgressItem>> {

    }

}
