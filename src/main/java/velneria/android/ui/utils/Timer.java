/*
 * Runs a task once or repeatedly on a Handler, by default the main looper's, with pause, resume
 * and cancel. schedule wraps the task in a runnable kept in mCycledRunnable. Pausing makes the
 * next run skip the task and stop reposting, resume posts the wrapper again at once, and cancel
 * stops it for good so that later schedule or resume calls throw.
 */
package velneria.android.ui.utils;

import android.os.Handler;
import android.os.Looper;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class Timer {
    
    @Nonnull
    protected static final String TIMER_CANCELED_MESSAGE = "Timer is calceled";

    @Nonnull
    private final Handler mHandler;

    private boolean mCanceled;

    private boolean mPaused;

    @Nullable
    private Runnable mCycledRunnable;

    public Timer() {
        super();

        mHandler = new Handler(Looper.getMainLooper());
    }

    public Timer(@Nonnull final Handler handler) {
        super();

        mHandler = handler;

    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public boolean hasTask() {
        return mCycledRunnable != null;
    }

    @Nonnull
    protected Handler getHandler() {
        return mHandler;
    }

    public final void schedule(@Nonnull final Runnable runnable, final long delay) {
        schedule(runnable, delay, 0);
    }

    /**
     * @param period
     *            if period is zero, then runnable will be scheduled only once
     */
    public final void schedule(@Nonnull final Runnable runnable, final long delay, final long period) {
        if (mCanceled) {
            throw new IllegalStateException(TIMER_CANCELED_MESSAGE);
        }

        if (delay < 0) {
            return;
        }

        // While paused, the wrapper neither runs the task nor reposts itself, so a repeating cycle
        // ends until resume posts it again.
        mCycledRunnable = new Runnable() {

            @Override
            public void run() {
                if (!mPaused) {
                    runnable.run();
                    if (period > 0) {
                        mHandler.postDelayed(this, period);
                    } else {
                        // The field is cleared only if it still holds this wrapper, so a task
                        // scheduled later is not forgotten.
                        if (mCycledRunnable == this) { mCycledRunnable = null; }
                    }
                }

            }
        };

        mHandler.postDelayed(mCycledRunnable, delay);

    }

    public synchronized void resume() {
        if (mCanceled) {
            throw new IllegalStateException(TIMER_CANCELED_MESSAGE);
        }

        mPaused = false;

        if (mCycledRunnable != null) {
            // Removing first keeps a pending delayed post from running a second time alongside the
            // immediate one.
            mHandler.removeCallbacks(mCycledRunnable);
            mHandler.post(mCycledRunnable);
        }
    }

    public synchronized void pause() {
        mPaused = true;
    }

    public final void cancel() {
        pause();
        mCanceled = true;
        mCycledRunnable = null;
    }
}
