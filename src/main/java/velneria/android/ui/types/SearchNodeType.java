/*
 * Immutable search node with ids, name, template, colors and counters, converted from
 * Types.SearchNode by create and createList, copyable through a copy constructor, and parceled
 * field by field. The no-argument constructor fills every string with STRING_EMPTY and sets the
 * flag to false and the numbers to 0, so a default node has no null strings. writeToParcel and
 * CREATOR share one field order, with the boolean encoded as an int.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class SearchNodeType implements Parcelable {

    /**
     * Shared default for the string fields of a blank node.
     */
    @Nonnull public static final String STRING_EMPTY = "";

    @Nullable public final String id;
    @Nullable public final String parentId;
    @Nullable public final String name;
    @Nullable public final String template;
    public final boolean more;
    public final int order;
    @Nullable public final String color;
    @Nullable public final String backgroundColor;
    public final int count;

    public SearchNodeType() {
        // Delegates to the full constructor with empty strings, false for more, and 0 for order
        // and count.
        this(STRING_EMPTY, STRING_EMPTY, STRING_EMPTY, STRING_EMPTY, false, 0, STRING_EMPTY, STRING_EMPTY, 0);
    }

    public SearchNodeType(String id, String parentId, String name, String template, boolean more, int order, String color, String backgroundColor, int count) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
        this.template = template;
        this.more = more;
        this.order = order;
        this.color = color;
        this.backgroundColor = backgroundColor;
        this.count = count;
    }

    /**
     * Конструктор-копировщик
     */
    public SearchNodeType(@Nonnull SearchNodeType searchNodeType) {
        // Copies each field into a new node; the strings are shared, and since Java Strings are
        // immutable neither node can change the other's text.
        this(searchNodeType.id,
                searchNodeType.parentId,
                searchNodeType.name,
                searchNodeType.template,
                searchNodeType.more,
                searchNodeType.order,
                searchNodeType.color,
                searchNodeType.backgroundColor,
                searchNodeType.count);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order id, parentId, name, template, more, order, color, backgroundColor, count is
        // mirrored exactly in createFromParcel.
        parcel.writeString(id);
        parcel.writeString(parentId);
        parcel.writeString(name);
        parcel.writeString(template);
        // more is written as 1 or 0.
        parcel.writeInt(more ? 1 : 0);
        parcel.writeInt(order);
        parcel.writeString(color);
        parcel.writeString(backgroundColor);
        parcel.writeInt(count);
    }

    public static final Creator<SearchNodeType> CREATOR = new Creator<SearchNodeType>() {

        @Override
        public SearchNodeType createFromParcel(Parcel parcel) {
            final String id = parcel.readString();
            final String parentId = parcel.readString();
            final String name = parcel.readString();
            final String template = parcel.readString();
            // Only 1 decodes to true; any other int gives false.
            final boolean more = parcel.readInt() == 1;
            final int order = parcel.readInt();
            final String color = parcel.readString();
            final String backgroundColor = parcel.readString();
            final int count = parcel.readInt();

            return new SearchNodeType(id, parentId, name, template, more, order, color, backgroundColor, count);
        }

        @Override
        public SearchNodeType[] newArray(int i) {
            return new SearchNodeType[i];
        }
    };

    @Nonnull
    public static final SearchNodeType create(@Nonnull Types.SearchNode searchNode) {
        final String id = searchNode.getId();
        final String parentId = searchNode.getParentId();
        final String name = searchNode.getName();
        final String template = searchNode.getTemplate();
        final boolean more = searchNode.getMore();
        final int order = searchNode.getOrder();
        final String color = searchNode.getColor();
        final String backgroundColor = searchNode.getBackgroundColor();
        final int count = searchNode.getCount();

        return new SearchNodeType(id, parentId, name, template, more, order, color, backgroundColor, count);
    }

    @Nonnull
    public static final List<SearchNodeType> createList(@Nonnull List<Types.SearchNode> searchNodeList) {
        // Presized output keeps the input order; an empty input gives an empty list.
        List<SearchNodeType> searchNodeTypes = new ArrayList<>(searchNodeList.size());
        for (Types.SearchNode searchNode : searchNodeList) {
            searchNodeTypes.add(create(searchNode));
        }
        return searchNodeTypes;
    }
}
