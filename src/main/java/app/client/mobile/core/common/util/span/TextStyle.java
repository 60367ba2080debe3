/*
 * Resolves the color resource to a color value once, in create, and keeps all three values fixed
 * after that. SpanBuilder asks it for a new set of span objects each time it closes a styled run.
 */
package app.client.mobile.core.common.util.span;

import android.content.Context;
import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * A font family, a typeface style (Typeface.NORMAL, BOLD, ...) and a text color, applied together
 * to a run of text.
 */
public class TextStyle {

    private final String fontFamily;
    private final int typefaceStyle;
    private final int color;

    private TextStyle(String fontFamily, int typefaceStyle, int color) {
        this.fontFamily = fontFamily;
        this.typefaceStyle = typefaceStyle;
        this.color = color;
    }

    public static TextStyle create(Context context, String fontFamily, int typefaceStyle, @ColorRes int colorRes) {
        return new TextStyle(fontFamily, typefaceStyle, ContextCompat.getColor(context, colorRes));
    }

    /**
     * New span objects on every call, since a span can mark only one range.
     */
    List<Object> createSpans() {
        List<Object> spans = new ArrayList<>();
        // A null font family adds no TypefaceSpan and NORMAL adds no StyleSpan, but the color span
        // is always added, so the list is never empty. For example, BOLD with a null family gives
        // a StyleSpan and a ForegroundColorSpan.
        if (fontFamily != null) {
            spans.add(new TypefaceSpan(fontFamily));
        }
        if (typefaceStyle != Typeface.NORMAL) {
            spans.add(new StyleSpan(typefaceStyle));
        }
        spans.add(new ForegroundColorSpan(color));
        return spans;
    }
}
