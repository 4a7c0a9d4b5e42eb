/*
 * Always measures as a square whose side is the size in the height spec, ignoring the width spec
 * and both spec modes; a height of 200 gives 200 by 200.
 */
package com.sytanor.radio.hotmixradio.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ResizableImageHeightView extends ImageView {

    public ResizableImageHeightView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int size = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(size, size);
    }
}
