/*
 * Routes link taps in a TextView to a listener. On ACTION_UP, the touch point is mapped to a
 * character offset in the text layout, and the URL of the first URLSpan at that offset is passed
 * to the listener. If the listener returns true, the touch is consumed. Otherwise, and for every
 * other action, LinkMovementMethod handles it as usual.
 */
package io.didomi.sdk.utils;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.annotation.NonNull;

public class LinkClickMovementMethod extends LinkMovementMethod {
    public interface UrlClickListener {
        boolean onUrlClick(String url);
    }

    public LinkClickMovementMethod(@NonNull final UrlClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    private UrlClickListener listener;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Subtracting padding and adding scroll turns view coordinates into layout
            // coordinates. Without this, taps on padded or scrolled text would land on the wrong
            // character.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            URLSpan[] link = buffer.getSpans(off, off, URLSpan.class);

            // A tap on plain text finds no span and falls through to the default handling.
            if (link.length != 0) {
                URLSpan urlSpan = link[0];
                String url = urlSpan.getURL();
                if (listener.onUrlClick(url)) {
                    return true;
                }
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
