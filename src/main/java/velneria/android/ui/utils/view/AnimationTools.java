/*
 * Loads an animation resource and registers itself as its listener, forwarding start and end
 * events to optional handlers. Callers set handlers through the setters or through the
 * getAnimation overloads, which store the handler and return the same Animation instance. One
 * start handler and one finish handler are held at a time: setting another replaces it, and null
 * clears it.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.omich.velo.handlers.IListenerVoid;

public class AnimationTools implements Animation.AnimationListener {

    @Nonnull
    private Context mContext;
    @Nonnull
    private Animation mAnimation;

    public AnimationTools(@Nonnull Context context, int animRid) {
        mContext = context;
        mAnimation = AnimationUtils.loadAnimation(mContext, animRid);
        // Registering this instance is what makes the stored handlers fire. If the listener on the
        // returned Animation is replaced elsewhere, the handlers no longer run.
        mAnimation.setAnimationListener(this);
    }

    @Nonnull
    public Animation getAnimation() {
        return mAnimation;
    }

    @Nonnull
    public Animation getAnimation(@Nullable OnFinishAnimationListener finishAnimationListener) {
        setFinishAnimationListener(finishAnimationListener);
        return mAnimation;
    }

    /**
     * The overload is chosen by the static argument type, so a bare null argument is ambiguous and
     * needs a cast.
     */
    @Nonnull
    public Animation getAnimation(@Nullable OnStartAnimationListener startAnimationListener) {
        setStartAnimationListener(startAnimationListener);
        return mAnimation;
    }

    public void setStartAnimationListener(@Nullable OnStartAnimationListener startAnimationListener) {
        this.mHandlerStartAnimation = startAnimationListener;
    }

    public void setFinishAnimationListener(@Nullable OnFinishAnimationListener finishAnimationListener) {
        this.mHandlerFinishAnimation = finishAnimationListener;
    }

    @Nullable
    private OnStartAnimationListener mHandlerStartAnimation;
    @Nullable
    private OnFinishAnimationListener mHandlerFinishAnimation;

    public abstract static class OnStartAnimationListener implements IListenerVoid {

    }

    public abstract static class OnFinishAnimationListener implements IListenerVoid {

    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (mHandlerStartAnimation != null) {
            mHandlerStartAnimation.handle();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (mHandlerFinishAnimation != null) {
            mHandlerFinishAnimation.handle();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
