/*
 * For n real pages with n above one, inner positions run from 0 to n+1 and real page r sits at
 * inner r+1. LoopAdapter converts between the two, and getCurrentItem, setCurrentItem and the
 * listener added in the constructor all pass positions through it. That listener forwards scrolls,
 * selections and state changes to the listener set by setOnPageChangeListener, using real
 * positions. On reaching idle on a copy it jumps to the original. Boundary caching and the lock
 * are flags read at paging and touch time, so they can be set before or after the adapter.
 */
package velneria.android.ui.templates.gallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * ViewPager whose pages go round: after the last photo comes the first and before the first the
 * last. The adapter is wrapped with a copy of the last page in front and of the first page behind;
 * settling on a copy jumps to its original. Positions seen from outside are the adapter's own.
 * With boundary caching the first and last pages are kept rather than rebuilt when the pager
 * passes over their copies. A locked pager does not page, e.g. while a zoomed photo overflows.
 */
public class GalleryLoopViewPager extends ViewPager {
    /**
     * Null while no adapter is set; every position conversion is skipped then.
     */
    private LoopAdapter mLoopAdapter;
    /**
     * Replaced, not added to, by setOnPageChangeListener; it only ever sees real positions.
     */
    private OnPageChangeListener mOuterListener;
    private boolean mBoundaryCaching;
    private boolean mLocked;

    public GalleryLoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(new OnPageChangeListener() {
            // Keeps the outer listener from hearing the same page twice. With n=3, selecting copy
            // inner 0 reports real 2, and the jump to inner 3 maps to real 2 again, so it is not
            // reported.
            private int mLastReported = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mOuterListener != null && mLoopAdapter != null) {
                    mOuterListener.onPageScrolled(mLoopAdapter.toReal(position), positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                final int real = mLoopAdapter.toReal(position);
                if (mOuterListener != null && real != mLastReported) {
                    mOuterListener.onPageSelected(real);
                }
                mLastReported = real;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The base class's value is the inner position, since the overridden
                // getCurrentItem returns the real one.
                final int position = GalleryLoopViewPager.super.getCurrentItem();
                if (state == SCROLL_STATE_IDLE && mLoopAdapter != null && mLoopAdapter.isCopy(position)) {
                    // The copy shows the same page as its original, so jumping without smooth
                    // scroll swaps them unseen. With n=3, idle at inner 4 means real 0, which
                    // moves the pager to inner 1.
                    GalleryLoopViewPager.super.setCurrentItem(mLoopAdapter.toInner(mLoopAdapter.toReal(position)), false);
                }
                if (mOuterListener != null) {
                    mOuterListener.onPageScrollStateChanged(state);
                }
            }
        });
    }

    public void setBoundaryCaching(boolean boundaryCaching) {
        mBoundaryCaching = boundaryCaching;
    }

    public void setLocked(boolean locked) {
        mLocked = locked;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // The new wrapper is built before the old one is released, which unregisters its observer
        // and destroys the pages it kept.
        final LoopAdapter old = mLoopAdapter;
        mLoopAdapter = adapter == null ? null : new LoopAdapter(adapter);
        if (old != null) {
            old.release();
        }
        super.setAdapter(mLoopAdapter);
        // Starts on the first real page, which is inner 1 when there are copies.
        super.setCurrentItem(mLoopAdapter == null ? 0 : mLoopAdapter.toInner(0), false);
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOuterListener = listener;
    }

    @Override
    public int getCurrentItem() {
        return mLoopAdapter == null ? 0 : mLoopAdapter.toReal(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Outside positions are real ones; with three pages, setCurrentItem(0) moves to inner 1.
        super.setCurrentItem(mLoopAdapter == null ? item : mLoopAdapter.toInner(item), smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, the pager neither intercepts nor handles touches, so they stay with its
        // children.
        return !mLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !mLocked && super.onTouchEvent(ev);
    }

    private final class LoopAdapter extends PagerAdapter {
        private final PagerAdapter mAdapter;
        /**
         * Pages at boundary inner positions that the pager destroyed, kept by inner position so
         * that instantiateItem can return them.
         */
        private final SparseArray<Object> mKept = new SparseArray<>();
        /**
         * While true, isBoundary is false, so pages are really destroyed and built afresh during a
         * data change or release.
         */
        private boolean mChanging;
        private final DataSetObserver mObserver;

        LoopAdapter(PagerAdapter adapter) {
            mAdapter = adapter;
            mObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    // Kept pages are out of date: they go, and none is kept while the pager rebuilds.
                    mChanging = true;
                    for (int i = 0; i < mKept.size(); i++) {
                        // Kept keys are inner positions 1 or n, so minus one gives the real page.
                        mAdapter.destroyItem(GalleryLoopViewPager.this, mKept.keyAt(i) - 1, mKept.valueAt(i));
                    }
                    mKept.clear();
                    // Lets the pager query the count and item positions again after the wrapped
                    // data changed.
                    notifyDataSetChanged();
                    mChanging = false;
                }
            };
            adapter.registerDataSetObserver(mObserver);
        }

        void release() {
            mAdapter.unregisterDataSetObserver(mObserver);
            mChanging = true;
            // The destroy calls are bracketed by startUpdate and finishUpdate, as the PagerAdapter
            // contract asks for any batch of changes.
            mAdapter.startUpdate(GalleryLoopViewPager.this);
            for (int i = 0; i < mKept.size(); i++) {
                mAdapter.destroyItem(GalleryLoopViewPager.this, mKept.keyAt(i) - 1, mKept.valueAt(i));
            }
            mKept.clear();
            mAdapter.finishUpdate(GalleryLoopViewPager.this);
        }

        int realCount() {
            return mAdapter.getCount();
        }

        boolean isCopy(int inner) {
            // There are copies only with more than one page; with zero or one page, inner and real
            // positions are equal and nothing loops.
            return realCount() > 1 && (inner == 0 || inner == realCount() + 1);
        }

        int toReal(int inner) {
            // With n=3: inner 0 gives 2, 1 gives 0, 3 gives 2 and 4 gives 0. Adding n before the
            // modulo keeps inner 0 from going negative.
            return realCount() > 1 ? (inner - 1 + realCount()) % realCount() : inner;
        }

        int toInner(int real) {
            return realCount() > 1 ? real + 1 : real;
        }

        private boolean isBoundary(int inner) {
            // The real first and last pages sit at inner 1 and n; with n=3 these are 1 and 3.
            // Copies are never kept.
            return mBoundaryCaching && !mChanging && realCount() > 1 && (inner == 1 || inner == realCount());
        }

        @Override
        public int getCount() {
            return realCount() > 1 ? realCount() + 2 : realCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A page kept for this position is returned once and then forgotten; otherwise the
            // wrapped adapter builds the page for the real position.
            final Object kept = isBoundary(position) ? mKept.get(position) : null;
            mKept.remove(position);
            return kept != null ? kept : mAdapter.instantiateItem(container, toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (isBoundary(position)) {
                // Kept instead of destroyed until instantiateItem asks for this position again, or
                // until a data change or release.
                mKept.put(position, object);
            } else {
                mAdapter.destroyItem(container, toReal(position), object);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return mAdapter.getItemPosition(object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public Parcelable saveState() {
            // Saved and restored state is the wrapped adapter's own, untouched by the loop.
            return mAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mAdapter.restoreState(state, loader);
        }
    }
}
