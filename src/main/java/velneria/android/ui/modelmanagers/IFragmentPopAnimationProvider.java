package velneria.android.ui.modelmanagers;

import android.view.View;
import android.view.animation.Animation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.templates.ETemplateType;

/**
 * Provides animation that will be set to fragment that is going to be
 * removed from the top of a stack.
 */
public interface IFragmentPopAnimationProvider {
    //region Methods

    @Nonnull
    Animation getPopAnimation(ETemplateType nextTemplateType);

    /**
     * May return null, unlike getPopAnimation, so callers must cope with a missing view.
     */
    @Nullable
    View getPopAnimationView(final ETemplateType nextType);

    //endregion
}
