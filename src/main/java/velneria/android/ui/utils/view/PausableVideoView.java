/*
 * Video view that reports pausing as always possible, overriding the base class answer; its
 * constructors only pass their arguments through to VideoView.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * VideoView, который всегда разрешает паузу.
 *
 */
public class PausableVideoView extends VideoView {

    public PausableVideoView(Context context) {
        super(context);
    }

    public PausableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PausableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean canPause() {
        // пауза разрешена всегда
        return true;
    }
}
