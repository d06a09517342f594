/*
 * Gates a ViewPager's touch handling on one flag, pagingEnabled, which starts true;
 * setPagingEnabled flips it, and both touch handlers read it on every event.
 */
package com.synetix.onibus.campinas.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still changes the page.
 */
public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        this.pagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits: with paging off, super.onTouchEvent never runs, so ViewPager sees
        // no drag and the event is reported as unhandled.
        return this.pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here also stops the pager from taking touches away from its child views.
        return this.pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
