/*
 * Hands every touch event straight to its first child, so the child gets touches that land
 * anywhere in this frame, outside its own bounds too, with coordinates left untranslated. Without
 * a child, the frame's own onTouchEvent takes them.
 */
package com.sytanor.radio.hotmixradio.ui.controls;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

public class TouchDispatcherView extends FrameLayout {

    private boolean needsInvalidate;
    private View targetView;

    public TouchDispatcherView(Context context) {
        super(context);
        init();
    }

    public TouchDispatcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TouchDispatcherView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setClipChildren(false);
        this.needsInvalidate = Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT;
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Below KitKat each touch event also redraws the frame.
        if (needsInvalidate) {
            invalidate();
        }

        return targetView != null ? targetView.dispatchTouchEvent(ev) : super.onTouchEvent(ev);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        try {
            targetView = getChildAt(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
