/*
 * Turns a flat list of protocol nodes into rubricator items ordered as a depth-first tree walk.
 * createList first converts each node with create and indexes the results by id. It then links
 * each item under the item whose id matches its parent id, or under a synthetic root when no such
 * item exists. Siblings are kept sorted by their order value as they are inserted, and a pre-order
 * walk from the root yields a list where every parent comes before its children.
 */
package velneria.android.ui.viewcontrollers.drawer.model;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.init.RubricatorItem;

/**
 * Translator model of node to model of rubricator item
 */
public final class NodesToRubricatorItemTranslator
{
    @Nonnull
    public static final String SYM_DASH = "#";

    /**
     * Disabled constructor
     */
    private NodesToRubricatorItemTranslator() {
        throw new UnsupportedOperationException();
    }

    /**
     * Create list of nodes
     *
     * @param nodesList - Node list
     * @return rubricator item list
     */
    @Nonnull
    public static List<RubricatorItem> createList(@Nonnull List<Types.Node> nodesList) {
        Map<String, TreeItem> treeItemsByIds = new HashMap<String, TreeItem>();
        for (Types.Node node : nodesList) {
            RubricatorItem item = create(node);
            TreeItem treeItem  = new TreeItem(item);
            // A later node with the same id replaces the earlier one here, so only one item per id
            // reaches the output.
            treeItemsByIds.put(item.getId(), treeItem);
        }

        // Now we fill tree
        TreeItem root = new TreeItem(null);
        Set<Map.Entry<String, TreeItem>> entries = treeItemsByIds.entrySet();
        // HashMap iteration order is unspecified, so siblings with equal order values end up in no
        // defined relative order.
        for (Map.Entry<String, TreeItem> entry : entries) {
            TreeItem treeItem = entry.getValue();
            RubricatorItem item = treeItem.item;
            if (item != null) {
                // A parent id that matches no node id in this list makes the item a top-level
                // entry under the root.
                TreeItem parentItem = treeItemsByIds.get(item.getParentId());
                if (parentItem == null) {
                    parentItem = root;
                }

                parentItem.addChild(treeItem);
            }
        }

        // Walk through tree and fill list in correct order
        List<RubricatorItem> items = new ArrayList<RubricatorItem>(nodesList.size());
        root.addAllToList(items);
        return items;
    }

    /**
     * Create Rubricator Item
     *
     * @param node - node
     * @return Rubricator Item
     */
    @Nonnull
    public static RubricatorItem create(@Nonnull Types.Node node) {
        String id = node.getId();
        String parentId = node.getParentId();
        String title = node.getName();
        String template = node.getTemplate();
        int order = node.getOrder();
        boolean more = node.getMore();
        String textColor = node.getColor();
        String bgColor = node.getBackgroundColor();
        int publishingId = node.getPublishingId();
        RubricatorItem.Builder builder = new RubricatorItem.Builder(id, title, template, order)
                .setHasMore(more)
                .setTextColor(textColor.isEmpty() ? 0 : Color.parseColor("#" + textColor)) // "#" + because protocol not there
                .setBgColor(bgColor.isEmpty() ? 0 : Color.parseColor("#" + bgColor)) // "#" + because protocol not there
                .setParentId(parentId)
                .setPublishingId(publishingId);
        return builder.build();
    }

    private static class TreeItem
    {
        @Nullable
        public final RubricatorItem item; // null means root node

        @Nonnull
        private final List<TreeItem> children = new ArrayList<TreeItem>();

        public TreeItem(@Nullable RubricatorItem item) {
            this.item = item;
        }

        public void addChild(@Nonnull TreeItem child) {
            // Binary search keeps children sorted by order without a full sort on each insert; it
            // relies on the list already being sorted, which this method maintains.
            int index = Collections.binarySearch(children, child, new Comparator<TreeItem>() {
                @Override
                public int compare(TreeItem lhs, TreeItem rhs) {
                    // The root is never added as a child, so in practice both items are non-null
                    // here.
                    return (lhs.item != null && rhs.item != null) ? lhs.item.getOrder() - rhs.item.getOrder() : 0;
                }
            });
            // A negative result encodes the insertion point as -(point) - 1; for orders [1, 3],
            // inserting 2 gives -2, which becomes index 1.
            if (index < 0) {
                index = -(index + 1);
            }
            children.add(index, child);
        }

        /**
         * Pre-order walk: this item is added first, then each child subtree in ascending order;
         * the root adds nothing itself.
         */
        public void addAllToList(@Nonnull List<RubricatorItem> list) {
            if (item != null) {
                list.add(item);
            }
            for (TreeItem child : children) {
                TreeItem treeItem = child;
                treeItem.addAllToList(list);
            }
        }
    }
}
