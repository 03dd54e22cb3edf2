/*
 * Draws a row of dots, one for each adapter page of the bound ViewPager, sized by the screen
 * density. setViewPager registers this view as the pager's page listener, and onPageSelected and
 * setCurrentItem update currentPage and redraw. The page count is read from the adapter on every
 * measure and draw, so an unbound pager or a missing adapter gives zero dots and an empty draw.
 */
package com.kwai.sdk.combus.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot per page of a ViewPager, the current page's dot filled white, the others grey.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both are fixed at construction as 3 and 6 times the density, e.g. 6 px and 12 px at density
     * 2.0.
     */
    private final float radius;
    private final float gap;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(Color.WHITE);
        normalPaint.setStyle(Paint.Style.FILL);
        normalPaint.setColor(0x80FFFFFF);
    }

    /**
     * Follows the pager's page changes from now on.
     */
    public void setViewPager(ViewPager pager) {
        if (viewPager == pager) {
            return;
        }
        // Unregisters from the previous pager so that pager's page changes no longer move the
        // dots.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        viewPager.addOnPageChangeListener(this);
        // Takes the pager's current page at once, because no onPageSelected arrives for a page
        // that is already showing.
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Moves the pager to the page and marks its dot.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        viewPager.setCurrentItem(item);
        currentPage = item;
        invalidate();
    }

    private int getCount() {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return 0;
        }
        return viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each dot is 2 * radius wide, with one gap between neighbours. With 3 pages, radius 6 and
        // gap 12 that is 36 + 24 + 1 = 61 px plus padding; the extra 1 makes up for the int cast
        // dropping the fraction. resolveSize then fits the result to the parent's limits.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius
                + Math.max(0, count - 1) * gap + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float total = count * 2 * radius + (count - 1) * gap;
        // Centres the row between the paddings: with width 100, no padding and the 60 px row
        // above, left is 20 and the centres fall at 26, 50 and 74.
        float left = getPaddingLeft()
                + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + radius + i * (2 * radius + gap);
            canvas.drawCircle(cx, cy, radius, i == currentPage ? selectedPaint : normalPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
