/*
 * Stands in for com.wunderlist.slidinglayer.SlidingLayer, a UI widget library that is not served
 * here. Working replacement, written from its caller (PlayerFragment): a layer at the right edge
 * of its parent that, while closed, shows only a thin strip. A tap on the strip or a fling toward
 * the inside opens it; a fling toward the outside or closeLayer closes it.
 */
package com.wunderlist.slidinglayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Unlike the library's SlidingLayer, which can stick to any side, takes its offset distance from
 * XML attributes and follows a finger drag, this stub always sits at the right edge, keeps a fixed
 * 24 dp strip, moves only on taps and flings, and passes attrs only to FrameLayout.
 */
public class SlidingLayer extends FrameLayout {

    /**
     * Width of the strip a closed layer leaves visible, in dp.
     */
    private static final int CLOSED_STRIP_DP = 24;

    private boolean opened;
    private GestureDetector gestureDetector;

    public SlidingLayer(Context context) {
        this(context, null);
    }

    public SlidingLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (!opened) {
                    openLayer(true);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings move the layer; vertical ones scroll its content
                if (Math.abs(velocityX) > Math.abs(velocityY) && (velocityX < 0) != opened) {
                    if (opened) {
                        closeLayer(true);
                    } else {
                        openLayer(true);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Slides the whole layer in.
     */
    public void openLayer(boolean smoothAnimation) {
        opened = true;
        moveTo(0, smoothAnimation);
    }

    /**
     * Slides the layer out, leaving the strip visible.
     */
    public void closeLayer(boolean smoothAnimation) {
        opened = false;
        moveTo(closedOffset(), smoothAnimation);
    }

    private float closedOffset() {
        return Math.max(0, getWidth() - CLOSED_STRIP_DP * getResources().getDisplayMetrics().density);
    }

    private void moveTo(float translationX, boolean smoothAnimation) {
        animate().cancel();
        if (smoothAnimation) {
            animate().translationX(translationX).setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        } else {
            setTranslationX(translationX);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!opened) {
            moveTo(closedOffset(), false);
        }
    }

    /**
     * Every touch goes to the gesture detector. A closed layer keeps the touches from its content;
     * an open one passes them on, cancelled when they moved the layer.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean wasOpened = opened;
        if (gestureDetector.onTouchEvent(ev) && wasOpened) {
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        } else if (wasOpened) {
            super.dispatchTouchEvent(ev);
        }
        return true;
    }
}
