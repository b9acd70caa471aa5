package velneria.android.ui.templates.documents.mosaic;

/**
 * Simple friction-based scrolling dynamics.
 */
class Dynamics {

    /**
     * Upper bound in ms for one step. After a long pause, say 1000 ms, the system advances only
     * 150 ms, avoiding a large jump.
     */
    private static final int MAX_TIMESTEP = 150;

    private int mPixelsPerSecond;

    private float mFrictionFactor;

    // while fast moving, no friction is applied as long as the velocity is at least this value
    private float mFastVelocity;

    // current state
    private float mPosition; // x1
    private float mVelocity; // v1
    private float mFastMillisDuration;
    private boolean mIsFastMoving;

    // timer
    private long mLastTime;

    public Dynamics(final float frictionFactor, final float fastVelocity, final int pixelsPerSecond) {
        mFrictionFactor = frictionFactor;
        mFastVelocity = fastVelocity;
        mPixelsPerSecond = pixelsPerSecond;
    }

    /**
     * Sets the current state of the dynamic system at the given time.
     */
    public void setState(final float position, final float velocity,
                         final boolean isFastMoving, final float fastMillisDuration,
                         final long now) {
        mVelocity = velocity;
        mPosition = position;
        mLastTime = now;

        mIsFastMoving = isFastMoving;
        mFastMillisDuration = fastMillisDuration;
    }

    public float getPosition() {
        return mPosition;
    }

    /**
     * Velocity is compared by magnitude, so direction does not matter.
     */
    public boolean isAtRest(final float velocityTolerance) {
        return Math.abs(mVelocity) < velocityTolerance;
    }

    public void update(final long now) {
        int dt = (int) (now - mLastTime);
        // don't step too large a value
        if (dt > MAX_TIMESTEP) {
            dt = MAX_TIMESTEP;
        }
        this.onUpdate(dt);
        mLastTime = now;
    }

    private void onUpdate(final int dt) {
        // For example, velocity 500, dt 20 and pixelsPerSecond 1000 move the position by 10.
        mPosition += mVelocity * dt / mPixelsPerSecond;
        if (!mIsFastMoving || (Math.abs(mVelocity) < mFastVelocity)) {
            // Friction is applied once per update, not per millisecond, so deceleration depends on
            // how often update is called.
            mVelocity *= mFrictionFactor;
        }
        // The fast phase ends once its duration is used up, counted in clamped steps.
        mFastMillisDuration -= dt;
        if (mFastMillisDuration <= 0) {
            mIsFastMoving = false;
        }
    }
}
