/*
 * Lays out adapter cells on a column grid where one cell can span several columns and rows, and
 * scrolls that content vertically by changing the view's scroll Y rather than moving children.
 * Each cell, each header row, the pinned header and an optional top header view sit in FrameLayout
 * wrappers whose WrapperTag records row, column, cell and view type. Touch handling turns a drag
 * into scrollList calls and a release into a Dynamics-driven animation, and each scrollList call
 * requests a layout. onLayout trims rows that left the buffered viewport, fills rows below and
 * then above, re-adds the pinned and top header wrappers as the last children, and places every
 * child in content coordinates. Removed wrappers, item views keyed by view type, and selector
 * views are pooled and reused by the next fill.
 */
package velneria.android.ui.templates.documents.mosaic;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.LinkedList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.utils.touch.ITouchInterface;
import velneria.android.ui.utils.touch.TouchDetector;

import org.omich.velo.handlers.IListenerInt;

/**
 * Мозаика из ячеек. Каждая ячейка показывается в обёртке (wrapper), тег обёртки хранит строку, столбец, ячейку и позицию в адаптере.
 * Обёртки, вьюшки элементов и селекторы кэшируются и переиспользуются.
 */
public class MosaicView extends AdapterView<IMosaicAdapter> {
    private static final String LOG_TAG = "velneria.android.ui";

    /**
     * скорость быстрого скролла
     */
    private static final int FAST_VELOCITY = 2000;

    private static final int PIXELS_PER_SECOND = 1000; // единицы для подсчёта скорости (пиксели в секунду)

    /**
     * длительность быстрого скролла в миллисекундах
     */
    private static final int FAST_MILLIS_DURATION = 1000;

    /**
     * задержка между кадрами анимации скролла в миллисекундах
     */
    private static final int FREQUENCY_KOEFF = 30;

    /**
     * коэффициент затухания скорости
     */
    private static final float VELOCITY_KOEFF = 0.9f;

    /**
     * когда вью останавливается
     */
    private static final float VELOCITY_TOLERANCE = 300;

    /**
     * Touch states: startTouch moves RESTING to CLICK, startScrollIfNeeded moves to SCROLL once
     * the pointer leaves the click box, and endTouch returns to RESTING.
     */
    private static final int TOUCH_STATE_RESTING = 0;

    private static final int TOUCH_STATE_CLICK = 1;

    private static final int TOUCH_STATE_SCROLL = 2;
    /**
     * Shared adapter used whenever none is set, so mAdapter is never null and setAdapter can
     * always unregister the observer from the previous adapter.
     */
    @Nonnull
    private static final EmptyMosaicAdapter EMPTY_MOSAIC_ADAPTER = new EmptyMosaicAdapter();
    private static final String ERROR_NOT_SUPPORTED = "Not supported";
    /**
     * Child indexes inside a wrapper: the item view is added first, and a selector view is added
     * second only when the selector is drawn on top.
     */
    public static final int WRAPPER_CHILD_ITEM = 0;
    public static final int WRAPPER_CHILD_SELECTOR = 1;

    /**
     * задержка повторной попытки выставить позицию скролла, пока высота ActionBar ещё неизвестна
     */
    public static final int SET_SCROLL_POSITION_DELAY = 100;

    public static final int INVALID_VIEW_TYPE = -1;
    /**
     * Returned by getContainingWrapperIndex when no child is hit; addWrapperInLayout also passes
     * it as the child index that appends at the end.
     */
    public static final int INVALID_INDEX = -1;

    /**
     * Half-width in pixels of the box around the down point inside which movement still counts as
     * a click.
     */
    private static final int TOUCH_SCROLL_THRESHOLD = 10;

    /**
     * обёртка добавляется в конец списка дочерних вьюшек
     */
    private static final int LAYOUT_MODE_BELOW = 0;

    /**
     * обёртка добавляется в начало списка дочерних вьюшек
     */
    private static final int LAYOUT_MODE_ABOVE = 1;

    @Nonnull
    private IMosaicAdapter mAdapter;

    /**
     * Колличество столбцов, передаётся извне
     */
    private int mColumnsNumber;

    /**
     * Ширина столбца;
     */
    private int mColumnWidth;

    /**
     * высота строки. для квадрата ширина столбца = высоте строки
     */
    private int mRowHeight;

    /**
     * Vertical gap between rows; together with the row height it forms the row pitch used by every
     * Y calculation.
     */
    private final int mRowsGap;

    private final int mColumnsGap;

    /**
     * Gap used before a header row in place of mRowsGap; see getHeaderCellY.
     */
    private final int mBeforeHeaderRowsGap;

    /**
     * ресурс селектора, считывается из макета
     */
    private final int mSelectorResourceId;

    /**
     * When true, each wrapper gets a separate selector child drawn over the item; otherwise the
     * selector drawable is the wrapper's own background.
     */
    private final boolean mDrawSelectorOnTop;

    private final boolean mShowPinnedShadow;

    private final int mPinnedShadowDrawableResourceId;

    /**
     * Extra height added below the pinned header at layout, so its shadow background has room to
     * show.
     */
    private final int mPinnedShadowHeight;

    private int mTouchState = TOUCH_STATE_RESTING;

    private int mTouchStartY;

    private int mTouchStartX;

    /**
     * Scroll Y at the start of a drag or animation; scrollList subtracts offsets from it, so every
     * offset it receives is relative to this value.
     */
    private int mListTopStart;

    @Nonnull
    private final Dynamics mDynamics;

    /**
     * Last swipe reported by TouchDetector through the GestureDetector; read on ACTION_UP to
     * decide whether the release is a swipe.
     */
    @Nullable
    private ITouchInterface.SwipeMethod mDetectedMethod;

    /**
     * Pools of detached item views keyed by adapter view type, handed back to the adapter as
     * convertView.
     */
    private final SparseArray<LinkedList<View>> mCachedItemViews = new SparseArray<>();

    /**
     * кэш обёрток
     */
    private final LinkedList<ViewGroup> mWrappers = new LinkedList<>();

    /**
     * кэш селекторов
     */
    private final LinkedList<View> mSelectors = new LinkedList<>();

    /**
     * Wrapper for the header row nearest above the visible top. It is created once, is never
     * pooled, and is re-added as a last child on each layout.
     */
    @Nonnull
    private final ViewGroup mPinnedWrapper;

    /**
     * Persistent wrapper holding mTopHeaderView. Like the pinned wrapper, it is excluded from the
     * pools and re-added on each layout.
     */
    @Nonnull
    private final ViewGroup mTopHeaderViewWrapper;

    @Nullable
    private View mTopHeaderView;

    /**
     * Measured height of the top header; getHeaderCellY adds it to every row's Y, so the grid
     * starts below the header.
     */
    private int mTopHeaderViewHeight;

    /**
     * Wrapper currently shown as pressed; selectWrapperAt allows at most one at a time.
     */
    @Nullable
    private ViewGroup mSelectedWrapper;

    /**
     * Posted after the tap timeout by startClickSelectionCheck. It shows the pressed state only if
     * the touch is still a click, so a drag that starts quickly shows no highlight.
     */
    @Nonnull
    private final Runnable mClickSelectionRunnable = new Runnable() {
        @Override
        public void run() {
            if (mTouchState == TOUCH_STATE_CLICK) {
                selectWrapperAt(mTouchStartX, mTouchStartY);
            }
        }
    };

    @Nonnull
    private final TouchDetector mTouchDetector;

    @Nonnull
    private final GestureDetector mGestureDetector;

    @Nullable
    private VelocityTracker mVelocityTracker;

    /**
     * mTopRow and mBottomRow bound the laid-out rows as a half-open range: rows from mTopRow up
     * to, but not including, mBottomRow have wrappers. Equal values mean no rows are laid out.
     */
    private int mTopRow;

    private int mBottomRow;

    /**
     * Set by setSelection so that the next onLayout scrolls to the selected row before filling.
     */
    private boolean mLayoutAfterSetSelection;

    @Nullable
    private IListenerInt mScrollListener;

    /**
     * Makes setScrollYPosition apply the ActionBar height as the scroll Y when a top header is
     * shown at row 0; cleared once the scroll Y matches.
     */
    private boolean mSetDefaultScrollYPosition;

    /**
     * Animation frame: advances Dynamics to the current time and scrolls by its position, an
     * offset from mListTopStart set in endTouch. It reposts itself every 30 ms until Dynamics
     * reports rest for the 300 tolerance; stopScrollAnimation removes it.
     */
    @Nonnull
    private final Runnable mDynamicsRunnable = new Runnable() {
        @Override
        public void run() {
            mDynamics.update(AnimationUtils.currentAnimationTimeMillis());
            scrollList((int) mDynamics.getPosition());
            if (!mDynamics.isAtRest(VELOCITY_TOLERANCE)) {
                ViewCompat.postOnAnimationDelayed(MosaicView.this, this, FREQUENCY_KOEFF);
            }
        }
    };

    /**
     * Any data change drops every wrapper and lays out again from mTopRow; invalidation only
     * redraws.
     */
    @Nonnull
    private final DataSetObserver mAdapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            MosaicView.this.onDataChanged();
        }

        @Override
        public void onInvalidated() {
            invalidate();
        }
    };

    /**
     * Reused by getContainingWrapperIndex so that a hit test does not allocate a new Rect.
     */
    private Rect mRect;

    /**
     * Reads gap, selector and pinned-shadow attributes from the layout. The shadow resource and
     * height are read only when the shadow is enabled; otherwise both stay 0.
     */
    public MosaicView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        int rowsGap = 0;
        int colsGap = 0;
        int beforeHeaderRowsGap = 0;
        int selrId = 0;
        boolean drawSelectorOnTop = false;
        boolean showPinnedShadow = false;

        int pinnedShadowResId = 0;
        int pinnedShadowHeight = 0;
        if (attrs != null) {
            final TypedArray te = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.MosaicView, 0, 0);
            try {
                rowsGap = te.getDimensionPixelSize(R.styleable.MosaicView_rows_gap, 0);
                colsGap = te.getDimensionPixelSize(R.styleable.MosaicView_cols_gap, 0);
                beforeHeaderRowsGap = te.getDimensionPixelSize(R.styleable.MosaicView_before_header_gap, 0);
                selrId = te.getResourceId(R.styleable.MosaicView_item_selector, 0);
                drawSelectorOnTop = te.getBoolean(R.styleable.MosaicView_drawSelectorOnTop, false);
                showPinnedShadow = te.getBoolean(R.styleable.MosaicView_show_pinned_shadow, false);
                if (showPinnedShadow) {
                    pinnedShadowResId = te.getResourceId(R.styleable.MosaicView_pinned_shadow_resource, 0);
                    pinnedShadowHeight = te.getDimensionPixelSize(R.styleable.MosaicView_pinned_shadow_height, 0);
                }
            } finally {
                te.recycle();
            }
        }

        mRowsGap = rowsGap;
        mColumnsGap = colsGap;
        mBeforeHeaderRowsGap = beforeHeaderRowsGap;
        mSelectorResourceId = selrId;
        mDrawSelectorOnTop = drawSelectorOnTop;
        mShowPinnedShadow = showPinnedShadow;
        mPinnedShadowDrawableResourceId = pinnedShadowResId;
        mPinnedShadowHeight = pinnedShadowHeight;

        mColumnsNumber = 1; // по умолчанию
        mDynamics = new Dynamics(VELOCITY_KOEFF, FAST_VELOCITY, PIXELS_PER_SECOND);
        setScrollContainer(true);

        mAdapter = EMPTY_MOSAIC_ADAPTER;
        mAdapter.registerDataSetObserver(mAdapterObserver);
        mTouchDetector = new TouchDetector(new ITouchInterface() {
            @Override
            public void notifySwipe(final SwipeMethod swipe) {
                mDetectedMethod = swipe;
            }

            @Override
            public void notifyScroll(@Nonnull final ScrollDirection direction) {
            }
        });
        mGestureDetector = new GestureDetector(context, mTouchDetector);

        // Both special wrappers come from getWrapper while its pool is still empty, so they are
        // new FrameLayouts. cacheWrapper never pools them, and getWrapper refuses to return them.
        mPinnedWrapper = getWrapper();
        mTopHeaderViewWrapper = getWrapper();
        final WrapperTag tag = (WrapperTag) mTopHeaderViewWrapper.getTag();
        // The top header's tag is marked as a header with an empty cell, so hit testing and
        // clicking can still read tag.cell.
        tag.setValues(-1, -1, WrapperTag.EMPTY_CELL, true, mAdapter.getIncorrectViewType());
    }

    public MosaicView(final Context context) {
        this(context, null);
    }

    public MosaicView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Clamped to at least 1 so measureAndSetCellsSizes never divides by zero; for example, 0 or -3
     * becomes 1.
     */
    public void setColumnsNumber(int cNumber) {
        mColumnsNumber = Math.max(1, cNumber);
        requestLayout();
    }

    public void setScrollListener(@Nullable final IListenerInt listener) {
        mScrollListener = listener;
    }

    /**
     * Swaps the view inside the persistent top header wrapper; fillTopHeaderView adds the wrapper
     * itself to the layout on the next pass.
     */
    public void setTopHeaderView(@Nullable final View view) {
        mTopHeaderViewWrapper.removeAllViews();
        mTopHeaderView = view;
        if (mTopHeaderView != null) {
            mTopHeaderViewWrapper.addView(mTopHeaderView);
        }
    }

    /**
     * The observer moves from the old adapter to the new one, and null selects the empty adapter.
     * All wrappers go back to the pools before the relayout.
     */
    @Override
    public void setAdapter(final IMosaicAdapter adapter) {
        mAdapter.unregisterDataSetObserver(mAdapterObserver);
        mAdapter = adapter == null ? EMPTY_MOSAIC_ADAPTER : adapter;
        mAdapter.registerDataSetObserver(mAdapterObserver);

        removeAllWrappers();
        requestLayout();
    }

    @Override
    public IMosaicAdapter getAdapter() {
        return mAdapter;
    }

    /**
     * Drops all wrappers and makes the selected position's row both ends of an empty range, so the
     * next layout fills from that row. For row 0 the default scroll offset is requested as well.
     */
    @Override
    public void setSelection(int position) {
        removeAllWrappers();
        mTopRow = mAdapter.getRowByPosition(position);
        mBottomRow = mTopRow;
        mLayoutAfterSetSelection = true;
        if (mTopRow == 0) {
            mSetDefaultScrollYPosition = true;
        }
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mSelectedWrapper;
    }

    /***************************************************************************************************************
     * Layout
     **************************************************************************************************************/

    @Override
    protected void onLayout(final boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Without items or a size, nothing is filled and the current wrappers are left as they
        // are.
        if (mAdapter.getCount() == 0 || getWidth() == 0 || getHeight() == 0) {
            // ничего показывать не умеем
            return;
        }


        measureTopHeaderView();

        // Column width and row height must be known before any Y below is computed.
        measureAndSetCellsSizes();

        // The pinned and top header wrappers come out first because they are not in row order,
        // while row trimming walks children from both ends assuming rows ascend. fillList adds
        // them back as the last children, so they draw over the cells.
        removeViewInLayout(mPinnedWrapper);
        removeViewInLayout(mTopHeaderViewWrapper);

        /* удаляю вьюшки, которые исчезли.
         * Снизу можно удалить, если вправо-вниз или влево-вниз провалились в дырку*/
        removeNonVisibleWrappers();

        /*
         * здесь это не очень красиво, но работает:) */
        int top = findTopYOfRow(mTopRow);
        // After setSelection, the view scrolls to the top of the selected row before any filling.
        if (mLayoutAfterSetSelection) {
            mLayoutAfterSetSelection = false;
            /* если надо отступил назад или вперёд*/
            setScrollYPosition(top);
            top = findTopYOfRow(mTopRow);

        }

        // With no wrappers left, the row range is rebuilt at the row found for that Y, so filling
        // starts from an empty range at a row that has a cell.
        if (getChildCount() == 0) { // чтобы точно не провалиться
            mTopRow
                    = mBottomRow = findRowByY(top);
        }

        // Filling must come before positioning, because positionWrappers reads the tag bound to
        // every child.
        fillList();

        positionWrappers();

        invalidate();

        // After each layout, reports the adapter position of the first cell below the header-high
        // strip at the top.
        if (mScrollListener != null) {
            mScrollListener.handle(getTopScrollPosition());
        }
    }

    public void setScrollYPosition(int value) {
        // The default offset applies only with a top header, at row 0, while the flag is set; the
        // ActionBar height then replaces the requested value. getContext() must be an Activity
        // here, or the cast throws.
        if (mTopHeaderViewHeight > 0 && mTopRow == 0 && mSetDefaultScrollYPosition) {
            final ActionBar ab = ((Activity) getContext()).getActionBar();
            final int actionBarHeight;
            if (ab != null) {
                actionBarHeight = ab.getHeight();
            } else {
                actionBarHeight = 0;
            }

            // Without an ActionBar the default is 0. A height of 0 while the ActionBar is not laid
            // out yet reposts the call after 100 ms.
            if (ab == null || actionBarHeight != 0) {
                value = actionBarHeight;
            } else {
                // высота ActionBar ещё неизвестна, повторяем позже
                final int delayedValue = value;
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setScrollYPosition(delayedValue);
                    }
                }, SET_SCROLL_POSITION_DELAY);
                return;
            }
        }
        // Negative values leave the scroll Y unchanged.
        if (value >= 0) {
            setScrollY(value);
        }
        // The flag clears only once the scroll Y really equals the value, so a reposted call keeps
        // trying until it lands.
        if (mSetDefaultScrollYPosition && getScrollY() == value) {
            mSetDefaultScrollYPosition = false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts only once a move leaves the click box, so children still receive taps while a
        // drag is taken over by onTouchEvent. Up and cancel end the touch with zero velocity.
        boolean result = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                result = startScrollIfNeeded(ev);
                break;
            default:
                endTouch(0, false);
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean result = false;
        // Without wrappers there is nothing to hit or scroll, so the event is not consumed.
        if (getChildCount() != 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTouch(ev);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mTouchState == TOUCH_STATE_CLICK) {
                        startScrollIfNeeded(ev);
                    }
                    if (mTouchState == TOUCH_STATE_SCROLL) {
                        // mVelocityTracker is obtained in startTouch on the down event of this
                        // gesture.
                        mVelocityTracker.addMovement(ev);
                        // Movement is measured from the down point, so the content follows the
                        // finger: a drag 120 px down from a start scroll of 500 gives a scroll of
                        // 380.
                        final int yDiff = (int) ev.getY() - mTouchStartY;
                        scrollList(yDiff);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    float velocityY = 0;
                    boolean isSwipe = false;
                    if (mTouchState == TOUCH_STATE_CLICK) {
                        clickWrapperAt((int) ev.getX(), (int) ev.getY());
                    } else if (mTouchState == TOUCH_STATE_SCROLL) {
                        mVelocityTracker.addMovement(ev);
                        // Velocity is in pixels per second, the same unit handed to Dynamics.
                        mVelocityTracker.computeCurrentVelocity(PIXELS_PER_SECOND);
                        velocityY = mVelocityTracker.getYVelocity();
                        // Only an up or down swipe from the detector marks the release as a swipe.
                        isSwipe = (mDetectedMethod == ITouchInterface.SwipeMethod.SWIPE_DOWN)
                                || (mDetectedMethod == ITouchInterface.SwipeMethod.SWIPE_UP);
                    }
                    endTouch(velocityY, isSwipe);
                    break;
                default:
                    endTouch(0, false);
                    break;
            }
            // Every event also goes to the GestureDetector, so TouchDetector can update
            // mDetectedMethod.
            mGestureDetector.onTouchEvent(ev);
            result = true;
        }
        return result;
    }

    private void onDataChanged() {
        removeAllWrappers();
        requestLayout();
    }

    private void startTouch(@Nonnull MotionEvent ev) {
        // A new touch first stops any running scroll animation.
        stopScrollAnimation();

        if (getChildCount() != 0) {

            mTouchStartX = (int) ev.getX();
            mTouchStartY = (int) ev.getY();

            // The current scroll becomes the base for the scrollList offsets of this drag.
            mListTopStart = getScrollY();
            mTouchState = TOUCH_STATE_CLICK;
            startClickSelectionCheck();

            // A fresh tracker is obtained on each down event and is fed every move of the gesture.
            mVelocityTracker = VelocityTracker.obtain();
            mVelocityTracker.addMovement(ev);
        }
    }

    private void endTouch(float velocityY, boolean isSwipe) {
        // Cancels the pending tap highlight and clears any highlight already shown.
        removeCallbacks(mClickSelectionRunnable);
        mTouchState = TOUCH_STATE_RESTING;
        deselectLastSelected();
        mListTopStart = getScrollY();
        /*если руку отпустили на границе, вообще ей не двигали,в анимацию пойдёт жесть*/
        mDynamics.setState(0, velocityY, isSwipe, PIXELS_PER_SECOND, AnimationUtils.currentAnimationTimeMillis());
        // Dynamics starts at offset 0 from the scroll just stored in mListTopStart, so the
        // animation continues from where the finger left the screen.
        post(mDynamicsRunnable);
        mTouchState = TOUCH_STATE_RESTING;
    }

    private void stopScrollAnimation() {
        // Zero position and velocity, plus removing the frame runnable, stop the animation;
        // scrollList also calls this when it hits a bound.
        mDynamics.setState(0, 0, false, PIXELS_PER_SECOND, AnimationUtils.currentAnimationTimeMillis());
        removeCallbacks(mDynamicsRunnable);
    }

    private void scrollList(int yDiff) {
        // top is the new scroll Y. yMax is the top of the row after the last one minus the view
        // height, so the last row ends at the bottom edge; for example, content 5000 high in a
        // 1200 view gives 3800.
        int top = mListTopStart - yDiff;

        boolean stopScroll = false;
        final int yMax = findTopYOfRow(mAdapter.getRowsCount()) - getHeight();
        if (top >= yMax) {
            top = yMax;
            stopScroll = true;
        }

        // Checked after the upper bound, so content shorter than the view, where yMax is negative,
        // ends up at 0.
        if (top <= 0) {
            top = 0;
            stopScroll = true;
        }

        if (stopScroll) {
            stopScrollAnimation();
        }

        setScrollYPosition(top);
        // Scrolling only moves the viewport; a layout pass is needed to drop and add rows for the
        // new range.
        requestLayout();
    }

    /**
     * через время слушатель определяет, не поменялось ли с момента клика состояние - прокрутилась ли вьюшка? И если нет, то нужно показать
     * выбранную вьюшку(Нарисовать квадратик и т.п.)
     */
    private void startClickSelectionCheck() {
        postDelayed(mClickSelectionRunnable, ViewConfiguration.getTapTimeout());
    }

    /**
     * Начать крутить, если необходимо. Всегда зовётся из потока, обрабатывающего MotionEvent
     *
     * @return нужно ли крутить
     */
    private boolean startScrollIfNeeded(@Nonnull MotionEvent ev) {
        final int xPos = (int) ev.getX();
        final int yPos = (int) ev.getY();

        final boolean result;

        // Movement beyond 10 px on either axis starts a scroll: from (100, 200), a move to (105,
        // 212) leaves the box on y.
        if (xPos >= mTouchStartX - TOUCH_SCROLL_THRESHOLD && xPos <= mTouchStartX + TOUCH_SCROLL_THRESHOLD && yPos
                >= mTouchStartY - TOUCH_SCROLL_THRESHOLD && yPos <= mTouchStartY + TOUCH_SCROLL_THRESHOLD) {
            result = false;
        } else {
            mTouchState = TOUCH_STATE_SCROLL;
            // Starting a scroll cancels the tap highlight.
            deselectLastSelected();
            result = true;
        }
        return result;
    }

    private int getContainingWrapperIndex(final int x, final int y) {
        int result = INVALID_INDEX;
        if (mRect == null) {
            mRect = new Rect();
        }
        // Children are scanned from the last one, which draws on top, so the pinned and top header
        // wrappers, added last, win over the cells beneath them. The touch y is shifted by the
        // scroll because children are laid out in content coordinates.
        for (int index = getChildCount() - 1; index >= 0; --index) {
            getChildAt(index).getHitRect(mRect);
            if (mRect.contains(x, getScrollY() + y)) {
                result = index;
                break;
            }
        }
        return result;
    }

    private void clickWrapperAt(final int x, final int y) {
        final int index = getContainingWrapperIndex(x, y);
        if (index != INVALID_INDEX) {
            final View wrapper = getWrapperAt(index);
            final WrapperTag tag = (WrapperTag) wrapper.getTag();
            final int position = tag.cell.position;
            // The top header wrapper is never reported as an item click, while the pinned header
            // reports its header cell's position.
            if (wrapper != mTopHeaderViewWrapper && mAdapter.isEnabled(position)) {
                final long id = mAdapter.getItemId(position);
                performItemClick(wrapper, position, id);
            }
        }
    }

    /**
     * Выделяет обёртку под точкой касания: селектор поверх ячейки или фон самой обёртки. Выделение всегда единичное.
     */
    private void selectWrapperAt(final int x, final int y) {
        final int selectedIndex = getContainingWrapperIndex(x, y);
        // Only one wrapper can be highlighted; further calls do nothing until deselectLastSelected
        // clears it.
        if (selectedIndex != INVALID_INDEX && mSelectedWrapper == null) {
            final ViewGroup wrapper = getWrapperAt(selectedIndex);
            final WrapperTag tag = (WrapperTag) wrapper.getTag();
            // The top header can be highlighted although it has no adapter item; the check
            // short-circuits, so isEnabled is not called with its empty cell.
            if (wrapper == mTopHeaderViewWrapper || mAdapter.isEnabled(tag.cell.position)) {
                if (mDrawSelectorOnTop) {
                    final View selector = wrapper.getChildAt(WRAPPER_CHILD_SELECTOR);
                    if (selector != null) {
                        selector.setPressed(true);
                    }
                } else {
                    wrapper.setPressed(true);
                }
                mSelectedWrapper = wrapper;
            }
        }
    }

    private void deselectLastSelected() {
        // Mirrors selectWrapperAt: clears the pressed state on the selector child or on the
        // wrapper, matching where it was set.
        final ViewGroup selected = mSelectedWrapper;
        if (selected != null) {
            mSelectedWrapper = null;
            if (mDrawSelectorOnTop) {
                final View selector = selected.getChildAt(WRAPPER_CHILD_SELECTOR);
                if (selector != null) {
                    selector.setPressed(false);
                }
            } else {
                selected.setPressed(false);
            }
        }
    }

    /**
     * removing wrappers
     */
    private void removeAllWrappers() {
        // The special wrappers are removed from the layout without pooling.
        removeViewInLayout(mTopHeaderViewWrapper);
        removeViewInLayout(mPinnedWrapper);
        // The pinned header is bound again on the next layout, as its row's data may have changed.
        ((WrapperTag) mPinnedWrapper.getTag()).setValues(-1, -1, WrapperTag.EMPTY_CELL, true, mAdapter.getIncorrectViewType());
        // Removing index 0 as many times as there are children empties the layout and sends each
        // wrapper to the pools.
        for (int i = getChildCount(); i > 0; --i) {
            removeWrapperAt(0);
        }
        // Leaves an empty range at mTopRow, so the next fill starts from the current top row.
        mBottomRow = mTopRow;
    }

    /**
     * удаляет строки, ушедшие за верхнюю и нижнюю границы видимой области
     */
    private void removeNonVisibleWrappers() {
        // I. top row. maybe removes top row(s)
        while (mTopRow < mBottomRow && tryToRemoveRowFromTop(mTopRow)) {
            // Each loop stops when mTopRow reaches mBottomRow, so the range never shrinks below
            // one row. Top rows are tried before bottom rows.
            mTopRow++;
        }
        // II. bottom row
        while (mTopRow < mBottomRow && tryToRemoveRowFromBottom(mBottomRow - 1)) {
            mBottomRow--;
        }
    }

    private boolean tryToRemoveRowFromTop(int row) {
        // The limit lies one top buffer above the visible top, so rows whose wrappers end within
        // that buffer stay. Children are in ascending row order, so the scan covers this row's
        // wrappers and any earlier ones at the front, and stops at the first later row.
        final int top = getScrollY() - getTopBufferOfY();
        final int count = getChildCount();
        int i = 0;
        boolean canRemoveRow = true;
        while (i < count && canRemoveRow) {
            final ViewGroup wrapper = getWrapperAt(i);
            final WrapperTag tag = (WrapperTag) wrapper.getTag();
            if (tag.row > row) { // дальше идут обёртки следующих строк
                break;
            }
            if (wrapper.getBottom() >= top) { // нельзя удалить ячейку - она ещё видна
                canRemoveRow = false;
            }
            ++i;
        }

        // Either the whole row goes or none of it; the i wrappers at the front are removed one by
        // one at index 0.
        if (canRemoveRow) {
            // i - количество обёрток строки, которые удаляются сверху
            for (int j = 0; j < i; ++j) {
                removeWrapperAt(0);
            }
        }
        return canRemoveRow;
    }

    private boolean tryToRemoveRowFromBottom(int row) {
        // There is no buffer below: a row is removed only when every one of its wrappers starts
        // below the bottom edge.
        final int bottom = getScrollY() + getHeight();
        final int count = getChildCount();
        int i = count - 1;
        boolean canRemoveRow = true;

        while (i >= 0 && canRemoveRow) {
            final ViewGroup wrapper = getWrapperAt(i);
            final WrapperTag tag = (WrapperTag) wrapper.getTag();
            if (tag.row < row) { // дальше идут обёртки предыдущих строк
                break;
            }
            if (wrapper.getTop() <= bottom) { // нельзя удалить ячейку - она ещё видна
                canRemoveRow = false;
            }
            --i;
        }

        if (canRemoveRow) {
            // удаляются обёртки с индексами больше i
            for (int k = count - 1; k > i; --k) {
                removeWrapperAt(k);
            }
        }
        return canRemoveRow;
    }

    private void removeWrapperAt(int index) {
        removeWrapper(getWrapperAt(index));
    }

    private void removeWrapper(@Nonnull ViewGroup wrapper) {
        removeViewInLayout(wrapper);
        cacheWrapper(wrapper);
    }

    private ViewGroup getWrapperAt(final int index) {
        return (ViewGroup) getChildAt(index);
    }

    /**
     * Pooled under the view type stored when the wrapper was filled, matching the lookup in
     * getCachedView.
     */
    private void cacheWrapper(@Nonnull ViewGroup wrapper) {
        final WrapperTag tag = (WrapperTag) wrapper.getTag();
        final int type = tag.viewType;
        cacheWrapper(type, wrapper);
    }

    private void cacheWrapper(int type, @Nonnull ViewGroup wrapper) {
        // The pinned and top header wrappers are skipped here, which keeps them out of every pool,
        // as getWrapper requires.
        if (wrapper != mPinnedWrapper && wrapper != mTopHeaderViewWrapper) {
            final View view = wrapper.getChildAt(WRAPPER_CHILD_ITEM);
            final View selector = wrapper.getChildAt(WRAPPER_CHILD_SELECTOR);
            // The wrapper is emptied so it can take any item view; the item view and selector go
            // to their own pools.
            wrapper.removeAllViews();

            LinkedList<View> list = mCachedItemViews.get(type);
            if (list == null) {
                list = new LinkedList<>();
                mCachedItemViews.put(type, list);
            }
            list.addLast(view);
            mWrappers.addLast(wrapper);
            if (selector != null) {
                mSelectors.addLast(selector);
            }
        }
    }

    /**
     * filling wrappers
     */
    private void fillList() {
        // Order matters: cells come first, then the pinned header and the top header, which end up
        // as the last children and so draw above cells and win hit tests.
        fillListDown();
        fillListUp();
        fillPinnedWrapper();
        fillTopHeaderView();
    }

    private void fillListDown() {
        // Rows are added while their top lies above the bottom edge plus one header height.
        final int bottom = getScrollY() + getHeight() + mAdapter.getHeaderHeight();

        final int rowsCount = mAdapter.getRowsCount();
        int eb = findTopYOfRow(mBottomRow);
        while (eb < bottom && mBottomRow < rowsCount) {
            // A header row's wrapper is appended before that row's cells, keeping each header
            // ahead of its cells in child order.
            if (mAdapter.isHeaderRow(mBottomRow)) {
                fillHeader(mBottomRow, LAYOUT_MODE_BELOW);
            }
            for (int i = 0; i < mColumnsNumber; ++i) {
                final Cell cell = mAdapter.getCell(mBottomRow, i);
                if (cell != null) {
                    fillCell(mBottomRow, i, cell, LAYOUT_MODE_BELOW);
                }
            }
            // mBottomRow advances even for a row with no cells, so the loop always ends by
            // rowsCount.
            mBottomRow++;
            eb = findTopYOfRow(mBottomRow);
        }
    }

    private void fillListUp() {
        // Rows are prepended while the top of the current top row lies below the buffered top
        // limit.
        final int top = getScrollY() - getTopBufferOfY();

        int it = findTopYOfRow(mTopRow);
        final int headerHeight = mAdapter.getHeaderHeight();
        while (it > top && mTopRow > 0) {
            boolean filledRow = false;
            --mTopRow;
            for (int i = 0; i < mColumnsNumber; ++i) {
                final Cell cell = mAdapter.getCell(mTopRow, i);
                if (cell != null) {
                    fillCell(mTopRow, i, cell, LAYOUT_MODE_ABOVE); // added row is on top
                    filledRow = true;
                }
            }

            // A row with no cells leaves the Y unchanged, so the loop walks through empty rows
            // without moving it.
            if (filledRow) {
                it = findTopYOfRow(mTopRow);
            }

            // Cells were prepended first and the header is prepended after them, so the header
            // ends up before its row's cells, the same order fillListDown produces.
            if (mAdapter.isHeaderRow(mTopRow)) {
                fillHeader(mTopRow, LAYOUT_MODE_ABOVE);
                // A header sits above its row, so the Y still to be filled moves up by one header
                // height.
                it -= headerHeight;
            }
        }
    }

    /**
     * Reuses a pooled view of the same type as convertView, wraps the returned view and records
     * its row, column and type so positionWrappers can place it.
     */
    private void fillCell(int row, int col, @Nonnull Cell cell, int prependOrAppend) {
        final int position = cell.position;
        final int type = mAdapter.getItemViewType(position);
        final View convertView = getCachedView(type);
        final View view = mAdapter.getView(position, convertView, this);
        final View wrapper = addItemView(view, prependOrAppend);
        final WrapperTag tag = (WrapperTag) wrapper.getTag();
        tag.setValues(row, col, cell, false, type);
    }

    private void fillHeader(int row, int prependOrAppend) {
        final Cell cell = mAdapter.getHeaderCell(row);
        if (cell != null) { // it must be, but careful
            final int type = mAdapter.getItemViewType(cell.position);

            View convertView = getCachedView(type);
            final View view = mAdapter.getView(cell.position, convertView, this);

            final View wrapper = addItemView(view, prependOrAppend);
            final WrapperTag tag = (WrapperTag) wrapper.getTag();
            tag.setValues(row, 0, cell, true, type);
        }
    }

    /**
     * заполняет прилипающий заголовок ближайшим заголовком над верхом видимой области
     */
    private void fillPinnedWrapper() {
        // The probe sits at the bottom edge of a header-high strip at the top of the viewport; for
        // example, scroll 1000 with 48-high headers probes y 1047. The pinned header is the
        // nearest header at or above that row.
        final int pinnedRow = findRowByYIfExists(getScrollY() + mAdapter.getHeaderHeight() - 1);
        final int headerRow = findNearestHeaderRowAbove(pinnedRow);
        // If the same header is already bound, the wrapper is only re-added and getView is
        // skipped.
        if (headerRow >= 0 && isNewPinnedHeaderIsTheSameAsCurrent(headerRow)) {
            addWrapperInLayout(mPinnedWrapper, LAYOUT_MODE_BELOW);
        } else if (headerRow == -1) {
            final WrapperTag tag = (WrapperTag) mPinnedWrapper.getTag();
            tag.setValues(-1, -1, WrapperTag.EMPTY_CELL, true, mAdapter.getIncorrectViewType());
        } else {
            final Cell cell = mAdapter.getHeaderCell(headerRow);
            assert cell != null;
            // The current item view, if there is one, is offered back to the adapter as
            // convertView.
            final View child = mPinnedWrapper.getChildCount() == 0 ? null : mPinnedWrapper.getChildAt(WRAPPER_CHILD_ITEM);
            final View view = mAdapter.getView(cell.position, child, this);
            mPinnedWrapper.removeAllViews();
            mPinnedWrapper.addView(view);
            final WrapperTag tag = (WrapperTag) mPinnedWrapper.getTag();
            // Storing headerRow lets the next layout detect an unchanged header.
            tag.setValues(headerRow, 0, cell, true, mAdapter.getIncorrectViewType());
            if (mShowPinnedShadow) {
                mPinnedWrapper.setBackgroundResource(mPinnedShadowDrawableResourceId);
            }
            addWrapperInLayout(mPinnedWrapper, LAYOUT_MODE_BELOW);
        }
    }

    private void fillTopHeaderView() {
        if (mTopHeaderView != null) {
            addWrapperInLayout(mTopHeaderViewWrapper, LAYOUT_MODE_BELOW);
        }
    }

    private boolean isNewPinnedHeaderIsTheSameAsCurrent(final int headerRow) {
        final WrapperTag tag = (WrapperTag) mPinnedWrapper.getTag();
        return tag.row == headerRow;
    }

    /**
     * wrappers creating
     */
    @Nonnull
    private ViewGroup createWrapper() {
        // Without a top selector, the selector drawable is the wrapper background, so setPressed
        // on the wrapper shows it. The tag starts with an empty cell and the adapter's incorrect
        // type.
        final FrameLayout result = new FrameLayout(getContext());
        result.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (!mDrawSelectorOnTop) {
            result.setBackgroundResource(mSelectorResourceId);
        }
        result.setTag(new WrapperTag(-1, -1, WrapperTag.EMPTY_CELL, false, mAdapter.getIncorrectViewType()));
        return result;
    }

    /**
     * wrapper is a shell for Mosaic cell. Due to caching we use wrapper instead of cells directly
     */
    @Nonnull
    private ViewGroup getWrapper() {
        // Pooled wrappers are used first. The checks below guard the rule that the pinned and top
        // header wrappers never come out of the pool.
        ViewGroup result = getCachedWrapper();
        if (result == null) {
            result = createWrapper();
        }
        if (result == mPinnedWrapper) {
            throw new RuntimeException("Somebody tried to receive pinned wrapper");
        }
        if (result == mTopHeaderViewWrapper) {
            throw new RuntimeException("Somebody tried to receive topHeaderView wrapper");
        }
        return result;
    }

    @Nonnull
    private View createSelectorView() {
        // The selector fills the whole wrapper, so its pressed drawable covers the item.
        final View result = new View(getContext());
        result.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        result.setBackgroundResource(mSelectorResourceId);
        return result;
    }

    private View getSelectorView() {
        View result = getCachedSelectorView();
        if (result == null) {
            result = createSelectorView();
        }
        return result;
    }

    private View addItemView(View childView, int prependOrAppend) {
        // The item goes in at index 0 and the selector, if any, at index 1, matching
        // WRAPPER_CHILD_ITEM and WRAPPER_CHILD_SELECTOR.
        final ViewGroup wrapper = getWrapper();
        wrapper.addView(childView);
        if (mDrawSelectorOnTop) {
            wrapper.addView(getSelectorView());
        }
        addWrapperInLayout(wrapper, prependOrAppend);
        return wrapper;
    }

    private void addWrapperInLayout(ViewGroup wrapper, int prependOrAppend) {
        LayoutParams params = wrapper.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // ABOVE inserts at index 0, while BELOW passes -1 to append. addViewInLayout with
        // preventRequestLayout set adds children during onLayout without scheduling another
        // layout.
        addViewInLayout(wrapper, prependOrAppend == LAYOUT_MODE_ABOVE ? 0 : INVALID_INDEX, params, true);
    }

    /**************************************************************************************************************
     * measuring and positioning wrappers
     **************************************************************************************************************/

    private void measureTopHeaderView() {
        if (mTopHeaderView != null) {
            // Exact width and unspecified height let the header take its natural height, which
            // then shifts every row down.
            mTopHeaderViewWrapper.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            mTopHeaderViewHeight = mTopHeaderViewWrapper.getMeasuredHeight();
        }
    }

    private void positionTopHeaderView() {
        if (mTopHeaderView != null) {
            final ViewGroup v = mTopHeaderViewWrapper;
            // Placed at the very top of the content, above row 0.
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        }
    }

    private void measureAndPositionCellItem(int row, int col, @Nonnull View v, @Nonnull Cell cell) {
        // Size comes from the cell's span, not from the view: layout always uses the full span,
        // even if measuring gave less.
        final int width = getCellWidth(cell);
        final int height = getCellHeight(cell);
        final WrapperTag tag = (WrapperTag) v.getTag();

        // The wrapper is measured only after a refill, and the tag flag is then cleared, so later
        // layouts of the same binding reuse the earlier measurement.
        if (tag.wasRefilled) {
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            tag.setRefilled(false);
        }

        final int x = getCellX(col);
        final int y = getCellY(row, cell);

        //в measure он уже ограничен по размеру
        v.layout(x, y, x + width, y + height);
    }

    private void measureAndPositionHeader(int row, @Nonnull View v, @Nonnull Cell cell) {
        final int width = getWidth();
        WrapperTag tag = (WrapperTag) v.getTag();
        /* Если переменная wasRefilled снята, то повторно не пересчитываем размер (если не нужно)*/
        if (tag.wasRefilled) {
            // A height spec of 0 is an unspecified spec, so the header measures to its own height,
            // which layout then uses.
            v.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0);
            tag.setRefilled(false);

        }
        final int x = 0;
        final int y = getHeaderCellY(row, cell);
        v.layout(x, y, x + width, y + v.getMeasuredHeight());

    }

    private void measureAndPositionPinnedHeader(int row, @Nonnull View pinned) {
        int width = getWidth();
        WrapperTag tag = (WrapperTag) pinned.getTag();
        // The pinned header is also remeasured when its current width differs from the view width.
        if (tag.wasRefilled || pinned.getWidth() != width) {
            pinned.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
            tag.setRefilled(false);
        }

        final int nextHeaderRow = findNearestHeaderRowBelow(row + 1);
        final int nextHeaderY = (nextHeaderRow != -1) ? getHeaderCellY(nextHeaderRow, mAdapter.getHeaderCell(nextHeaderRow)) : Integer.MAX_VALUE;
        // The pinned header stays at the visible top until the next header comes within one header
        // height, then it is pushed up: scroll 1000, next header at 1030 and height 48 give y 982.
        final int y = Math.min(getScrollY(), nextHeaderY - mAdapter.getHeaderHeight());
        final int x = 0;
        // The layout is taller by the shadow height, so the shadow background shows below the
        // header.
        pinned.layout(x, y, x + width, y + pinned.getMeasuredHeight() + mPinnedShadowHeight);
    }

    private void positionWrappers() {
        // Dispatches by wrapper kind, checking the two special wrappers by identity before the
        // tag's header flag.
        for (int i = 0; i < getChildCount(); ++i) {
            final ViewGroup vg = getWrapperAt(i);
            final WrapperTag tag = (WrapperTag) vg.getTag();
            if (vg == mPinnedWrapper) {
                measureAndPositionPinnedHeader(tag.row, vg);
            } else if (vg == mTopHeaderViewWrapper) {
                positionTopHeaderView();
            } else if (tag.isHeader) {
                measureAndPositionHeader(tag.row, vg, tag.cell);
            } else {
                measureAndPositionCellItem(tag.row, tag.col, vg, tag.cell);
            }
        }
    }

    private int getTopBufferOfY() {
        // Row pitch times the largest cell span in rows; rows this far above the visible top stay
        // filled, so a tall cell starting above can still reach into view. For example, 2 rows
        // with height 352 and gap 12 give 728.
        return mAdapter.getMaxRowsInCell() * (mRowHeight + mRowsGap);
    }

    /**
     * Scans from askRow down to 0 for a row with a header cell and returns -1 if none is found; a
     * negative askRow, such as -1 from findRowByYIfExists, yields -1 at once.
     */
    private int findNearestHeaderRowAbove(int askRow) {
        int row;
        for (row = askRow; row >= 0; --row) {
            if (mAdapter.getHeaderCell(row) != null) {
                break;
            }
        }
        if (row < 0) {
            row = -1;
        }
        return row;
    }

    /**
     * Scans from askRow up to the last row and returns -1 when no header follows.
     */
    private int findNearestHeaderRowBelow(int askRow) {
        final int rowsCount = mAdapter.getRowsCount();

        int row;
        for (row = askRow; row < rowsCount; ++row) {
            if (mAdapter.getHeaderCell(row) != null) {
                break;
            }
        }
        if (row >= rowsCount) {
            row = -1;
        }
        return row;
    }

    /**
     * Clamps a missing row to 0.
     */
    private int findRowByY(final int askY) {
        return Math.max(0, findRowByYIfExists(askY));
    }


    /**
     * ищет строку с ячейкой, верх которой не ниже askY; -1, если такой нет
     */
    private int findRowByYIfExists(final int askY) {
        // The first guess divides by the row pitch; the loop then steps back column by column and
        // row by row until a cell starts at or above askY. For example, askY 800 with a pitch of
        // 364 starts at row 2.
        int row = askY / (mRowHeight + mRowsGap);
        for (int col = -1; row >= 0; ) {
            col++;
            if (col >= mColumnsNumber) {
                col = 0;
                row--;
            }
            final Cell cell = mAdapter.getCell(row, col);
            if (cell == null) {
                continue;
            }
            int y = getCellY(row, cell);
            if (y <= askY) {
                break;
            }
        }
        if (row < 0) {
            row = -1;
        }
        return row;
    }

    /**
     * верх строки по ближайшей ячейке не ниже этой строки; для первой строки вычитаются заголовки перед ней
     */
    private int findTopYOfRow(int askRow) {
        Cell cell = null;
        // Searches askRow's columns, then earlier rows, for the first cell; that cell's
        // headersBefore count sets the header offset for askRow.
        for (int row = askRow, col = -1; cell == null && row >= 0; ) {
            col++;
            if (col >= mColumnsNumber) {
                col = 0;
                row--;
            }
            cell = mAdapter.getCell(row, col);
        }
        final int result = getCellY(askRow, cell);
        // For example, row 0 with one 48-high header before it moves up by 48, so scrolling can
        // reach that header.
        return (askRow == 0 && result > 0) ? result - mAdapter.getHeaderHeight() * cell.headersBefore : result;
    }

    private int getCellX(int col) {
        // With columns 352 wide and gaps of 12, column 2 starts at 728.
        return (mColumnWidth + mColumnsGap) * col;
    }

    /**
     * Each header before the row adds its height and swaps one row gap for the before-header gap.
     * Example: pitch 364, header 48, row gap 12, before-header gap 20, one header before row 2
     * gives 728 + 48 - 12 + 20 = 784, plus the top header height.
     */
    private int getHeaderCellY(int row, @Nullable Cell cell) {
        int headersDelta = 0;
        if (cell != null) {
            final int headersHeight = mAdapter.getHeaderHeight() * cell.headersBefore;
            final int excessRowsGapsHeight = mRowsGap * cell.headersBefore;
            final int lackHeadersGaps = mBeforeHeaderRowsGap * cell.headersBefore;
            headersDelta = headersHeight - excessRowsGapsHeight + lackHeadersGaps;
        }
        return (mRowHeight + mRowsGap) * row + headersDelta + mTopHeaderViewHeight;
    }

    /**
     * Узнаём позицию по Y cell: если заголовок - то она совпадает с headerY, если ячейка, то в зависимости от того, был ли заголовок, плюс
     * коэффициент
     */
    private int getCellY(int row, @Nullable Cell cell) {
        // A cell after headers moves by the row gap minus the before-header gap; with the numbers
        // above, 784 + 12 - 20 = 776.
        final int lastHeaderDelta = (cell != null && cell.headersBefore > 0) ? (mRowsGap - mBeforeHeaderRowsGap) : 0;
        return getHeaderCellY(row, cell) + lastHeaderDelta;
    }

    private int getCellWidth(@Nonnull Cell cell) {
        // A span of n columns includes the n-1 gaps inside it: a width of 2 with 352-wide columns
        // and a gap of 12 gives 716.
        return mColumnWidth * cell.width + mColumnsGap * (cell.width - 1);
    }

    private int getCellHeight(@Nonnull Cell cell) {
        // Same rule for rows: a height of 2 with 352-high rows and a gap of 12 gives 716.
        return mRowHeight * cell.height + mRowsGap * (cell.height - 1);
    }

    private void measureAndSetCellsSizes() {
        // For example, 1080 px with 3 columns and gaps of 12 leaves 1056, so columns are 352 wide.
        // Rows are as tall as columns, so a 1x1 cell is square.
        int widthGap = mColumnsGap * (mColumnsNumber - 1);
        int widthWithoutGaps = getMeasuredWidth() - widthGap;
        mColumnWidth = widthWithoutGaps / mColumnsNumber;
        mRowHeight = mColumnWidth;
    }

    private View getCachedView(int type) {
        final LinkedList<View> list = mCachedItemViews.get(type);
        // Takes from the front of the pool for this type; null lets the adapter create a new view.
        return list == null || list.size() == 0 ? null : list.removeFirst();
    }

    @Nullable
    private ViewGroup getCachedWrapper() {
        return mWrappers.isEmpty() ? null : mWrappers.removeFirst();
    }

    private View getCachedSelectorView() {
        return mSelectors.isEmpty() ? null : mSelectors.removeFirst();
    }

    private int getTopScrollPosition() {
        // Probes one header height below the visible top; when that lands in row 0, the result is
        // position 0 without a cell lookup.
        final int y = getScrollY() + mAdapter.getHeaderHeight();
        int row = findRowByY(y);
        Cell cell = null;
        while (cell == null && row > 0) {
            for (int col = 0; cell == null && col < mColumnsNumber; ++col) {
                cell = mAdapter.getCell(row, col);
            }
        }
        return cell == null ? 0 : cell.position;
    }
}
