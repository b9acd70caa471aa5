/*
 * Abstract countdown built on Timer's handler. start fixes an end time on the elapsed-realtime
 * clock and posts a runnable that calls onTick each interval and onFinish at the end. The runnable
 * reposts itself until time runs out, and it stops quietly once cancel has been called.
 */
package velneria.android.ui.utils;

import android.os.Handler;
import android.os.SystemClock;

import javax.annotation.Nonnull;

public abstract class CountDownTimer extends Timer {

    private final long mMillisInFuture;

    private final long mCountdownInterval;

    private long mStopTimeInFuture;

    @Nonnull
    private final Runnable mTickRunnable = new Runnable() {
        public void run() {

            if (isCanceled()) {
                return;
            }

            // Remaining time uses elapsedRealtime, so changes to the wall clock do not shift the
            // end.
            final long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();

            if (millisLeft <= 0) {
                onFinish();
            } else if (millisLeft < mCountdownInterval) {
                // no tick, just delay until done
                getHandler().postDelayed(this, millisLeft);
            } else {
                final long lastTickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);

                // take into account user's onTick taking time to execute
                long delay = lastTickStart + mCountdownInterval - SystemClock.elapsedRealtime();

                // special case: user's onTick took more than interval to
                // complete, skip to next interval
                while (delay < 0)
                    delay += mCountdownInterval;

                // Example with a 1000 ms interval: if onTick took 300 ms, the delay is 700. If
                // onTick took 2500 ms, the delay starts at -1500 and the loop raises it to 500, so
                // the next tick lands back on the interval grid.
                getHandler().postDelayed(this, delay);
            }
        }
    };

    public CountDownTimer(final long millisInFuture, final long countdownInterval) {
        super();

        mMillisInFuture = millisInFuture;
        mCountdownInterval = countdownInterval;
    }

    public CountDownTimer(
            @Nonnull final Handler handler,
            final long millisInFuture,
            final long countdownInterval) {
        super(handler);

        this.mMillisInFuture = millisInFuture;
        mCountdownInterval = countdownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    @Nonnull
    public final CountDownTimer start() {
        if (isCanceled()) {
            throw new IllegalStateException(TIMER_CANCELED_MESSAGE);
        }

        // A zero or negative duration calls onFinish right away on the calling thread and posts
        // nothing.
        if (mMillisInFuture <= 0) {
            onFinish();
        } else {
            mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
            getHandler().post(mTickRunnable);
        }

        return this;
    }
}
