/*
 * Feeds a ViewPager with one GalleryImageView page per PhotoItem. Each new page gets a connector
 * that forwards taps to the adapter's click listener, plus an ImageCheckRunnable posted on the
 * page. That runnable polls until the item has an image path and then loads it with Picasso. The
 * page-to-runnable map lets destroyItem cancel a poll that is still pending when the page is
 * dropped. Because getItemPosition always answers POSITION_NONE, every setPhotoItems call makes
 * the pager rebuild all its pages.
 */
package velneria.android.ui.templates.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.templates.galleries.PhotoItem;

import org.omich.velo.handlers.IListenerVoid;

public class GallerySlideShowAdapter extends PagerAdapter {

	// statics
	private static final class ImageCheckRunnable implements Runnable {
		@Nonnull
		private final Context mContext;
		@Nonnull
		private final PhotoItem mItem;
		@Nonnull
		private final GalleryImageView mView;

		/**
		 * Retry interval in milliseconds for postDelayed; a path that stays null or empty means a
		 * retry every 200 ms for as long as the page lives.
		 */
		public static final int DELAY = 200;

		private ImageCheckRunnable(@Nonnull final Context context,
				@Nonnull final PhotoItem item,
				@Nonnull final GalleryImageView view) {

			mContext = context;
			mItem = item;
			mView = view;
		}

		@Override
		public void run() {
			if (mItem.getImagePath() != null && !mItem.getImagePath().isEmpty()) {

				mView.loadUrl(mItem.getImagePath(), Picasso.with(mContext));
				Log.d(GallerySlideShowAdapter.class.getName(), "LoadUrl!!");
			} else {

				// Image path not ready yet, retry later
				Log.d(GallerySlideShowAdapter.class.getName(), "DELAY!!");
				// Reposts this same instance, so the removeCallbacks call in destroyItem still
				// finds it.
				mView.postDelayed(this, DELAY);
			}
		}
	}

	// privates
	@Nonnull
	private Context mContext;
	@Nonnull
	private LayoutInflater mInflater;
	@Nullable
	private List<PhotoItem> mPhotoItems;
	@Nullable
	private IListenerVoid onClickListener;
	@Nonnull
	private final Map<View, Runnable> mImageChecks = new HashMap<View, Runnable>();

	// constructors
	public GallerySlideShowAdapter(@Nonnull final Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}

	// public
	public void setPhotoItems(@Nullable final List<PhotoItem> photoItems) {

		mPhotoItems = photoItems;
		notifyDataSetChanged();
	}

	public void setOnClickListener(@Nullable final IListenerVoid listener) {

		onClickListener = listener;
	}

	@Nullable
	public PhotoItem getItem(final int position) {

		return mPhotoItems == null ? null : mPhotoItems.get(position);
	}

	@Override
	public int getItemPosition(@Nonnull final Object object) {
		// POSITION_NONE marks every page as gone, so notifyDataSetChanged destroys and
		// re-instantiates them all.
		return POSITION_NONE;
	}

	@Nonnull
	@Override
	public Object instantiateItem(@Nonnull final ViewGroup container, final int position) {

		// The layout's root must be a GalleryImageView; it is inflated without a parent and
		// attached by addView below.
		GalleryImageView itemView = (GalleryImageView) mInflater.inflate(R.layout.kom_gallery_slideshow_item, null);

		assert itemView != null;

		itemView.setConnector(new GalleryImageView.IGalleryImageViewConnector() {
			@Override
			public void onViewTap() {
				// Read when the tap happens, so replacing the listener later also affects pages
				// already on screen.
				if (onClickListener != null) {
					onClickListener.handle();
				}
			}
		});

		if (mPhotoItems != null) {
			final PhotoItem item = mPhotoItems.get(position);
			if (item != null) {
				final ImageCheckRunnable check = new ImageCheckRunnable(mContext, item, itemView);
				mImageChecks.put(itemView, check);
				itemView.post(check);
			} else {
				Log.d(GallerySlideShowAdapter.class.getName(), "PhotoItem is null");
			}
		}

		container.addView(itemView);

		return itemView;
	}

	@Override
	public void destroyItem(@Nonnull final ViewGroup container,
			final int position,
			@Nonnull final Object object) {

		final Runnable check = mImageChecks.remove(object);
		if (check != null) {
			((View) object).removeCallbacks(check);
		}
		container.removeView((View) object);
	}

	@Override
	public int getCount() {

		return mPhotoItems == null ? 0 : mPhotoItems.size();
	}

	@Override
	public boolean isViewFromObject(@Nonnull final View view, @Nonnull final Object object) {

		return view.equals(object);
	}
}
