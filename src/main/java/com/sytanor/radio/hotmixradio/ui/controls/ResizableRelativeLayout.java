/*
 * Forces a square whose side is the size in the parent's height spec. For a height of 300, both
 * specs become AT_MOST 300 and the layout params become 300 by 300, so children are measured
 * within that square.
 */
package com.sytanor.radio.hotmixradio.ui.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizableRelativeLayout extends RelativeLayout {

    public ResizableRelativeLayout(Context context)
    {
        super(context);
    }

    public ResizableRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    public ResizableRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int size = MeasureSpec.getSize(heightMeasureSpec);
        size = Math.min(size, size);
        int squareWidthSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
        int squareHeightSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);

        // Writing the square size into the layout params during measurement keeps later layout
        // passes at the same size.
        getLayoutParams().height = size;
        getLayoutParams().width  = size;

        super.onMeasure(squareWidthSpec, squareHeightSpec);
    }
}
