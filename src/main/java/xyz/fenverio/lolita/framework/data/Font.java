package xyz.fenverio.lolita.framework.data;

import android.graphics.Typeface;

/**
 * The three text weights the screens use, from the system sans-serif family.
 */
public enum Font {
    TYPEFACE_REGULAR("sans-serif", Typeface.NORMAL),
    TYPEFACE_MEDIUM("sans-serif-medium", Typeface.NORMAL),
    TYPEFACE_BOLD("sans-serif", Typeface.BOLD);

    private final String family;
    private final int style;
    private Typeface typeface;

    Font(String family, int style) {
        this.family = family;
        this.style = style;
    }

    public Typeface getTypeface() {
        if (typeface == null) {
            typeface = Typeface.create(family, style);
        }
        return typeface;
    }
}
