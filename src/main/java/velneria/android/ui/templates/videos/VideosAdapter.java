/*
 * Binds a list of VideoItem objects to list rows. A row is inflated only when no recycled view is
 * given, and its child views are cached in a ViewHolder kept in the row's tag. Each bind fills in
 * the title, publishing date and duration text. It then either loads the thumbnail from the item's
 * local file with Picasso or shows a progress bar while no path is set. A click forwards the item
 * to the connector, and a touch shows the overflow view only while the row is pressed.
 */
package velneria.android.ui.templates.videos;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import javax.annotation.Nonnull;

import velneria.android.ui.R;
import velneria.android.ui.utils.DateFormatter;

public class VideosAdapter extends ArrayAdapter<VideoItem> {

	@Nonnull
	private static final String LOG_TAG = "VideosAdapter";

	/**
	 * Receives the item of every clicked row; the adapter does not check it for null.
	 */
	private VideosViewController.IVideosConnector mConnector;

	private static final int SECONDS_IN_MIN = 60;
	
	/**
	 * Minutes are padded with spaces to width 2 and seconds with zeros to two digits, so 125
	 * seconds gives " 2:05".
	 */
	private static final String DURATION_FORMAT = "%2d:%02d";
	
	/**
	 * Caches the six child views so findViewById runs only when a row is first inflated, not on
	 * every bind.
	 */
	private static final class ViewHolder {
		@Nonnull public final TextView titleTextView;
		@Nonnull public final TextView pubdateTextView;
		@Nonnull public final TextView durationTextview;
		@Nonnull public final ImageView thumbnailImageView;
		@Nonnull public final ProgressBar progressBar;
		@Nonnull public final View overflow;
		private ViewHolder(@Nonnull TextView titleTextView, @Nonnull TextView pubdateTextView, @Nonnull TextView durationTextview, @Nonnull ImageView thumbnailImageView, @Nonnull ProgressBar progressBar, @Nonnull View overFlow) {
			this.titleTextView = titleTextView;
			this.pubdateTextView = pubdateTextView;
			this.durationTextview = durationTextview;
			this.thumbnailImageView = thumbnailImageView;
			this.progressBar = progressBar;
			this.overflow = overFlow;
		}
	} 

	public VideosAdapter(Context context, VideosViewController.IVideosConnector connector) {
		// ArrayAdapter gets the row layout and title view id, but getView below does all of the
		// binding itself.
		super(context, R.layout.kom_videos_item_layout, R.id.videos_title_textview);
		mConnector = connector;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.kom_videos_item_layout, null);
			TextView titleTextView = null;
			TextView pubdateTextView = null;
			TextView durationTextview = null;
			ImageView thumbnailImageView = null;
			ProgressBar progressBar = null;
			View overflow = null;
			if (rowView != null) {
 				titleTextView = (TextView)rowView.findViewById(R.id.videos_title_textview);
 				pubdateTextView = (TextView)rowView.findViewById(R.id.videos_pubdate_textview);
 				durationTextview = (TextView)rowView.findViewById(R.id.videos_duration_textview);
 				thumbnailImageView = (ImageView)rowView.findViewById(R.id.videos_image_thumbnail);
 				progressBar = (ProgressBar)rowView.findViewById(R.id.videos_loader_progressbar);
 				overflow = rowView.findViewById(R.id.videos_item_overflow);
 				// If the layout lacks any of the six ids, binding stops with NotFoundException
 				// rather than failing later on a null view.
 				if (titleTextView != null && pubdateTextView != null && durationTextview != null && thumbnailImageView != null && progressBar != null && overflow != null) {
 					ViewHolder viewHolder = new ViewHolder(titleTextView, pubdateTextView, durationTextview, thumbnailImageView, progressBar, overflow);
 					rowView.setTag(viewHolder);
 				} else {
 					throw new Resources.NotFoundException();
 				}
			}
		}
		final VideoItem item = getItem(position);
		if (rowView != null) {
			// A recycled row still carries the holder set when it was inflated, so no lookup is
			// needed here.
			final ViewHolder holder = (ViewHolder) rowView.getTag();
			// Reset on each bind so a recycled row does not keep a pressed row's visible overflow.
			holder.overflow.setVisibility(View.GONE);
			holder.titleTextView.setText(item.getTitle());
			holder.durationTextview.setText(getDurationString(item.getDuration()));
			holder.pubdateTextView.setText(DateFormatter.formatTime(item.getPubDate(), false));
			final String path = item.getThumbnailPath();
			if (path != null) {
				// On success the spinner hides and the image shows; onError is empty, so a failed
				// load leaves the spinner and hidden image as they were.
				Picasso.with(getContext()).load(new File(path)).into(holder.thumbnailImageView,new Callback() {
					@Override
					public void onSuccess() {
						holder.progressBar.setVisibility(View.GONE);
						holder.thumbnailImageView.setVisibility(View.VISIBLE);
					}
					@Override
					public void onError() {}
				});
			} else {
				// Cancelling stops an earlier load for a recycled row from filling this row's
				// image; INVISIBLE keeps the image's space in the layout.
				Picasso.with(getContext()).cancelRequest(holder.thumbnailImageView);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.thumbnailImageView.setVisibility(View.INVISIBLE);
			}
			// Listeners are replaced on every bind so they capture the current item and holder,
			// not those of the row's earlier position.
			rowView.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
					mConnector.handleLinkClick(item);
				}
			});
			rowView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							holder.overflow.setVisibility(View.VISIBLE);
						    break;
						case MotionEvent.ACTION_UP: 
						case MotionEvent.ACTION_CANCEL:
							holder.overflow.setVisibility(View.GONE);
						    break;
					}
					// Returning false leaves the event unconsumed, so the click listener still
					// fires after the press feedback.
					return false;
				}
			});
		}
	    return rowView;
	}

	/**
	 * Splits a count of seconds with integer division, with no hour part; for example, 3700 gives
	 * 61 minutes and 40 seconds, shown as "61:40".
	 */
	public static String getDurationString(int time) {
		int min = time / SECONDS_IN_MIN;
		int sec = time - (min * SECONDS_IN_MIN);
		return String.format(DURATION_FORMAT, min, sec);
	}
}
