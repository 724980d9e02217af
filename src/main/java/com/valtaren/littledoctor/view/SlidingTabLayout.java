/*
 * Builds one TextView tab per page of the attached ViewPager inside an inner horizontal strip, and
 * keeps them in step with the pager through a page-change listener. While the pager scrolls, the
 * indicator slides between the current and next tab and the row scrolls to follow. Selecting a
 * page recolours the tab texts, and tapping a tab sets the pager's current item. Tabs are built
 * only in setViewPager.
 */
package com.valtaren.littledoctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs (one per page title of a ViewPager) with a coloured indicator under the current page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /** Gives the indicator colour for a page. */
    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private final TabStrip strip;
    private final float density;
    private ViewPager viewPager;
    private TabColorizer colorizer;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the strip to the full width when the tabs are narrower, so the
        // weight on each tab can spread them out.
        setFillViewport(true);
        strip = new TabStrip(context);
        addView(strip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCustomTabColorizer(TabColorizer colorizer) {
        this.colorizer = colorizer;
        strip.invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Old tabs and the old pager's listener are dropped first, so switching pagers leaves no
        // duplicate tabs and no listener on the previous pager.
        strip.removeAllViews();
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        if (pager == null || pager.getAdapter() == null) {
            return;
        }
        pager.addOnPageChangeListener(pageListener);
        PagerAdapter adapter = pager.getAdapter();
        int pad = (int) (12 * density);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(14);
            tab.setPadding(pad, pad, pad, pad);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Weight 1 shares any spare width equally among the tabs on top of their wrapped
            // width.
            strip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1));
        }
        // The pager may already show a page other than the first, so the colours and indicator
        // start from its current page.
        select(pager.getCurrentItem());
        strip.move(pager.getCurrentItem(), 0);
    }

    private int indicatorColor(int position) {
        // Without a colorizer, every tab uses the same fixed default colour.
        return colorizer != null ? colorizer.getIndicatorColor(position) : 0xFF33B5E5;
    }

    /** Colours the selected tab's text. */
    private void select(int position) {
        for (int i = 0; i < strip.getChildCount(); i++) {
            ((TextView) strip.getChildAt(i)).setTextColor(i == position ? indicatorColor(i) : 0xFF666666);
        }
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            strip.move(position, positionOffset);
            View tab = strip.getChildAt(position);
            if (tab != null) {
                // Keeps the tab's moving left edge a third of the way into the visible width. A
                // tab at 300 px that is 100 wide, with offset 0.5 in a 600-wide view, scrolls to
                // 300 + 50 - 200 = 150.
                smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            // The offset is reset so the indicator sits exactly under the selected tab.
            strip.move(position, 0);
        }
    };

    /** Holds the tabs and draws the indicator under them. */
    private class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default; this turns it back on so the indicator gets
            // drawn.
            setWillNotDraw(false);
        }

        void move(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int h = getHeight();
            paint.setColor(0xFFDDDDDD);
            // A base line one dp tall runs across the whole strip, under all the tabs.
            canvas.drawRect(0, h - density, getWidth(), h, paint);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            float left = tab.getLeft();
            float right = tab.getRight();
            View next = getChildAt(position + 1);
            if (next != null && offset > 0) {
                // Both edges move toward the next tab. Offset 0.25 from a tab at 0..100 to one at
                // 100..250 gives 25..137.5.
                left += offset * (next.getLeft() - left);
                right += offset * (next.getRight() - right);
            }
            paint.setColor(indicatorColor(position));
            canvas.drawRect(left, h - 3 * density, right, h, paint);
        }
    }
}
