/*
 * A horizontal carousel that snaps to one item of a single LinearLayout row and treats every item
 * as being as wide as the first. On release, or when a fling settles, a DelayedSnapTask waits
 * snapDelay ms and then calls snapToCurrent on the UI thread. Snapping picks an index, scrolls
 * there through the superclass's OverScroller in scrollByAnimated, and reports the index to the
 * selection listener. After a scroll, items are rotated and scaled by their distance from the view
 * center. Item widths are read once, after the first layout, and selections requested before then
 * wait in selectedPosition.
 */
package com.sytanor.radio.hotmixradio.ui.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import androidx.annotation.NonNull;

import com.sytanor.radio.hotmixradio.R;
import com.sytanor.radio.hotmixradio.util.AppUtils;
import com.sytanor.radio.hotmixradio.util.DisplayUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SnapperScrollView extends HorizontalScrollView {

    /**
     * A release counts as a tap only if the finger moved at most 5 dp on both axes since
     * touch-down.
     */
    private static final float snapTolerance = DisplayUtils.dpToPx(5);
    private LinearLayout container;
    private int angle;
    private float minScale;
    private float scaleFactor;
    private int viewWidth;
    /**
     * Width of the first item, used for every item: 0 until the first layout, and -1 if it could
     * not be read; snaps and selections need it to be positive.
     */
    private int childWidth;
    /**
     * Wait before a scheduled snap, in ms; 100 until the first layout replaces it with the result
     * of computeTimeout for the item count.
     */
    private long snapDelay;
    private float downX;
    private float downY;
    private boolean isDragging;
    private boolean isFlinging;
    /**
     * 1 centers the snapped item in the view; any other value aligns it to the left edge.
     */
    private int snapMode;
    private int currentActiveItem;
    private OnItemClickListener itemClickListener;
    private OnItemSelectedListener itemSelectedListener;
    private OnScrollListener scrollListener;
    /**
     * Selection requested before item widths are known, applied by the layout listener; -1 means
     * none is pending.
     */
    private int selectedPosition;
    /**
     * The superclass's private OverScroller, read by reflection; while null, scrollByAnimated
     * falls back to smoothScrollBy.
     */
    private OverScroller scroller;

    public SnapperScrollView(Context context) {
        super(context);
        init(context, null);
    }

    public SnapperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SnapperScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // This check runs before super.dispatchTouchEvent, where a fling from this release
                // would start, so it only sees the flag of an earlier fling that is still running.
                if (!isFlinging) {
                    log("onTouchEvent: ACTION_UP / ACTION_CANCEL");
                    scheduleSnap();
                }
                isDragging = false;

                final float newX = ev.getX();
                final float newY = ev.getY();

                if (ev.getAction() == MotionEvent.ACTION_UP && isNearTouchOrigin(downX, newX, downY, newY)) {
                    // Tap position in content coordinates divided by item width gives the index:
                    // with 200 px items, a tap at x 150 while scrolled to 400 gives (150 + 400) /
                    // 200 = 2.
                    int index = (int) ((ev.getX() + getScrollX()) / childWidth);

                    if (index >= 0 && index < container.getChildCount()) {
                        notifyItemClick(index);
                    }
                    log("index: " + index + ", getX(): " + ev.getX() + ", getRawX: " + ev.getRawX());
                    log("getScrollX: " + getScrollX());
                }
                break;
            // onScrollStart fires once per gesture, on the first move; ACTION_UP or ACTION_CANCEL
            // clears the flag.
            case MotionEvent.ACTION_MOVE:
                if (!isDragging) {
                    isDragging = true;

                    if (scrollListener != null) {
                        scrollListener.onScrollStart();
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void fling(int velocityX) {
        super.fling(velocityX);
        isFlinging = true;
    }

    public List<View> getChildrenList() {
        List<View> views = new ArrayList<>();

        if (container != null) {
            for (int i = 0; i < container
                    .getChildCount(); i++) {
                views.add(container.getChildAt(i));
            }
        }

        return views;
    }

    /**
     * The single child must be a LinearLayout holding the items; any other type fails fast when it
     * is added.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            container = (LinearLayout) this.getChildAt(0);
        } catch (Exception e) {
            throw new IllegalStateException("SnapperScrollView's child is not LinearLayout.");
        }
    }

    /**
     * Views built in code get their container here, as inflated ones do in onFinishInflate.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        container = (LinearLayout) child;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        int dx = Math.abs(x - oldx);

        // A fling counts as settled when one step moves under 2 px or the view reaches either end;
        // the right end is the content width minus the view width plus both paddings.
        if (this.isFlinging && ((dx < 2) || (x >= getChildAt(0).getWidth() - getWidth() + getPaddingLeft() + getPaddingRight()) || (x == 0))) {
            scheduleSnap();
            this.isFlinging = false;
        }

        applyTransformation(dx > 0);
    }

    public void setAngle(int a) {
        this.angle = a;
    }

    /**
     * Clicking an item then scrolls to it, animated, and this replaces any click listener set
     * earlier.
     */
    public void setAutoSelectListener() {
        this.itemClickListener = new OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                selectPosition(index, true);
            }
        };
    }

    public void setDefaultAngle() {
        this.angle = 15;
    }

    public void setDefaultMinScale() {
        this.minScale = 0.85f;
    }

    public void setMinScale(float s) {
        this.minScale = s;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        this.itemSelectedListener = l;
    }

    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    public void setScaleFactor(float s) {
        this.scaleFactor = s;
    }

    /**
     * Shrinks linearly with distance, capped at one item width and floored at minScale: with 200
     * px items and scaleFactor 0.2, a distance of 100 gives 1 − (int)(20)/200 = 0.9, while 300
     * caps at 200 and gives 0.8, which a minScale of 0.85 raises.
     */
    private float computeScale(int dx) {
        int distance = Math.abs(dx);
        int d = distance < childWidth ? distance : childWidth;
        float scale = 1.0f - (float) ((int) (d * scaleFactor)) / childWidth;

        return scale < minScale ? minScale : scale;
    }

    private void scheduleSnap() {
        new SnapperScrollView.DelayedSnapTask(this, this.snapDelay).execute(null, null, null);
    }

    /**
     * While childWidth is not positive the index is only stored; otherwise it snaps centered,
     * whatever snapMode is, and skips an index that is already active.
     */
    public void selectPosition(int pos, boolean animated) {
        AppUtils.noOp();
        log("selected called, childWidth: " + childWidth + ", selectedPosition: " + selectedPosition + ", position: " + pos + ", currentActiveItem: " + currentActiveItem);

        if (childWidth > 0) {
            if (pos != currentActiveItem) {
                snapToPosition(true, pos, animated);
            }
        } else {
            selectedPosition = pos;
        }
    }

    private void notifyItemClick(int index) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(index);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        setClipChildren(false);
        isDragging = false;
        this.angle = 0;
        this.minScale = 1;
        this.scaleFactor = 0.2f;
        this.snapDelay = 100;
        this.selectedPosition = -1;

        // Inflated views default snapMode to 1; views built in code get 0 and so left-align.
        if (null != attrs) {
            TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(
                    attrs,
                    R.styleable.SnapperScrollView,
                    0, 0
            );

            try {
                this.snapMode = styledAttrs.getInteger(R.styleable.SnapperScrollView_snapMode, 1);
            } finally {
                styledAttrs.recycle();
            }
        } else {
            this.snapMode = 0;
        }

        // Walks up to HorizontalScrollView, so subclasses still find the field; any failure leaves
        // scroller null.
        try {
            Class<?> clazz = getClass();
            do {
                clazz = clazz.getSuperclass();
            } while (!clazz.getName().equals("android.widget.HorizontalScrollView"));

            Field field = clazz.getDeclaredField("mScroller");
            field.setAccessible(true);
            scroller = ((OverScroller) field.get(this));

        } catch (Exception e) {
            e.printStackTrace();
        }

        getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // The listener runs once and then removes itself, so later layouts do not
                        // refresh item widths or snapDelay.
                        updateChildMetrics();
                        snapDelay = computeTimeout(container.getChildCount());
                        log("addOnGlobalLayoutListener called, selectedPosition: " + SnapperScrollView.this.selectedPosition);

                        if (SnapperScrollView.this.selectedPosition >= 0) {
                            selectPosition(SnapperScrollView.this.selectedPosition, false);
                            SnapperScrollView.this.selectedPosition = -1;
                        }

                        applyTransformation(true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
        );
    }

    /**
     * Maps the distance, clamped to one item width, onto ±angle degrees through an integer
     * percent: with 200 px items and angle 15, a diff of 100 gives 50 percent, then 750 / 100 = 7
     * degrees, and -100 gives -7.
     */
    private int computeRotation(int diff) {
        if (diff > childWidth) {
            diff = childWidth;
        } else if (diff < -childWidth) {
            diff = -childWidth;
        }

        double percent = (diff * 100) / childWidth;
        return ((int) percent * angle) / 100;
    }

    public void scrollToX(int x, boolean anim) {
        log("scrollTo: " + x);
        scrollByAnimated(x - getScrollX(), 0, anim);
    }

    private void snapTo(boolean half, boolean anim) {
        snapToPosition(half, -1, anim);
    }

    private void snapToCurrent() {
        if (snapMode != 1) {
            snapTo(false, true);
        } else {
            snapTo(true, true);
        }
    }

    /**
     * Keeps the first index on ties; the list needs at least one entry, since the first is read
     * before the loop.
     */
    private int findClosestIndex(List<Integer> candidates, int value) {
        int selectedIndex = 0;
        int distance = Math.abs(candidates.get(0) - value);

        for (int i = 0; i < candidates.size(); i++) {
            int currentDistance = Math.abs(candidates.get(i) - value);

            if (currentDistance < distance) {
                selectedIndex = i;
                distance = currentDistance;
            }
        }

        return selectedIndex;
    }

    /**
     * Item centers lie at odd multiples of half an item width (200 px items: 100, 300, 500).
     * Directed mode compares them with the view center; otherwise it uses the center of an item
     * whose left edge sits at the scroll position.
     */
    private int findNearestCenterIndex(boolean isDirected) {
        int halfChildWidth = childWidth / 2;
        int halfWidth = viewWidth / 2;
        List<Integer> centersList = new ArrayList<>();

        for (int i = 0; i < container.getChildCount(); i++) {
            centersList.add((i * 2 + 1) * halfChildWidth);
        }

        return findClosestIndex(centersList, this.getScrollX() + (isDirected ? halfWidth : halfChildWidth));
    }

    /**
     * An empty or missing container throws here, which leaves childWidth at -1.
     */
    private void updateChildMetrics() {
        try {
            childWidth = container.getChildAt(0).getWidth();
            viewWidth = getWidth();

        } catch (Exception e) {
            log("Couldn't calculate childWith: " + e);
            childWidth = -1;
        }
    }

    /**
     * Delay is 100 + (e^(count/15) − 1) × 100 ms, capped at 500: 0 items give 100, 15 give about
     * 271, and from 25 items on the cap applies.
     */
    private long computeTimeout(double count) {
        double coef = (Math.exp(count / 15.f) - 1) * 100;
        double value = 100 + coef;
        log("Normalization timeout: " + value);
        return value > 500 ? 500 : (long) value;
    }


    private boolean isNearTouchOrigin(float x1, float x2, float y1, float y2) {
        float xDiff = Math.abs(x1 - x2);
        float yDiff = Math.abs(y1 - y2);
        return xDiff <= snapTolerance && yDiff <= snapTolerance;
    }

    /**
     * The target is index × item width, less the offset that centers the item when half is set: a
     * 600 px view with 200 px items puts item 3 at 600 − (300 − 100) = 400, so the view center,
     * 700, is the item's center. The listener fires even if the index is unchanged.
     */
    private void snapToPosition(boolean half, int position, boolean anim) {
        log("snapTo called, center: " + half + ", childWidth: " + childWidth + ", position: " + position);

        if (childWidth > 0) {
            int halfChildWidth = childWidth / 2;
            int halfWidth = viewWidth / 2;

            if (position < 0) {
                currentActiveItem = findNearestCenterIndex(half);
            } else {
                currentActiveItem = position;
            }
            log("currentActiveItem: " + currentActiveItem);
            scrollToX(currentActiveItem * childWidth - (half ? halfWidth - halfChildWidth : 0), anim);

            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(currentActiveItem);
            }
        }
    }

    /**
     * With the defaults, angle 0 and minScale 1, items are never transformed; otherwise only a
     * forced pass changes them.
     */
    private void applyTransformation(boolean forceAll) {
        int screenCenterX = getScrollX();
        log("applyTransformation called, x: " + screenCenterX);

        if (angle <= 0 && minScale == 1) {
            return;
        }

        screenCenterX = screenCenterX + viewWidth / 2;

        if (forceAll) {
            for (int i = 0; i < container.getChildCount(); i++) {
                int childrenCenterX = (int) ((i + 0.5f) * childWidth);
                int diff = screenCenterX - childrenCenterX;
                log("diff: " + diff + ", screenCenter: " + screenCenterX + ", childCenter: " + childrenCenterX);

                if (angle > 0) {
                    container.getChildAt(i).setRotationY(computeRotation(diff));
                }

                if (minScale != 1) {
                    float newScale = computeScale(diff);
                    container.getChildAt(i).setScaleX(newScale);
                    container.getChildAt(i).setScaleY(newScale);
                }
            }
        }
    }

    /**
     * The target is clamped between 0 and the content width minus the inner width: with 1200 px
     * content, a 600 px inner width and scrollX 500, dx 300 becomes 100. The animated path
     * reapplies transforms 1 ms after its 250 ms run.
     */
    public void scrollByAnimated(int dx, int dy, boolean anim) {
        if (scroller == null) {
            smoothScrollBy(dx, dy);
            return;
        }

        if (getChildCount() == 0) {
            // Nothing to do.
            return;
        }

        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        int right = getChildAt(0).getWidth();
        int maxX = Math.max(0, right - width);
        int scrollX = getScrollX();
        dx = Math.max(0, Math.min(scrollX + dx, maxX)) - scrollX;

        int duration = anim ? 250 : 0;
        scroller.startScroll(scrollX, getScrollY(), dx, 0, duration);

        if (anim) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    applyTransformation(true);
                }
            }, duration + 1);
        } else {
            applyTransformation(true);
        }

        invalidate();
    }


    private void log(String data) {
        // Logging is disabled.
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public interface OnScrollListener {
        void onScrollStart();
    }

    /**
     * Sleeps off the main thread, then snaps on the UI thread; the weak reference lets a discarded
     * view be collected, and an interruption cancels the task, so onPostExecute is skipped.
     */
    static class DelayedSnapTask extends AsyncTask<Void, Void, Void> {
        private final WeakReference<SnapperScrollView> viewRef;
        private final long delayMillis;

        private DelayedSnapTask(SnapperScrollView view, long delayMillis) {
            this.viewRef = new WeakReference<>(view);
            this.delayMillis = delayMillis;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Thread.sleep(delayMillis);
            } catch (InterruptedException e) {
                e.printStackTrace();
                cancel(false);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void param) {
            SnapperScrollView view = viewRef.get();

            if (null != view) {
                view.snapToCurrent();
            }
        }
    }
}
