/*
 * Holds one rubricator node: its id, parent id, title, template, order, more flag, colours,
 * publishing id, and a mutable selection flag. Items are made through the nested Builder, from
 * explicit values or from a Types.Node, and the private constructor also derives the template type
 * from the template string. Parcelable support writes the fixed fields in a set order and rebuilds
 * the item through the same Builder, so the template type is derived again on the receiving side.
 */
package velneria.android.ui.modelmanagers.init;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.connectivitylayer.Types;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.templates.ETemplateType;

public final class RubricatorItem implements PageManager.INodeLink, Parcelable {

    public static final int HASH_NUMBER_FIRST = 17;
    public static final int HASH_NUMBER_SECOND = 31;
    /**
     * Selection state can change and is not written to the parcel, so an item read from a parcel
     * starts unselected.
     */
    private boolean mIsSelected;

    @Nonnull
    private final String mId;

    @Nullable
    private final String mParentId;

    @Nonnull
    private final String mTitle;

    @Nonnull
    private final String mTemplate;

    /**
     * Not final, because setTemplateType can override the type detected from mTemplate.
     */
    @Nonnull
    private ETemplateType mTemplateType;

    private final int mOrder;

    private final boolean mHasMore;

    private final int mTextColor;

    private final int mBgColor;

    private final int mPublishingId;

    private RubricatorItem(Builder builder) {
        mId = builder.id;
        mParentId = builder.parentId;
        mTitle = builder.title;

        mTemplate = builder.template;
        // The type is derived from the template string once, here. A value later set through
        // setTemplateType is not parcelled, and unparcelling calls detectTemplate again.
        mTemplateType = ETemplateType.detectTemplate(mTemplate);

        mOrder = builder.order;
        mHasMore = builder.more;

        mTextColor = builder.textColor;
        mBgColor = builder.bgColor;

        mPublishingId = builder.publishingId;
    }

    public boolean isSelected() {
        return mIsSelected;
    }

    public void setIsSelected(boolean isSelected) {
        mIsSelected = isSelected;
    }

    @Nullable
    public String getParentId() {
        return mParentId;
    }

    @Nonnull
    public String getTemplate() {
        return mTemplate;
    }

    public int getOrder() {
        return mOrder;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getBgColor() {
        return mBgColor;
    }

    @Override
    public int getPublishingId() {
        return mPublishingId;
    }

    @Nonnull
    @Override
    public String getId() {
        return mId;
    }

    @Nonnull
    @Override
    public String getTitle() {
        return mTitle;
    }

    @Nonnull
    @Override
    public ETemplateType getTemplateType() {
        return mTemplateType;
    }

    public void setTemplateType(@Nonnull ETemplateType templateType) {
        mTemplateType = templateType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The field order here must match the reads in createFromParcel exactly: id, parent id,
        // title, template, publishing id, order, more flag, text colour, background colour.
        dest.writeString(mId);
        dest.writeString(mParentId);
        dest.writeString(mTitle);
        dest.writeString(mTemplate);
        dest.writeInt(mPublishingId);
        dest.writeInt(mOrder);
        // The boolean is written as 1 or 0 and read back as true only for 1.
        dest.writeInt(mHasMore ? 1 : 0);
        dest.writeInt(mTextColor);
        dest.writeInt(mBgColor);
    }

    public static final Creator<RubricatorItem> CREATOR = new Creator<RubricatorItem>() {
        @Override
        public RubricatorItem createFromParcel(Parcel source) {
            final String id = source.readString();
            final String parentId = source.readString();
            final String title = source.readString();
            final String template = source.readString();
            final int publishingId = source.readInt();
            final int order = source.readInt();
            final boolean hasMore = source.readInt() == 1;
            final int textColor = source.readInt();
            final int bgColor = source.readInt();

            // Everything read goes back through the Builder, so a restored item passes through the
            // same constructor as a new one.
            final Builder builder = new Builder(id, title, template, order);
            builder.setParentId(parentId);
            builder.setPublishingId(publishingId);
            builder.setBgColor(bgColor);
            builder.setTextColor(textColor);
            builder.setHasMore(hasMore);

            return new RubricatorItem(builder);
        }

        @Override
        public RubricatorItem[] newArray(int size) {
            return new RubricatorItem[size];
        }
    };

    public static final class Builder {
        @Nonnull
        private final String id;
        @Nonnull
        private final String title;
        @Nonnull
        private final String template;
        private final int order;

        private boolean more;
        /**
         * These defaults apply when no colour is set. The Node constructor sets no colours, so
         * items built from a Node get white text on black unless a setter changes them.
         */
        private int textColor = Color.WHITE;
        private int bgColor = Color.BLACK;
        private int publishingId;

        @Nullable
        private String groupTitle;
        @Nullable
        private String parentId;

        public Builder(@Nonnull String id,
                       @Nonnull String title,
                       @Nonnull String template,
                       int order) {
            this.id = id;
            this.title = title;
            this.template = template;
            this.order = order;
        }

        /**
         * A null id, name or template from the node becomes an empty string, so the Nonnull fields
         * hold "" rather than null. The node's parent id is kept as it is, null included.
         */
        public Builder(@Nonnull Types.Node node) {
            this.id = getNonnullString(node.getId());
            this.title = getNonnullString(node.getName());
            this.template = getNonnullString(node.getTemplate());
            this.order = node.getOrder();
            this.more = node.hasMore();
            this.parentId = node.getParentId();
            this.publishingId = node.getPublishingId();
        }

        /**
         * Each setter returns this, so calls can be chained before build().
         */
        public Builder setHasMore(boolean hasMore) {
            this.more = hasMore;
            return this;
        }

        public Builder setTextColor(int color) {
            this.textColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            this.bgColor = color;
            return this;
        }

        public Builder setParentId(@Nullable String parId) {
            this.parentId = parId;
            return this;
        }

        public Builder setPublishingId(int pubId) {
            this.publishingId = pubId;
            return this;
        }

        public RubricatorItem build() {
            return new RubricatorItem(this);
        }

        @Nonnull
        private String getNonnullString(@Nullable String value) {
            return value == null ? "" : value;
        }
    }
}
