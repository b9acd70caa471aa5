/*
 * Immutable node record built from a Types.Node and made Parcelable. create accepts a null source
 * and returns a NodeType only when both id and parentId are non-empty; otherwise it returns null.
 * createList maps a possibly null list with create, so null results stay in the output at their
 * positions. The parcel writes all nine fields in declaration order, with the boolean as an int.
 */
package velneria.android.ui.types;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;

public class NodeType implements Parcelable {
	
	@Nullable
	public final String id;
	@Nullable
	public final String parentId;
	@Nullable
	public final String name;
	@Nullable
	public final String template;
	public final boolean more;
	public final int order;
	@Nullable
	public final String color;
	@Nullable
	public final String backgroundColor;
	public final int publishingId;
	
	public NodeType(@Nullable String id, @Nullable String parentId, @Nullable String name, @Nullable String template, boolean more, int order, @Nullable String color, @Nullable String backgroundColor, int publishingId) {
		this.id = id;
		this.parentId = parentId;
		this.name = name;
		this.template = template;
		this.more = more;
		this.order = order;
		this.color = color;
		this.backgroundColor = backgroundColor;
		this.publishingId = publishingId;
	}
	
	@Nullable
	public static NodeType create(@Nullable Types.Node node) {
		final String id = node==null ? null : node.getId();
		final String parentId = node==null ? null : node.getParentId();
		final String name = node==null ? null : node.getName();
		final String template = node==null ? null : node.getTemplate();
		final boolean more = node==null ? false : node.getMore();
		final int order = node==null ? 0 : node.getOrder();
		final String color = node==null ? null : node.getColor();
		final String backgroundColor = node==null ? null : node.getBackgroundColor();
		final int publishingId = node==null ? 0 : node.getPublishingId();
		// Both id and parentId must be non-null and non-empty; a node with id "a" and parentId ""
		// returns null.
		return id!=null&&!id.isEmpty()&&parentId!=null&&!parentId.isEmpty() ? new NodeType(id, parentId, name, template, more, order, color, backgroundColor, publishingId) : null;
	}

	@Nonnull
	public static List<NodeType> createList(@Nullable List<Types.Node> nodeList) {
		final List<NodeType> nodeTypeList = new ArrayList<NodeType>(nodeList==null ? 0 : nodeList.size());
		if (nodeList != null) {
			for (Types.Node node : nodeList) {
				nodeTypeList.add(create(node));
			}
		}
		return nodeTypeList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeString(parentId);
		dest.writeString(name);
		dest.writeString(template);
		// Stored as 1 or 0 and read back as true only for 1.
		dest.writeInt(more ? 1 : 0);
		dest.writeInt(order);
		dest.writeString(color);
		dest.writeString(backgroundColor);
		dest.writeInt(publishingId);
	}
	
	public static final Parcelable.Creator<NodeType> CREATOR = new Parcelable.Creator<NodeType>() {
		
		// Rebuilds directly through the constructor, so the non-empty id and parentId check in
		// create is not applied here.
		public NodeType createFromParcel(Parcel dest) {
			final String id = dest.readString();
			final String parentId = dest.readString();
			final String name = dest.readString();
			final String template = dest.readString();
			final boolean more = dest.readInt() == 1;
			final int order = dest.readInt();
			final String color = dest.readString();
			final String backgroundColor = dest.readString();
			final int publishingId = dest.readInt();
			return new NodeType(id, parentId, name, template, more, order, color, backgroundColor, publishingId);
		}
		
		@Override
		public NodeType[] newArray(int size) {
			return new NodeType[size];
		}
	};
}
