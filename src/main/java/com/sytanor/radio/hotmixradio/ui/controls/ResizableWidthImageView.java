/*
 * Once a drawable is set, measures as a square sized from the height spec; with no drawable it
 * uses ImageView's own measurement.
 */
package com.sytanor.radio.hotmixradio.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableWidthImageView extends ImageView {

    public ResizableWidthImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        Drawable d = getDrawable();
        // in case that the image is not preloaded
        if (d != null) {
            // The width spec and the spec modes are ignored here; a height of 150 gives 150 by 150
            // whatever the drawable's own size.
            int size = MeasureSpec.getSize(heightMeasureSpec);

            setMeasuredDimension(size, size);
        }
        else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
