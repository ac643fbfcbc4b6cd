/*
 * Wraps ViewPager so that touch handling can be switched off through pagingEnabled, and
 * page-change scrolls can be stretched by a factor. setScrollDurationFactor swaps ViewPager's
 * private scroller field for a FactorScroller built with ViewPager's own interpolator, so only the
 * timing changes.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose swiping can be turned off, and whose page-change scroll can be slowed.
 */
public class CustomViewPager extends ViewPager {
    /** Paging allowed: while false, swipes are ignored. */
    public boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Short-circuits: while pagingEnabled is false, ViewPager never sees the event, and false
        // reports the touch as not consumed.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false means the pager never intercepts, so its children still receive their
        // touches.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    /** Page changes then take factor times as long. */
    public void setScrollDurationFactor(double factor) {
        try {
            // Any exception, such as a missing field, is swallowed before the set below, so the
            // stock scroller stays in place.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);
            scroller.set(this, new FactorScroller(getContext(), (Interpolator) interpolator.get(null), factor));
        } catch (Exception e) {
        }
    }

    private static class FactorScroller extends Scroller {
        private final double factor;

        FactorScroller(Context context, Interpolator interpolator, double factor) {
            super(context, interpolator);
            this.factor = factor;
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            // For example, a 250 ms scroll with factor 2 runs 500 ms; the int cast drops any
            // fraction.
            super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
        }
    }
}
