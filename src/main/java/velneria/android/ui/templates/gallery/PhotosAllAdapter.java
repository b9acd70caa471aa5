/*
 * Binds PhotoItem thumbnails into the rows of an adapter view. Each row is inflated once, its
 * image view is cached in a ViewHolder stored as the row's tag, and the row is reused when the
 * list hands back a convertView. Each bind either loads the item's thumbnail file with Picasso or
 * clears the image. It also installs a click handler that reports the position to the item click
 * listener and logs two Flurry events.
 */
package velneria.android.ui.templates.gallery;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.templates.galleries.PhotoItem;
import velneria.android.ui.utils.view.AspectRatioImageView;

import org.omich.velo.handlers.IListenerInt;

public class PhotosAllAdapter extends ArrayAdapter<PhotoItem> {

    // statics
    private static final class ViewHolder {
        @Nonnull
        public final AspectRatioImageView photoView;

        private ViewHolder(@Nonnull final AspectRatioImageView photoView) {
            this.photoView = photoView;
        }
    }

    // privates
    @Nonnull
    private GalleryViewController.IGalleryConnector mConnector;
    @Nullable
    private IListenerInt mItemClickListener;

    // constructors
    public PhotosAllAdapter(final Context context, final GalleryViewController.IGalleryConnector connector) {
        // Resource ids of 0 work here because getView builds every row itself and never asks
        // ArrayAdapter to inflate one.
        super(context, 0, 0);

        mConnector = connector;
    }

    // public
    public void setItemClickListener(
        @Nullable
            final IListenerInt itemClickListener) {

        mItemClickListener = itemClickListener;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            rowView =
                inflater.inflate(R.layout.kom_gallery_photo_item_layout, null);

            if (rowView != null) {
                final AspectRatioImageView image = (AspectRatioImageView) rowView
                    .findViewById(R.id.gallery_photo_image);

                if (image == null) {
                    // Stops right away when the row layout lacks the photo view, rather than
                    // caching a holder with a null image.
                    throw new Resources.NotFoundException();
                }

                final ViewHolder viewHolder = new ViewHolder(image);
                rowView.setTag(viewHolder);
            }
        }

        final PhotoItem item = getItem(position);

        if (rowView != null) {
            // A recycled row still carries the holder tag set when it was first inflated.
            final ViewHolder holder = (ViewHolder) rowView.getTag();
            final String url = item.getThumbnailPath();

            if (url != null) {
                Picasso.with(getContext()).load(
                    new File(url))
                    .into(holder.photoView);
            } else {
                // Cancelling matters for recycled rows: a load started for an earlier item could
                // otherwise finish later and show the wrong picture in this row.
                Picasso.with(getContext()).cancelRequest(holder.photoView);
                holder.photoView.setImageDrawable(null);
            }

            // A new listener is set on every bind so that the captured position and item match the
            // row's current content.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Without an item click listener the click is ignored and nothing is logged.
                    if (
                        mItemClickListener != null
                    ) {
                        final Map<String, String> flurryArgument = new HashMap<String, String>();

                        flurryArgument.put(getContext().getResources().getString(R.string.flurry_argument_id), item.url);

                        mItemClickListener.handle(position);

                        FlurryAgent.logEvent(getContext().getResources().getString(R.string.event_photo_gallery_select_from_list), flurryArgument);
                        FlurryAgent.logEvent(getContext().getResources().getString(R.string.event_photo), flurryArgument);
                    }
                }
            });
        }

        return rowView;
    }

}
