/*
 * setViewPager wires everything up: it clears the inner TabStrip, registers an
 * InternalPageChangeListener on the pager and builds one TextView per adapter page. After that the
 * pager drives the view. onPageScrolled hands position and offset to TabStrip, which stores them
 * and redraws the indicator, and it also scrolls this view so the tab stays in sight.
 * onPageSelected marks the selected tab. Taps go the other way, through setCurrentItem.
 */
package com.synetix.onibus.campinas.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A strip of tabs with the pager's page titles. Tapping a tab selects its page, and the indicator
 * under the tabs follows the pager while it scrolls.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    private static final int INDICATOR_THICKNESS_DP = 3;
    private static final int TAB_PADDING_DP = 16;

    private final TabStrip tabStrip;
    private boolean distributeEvenly;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setHorizontalScrollBarEnabled(false);
        // Lets the strip fill the width when its tabs are narrower than the screen.
        setFillViewport(true);

        tabStrip = new TabStrip(context);
        // MATCH_PARENT together with fillViewport lets weighted tabs share the full width.
        addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * With true every tab gets the same share of the width.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * The indicator of tab i uses colors[i % colors.length].
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.setSelectedIndicatorColors(colors);
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed first, so a second call does not append a second set.
        tabStrip.removeAllViews();

        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tabs are built and the strip stays empty.
        if (adapter == null) return;

        int padding = dp(TAB_PADDING_DP);
        // Tabs in state_selected, which selectTab sets, get white text and the rest a partly
        // transparent white; the empty state set matches any state, so it must come last.
        ColorStateList textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.WHITE, 0xB3FFFFFF});

        // Tabs are added in adapter order, so child i is page i; selectTab, scrollToTab and
        // TabStrip.onDraw all rely on this.
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(textColors);
            tab.setPadding(padding, padding, padding, padding);
            tab.setText(adapter.getPageTitle(i));

            if (distributeEvenly) {
                // Width 0 with weight 1 splits the strip equally, e.g. 3 tabs on a 1080 px strip
                // get 360 px each; otherwise each tab wraps its text.
                tab.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
            }

            // The click listener needs a final copy of i; its setCurrentItem call comes back
            // through InternalPageChangeListener to move the indicator and the selection.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });

            tabStrip.addView(tab);
        }

        // The pager may already be on a later page, so the selection and the indicator start from
        // its current item rather than from tab 0.
        selectTab(viewPager.getCurrentItem());
        tabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            // Only the tab at position ends up selected; a position past the tabs leaves none
            // selected.
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Keeps the tab at position (plus the part of the next one scrolled to) in view.
     */
    private void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) return;

        // x is the tab's left plus the offset times its width, e.g. left 300 px, width 200 px and
        // offset 0.5 give 400; the view then scrolls so x sits 48 dp from the left edge, with 0 as
        // the floor.
        int x = tab.getLeft() + Math.round(positionOffset * tab.getWidth());
        scrollTo(Math.max(0, x - dp(48)), 0);
    }

    private int dp(int value) {
        // Converts dp to px by screen density, e.g. 16 dp at density 2.0 is 32 px.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Starts idle, so an onPageSelected that arrives before any scrolling moves the indicator
         * directly.
         */
        private int scrollState = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Runs on every frame of a drag or a settle, with an offset from 0 to 1 towards page
            // position + 1.
            tabStrip.onViewPagerPageChanged(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager settles, onPageScrolled keeps moving the indicator.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0f);
            }
            // The text colour switches at once, even while the indicator is still sliding.
            selectTab(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Read only by onPageSelected, to tell an unanimated change (still idle) from one that
            // onPageScrolled is already animating.
            scrollState = state;
        }
    }

    /**
     * The row of tabs; draws the indicator under the selected one, sliding towards the next one
     * by the pager's scroll offset.
     */
    private static class TabStrip extends LinearLayout {

        private final Paint indicatorPaint = new Paint();
        private final int indicatorThickness;
        private int[] indicatorColors = new int[]{Color.WHITE};
        private int selectedPosition;
        /**
         * selectedPosition is the tab the indicator starts from and selectionOffset the fraction
         * of the way to the next tab; only onViewPagerPageChanged sets them.
         */
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; without this line the indicator is never
            // drawn.
            setWillNotDraw(false);
            indicatorThickness = Math.round(INDICATOR_THICKNESS_DP * getResources().getDisplayMetrics().density);
        }

        void setSelectedIndicatorColors(int... colors) {
            // A null or empty array keeps the previous colours, so indicatorColors is never empty
            // and the modulo in onDraw never divides by zero.
            if (colors != null && colors.length > 0) indicatorColors = colors;
            invalidate();
        }

        void onViewPagerPageChanged(int position, float positionOffset) {
            selectedPosition = position;
            selectionOffset = positionOffset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            View selected = getChildAt(selectedPosition);
            // Nothing is drawn before tabs exist or when the position is past the last tab.
            if (selected == null) return;

            int left = selected.getLeft();
            int right = selected.getRight();
            View next = getChildAt(selectedPosition + 1);
            // Each edge moves linearly towards the next tab: tab 0..200 and next tab 200..500 at
            // offset 0.25 give left 50 and right 275. On the last tab there is no next one, so the
            // indicator stays put.
            if (selectionOffset > 0f && next != null) {
                left = Math.round(selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                right = Math.round(selectionOffset * next.getRight() + (1f - selectionOffset) * right);
            }

            // The colour is colors[selectedPosition % length], e.g. page 4 with 3 colours uses
            // colors[1]; the bar covers the bottom indicatorThickness pixels of the strip.
            indicatorPaint.setColor(indicatorColors[selectedPosition % indicatorColors.length]);
            canvas.drawRect(left, getHeight() - indicatorThickness, right, getHeight(), indicatorPaint);
        }
    }
}
