/*
 * Shows one zoomable gallery photo inside a view animator. After XML inflation it finds the child
 * PhotoView and wraps it in a PhotoViewAttacher, and loadUrl then has Picasso read a local file
 * into that view. When the load succeeds, the animator advances to its next child and starts
 * watching zoom changes, locking or unlocking the enclosing GalleryLoopViewPager so that swipes
 * pan the image instead of turning the page. Taps are passed on to the optional connector.
 */
package velneria.android.ui.templates.gallery;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewParent;
import android.widget.ViewAnimator;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryImageView extends ViewAnimator {

	// publics
	public interface IGalleryImageViewConnector {
		void onViewTap();
	}

	// privates
	@Nullable
	private IGalleryImageViewConnector mConnector;
	private PhotoView mImageView;
	/**
	 * Created in onFinishInflate and shared with the load callback in loadUrl, which installs the
	 * matrix listener on it, so loadUrl needs the view to have been inflated first.
	 */
	PhotoViewAttacher mAttacher;

	// constructors
	public GalleryImageView(final Context context) {
		super(context);
	}

	public GalleryImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	// public
	public void setConnector(@Nullable final IGalleryImageViewConnector connector) {
		mConnector = connector;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mImageView = (PhotoView) findViewById(R.id.gallery_slide_photo_view);
		mAttacher = new PhotoViewAttacher(mImageView);

		// Attach a listener to know when a tap has occurred
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float v, float v2) {
				// The connector is read when the tap happens, so one set after inflation still
				// receives taps; without a connector the tap is only logged.
				if (mConnector != null) {
					mConnector.onViewTap();
				} else {
					Log.d("setOnViewTapListener", "IS NULL");
				}
			}
		});
	}

	public void loadUrl(final @Nonnull String url, @Nonnull final Picasso picasso) {

		if (picasso == null) {
			Log.d(GalleryImageView.class.getName(), "picasso is null!");
		}

		// The url is treated as a local file path, not a network address.
		picasso.load(new File(url)).into(mImageView, new Callback() {
			@Override
			public void onSuccess() {
				showNext();

				// This view leaves paging alone until an image has loaded. Example with a pager
				// 1080 wide: rect -200..1500 locks it, while -200..1080 or 0..1500 unlocks it.
				mAttacher.setOnMatrixChangeListener(new PhotoViewAttacher.OnMatrixChangedListener() {

					@Override
					public void onMatrixChanged(RectF rect) {

						final ViewParent viewParent = getParent();

						if (viewParent != null && viewParent instanceof GalleryLoopViewPager) {
							final GalleryLoopViewPager parent = (GalleryLoopViewPager) viewParent;

							// Lock paging only while the zoomed image overflows on both sides
							if ((rect.left >= 0) || (rect.right <= parent.getMeasuredWidth())) {
								((GalleryLoopViewPager) getParent()).setLocked(false);
							} else {
								((GalleryLoopViewPager) getParent()).setLocked(true);
							}
						}

						if (viewParent == null) {
							Log.d("onMatrixChanged", "viewParent is null!");
						}
					}
				});
			}

			@Override
			public void onError() {
				Log.d(GalleryImageView.class.getName(), "Ooooppps, something is wrong!");
			}
		});
	}
}
