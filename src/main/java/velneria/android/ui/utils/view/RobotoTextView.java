/*
 * Text view that replaces its typeface with a Roboto variant chosen by a font_family XML attribute
 * and the style already set on the view. The constructor fills four static style tables, one per
 * Typeface style and indexed by family. Each font is loaded through Typefaces.get from
 * fonts/<name>.ttf, with a system family as the fallback. The tables are rebuilt only when a view
 * is built with a different application context than the last one. The constructor then maps the
 * attribute to a table index and applies the matching entry, leaving the typeface unchanged when
 * that entry is missing.
 */
package velneria.android.ui.utils.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import velneria.android.ui.R;
import velneria.android.ui.utils.Typefaces;

public class RobotoTextView extends TextView {

    /**
     * Filled with a font name: Roboto-Light gives fonts/Roboto-Light.ttf.
     */
    private static final String TEMPLATE_FONT_PATH = "fonts/%s.ttf";

    private static final String FONTFAMILY_NAME_SERIF_LIGHT = "sans-serif-light";
    private static final String FONTFAMILY_NAME_SERIF_CONDENSED = "sans-serif-condensed";
    private static final String FONTFAMILY_NAME_SERIF_THIN = "sans-serif-thin";
    private static final String FONTFAMILY_NAME_SERIF = "sans-serif";

    private static final String ROBOTO_ITALIC = "Roboto-Italic";
    private static final String ROBOTO_BOLD = "Roboto-Bold";
    private static final String ROBOTO_REGULAR = "Roboto-Regular";
    private static final String ROBOTO_LIGHT = "Roboto-Light";
    private static final String ROBOTO_THIN = "Roboto-Thin";
    private static final String ROBOTO_LIGHT_ITALIC = "Roboto-LightItalic";
    private static final String ROBOTO_THIN_ITALIC = "Roboto-ThinItalic";
    private static final String ROBOTO_BOLD_ITALIC = "Roboto-BoldItalic";

    private static final String ROBOTO_CONDENSED_REGULAR = "RobotoCondensed-Regular";
    private static final String ROBOTO_CONDENSED_BOLD = "RobotoCondensed-Bold";
    private static final String ROBOTO_CONDENSED_ITALIC = "RobotoCondensed-Italic";
    private static final String ROBOTO_CONDENSED_BOLD_ITALIC = "RobotoCondensed-BoldItalic";

    /**
     * Indexes into each style table; getIndexByFontfamilyName maps the attribute value to one of
     * them.
     */
    private static final int FONTFAMILY_TYPE_SERIF = 0;
    private static final int FONTFAMILY_TYPE_SERIF_LIGHT = 1;
    private static final int FONTFAMILY_TYPE_SERIF_CONDENSED = 2;
    private static final int FONTFAMILY_TYPE_SERIF_THIN = 3;

    /**
     * Shared by all instances and indexed by family. The bold and bold-italic tables are only
     * filled at indexes 0 and 2, so their slots 1 and 3 stay null and those combinations keep the
     * view's own typeface.
     */
    private static final Typeface[] TYPEFACES_NORMAL = new Typeface[4];
    private static final Typeface[] TYPEFACES_BOLD = new Typeface[4];
    private static final Typeface[] TYPEFACES_ITALIC = new Typeface[4];
    private static final Typeface[] TYPEFACES_BOLD_ITALIC = new Typeface[4];

    /**
     * Application context the tables were last built for; compared by identity to skip rebuilding.
     */
    @Nullable
    private static Context msLastApplicationContext;

    public RobotoTextView(Context context) {
        this(context, null);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With a null context, or one with no application context, nothing is loaded or applied.
        Context applicationContext = context == null ? null : context.getApplicationContext();

        if (context != null && applicationContext != null) {
            // Rebuilds every filled slot whenever the application context differs from the last
            // one, including for the first view.
            if (msLastApplicationContext != applicationContext) {
                TYPEFACES_NORMAL[FONTFAMILY_TYPE_SERIF] = createTypeface(context, FONTFAMILY_NAME_SERIF, Typeface.NORMAL, ROBOTO_REGULAR);
                TYPEFACES_NORMAL[FONTFAMILY_TYPE_SERIF_LIGHT] = createTypeface(context, FONTFAMILY_NAME_SERIF_LIGHT, Typeface.NORMAL, ROBOTO_LIGHT);
                TYPEFACES_NORMAL[FONTFAMILY_TYPE_SERIF_CONDENSED] = createTypeface(context, FONTFAMILY_NAME_SERIF_CONDENSED, Typeface.NORMAL, ROBOTO_CONDENSED_REGULAR);
                TYPEFACES_NORMAL[FONTFAMILY_TYPE_SERIF_THIN] = createTypeface(context, FONTFAMILY_NAME_SERIF_THIN, Typeface.NORMAL, ROBOTO_THIN);

                TYPEFACES_BOLD[FONTFAMILY_TYPE_SERIF] = createTypeface(context, FONTFAMILY_NAME_SERIF, Typeface.BOLD, ROBOTO_BOLD);
                TYPEFACES_BOLD[FONTFAMILY_TYPE_SERIF_CONDENSED] = createTypeface(context, FONTFAMILY_NAME_SERIF_CONDENSED, Typeface.BOLD, ROBOTO_CONDENSED_BOLD);

                TYPEFACES_ITALIC[FONTFAMILY_TYPE_SERIF] = createTypeface(context, FONTFAMILY_NAME_SERIF, Typeface.ITALIC, ROBOTO_ITALIC);
                TYPEFACES_ITALIC[FONTFAMILY_TYPE_SERIF_LIGHT] = createTypeface(context, FONTFAMILY_NAME_SERIF_LIGHT, Typeface.ITALIC, ROBOTO_LIGHT_ITALIC);
                TYPEFACES_ITALIC[FONTFAMILY_TYPE_SERIF_CONDENSED] = createTypeface(context, FONTFAMILY_NAME_SERIF_CONDENSED, Typeface.ITALIC, ROBOTO_CONDENSED_ITALIC);
                TYPEFACES_ITALIC[FONTFAMILY_TYPE_SERIF_THIN] = createTypeface(context, FONTFAMILY_NAME_SERIF_THIN, Typeface.ITALIC, ROBOTO_THIN_ITALIC);

                TYPEFACES_BOLD_ITALIC[FONTFAMILY_TYPE_SERIF] = createTypeface(context, FONTFAMILY_NAME_SERIF, Typeface.BOLD_ITALIC, ROBOTO_BOLD_ITALIC);
                TYPEFACES_BOLD_ITALIC[FONTFAMILY_TYPE_SERIF_CONDENSED] = createTypeface(context, FONTFAMILY_NAME_SERIF_CONDENSED, Typeface.BOLD_ITALIC, ROBOTO_CONDENSED_BOLD_ITALIC);

                setLastApplicationContext(applicationContext);
            }

            Resources.Theme theme = context.getTheme();
            // Without attributes, as from the one-argument constructor, the tables are built but
            // the typeface stays as the parent constructor set it.
            if (attrs != null && theme != null) {
                TypedArray typedArray = theme.obtainStyledAttributes(attrs, R.styleable.RobotoTextView, 0, 0);
                try {
                    String fontFamilyName = typedArray.getString(R.styleable.RobotoTextView_font_family);
                    int fontFamilyType = getIndexByFontfamilyName(fontFamilyName);

                    Typeface preSetTypeface = getTypeface();
                    // The style comes from the typeface the parent set from XML; with none, it
                    // counts as NORMAL.
                    int style = preSetTypeface == null ? Typeface.NORMAL : preSetTypeface.getStyle();

                    // Styles outside the four known ones give no table and leave the typeface as
                    // it is.
                    Typeface[] availableTypefaces = getTypefacesArrayByStyle(style);
                    Typeface typeface = availableTypefaces == null ? null : availableTypefaces[fontFamilyType];
                    if (typeface != null) {
                        setTypeface(typeface);
                    }
                } finally {
                    // The typed array is recycled even if reading it throws.
                    if (typedArray != null) {
                        typedArray.recycle();
                    }
                }
            }
        }
    }

    private static void setLastApplicationContext(@Nullable Context applicationContext) {
        msLastApplicationContext = applicationContext;
    }

    @Nonnull
    private Typeface createTypeface(@Nonnull Context context, @Nonnull String fontFamily, int style, @Nonnull String fontName) {
        Typeface typeface = createTypeface(context, fontName);
        if (typeface == null) {
            typeface = Typeface.create(fontFamily, style);
        }
        return typeface;
    }

    @Nullable
    private Typeface createTypeface(@Nonnull Context context, @Nonnull String fontName) {
        Context applicationContext = context.getApplicationContext();
        // Returns null without asking Typefaces when the context has no application context.
        return applicationContext == null ? null : Typefaces.get(context, String.format(TEMPLATE_FONT_PATH, fontName));
    }

    private int getIndexByFontfamilyName(@Nullable String fontFamilyName) {
        // Unknown or null names fall to index 0: sans-serif-light gives 1, while sans-serif or
        // null gives 0.
        return FONTFAMILY_NAME_SERIF_CONDENSED.equals(fontFamilyName) ? FONTFAMILY_TYPE_SERIF_CONDENSED : FONTFAMILY_NAME_SERIF_LIGHT.equals(fontFamilyName) ? FONTFAMILY_TYPE_SERIF_LIGHT : FONTFAMILY_NAME_SERIF_THIN.equals(fontFamilyName) ? FONTFAMILY_TYPE_SERIF_THIN : FONTFAMILY_TYPE_SERIF;
    }

    @Nullable
    private Typeface[] getTypefacesArrayByStyle(int style) {
        Typeface[] typefaces;
        switch (style) {
            case Typeface.NORMAL:
                typefaces = TYPEFACES_NORMAL;
                break;

            case Typeface.BOLD:
                typefaces = TYPEFACES_BOLD;
                break;

            case Typeface.ITALIC:
                typefaces = TYPEFACES_ITALIC;
                break;

            case Typeface.BOLD_ITALIC:
                typefaces = TYPEFACES_BOLD_ITALIC;
                break;

            default:
                typefaces = null;
        }
        return typefaces;
    }
}
