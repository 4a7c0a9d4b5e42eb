/*
 * A ViewPager sized by its first child instead of by the space offered. In portrait the child is
 * measured with the parent's specs, and the pager keeps its width but takes the resolved child
 * height. In landscape the child is measured with the height spec on both axes, and width and
 * height are both resolved from that spec, which makes the pager square.
 */
package com.sytanor.radio.hotmixradio.ui.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerWrapContent extends ViewPager {
    public ViewPagerWrapContent(Context context) {
        super(context);
    }

    public ViewPagerWrapContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * An exact spec keeps its size; AT_MOST takes the smaller of the child height and the limit
     * (500 under 800 gives 500); unspecified takes the child height; no child counts as 0.
     */
    private int resolveMeasuredSize(int heightMeasureSpec, View v) {
        int height = 0;
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        if (mode != MeasureSpec.EXACTLY) {
            int h = v != null ? v.getMeasuredHeight() : 0;

            if (mode == MeasureSpec.AT_MOST) {
                height = Math.min(h, height);
            } else {
                height = h;
            }
        }

        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        View v = getChildAt(0);
        int orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (v != null) {
                v.measure(widthMeasureSpec, heightMeasureSpec);
            }

            int height = resolveMeasuredSize(heightMeasureSpec, v);
            setMeasuredDimension(getMeasuredWidth(), height);
        } else {
            if (v != null) {
                v.measure(heightMeasureSpec, heightMeasureSpec);
            }

            int height = resolveMeasuredSize(heightMeasureSpec, v);
            int width = resolveMeasuredSize(heightMeasureSpec, v);
            setMeasuredDimension(width, height);
        }
    }
}
