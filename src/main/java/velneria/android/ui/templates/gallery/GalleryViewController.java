/*
 * Drives a photo gallery screen with two views inside one ViewSwitcher: a full-image slideshow
 * pager and a grid of all photos. The constructor binds the views and wires the listeners. It then
 * either restores a gallery from a saved Bundle, or shows a progress bar until the connector
 * delivers a gallery through subscribeGalleryChanging. handleGalleryLoaded fills both adapters and
 * starts loading full images; when that task reports completion it attaches the pager, chooses the
 * start page and starts thumbnail loading for the grid. Slideshow controls come from the content
 * view in portrait and from the action bar custom view in landscape. Fullscreen toggling,
 * favourites and sharing all read the shared mGallery and the pager's current item.
 */
package velneria.android.ui.templates.gallery;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.SparseArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.modelmanagers.images.ImageLoader;
import velneria.android.ui.modelmanagers.images.LoadImagesAsyncTask;
import velneria.android.ui.modelmanagers.images.MainThreadImageLoader.IMtImageLoadingListener;
import velneria.android.ui.templates.galleries.GalleryItem;
import velneria.android.ui.templates.galleries.PhotoItem;

import org.omich.velo.handlers.IListener;
import org.omich.velo.handlers.IListenerInt;
import org.omich.velo.handlers.IListenerVoid;
import org.omich.velo.handlers.INistener;

import timber.log.Timber;

public final class GalleryViewController implements OnItemSelectedListener, OnClickListener {

    /**
     * Converts the chosen interval value into a Timer period: a value of 3 becomes 3 * 1000 = 3000
     * ms between slides.
     */
    private static final int               TIMES_IN_MS                 = 1000;
    /**
     * Gap between pager pages in pixels, filled by the margin drawable set in setupView.
     */
    private static final int               PAGE_MARGIN                 = 20;
    /**
     * Mode values held in mGalleryMode and saved in the Bundle. ALL means the grid is in front;
     * SLIDESHOW means the pager is.
     */
    private static final int               GALLERY_MODE_ALL            = 0;
    private static final int               GALLERY_MODE_SLIDESHOW      = 1;
    @Nonnull
    private static final String            SLASH                       = "/";
    /**
     * Turns a zero-based position into a one-based counter: position 0 of 12 photos is shown as
     * 1/12.
     */
    @Nonnull
    private static final String            PAGE_FORMAT                 = "%d/%d";
    /**
     * Line break placed between parts of the shared text.
     */
    @Nonnull
    private static final String            CARRET                      = "\r\n";
    /**
     * Bundle keys written by saveState and read by the constructor. The presence of BF_DATA alone
     * decides whether the restore path runs.
     */
    @Nonnull
    private static final String            BF_DATA                     = "GalleryViewController.data";
    @Nonnull
    private static final String            BF_GALLERY_MODE             = "GalleryViewController.galleryMode";
    @Nonnull
    private static final String            BF_FULLSCREEN               = "GalleryViewController.fullscreen";
    @Nonnull
    private static final String            BF_PAGE_INDEX               = "GalleryViewController.pageIndex";
    @Nonnull
    private static final String            BF_PINNED_MODE              = "GalleryViewController.pinnedMode";
    @Nonnull
    private static final String            BF_SHOW_DESCRIPTION         = "GalleryViewController.showDescript";
    @Nonnull
    private static final String            BF_SHOW_OWNER               = "GalleryViewController.showOwner";

    /**
     * Static, so it is shared by every controller instance. With a single thread, load tasks
     * submitted here run one after another.
     */
    private static ExecutorService         mExecutorService            = Executors.newSingleThreadExecutor();

    /**
     * Starts in slideshow mode. Changed by the grid item click listener and by showAllGallery.
     */
    private int                            mGalleryMode                = GALLERY_MODE_SLIDESHOW;
    /**
     * True while a SlideTask is scheduled. It decides whether play/pause stops or starts sliding,
     * and whether an interval change must restart the timer.
     */
    private boolean                        mIsSliding;
    /**
     * Set while a header-translation runnable is posted but has not yet run. It stops touch-scroll
     * callbacks from posting more runnables in the meantime.
     */
    private boolean                        mIsAnimating;
    @Nonnull
    private IGalleryConnector              mGalleryConnector;
    @Nullable
    private GalleryItem                    mGallery;
    @Nullable
    private String                         mImageId;
    @Nullable
    private SlideTask                      mSlideTask;
    /**
     * Measured height of the grid title, used as the grid's downward offset so the title sits
     * above the first row.
     */
    private int                            mAllGridHeaderHeight;
    /**
     * Last state reported by onScrollStateChanged. onScroll reads it to decide whether to move the
     * header.
     */
    private int                            mScrollState;
    @Nonnull
    private Activity                       mActivity;
    @Nonnull
    private ViewSwitcher                   mViewSwitcher;
    @Nonnull
    private SlideShowViewHolder            mSlideShowViewHolder;
    @Nonnull
    private View                           mAllView;
    @Nonnull
    private TextView                       mAllTitleTextView;
    @Nonnull
    private GridView                       mAllGridView;

    @Nonnull
    private PhotosAllAdapter               mPhotosAllAdapter;
    /**
     * May be absent from the content layout. In landscape, setupActionBar replaces it with the
     * group from the action bar view when that view has one.
     */
    @Nullable
    private ViewGroup                      mAllSlideShowButtons;
    /**
     * Assigned only when the orientation is portrait (from the content view) or landscape (from
     * the action bar view).
     */
    @Nonnull
    private Spinner                        mSlideShowTimePicker;
    @Nonnull
    private ImageButton                    mAllFaveButton;
    @Nonnull
    private ImageButton                    mAllShareButton;
    /**
     * These action bar buttons may be missing from the custom view, so every use checks them for
     * null first.
     */
    @Nullable
    private ImageButton                    mActionBarFaveButton;
    @Nullable
    private ImageButton                    mActionBarShareButton;

    @Nonnull
    private ImageButton                    mSlidePlayPauseButton;
    @Nonnull
    private ImageButton                    mSlideFaveButton;
    @Nonnull
    private ImageButton                    mSlideShareButton;

    @Nonnull
    private TimePickAdapter                mTimePickerAdapter;
    @Nonnull
    private PageListener                   mPageListener               = new PageListener();
    @Nonnull
    private GalleryLoopViewPager           mSlideShowViewPager;
    @Nonnull
    private GallerySlideShowAdapter        mSlideShowAdapter;
    /**
     * Set by onItemSelected from the time picker. startSliding uses its value as the period in
     * seconds.
     */
    @Nonnull
    private TimePickAdapter.TimeInterval   mCurrentTimeInterval;
    /**
     * A new Timer is created each time the slideshow controls are bound.
     */
    @Nonnull
    private Timer                          mSlideShowTimer;
    /**
     * -1 means no page was restored. It is set only from saved state, and the start-page choice
     * uses it before the requested image id.
     */
    private int                            mCurrentPage                = -1;
    @Nonnull
    private ProgressBar                    mProgressBar;
    @Nonnull
    private ImageButton                    mPinButton;
    /**
     * Rebuilt on every setupActionBar call, so it always refers to the latest custom view.
     */
    @Nonnull
    private ActionBarViewHolder            mActionBarViewHolder;
    /**
     * Whether the slideshow is currently in fullscreen (low profile) state. checkFullscreen reads
     * it and updates it.
     */
    private boolean                        inFullScreen;
    /**
     * When true, entering fullscreen keeps the title, description and owner text visible. The pin
     * button toggles it.
     */
    private boolean                        pinnedText;

    /**
     * Set for each photo by fillSlideShowViewByItem. checkFullscreen reveals the description and
     * owner only when these are true.
     */
    private boolean                        mShowDescriptionText;
    private boolean                        mShowOwnerText;
    /**
     * Called by the grid adapter with the tapped position. It switches to the slideshow on that
     * photo with its UI shown.
     */
    @Nonnull
    private IListenerInt                   mOnItemClickListener        = new IListenerInt() {
                                                                           public void handle(final int position) {
                                                                               // Moves the pager only when the position exists in
                                                                               // its adapter. The text is filled either way, and
                                                                               // does nothing if the adapter has no item there.
                                                                               if (position < mSlideShowAdapter.getCount()) {
                                                                                   mSlideShowViewPager.setCurrentItem(position);
                                                                               }
                                                                               fillSlideShowViewByItem(position);
                                                                               // The slideshow is the child after the grid, so
                                                                               // showNext brings it to the front.
                                                                               mViewSwitcher.showNext();
                                                                               mGalleryMode = GALLERY_MODE_SLIDESHOW;
                                                                               mActionBarViewHolder.allGalleryButton.setVisibility(View.VISIBLE);
                                                                               int orientation = mActivity.getResources().getConfiguration().orientation;
                                                                               if (mAllSlideShowButtons != null) {
                                                                                   if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                                                                       mAllSlideShowButtons.setVisibility(View.VISIBLE);
                                                                                   }
                                                                                   else {
                                                                                       mAllSlideShowButtons.setVisibility(View.GONE);
                                                                                   }
                                                                               }
                                                                               // Gallery-level favourite and share buttons in the
                                                                               // action bar belong to grid mode, so they are hidden
                                                                               // here.
                                                                               if (mActionBarFaveButton != null && mActionBarShareButton != null) {
                                                                                   mActionBarFaveButton.setVisibility(View.GONE);
                                                                                   mActionBarShareButton.setVisibility(View.GONE);
                                                                               }
                                                                               // Re-inflates the action bar custom view. In
                                                                               // landscape this rebinds the slideshow controls and
                                                                               // any action bar button group.
                                                                               setupActionBar(mActivity.getActionBar(), orientation);
                                                                               fillSlideCountView(position);
                                                                               // With inFullScreen false, checkFullscreen(true)
                                                                               // computes showUi = !false && true = true, so the
                                                                               // slideshow always opens with its UI visible.
                                                                               inFullScreen = false;
                                                                               checkFullscreen(true);
                                                                           }
                                                                       };
    /**
     * True from a restore until the next handleGalleryLoaded. While true, that method replaces
     * mGallery and jumps to the restored page.
     */
    private boolean                        fromSavedState;

    /**
     * setupView must run first: it creates mPinButton, mPhotosAllAdapter and the views that the
     * rest of this constructor uses.
     */
    public GalleryViewController(@Nonnull final Activity activity, @Nonnull final View contentView,
            @Nonnull final IGalleryConnector galleryConnector, @Nullable final Bundle savedState,
            @Nullable final String imageId) {
        mActivity = activity;
        mGalleryConnector = galleryConnector;
        mImageId = imageId;
        setupView(contentView);
        // The pin button flips pinnedText and swaps its icon to match. The new value takes effect
        // the next time fullscreen is entered.
        mPinButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@Nonnull final View v) {
                pinnedText = !pinnedText;
                mPinButton.setImageResource(pinnedText ? R.drawable.pin_icon_pinned : R.drawable.pin_icon_normal);
            }
        });
        // Looked up in the content view. In landscape setupActionBar may replace it with the
        // action bar group.
        mAllSlideShowButtons = (ViewGroup) contentView.findViewById(R.id.gallery_slide_show_buttons);
        int orientation = mActivity.getResources().getConfiguration().orientation;
        if (mAllSlideShowButtons != null) {
            mAllSlideShowButtons.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE
                    : View.GONE);
        }
        // In portrait the slideshow controls live in the content layout; in landscape
        // setupActionBar binds them from the action bar view.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            mSlideShowTimePicker = (Spinner) contentView.findViewById(R.id.gallery_slide_time_picker);
            mSlidePlayPauseButton = (ImageButton) contentView.findViewById(R.id.gallery_slide_play_pause_button);
            mSlideFaveButton = (ImageButton) contentView.findViewById(R.id.gallery_slide_fave_button);
            mSlideShareButton = (ImageButton) contentView.findViewById(R.id.gallery_slide_share_button);
            mTimePickerAdapter = new TimePickAdapter(mActivity);
            mSlideShowTimePicker.setAdapter(mTimePickerAdapter);
            mSlideShowTimePicker.setOnItemSelectedListener(this);
            mSlideShareButton.setOnClickListener(this);
            mSlideFaveButton.setOnClickListener(this);
            // Selects the second interval as the default. The picker's listener then stores it in
            // mCurrentTimeInterval.
            mSlideShowTimePicker.setSelection(1);
            mSlideShowTimer = new Timer();
            mSlidePlayPauseButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@Nonnull final View v) {
                    onPlayPauseSliding();
                }
            });
        }

        setupActionBar(mActivity.getActionBar(), orientation);
        // Each gallery delivered by the connector goes to handleGalleryLoaded. That method accepts
        // it only the first time, or after a restore.
        mGalleryConnector.subscribeGalleryChanging(new INistener<GalleryItem>() {
            @Override
            public void handle(@Nonnull final GalleryItem gallery) {
                handleGalleryLoaded(gallery);
            }
        });
        mPhotosAllAdapter.setItemClickListener(mOnItemClickListener);
        // Restore path. The restored mGallery fills the text right away; the pager is filled when
        // handleGalleryLoaded runs again, for example from onResume.
        if (savedState != null && savedState.containsKey(BF_DATA)) {
            fromSavedState = true;
            mGallery = (GalleryItem) savedState.getParcelable(BF_DATA);
            mGalleryMode = savedState.getInt(BF_GALLERY_MODE);
            inFullScreen = savedState.getBoolean(BF_FULLSCREEN);
            mCurrentPage = savedState.getInt(BF_PAGE_INDEX);
            pinnedText = savedState.getBoolean(BF_PINNED_MODE);
            mShowDescriptionText = savedState.getBoolean(BF_SHOW_DESCRIPTION);
            mShowOwnerText = savedState.getBoolean(BF_SHOW_OWNER);
            mPinButton.setImageResource(pinnedText ? R.drawable.pin_icon_pinned : R.drawable.pin_icon_normal);
            fillSlideShowViewByItem(mCurrentPage);
            // With force true, showUi is the opposite of the restored inFullScreen: a saved false
            // shows the UI, and a saved true hides it again.
            checkFullscreen(true);
        }
        else {
            // Fresh start. inFullScreen true with force true gives showUi false, so the screen
            // starts in low profile with the text and action bar hidden while the progress bar
            // spins.
            inFullScreen = true;
            checkFullscreen(true);
            mProgressBar.setVisibility(View.VISIBLE);
            mActivity.getActionBar().hide();
        }
        // The connector reports whether the gallery is in favourites. The flag is stored on
        // mGallery and every favourite icon is refreshed.
        mGalleryConnector.changeStatusFaveButton(new IListener<Boolean>() {
            @Override
            public void handle(@Nullable final Boolean inFavorites) {
                mGallery.setInFavorites(inFavorites);
                changeIconFavorites();
            }

        });

    }

    /**
     * Изменяет иконку "в избранном"\"не в избранном".
     */
    private void changeIconFavorites() {
        if (mGallery.isInFavorites()) {
            mSlideFaveButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_action_important));
        }
        else {
            mSlideFaveButton.setImageDrawable(mActivity.getResources().getDrawable(
                    R.drawable.ic_action_not_important));
        }
        // The grid and action bar favourite icons follow the same flag. The action bar button is
        // updated only when its layout has one.
        if (mGallery.isInFavorites()) {
            mAllFaveButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_action_important));
            if (mActionBarFaveButton != null) {
                mActionBarFaveButton.setImageDrawable(mActivity.getResources()
                        .getDrawable(R.drawable.ic_action_important));
            }
        }
        else {
            mAllFaveButton.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_action_not_important));
            if (mActionBarFaveButton != null) {
                mActionBarFaveButton.setImageDrawable(mActivity.getResources().getDrawable(
                        R.drawable.ic_action_not_important));
            }
        }
    }

    /**
     * Binds the content views, creates both adapters and installs the grid scroll handling, the
     * slide tap handling and the pager margins.
     */
    private void setupView(@Nonnull final View contentView) {
        mViewSwitcher = (ViewSwitcher) contentView.findViewById(R.id.gallery_view_switcher);
        mSlideShowViewHolder = new SlideShowViewHolder(contentView);
        mAllView = contentView.findViewById(R.id.gallery_all_view);
        mAllTitleTextView = (TextView) contentView.findViewById(R.id.gallery_all_title);
        mAllGridView = (GridView) contentView.findViewById(R.id.gallery_all_gridview);
        mAllFaveButton = (ImageButton) contentView.findViewById(R.id.gallery_all_fave_button);
        mAllShareButton = (ImageButton) contentView.findViewById(R.id.gallery_all_share_button);

        mPhotosAllAdapter = new PhotosAllAdapter(mActivity, mGalleryConnector);
        mAllGridView.setAdapter(mPhotosAllAdapter);
        // Keeps the grid title sliding up together with the first grid row, by translating the
        // title and the grid on each scroll frame.
        mAllGridView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(final AbsListView view, final int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                    final int totalItemCount) {
                // Flings always pass. A touch scroll passes only when no translation is pending.
                // The inner check then skips the idle state, so an idle grid never posts.
                if (!mIsAnimating || mScrollState != SCROLL_STATE_TOUCH_SCROLL) {
                    if (mScrollState != SCROLL_STATE_IDLE) {
                        mIsAnimating = true;
                        mAllGridView.setClickable(false);
                        mAllGridView.setFocusable(false);
                        mAllGridView.setFocusableInTouchMode(false);
                        mAllGridHeaderHeight = mAllTitleTextView.getMeasuredHeight();
                        final View child = mAllGridView.getChildAt(0);
                        // The header moves only while the first row is on screen. Otherwise the
                        // pending flag is simply cleared.
                        if (child != null && firstVisibleItem == 0) {
                            ViewCompat.postOnAnimation(mAllView, new Runnable() {
                                @SuppressLint("NewApi")
                                @Override
                                public void run() {
                                    // getTop turns negative as the first row scrolls up under the
                                    // grid top.
                                    final int scrollY = child.getTop();
                                    Timber.d("scrollY = " + scrollY);
                                    // With a header of 120: top -50 moves the title up 50 and the
                                    // grid to 120 - 50 = 70. Top -150, or any positive top, puts
                                    // the grid back at 0 without moving the title.
                                    if (scrollY <= 0 && Math.abs(scrollY) < mAllGridHeaderHeight) {
                                        mAllTitleTextView.setTranslationY(scrollY);

                                        mAllGridView.setTranslationY(mAllGridHeaderHeight + scrollY);
                                    }
                                    else {
                                        mAllGridView.setTranslationY(0);
                                    }
                                    // Re-enables clicks and focus that were turned off while this
                                    // runnable was pending.
                                    mIsAnimating = false;
                                    mAllGridView.setClickable(true);
                                    mAllGridView.setFocusable(true);
                                    mAllGridView.setFocusableInTouchMode(true);
                                }
                            });
                        }
                        else {
                            mIsAnimating = false;
                        }
                    }
                }

            }
        });
        mProgressBar = (ProgressBar) contentView.findViewById(R.id.gallery_slideshow_progressbar);
        mSlideShowViewPager = (GalleryLoopViewPager) contentView.findViewById(R.id.gallery_slide_view_pager);
        mPinButton = (ImageButton) contentView.findViewById(R.id.gallery_slide_pin_button);
        mSlideShowAdapter = new GallerySlideShowAdapter(mActivity);
        // A tap on a slide toggles between fullscreen and the visible UI.
        mSlideShowAdapter.setOnClickListener(new IListenerVoid() {

            @Override
            public void handle() {
                checkFullscreen(false);
            }
        });
        mSlideShowViewPager.setBoundaryCaching(true);
        mSlideShowViewPager.setPageMargin(PAGE_MARGIN);
        mSlideShowViewPager.setPageMarginDrawable(R.drawable.kom_gallery_margin_view);

        mAllShareButton.setOnClickListener(this);
        mAllFaveButton.setOnClickListener(this);

        // The share/favourite container is shown only on a phone in portrait. Tablets and
        // landscape hide it.
        final View shareFaveContainer = contentView.findViewById(R.id.gallery_sharefave_container);
        if (shareFaveContainer != null) {
            final int orientation = mActivity.getResources().getConfiguration().orientation;
            shareFaveContainer.setVisibility(orientation == Configuration.ORIENTATION_PORTRAIT
                    && !mGalleryConnector.isTablet() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Writes nothing until a gallery is loaded, so a restore happens only if a gallery was
     * present. The page comes from the pager, not from mCurrentPage.
     */
    public void saveState(@Nonnull final Bundle state) {
        if (mGallery != null) {
            state.putParcelable(BF_DATA, mGallery);
            state.putInt(BF_GALLERY_MODE, mGalleryMode);
            state.putBoolean(BF_FULLSCREEN, inFullScreen);
            state.putInt(BF_PAGE_INDEX, mSlideShowViewPager.getCurrentItem());
            state.putBoolean(BF_PINNED_MODE, pinnedText);
            state.putBoolean(BF_SHOW_DESCRIPTION, mShowDescriptionText);
            state.putBoolean(BF_SHOW_OWNER, mShowOwnerText);
        }
    }

    /**
     * handleGalleryLoaded acts only when mGallery is non-null and fromSavedState is true. In
     * practice this call refills the pager only after a restore.
     */
    public void onResume() {
        handleGalleryLoaded(mGallery);
        // Brings the grid back to the front when the restored mode is ALL but the switcher shows
        // the slideshow.
        if (mGalleryMode == GALLERY_MODE_ALL && !mAllView.equals(mViewSwitcher.getCurrentView())) {
            showAllGallery();
        }
    }

    /**
     * Does nothing without an action bar. Otherwise it inflates a new custom view each call, and
     * every field taken from it is replaced.
     */
    private void setupActionBar(@Nullable final ActionBar actionBar, final int orientaion) {
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setCustomView(R.layout.kom_gallery_actionbar);
            final View view = actionBar.getCustomView();
            final TextView title = (TextView) view.findViewById(R.id.gallery_actionbar_title);
            final ImageButton allgallery = (ImageButton) view.findViewById(R.id.gallery_actionbar_all_button);
            mActionBarViewHolder = new ActionBarViewHolder(title, allgallery);
            mActionBarViewHolder.allGalleryButton.setVisibility(View.VISIBLE);
            mActionBarViewHolder.allGalleryButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    showAllGallery();
                }
            });
            // Landscape binds the slideshow controls from the action bar view, mirroring the
            // portrait binding in the constructor, including a new Timer and the default
            // selection.
            if (orientaion == Configuration.ORIENTATION_LANDSCAPE) {
                mSlideShowTimePicker = (Spinner) view.findViewById(R.id.gallery_slide_time_picker);
                mSlidePlayPauseButton = (ImageButton) view.findViewById(R.id.gallery_slide_play_pause_button);
                mSlideFaveButton = (ImageButton) view.findViewById(R.id.gallery_slide_fave_button);
                mSlideShareButton = (ImageButton) view.findViewById(R.id.gallery_slide_share_button);
                mTimePickerAdapter = new TimePickAdapter(mActivity);
                mSlideShowTimePicker.setAdapter(mTimePickerAdapter);
                mSlideShowTimePicker.setOnItemSelectedListener(this);
                mSlideShareButton.setOnClickListener(this);
                mSlideFaveButton.setOnClickListener(this);
                mSlideShowTimePicker.setSelection(1);
                mSlideShowTimer = new Timer();
                mSlidePlayPauseButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(@Nonnull final View v) {
                        onPlayPauseSliding();
                    }
                });
                // Replaces the content-view button group only when the action bar layout provides
                // one.
                final ViewGroup slideShowButtons = (ViewGroup) view.findViewById(R.id.gallery_slide_show_buttons);
                if (slideShowButtons != null) {
                    mAllSlideShowButtons = slideShowButtons;
                }
            }
            mActionBarFaveButton = (ImageButton) view.findViewById(R.id.gallery_actionbar_fave_button);
            mActionBarShareButton = (ImageButton) view.findViewById(R.id.gallery_actionbar_share_button);
            if (mActionBarFaveButton != null) {
                mActionBarFaveButton.setOnClickListener(this);
            }
            if (mActionBarShareButton != null) {
                mActionBarShareButton.setOnClickListener(this);
            }
        }
    }

    /**
     * The grid is the child before the slideshow, so showPrevious brings it to the front. The
     * counter title is cleared because it applies only to slides.
     */
    private void showAllGallery() {
        mViewSwitcher.showPrevious();
        mGalleryMode = GALLERY_MODE_ALL;
        mActionBarViewHolder.allGalleryButton.setVisibility(View.GONE);
        mActionBarViewHolder.titleView.setText("");
        if (mAllSlideShowButtons != null) {
            mAllSlideShowButtons.setVisibility(View.GONE);
        }
        // Measures the title on the next pre-draw, after layout, and offsets the grid by its
        // height. The listener removes itself so it runs once.
        mAllTitleTextView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mAllTitleTextView.getViewTreeObserver().removeOnPreDrawListener(this);
                mAllGridHeaderHeight = mAllTitleTextView.getMeasuredHeight();
                mAllGridView.setTranslationY(mAllGridHeaderHeight);
                return true;
            }
        });
        if (mActionBarFaveButton != null) {
            mActionBarFaveButton.setVisibility(View.VISIBLE);
        }
        if (mActionBarShareButton != null) {
            mActionBarShareButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * showUi works out to inFullScreen XOR forceSetting. With force false it toggles: fullscreen
     * becomes visible UI, and visible UI becomes fullscreen. With force true it re-applies the
     * state that inFullScreen already names.
     */
    private void checkFullscreen(final boolean forceSetting) {
        final ActionBar bar = mActivity.getActionBar();
        final boolean showUi = inFullScreen && !forceSetting || !inFullScreen && forceSetting;
        final int orientation = mActivity.getResources().getConfiguration().orientation;
        if (showUi) {
            mViewSwitcher.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // The description and owner are revealed only when the current photo has that text, as
            // recorded by fillSlideShowViewByItem.
            if (mShowDescriptionText) {
                mSlideShowViewHolder.descriptionView.setVisibility(View.VISIBLE);
            }
            mSlideShowViewHolder.titleTextView.setVisibility(View.VISIBLE);
            if (mShowOwnerText) {
                mSlideShowViewHolder.ownerTextView.setVisibility(View.VISIBLE);
            }
            if (mSlideShowViewHolder.paddingView != null) {
                mSlideShowViewHolder.paddingView.setVisibility(View.VISIBLE);
            }
            if (mAllSlideShowButtons != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
                mAllSlideShowButtons.setVisibility(View.VISIBLE);
            }
            mPinButton.setVisibility(View.VISIBLE);
            if (bar != null && !bar.isShowing()) {
                bar.show();
            }
            inFullScreen = false;

        }
        else {
            mViewSwitcher.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            // Pinned text stays on screen in fullscreen; only the system bars, buttons, pin and
            // action bar are hidden.
            if (!pinnedText) {
                mSlideShowViewHolder.descriptionView.setVisibility(View.GONE);
                mSlideShowViewHolder.titleTextView.setVisibility(View.GONE);
                mSlideShowViewHolder.ownerTextView.setVisibility(View.GONE);
                if (mSlideShowViewHolder.paddingView != null) {
                    mSlideShowViewHolder.paddingView.setVisibility(View.GONE);
                }
            }
            if (mAllSlideShowButtons != null && orientation == Configuration.ORIENTATION_PORTRAIT) {
                mAllSlideShowButtons.setVisibility(View.GONE);
            }
            mPinButton.setVisibility(View.GONE);
            if (bar != null && bar.isShowing()) {
                bar.hide();
            }
            inFullScreen = true;
        }
    }

    /**
     * Ignores null. Once a gallery is set, later deliveries are dropped unless a restore is
     * pending.
     */
    private void handleGalleryLoaded(@Nullable final GalleryItem gallery) {
        if (gallery != null) {
            if (mGallery == null || fromSavedState) {
                mGallery = gallery;
                mSlideShowAdapter.setPhotoItems(mGallery.photos);
                mPhotosAllAdapter.clear();
                mPhotosAllAdapter.addAll(mGallery.photos);
                mAllTitleTextView.setText(mGallery.title);
                mSlideShowViewHolder.titleTextView.setText(mGallery.title);
                // Starts loading full images. When that load finishes, the pager is attached and
                // the start page is chosen.
                loadSlideShowImages();
                // After a restore the pager jumps to the saved page and its text is refilled. The
                // flag is then cleared, so later deliveries are ignored.
                if (fromSavedState) {
                    mSlideShowViewPager.setCurrentItem(mCurrentPage);
                    fillSlideShowViewByItem(mCurrentPage);
                }
                fromSavedState = false;
                changeIconFavorites();
            }
        }
    }

    /**
     * Keys are positions in photos, since viewId rises by one per photo. Only photos without a
     * thumbnail path are requested: if photo 1 of 0..3 already has one, the keys are 0, 2 and 3.
     */
    private void loadThumbnailImages() {
        int viewId = -1;
        final SparseArray<String> urlsArray = new SparseArray<String>();
        for (PhotoItem item : mGallery.photos) {
            viewId++;
            if (item.getThumbnailPath() == null) {
                urlsArray.append(viewId, item.thumbnail);
            }
        }
        new LoadThumbnailsTask().executeOnExecutor(mExecutorService, new SparseArray[] {urlsArray});
    }

    /**
     * Builds the same position-keyed map as loadThumbnailImages, but for full images without an
     * image path.
     */
    private void loadSlideShowImages() {
        int viewId = -1;
        final SparseArray<String> urlsArray = new SparseArray<String>();
        for (PhotoItem item : mGallery.photos) {
            viewId++;
            if (item.getImagePath() == null) {
                urlsArray.append(viewId, item.url);
            }
        }
        new LoadImagesTask().executeOnExecutor(mExecutorService, new SparseArray[] {urlsArray});
        // When every photo already has an image path, the pager listener, adapter and page are set
        // here directly, without waiting for the task's callback.
        if (urlsArray.size() == 0) {
            mSlideShowViewPager.setOnPageChangeListener(mPageListener);
            mSlideShowViewPager.setAdapter(mSlideShowAdapter);
            mSlideShowViewPager.setCurrentItem(mCurrentPage);
        }
    }

    /**
     * The icon shows the action now available: pause while sliding, play when stopped.
     */
    private void onPlayPauseSliding() {
        if (mIsSliding) {
            mSlidePlayPauseButton.setImageResource(R.drawable.ic_action_play);
            stopSliding();
        }
        else {
            mSlidePlayPauseButton.setImageResource(R.drawable.ic_action_pause);
            startSliding();
        }
    }

    /**
     * A TimerTask cannot be scheduled twice, so each start creates a new SlideTask. A delay of 0
     * advances one slide immediately, then once every interval.
     */
    private void startSliding() {
        mSlideTask = new SlideTask();
        mIsSliding = true;
        mSlideShowTimer.schedule(mSlideTask, 0, mCurrentTimeInterval.value * TIMES_IN_MS);
    }

    /**
     * Cancelling stops future runs of the task. The null check makes a second stop do nothing.
     */
    private void stopSliding() {
        if (mSlideTask != null) {
            mIsSliding = false;
            mSlideTask.cancel();
            mSlideTask = null;
        }
    }

    /**
     * Does nothing when the adapter returns no item for the position. The show flags set here
     * decide whether checkFullscreen reveals the description and owner. Owner text is only
     * replaced when it is not empty, while an empty comment clears the description. The
     * description scroll is reset so a new photo starts at its top.
     */
    private void fillSlideShowViewByItem(final int position) {
        final PhotoItem item = mSlideShowAdapter.getItem(position);
        if (item != null) {
            mSlideShowViewHolder.descriptionView.setScrollY(0);
            mShowDescriptionText = !item.comment.isEmpty();
            mShowOwnerText = !item.owner.isEmpty();
            if (mShowDescriptionText) {
                mSlideShowViewHolder.descriptionView.setText(item.comment);
            }
            else {
                mSlideShowViewHolder.descriptionView.setText("");
            }
            if (mShowOwnerText) {
                mSlideShowViewHolder.ownerTextView.setText(item.owner);
            }
            // The new text can change the view's height, so the view is laid out and redrawn
            // again.
            mSlideShowViewHolder.descriptionView.requestLayout();
            mSlideShowViewHolder.descriptionView.invalidate();
        }
    }

    /**
     * Fades every slide overlay together, from 0 (invisible) to 1 (opaque).
     */
    private void alphaSlideShowView(final float value) {
        mSlideShowViewHolder.descriptionView.setAlpha(value);
        mSlideShowViewHolder.titleTextView.setAlpha(value);
        mSlideShowViewHolder.ownerTextView.setAlpha(value);
        mPinButton.setAlpha(value);
    }

    private void fillSlideCountView(final int position) {
        String countText = String
                .format(PAGE_FORMAT, Integer.valueOf(position + 1), Integer.valueOf(mGallery.photos.size()));
        mActionBarViewHolder.titleView.setText(countText);
    }

    /**
     * Dispatches share and favourite clicks from the slideshow, the grid and the action bar by
     * view id.
     */
    @Override
    public void onClick(@Nonnull final View view) {
        final int id = view.getId();
        if (id == R.id.gallery_slide_share_button || id == R.id.gallery_all_share_button
                || id == R.id.gallery_actionbar_share_button) {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // A slide share adds the photo comment and a link to that photo: the sharing URL up to
            // and including its last slash, then the photo id. For example, a/b/15 with photo id
            // 42 becomes a/b/42.
            if (id == R.id.gallery_slide_share_button) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(
                        Intent.EXTRA_TEXT,
                        mGallery.title
                                + SLASH
                                + mGallery.subtitle
                                + CARRET
                                + mGallery.photos.get(mSlideShowViewPager.getCurrentItem()).comment
                                + CARRET
                                + mGallery.sharingUrl.substring(0, mGallery.sharingUrl.lastIndexOf(SLASH) + 1)
                                        .concat(String.valueOf(mGallery.photos.get(mSlideShowViewPager.getCurrentItem()).id)));
            }
            else if (id == R.id.gallery_all_share_button || id == R.id.gallery_actionbar_share_button) {
                // Grid and action bar shares send the gallery title, subtitle and the unchanged
                // sharing URL.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                intent.putExtra(Intent.EXTRA_TEXT, mGallery.title + SLASH + mGallery.subtitle + CARRET
                        + mGallery.sharingUrl);
            }
            mActivity.startActivity(Intent.createChooser(intent, "Поделиться"));
        }
        else if (id == R.id.gallery_slide_fave_button) {
            // A slide favourite passes the current photo's id; the gallery-level buttons below
            // pass 0 as the item id.
            mGalleryConnector.handleClickFaveButton(mGallery, mGallery.isInFavorites(), mGallery.photos.get(
                    mSlideShowViewPager.getCurrentItem()).id);
        }
        else if (id == R.id.gallery_all_fave_button || id == R.id.gallery_actionbar_fave_button) {
            mGalleryConnector.handleClickFaveButton(mGallery, mGallery.isInFavorites(), 0);
        }

    }

    /**
     * Restarting the timer makes a new interval apply at once instead of keeping the old period.
     */
    @Override
    public void onItemSelected(@Nonnull final AdapterView<?> parent, final View view, final int position, final long id) {
        mCurrentTimeInterval = mTimePickerAdapter.getItem(position);
        if (mIsSliding) {
            stopSliding();
            startSliding();
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> parent) {
    }

    /**
     * Fades the slide text while the user drags between pages, and restores it when scrolling
     * settles.
     */
    private final class PageListener implements OnPageChangeListener {

        @Override
        public void onPageScrolled(final int position, final float positionOffset, int positionOffsetPixels) {
            // Offsets of 1 pixel or less, and offsets equal to the full width, leave the alpha
            // unchanged.
            if (positionOffsetPixels > 1) {
                final int width = mSlideShowViewPager.getMeasuredWidth();
                if (positionOffsetPixels != width) {
                    int zeroOffset = width / 2;
                    boolean forward = false;
                    final int currentPosition = mSlideShowViewPager.getCurrentItem();
                    // When the reported position equals the current item, the drag is toward the
                    // next page; otherwise it is toward the previous page.
                    if (currentPosition == position) {
                        forward = true;
                    }
                    if (positionOffsetPixels >= zeroOffset) {
                        if (!forward) {
                            positionOffsetPixels = zeroOffset * 2 - positionOffsetPixels;
                        }
                        else {
                            positionOffsetPixels = zeroOffset;
                        }
                    }
                    else {
                        if (!forward) {
                            positionOffsetPixels = zeroOffset;
                        }
                    }
                    // Width 1000 gives zeroOffset 500. Forward at offset 200 gives alpha 0.6, and
                    // at 700 it is clamped to 500 for alpha 0. Backward at 700 becomes 300 for
                    // alpha 0.4, and at 200 becomes 500 for alpha 0.
                    final float alpha = 1 - (float) positionOffsetPixels / zeroOffset;
                    alphaSlideShowView(alpha);
                }
            }
        }

        @Override
        public void onPageSelected(final int position) {
            // A settled page updates both the counter and the slide text.
            fillSlideCountView(position);
            fillSlideShowViewByItem(position);
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                alphaSlideShowView(1.0F);
            }
        }
    }

    /**
     * Toggles fullscreen on click, the same way as the slide tap handler installed in setupView.
     */
    private final class OnImageClickListener implements OnClickListener {
        @Override
        public void onClick(final View v) {
            checkFullscreen(false);
        }
    }

    /**
     * Supplied by the host. It delivers galleries, turns image URLs into local paths through a
     * callback, reports and handles favourite state, and tells whether the device is a tablet.
     */
    public interface IGalleryConnector {

        void subscribeGalleryChanging(
                @Nonnull
                INistener<GalleryItem> listener);

        void loadImage(
                @Nonnull
                String url, @Nonnull
                IMtImageLoadingListener listener);

        void changeStatusFaveButton(@Nullable IListener<Boolean> onFavorites);

        void handleClickFaveButton(GalleryItem items, boolean inFavorite, int itemId);

        boolean isTablet();
    }

    /**
     * Holds the slide text views found in the content view. The padding view may be absent from
     * the layout, so uses of it check for null.
     */
    private static final class SlideShowViewHolder {

        @Nonnull
        public final TextView descriptionView;
        @Nonnull
        public final TextView ownerTextView;
        @Nonnull
        public final TextView titleTextView;
        @Nullable
        public final View paddingView;
        @Nonnull
        public final View container;

        public SlideShowViewHolder(@Nonnull final View container){
            this.descriptionView = (TextView) container.findViewById(R.id.gallery_slide_text_description);
            this.ownerTextView = (TextView) container.findViewById(R.id.gallery_slide_owner);
            this.titleTextView = (TextView) container.findViewById(R.id.gallery_slide_title);
            this.paddingView = container.findViewById(R.id.gallery_slide_bottom_padding_view);
            this.container = container.findViewById(R.id.gallery_text_container);
        }

    }

    /**
     * Loads full images for the pager through the connector; viewId is the photo's position in the
     * gallery.
     */
    private final class LoadImagesTask extends LoadImagesAsyncTask {

        @Override
        public void loadImage(@Nonnull final String url, final int viewId,
                @Nonnull final ImageLoader.IImageLoadingListener listener) {
            mGalleryConnector.loadImage(url, new IMtImageLoadingListener() {
                @Override
                public void handleImageLoaded(@Nonnull final String url, @Nullable final String path,
                        final boolean packFinishedFlag) {
                    // A null path is not passed on, so that photo keeps no image path.
                    if (path != null) {
                        listener.onImageLoaded(viewId, path);
                    }
                }
            });
        }

        @Override
        public void setImagePath(final int viewId, @Nonnull final String imagePath) {
            // Stores the path on the pager adapter's item at that position.
            mSlideShowAdapter.getItem(viewId).setImagePath(imagePath);

        }

        @Override
        public void notifyDataSetChanged() {
            // The pager is changed only on the UI thread, through runOnUiThread. The progress bar
            // is hidden there once the full images are loaded.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    mSlideShowViewPager.setOnPageChangeListener(mPageListener);
                    mSlideShowViewPager.setAdapter(mSlideShowAdapter);
                    // Start page order: the restored page, then the photo whose id as a string
                    // equals mImageId, then the first photo.
                    if (mCurrentPage >= 0) {
                        mSlideShowViewPager.setCurrentItem(mCurrentPage);
                    }
                    else if (mImageId != null) {
                        // If no photo id matches, the pager stays where it is and the counter is
                        // not set.
                        int position = 0;
                        for (PhotoItem photo : mGallery.photos) {
                            if (String.valueOf(photo.id).equals(mImageId)) {
                                fillSlideCountView(position);
                                if (position < mSlideShowAdapter.getCount()) {
                                    mSlideShowViewPager.setCurrentItem(position);
                                }
                                fillSlideShowViewByItem(position);
                                break;
                            }
                            position++;
                        }

                    }
                    else {
                        mSlideShowViewPager.setCurrentItem(0);
                        fillSlideShowViewByItem(0);
                    }
                    mSlideShowAdapter.notifyDataSetChanged();
                    // Thumbnail loading for the grid starts only after the full images are done.
                    loadThumbnailImages();
                }
            });
        }
    }

    /**
     * Runs on the Timer thread and posts each step to the UI thread. After the last slide it wraps
     * around: with 5 slides, item 4 goes to 0.
     */
    private final class SlideTask extends TimerTask {
        @Override
        public void run() {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int currentItem = mSlideShowViewPager.getCurrentItem();
                    if (currentItem < mSlideShowAdapter.getCount() - 1) {
                        mSlideShowViewPager.setCurrentItem(currentItem + 1);
                    }
                    else {
                        mSlideShowViewPager.setCurrentItem(0);
                    }
                }
            });
        }
    }

    /**
     * Loads grid thumbnails through the connector. Unlike LoadImagesTask, it passes the path on as
     * received.
     */
    private final class LoadThumbnailsTask extends LoadImagesAsyncTask {

        @Override
        public void loadImage(@Nonnull final String url, final int viewId,
                @Nonnull final ImageLoader.IImageLoadingListener listener) {
            mGalleryConnector.loadImage(url, new IMtImageLoadingListener() {
                @Override
                public void handleImageLoaded(@Nonnull final String url, @Nullable final String path,
                        final boolean packFinishedFlag) {
                    listener.onImageLoaded(viewId, path);
                }
            });
        }

        @Override
        public void setImagePath(final int viewId, @Nonnull final String imagePath) {
            // Stores the path on the grid adapter's item at that position.
            mPhotosAllAdapter.getItem(viewId).setThumbnailPath(imagePath);
        }

        @Override
        public void notifyDataSetChanged() {
            // Refreshes the grid so that new thumbnail paths are shown.
            mPhotosAllAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Holds the action bar title and the all-photos button. Replaced whenever setupActionBar
     * inflates a new custom view.
     */
    private static final class ActionBarViewHolder {
        @Nonnull
        public TextView titleView;
        @Nonnull
        public ImageButton allGalleryButton;

        private ActionBarViewHolder(@Nonnull final TextView titleView, @Nonnull final ImageButton allGalleryButton) {
            this.titleView = titleView;
            this.allGalleryButton = allGalleryButton;
        }
    }
}
