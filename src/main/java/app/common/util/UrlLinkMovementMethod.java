/*
 * Lets the owner of a TextView intercept taps on URL links: when the finger lifts, it finds the
 * URLSpan under the touch point and offers its URL to the listener. LinkMovementMethod gets the
 * event only when the listener declines or no span is hit, and it then opens or selects the link
 * as usual.
 */
package app.common.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Hands a tapped link's URL to a listener first; the link opens the usual way only when the
 * listener does not handle it.
 */
public class UrlLinkMovementMethod extends LinkMovementMethod {

    public interface UrlClickListener {
        /**
         * @return true when the click is handled and the link must not be opened
         */
        boolean onUrlClick(String url);
    }

    private final UrlClickListener listener;

    public UrlLinkMovementMethod(UrlClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            URLSpan span = findSpan(widget, buffer, event);
            if (span != null && listener.onUrlClick(span.getURL())) {
                // Consuming the event keeps the base class from opening the link.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static URLSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        // Touch coordinates are in view space; subtracting the padding and adding the scroll gives
        // layout space, so a tap at x 120 with 16 left padding and no scroll is x 104 in the
        // layout.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] spans = buffer.getSpans(offset, offset, URLSpan.class);
        // Where spans overlap at the offset, the first one returned is used.
        return spans.length > 0 ? spans[0] : null;
    }
}
