/*
 * Binds GalleryItem objects to rows of a gallery list, caching each row's child views in a
 * ViewHolder stored as the row's tag. getView inflates or reuses a row, fills in the title, date
 * and photo count, and loads the local thumbnail with Picasso, or shows a spinner while no path
 * exists. Clicking a row gets page ids from the connector, opens GalleryActivity, logs a Flurry
 * event, then calls the connector's cancel. A touch listener shows the overflow view only while
 * the row is pressed.
 */
package velneria.android.ui.templates.galleries;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.templates.gallery.GalleryActivity;
import velneria.android.ui.utils.DateFormatter;
import velneria.android.ui.utils.view.AspectRatioImageView;

public class GalleriesAdapter extends ArrayAdapter<GalleryItem> {
	
	@Nonnull private final static String LOG_TAG = "GalleriesAdapter";
	
	/**
	 * The connector supplies the page ids used to open a gallery and is notified through
	 * sendCancelForView after each click.
	 */
	private final GalleriesViewController.IGalleriesConnector mConnector; 

	public GalleriesAdapter(Context context, GalleriesViewController.IGalleriesConnector connector) {
		// getView is overridden and never calls super.getView, so the layout and title id given
		// here are not used by ArrayAdapter's own text binding.
		super(context, R.layout.kom_galleries_item_layout, R.id.galleries_item_title);
		this.mConnector = connector;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		
        if (rowView == null) {
        	LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        	
            rowView = inflater.inflate(R.layout.kom_galleries_item_layout, null);
            
            if (rowView != null) {
            	
	            TextView title = (TextView)rowView.findViewById(R.id.galleries_item_title);
	            TextView date = (TextView)rowView.findViewById(R.id.galleries_item_date);
	            TextView imageCount = (TextView)rowView.findViewById(R.id.galleries_item_images_count);
	            AspectRatioImageView thumbnail = (AspectRatioImageView)rowView.findViewById(R.id.galleries_item_thumbnail_image);
	            ProgressBar progressBar = (ProgressBar) rowView.findViewById(R.id.galleries_loader_progressbar);

	            View overflow = rowView.findViewById(R.id.galleries_item_overflow);
	            // A missing child view aborts with Resources.NotFoundException rather than
	            // building a holder with nulls; this is what keeps the holder's @Nonnull fields
	            // true.
	            if (title == null || date == null || imageCount == null || thumbnail == null || progressBar == null || overflow == null) {
	            	throw new Resources.NotFoundException();
	            }
	            
	            ViewHolder viewHolder = new ViewHolder(thumbnail, title, date, imageCount, progressBar, overflow);
	            rowView.setTag(viewHolder);
            }
        }
         
        final GalleryItem item = getItem(position);
        
        if (rowView != null) {
        	// The tag is the ViewHolder set when the row was inflated, so any recycled convertView
        	// must have come from this adapter.
        	final ViewHolder holder = (ViewHolder)rowView.getTag();
        	
        	// The overflow starts hidden on every bind, because the row may be a recycled one; the
        	// touch listener shows it only between down and up or cancel.
        	holder.overflow.setVisibility(View.GONE);
	        holder.titleTextView.setText(item.title);
	        holder.dateTextView.setText(DateFormatter.formatTime(item.pubDate, false));
	        // The count is the size of item.photos, so photos must be non-null.
	        holder.picsCountTextView.setText(String.valueOf(item.photos.size()));
	        
	        String thumbnailPath = item.getThumbnailListPath();
	        // A null path means the thumbnail file is not available yet. The else branch then
	        // shows the spinner and makes the image invisible, keeping its space.
	        if (thumbnailPath != null) {
	        	Picasso.with(getContext())
	        		.load(new File(thumbnailPath)).into(holder.thumbnailImageView, new Callback() {
	        		
							@Override 
        					public void onSuccess() {
								// Only a successful load swaps the spinner for the image.
								holder.progressBar.setVisibility(View.GONE);
        						holder.thumbnailImageView.setVisibility(View.VISIBLE);
	        			    }

	        			    // On error nothing changes, so the row keeps whatever progress and
	        			    // image visibility it had before.
	        			    @Override 
        					public void onError() {
	        			    }
        	});
	        } else {
	        	// Cancelling stops a load started for this recycled image view from finishing into
	        	// this row.
	        	Picasso.with(getContext()).cancelRequest(holder.thumbnailImageView);
	        	holder.progressBar.setVisibility(View.VISIBLE);
	        	holder.thumbnailImageView.setVisibility(View.INVISIBLE);
	        }
	        
	        rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override public void onClick(View v) {
					// Each click makes a fresh unique page id, then gets the incremental id tied
					// to it; both go to createIntent with the item id and null.
					int uniquePageId = mConnector.generateNextUniquePageId();
					int incrementalId = mConnector.getPageIncrementalId(uniquePageId);
					
					// Call Gallery activity
					getContext().startActivity(GalleryActivity.createIntent(getContext(), 
							item.getId(), uniquePageId, incrementalId, null));
					
					logEvent(item);
					// The cancel is sent only after the activity start and the logging.
					mConnector.sendCancelForView();
				}
			});
	        rowView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the event unconsumed, so the click listener still
					// fires after ACTION_UP.
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder.overflow.setVisibility(View.VISIBLE);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						holder.overflow.setVisibility(View.GONE);
						break;
					}
					return false;
				}
			});
        }
        
		return rowView;
	}
	
    /**
     * Logs one Flurry event whose name and argument key come from string resources; the gallery id
     * is the only value.
     */
    private void logEvent(GalleryItem item) {
		Map<String, String> flurryArgument = new HashMap<>();
		flurryArgument.put(getContext().getResources().getString(R.string.flurry_argument_id), item.getId());
		FlurryAgent.logEvent(getContext().getResources().getString(R.string.event_photogallery_gallerys), flurryArgument);
	}
	
	/**
	 * Private holder for this adapter's rows; unlike the favorites gallery holder, it has no
	 * border view.
	 */
	private final static class ViewHolder {
		@Nonnull public final AspectRatioImageView thumbnailImageView; 
		@Nonnull public final TextView titleTextView; 
		@Nonnull public final TextView dateTextView; 
		@Nonnull public final TextView picsCountTextView;
		@Nonnull public final ProgressBar progressBar;
		
		@Nonnull public final View overflow;
		
		private ViewHolder(@Nonnull AspectRatioImageView thumbnailImageView,
				@Nonnull TextView titleTextView,
				@Nonnull TextView dateTextView,
				@Nonnull TextView picsCountTextView,
				@Nonnull ProgressBar progressBar,
				@Nonnull View overflow) {
			this.thumbnailImageView = thumbnailImageView;
			this.titleTextView = titleTextView;
			this.dateTextView = dateTextView;
			this.picsCountTextView = picsCountTextView;
			this.progressBar = progressBar;
			this.overflow = overflow;
		}
	}

}
