/*
 * Sets up the activity's action bar for a publishing. When an action bar exists and publishingId
 * is positive, it applies the item's color and a custom layout. It then shows a logo from the
 * local path, or downloads the image by URL and reports the updated item back through the
 * callback, or shows a text title. The marquee title call runs in every case. initClass builds an
 * instance without keeping it; the image callback holds the references it needs.
 */
package velneria.android.ui.templates.issues;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ImageView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.images.ImageRequest;
import velneria.android.ui.modelmanagers.init.Settings;
import velneria.android.ui.utils.TextAnimateMarque;
import velneria.android.ui.utils.view.HomeIconResizer;

import org.omich.velo.handlers.IListener;

public class IssuesActionbarController {
    @Nonnull
    private Activity mActivity;
    @Nonnull
    private IPageConnectivity mPageConnectivity;
    @Nonnull
    private IssuesActionbarHolder mActionbarViewHolder;
    @Nullable
    private IssuesActionbarItem mControllerItem;
    @Nonnull
    private IIssuesActionbarController mIIssuesActionbarController;
    private final Settings.KomPublishing mKomPublishing;


    public IssuesActionbarController(@Nonnull Activity activity, @Nonnull IssuesActionbarItem controllerItem, @Nonnull IPageConnectivity pageConnectivity, @Nonnull IIssuesActionbarController iIssuesActionbarController, @Nonnull Settings.KomPublishing komPublishing) {
        mActivity = activity;
        mPageConnectivity = pageConnectivity;
        mControllerItem = controllerItem;
        mIIssuesActionbarController = iIssuesActionbarController;
        mKomPublishing = komPublishing;
        final ActionBar actionBar = mActivity.getActionBar();
        // With no action bar, or publishingId 0 or below, the bar is left as is and only the
        // marquee call runs.
        if (actionBar != null && mControllerItem != null && mControllerItem.publishingId > 0) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setBackgroundDrawable(new ColorDrawable(mControllerItem.color));

            actionBar.setCustomView(R.layout.kom_issues_actionbar_view_layout);
            mActionbarViewHolder = new IssuesActionbarHolder(actionBar.getCustomView());
            // Logo source priority: a non-empty local path, then a non-empty URL to download, then
            // a text title.
            if (mControllerItem.imageLocalPath != null && !mControllerItem.imageLocalPath.isEmpty()) {
                setLogoOnActionbar();
            } else if (mControllerItem.imageUrlPath != null && !mControllerItem.imageUrlPath.isEmpty()) {
                ImageRequest imageRequest = new ImageRequest(mControllerItem.imageUrlPath, -1, mControllerItem.incrementalId, mPageConnectivity);
                imageRequest.execute(new IListener<String>() {
                    @Override
                    public void handle(@Nullable String path) {
                        // The downloaded path is written into the item before it is sent out, so
                        // the receiver of the item gets a local path and can take the first branch
                        // next time.
                        mControllerItem.imageLocalPath = path;
                        setLogoOnActionbar();
                        mIIssuesActionbarController.sendDocumentsActionbarControllerItem(mControllerItem);
                    }
                });
            } else {
                // The title falls back to the publishing name when the item's title is null or
                // empty.
                actionBar.setDisplayShowTitleEnabled(true);
                if (mControllerItem.title != null && !mControllerItem.title.isEmpty())
                    actionBar.setTitle(mControllerItem.title);
                else
                    actionBar.setTitle(mKomPublishing.name);

            }
        }
        TextAnimateMarque.setMarqueActionBarTitle(mActivity);
    }

    /**
     * Construction does all the work; the instance is not returned.
     */
    public static void initClass(@Nonnull Activity activity, @Nonnull IssuesActionbarItem controllerItem, @Nonnull IPageConnectivity pageConnectivity, @Nonnull IIssuesActionbarController iIssuesActionbarController, @Nonnull Settings.KomPublishing komPublishing) {
        new IssuesActionbarController(activity, controllerItem, pageConnectivity, iIssuesActionbarController, komPublishing);
    }

    private void setLogoOnActionbar() {
        HomeIconResizer.calcHomeButtonDrawableIcon(mActivity, mControllerItem.imageLocalPath);
    }

    private static final class IssuesActionbarHolder {
        @Nonnull
        public ImageView image;

        private IssuesActionbarHolder(@Nonnull View view) {
            // Looks up the logo image view in the custom layout just set on the action bar.
            image = (ImageView) view.findViewById(R.id.kom_issue_actionbar_image);
        }

    }

    public interface IIssuesActionbarController {
        void sendDocumentsActionbarControllerItem(IssuesActionbarItem item);
    }

    /**
     * Action bar data, passed between components as a Parcelable. Only imageLocalPath can change
     * after construction.
     */
    public static class IssuesActionbarItem implements Parcelable {
        public final int publishingId;
        public final int incrementalId;
        @Nullable
        public final String title;
        public final int color;
        @Nullable
        public final String imageUrlPath;
        /**
         * Not final, because it is filled in after the image download.
         */
        @Nullable
        public String imageLocalPath;

        public IssuesActionbarItem(int publishingId, int incrementalId, @Nonnull String title, int color, @Nullable String imageUrlPath, @Nullable String imageLocalPath) {
            this.publishingId = publishingId;
            this.incrementalId = incrementalId;
            this.title = title;
            this.color = color;
            this.imageUrlPath = imageUrlPath;
            this.imageLocalPath = imageLocalPath;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof IssuesActionbarItem)) return false;

            IssuesActionbarItem that = (IssuesActionbarItem) o;

            // Two items are equal only if every field matches, and a null string equals only null.
            return !(publishingId != that.publishingId ||
                    incrementalId != that.incrementalId ||
                    color != that.color ||
                    (title == null ? that.title != null : !title.equals(that.title)) ||
                    (imageUrlPath == null ? that.imageUrlPath != null : !imageUrlPath.equals(that.imageUrlPath)) ||
                    (imageLocalPath == null ? that.imageLocalPath != null : !imageLocalPath.equals(that.imageLocalPath)));
        }

        @Override
        public int hashCode() {
            // Only publishingId is hashed. Equal items always share a hash, but items of one
            // publishing collide.
            return publishingId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createFromParcel must read in this exact order: int, int, string, int, string, string.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.publishingId);
            dest.writeInt(this.incrementalId);
            dest.writeString(this.title);
            dest.writeInt(this.color);
            dest.writeString(this.imageUrlPath);
            dest.writeString(this.imageLocalPath);
        }

        public static final Parcelable.Creator<IssuesActionbarItem> CREATOR = new Parcelable.Creator<IssuesActionbarItem>() {
            public IssuesActionbarItem createFromParcel(Parcel dest) {
                int publishingId = dest.readInt();
                int incrementalId = dest.readInt();
                String title = dest.readString();
                int color = dest.readInt();
                String imageUrlPath = dest.readString();
                String imageLocalPath = dest.readString();
                return new IssuesActionbarItem(publishingId, incrementalId, title, color, imageUrlPath, imageLocalPath);
            }

            public IssuesActionbarItem[] newArray(int size) {
                return new IssuesActionbarItem[size];
            }
        };
    }
}
