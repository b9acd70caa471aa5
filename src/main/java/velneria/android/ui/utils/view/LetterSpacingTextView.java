/*
 * Displays text with wider gaps between characters by putting a no-break space after every
 * character but the last, then horizontally scaling each inserted space with a ScaleXSpan. The
 * caller's text stays unchanged in originalText and is what getText returns. The base view renders
 * the spaced, spanned copy. Changing the spacing re-renders from originalText, so setText alone
 * decides between plain and spaced output.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import javax.annotation.Nonnull;

import velneria.android.ui.R;

/**
 * TextView with letter spacing support.
 */
public class LetterSpacingTextView extends RobotoTextView {

    public static class LetterSpacing {
        public static final float NORMAL = 0;
    }

    /**
     * Zero means plain rendering; the constructor fills it from the letter_spacing attribute as a
     * whole pixel dimension.
     */
    private float letterSpacing = LetterSpacing.NORMAL;
    private CharSequence originalText;

    public LetterSpacingTextView(Context context) {
        this(context, null);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = getContext().getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LetterSpacingTextView,
                0, 0);

        try {
            letterSpacing = ta.getDimensionPixelSize(R.styleable.LetterSpacingTextView_letter_spacing, 0);

        } finally {
            ta.recycle();
        }
        // The base constructor has already run setText before letterSpacing was read, so the
        // stored text is rendered again once a nonzero spacing is known.
        if (letterSpacing != 0) {
            setText(originalText);
        }
    }

    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        setText(originalText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        originalText = text;
        if (letterSpacing != 0 && text != null) {
            applyLetterSpacing(text);
        } else {
            super.setText(text, type);
        }
    }

    @Override
    public CharSequence getText() {
        return originalText;
    }

    private void applyLetterSpacing(@Nonnull final CharSequence text) {
        final StringBuilder builder = new StringBuilder();

        final int textSize = text == null ? 0 : text.length();

        for (int i = 0; i < textSize; ++i) {
            builder.append(text.charAt(i));
            if(i + 1 < textSize) {
                builder.append("\u00A0");
            }
        }

        final String finalText = builder.toString();

        final int finalTextSize = finalText.length();
        final SpannableString s = new SpannableString(finalText);

        if(finalTextSize > 1) {
            for (int i = 1; i < finalTextSize; i += 2) {
                // Odd indices hold the inserted spaces, so only those are scaled; e.g.
                // letterSpacing 4 gives a factor (4 + 1) / 10 = 0.5, and "abc" becomes a, space,
                // b, space, c with spans at 1 and 3.
                s.setSpan(new ScaleXSpan((letterSpacing + 1) / 10), i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        super.setText(s, BufferType.SPANNABLE);
    }
}
