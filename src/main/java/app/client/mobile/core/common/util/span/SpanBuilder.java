/*
 * Keeps the text in one SpannableStringBuilder and remembers where the current style began. A
 * style becomes spans only when its run is closed, by endStyle, by the next setStyle or by build.
 * The spans then cover styleStart up to the text's current end, so each run must be closed before
 * a new one starts.
 */
package app.client.mobile.core.common.util.span;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds styled text: text appended after setStyle takes that style until endStyle or the next
 * setStyle.
 */
public class SpanBuilder {

    private final SpannableStringBuilder text = new SpannableStringBuilder();
    /**
     * Null while no run is open; styleStart only matters while this is set.
     */
    private TextStyle style;
    private int styleStart;

    public SpanBuilder append(CharSequence part) {
        if (part != null) {
            text.append(part);
        }
        return this;
    }

    public SpanBuilder setStyle(TextStyle style) {
        endStyle();
        this.style = style;
        this.styleStart = text.length();
        return this;
    }

    public SpanBuilder endStyle() {
        // A run with nothing appended since setStyle gets no spans. SPAN_EXCLUSIVE_EXCLUSIVE keeps
        // later appends out of the span: setStyle(bold), append("Hi"), endStyle, append("!") marks
        // only 0..2.
        if (style != null && text.length() > styleStart) {
            for (Object span : style.createSpans()) {
                text.setSpan(span, styleStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        style = null;
        return this;
    }

    public CharSequence build() {
        endStyle();
        // A copy, so later appends to this builder don't change the returned text.
        return new SpannableStringBuilder(text);
    }
}
