package velneria.android.ui.modelmanagers;

import android.view.View;
import android.view.animation.Animation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.templates.ETemplateType;

/**
 * Provides animation that will be set to fragment that is going to be
 * added to a stack.
 */
public interface IFragmentPushAnimationProvider {
    //region Methods

    @Nonnull
    ETemplateType[] getNextTemplateTypes();

    @Nonnull
    Animation getPushAnimation();

    /**
     * May return null, while getPushAnimation must always supply an animation.
     */
    @Nullable
    View getPushAnimationView();

    //endregion
}
