/*
 * Clips a WebView's drawing to a rounded rectangle. Each setter stores a radius or corner flag and
 * calls invalidate, and draw rebuilds the clip from those fields on every frame. A radius of 0 or
 * less skips clipping entirely.
 */
package com.kwai.sdk.combus.web;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView whose corners are cut round with one radius; each corner can be turned off.
 */
public class RoundCornerWebView extends WebView {
    private int radius;
    private boolean leftTopCorner = true;
    private boolean rightTopCorner = true;
    private boolean rightBottomCorner = true;
    private boolean leftBottomCorner = true;
    /**
     * Kept as fields and reset in draw, so no Path or RectF is made per frame.
     */
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public RoundCornerWebView(Context context) {
        super(context);
    }

    public RoundCornerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * In pixels; 0 keeps square corners.
     */
    public void setRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setLeftTopCorner(boolean value) {
        leftTopCorner = value;
        invalidate();
    }

    public void setRightTopCorner(boolean value) {
        rightTopCorner = value;
        invalidate();
    }

    public void setRightBottomCorner(boolean value) {
        rightBottomCorner = value;
        invalidate();
    }

    public void setLeftBottomCorner(boolean value) {
        leftBottomCorner = value;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (radius <= 0) {
            super.draw(canvas);
            return;
        }
        // The canvas is scrolled with the page, so the clip follows the visible area.
        clipRect.set(getScrollX(), getScrollY(), getScrollX() + getWidth(), getScrollY() + getHeight());
        // A turned-off corner gets radius 0, so it stays square.
        float lt = leftTopCorner ? radius : 0;
        float rt = rightTopCorner ? radius : 0;
        float rb = rightBottomCorner ? radius : 0;
        float lb = leftBottomCorner ? radius : 0;
        clipPath.reset();
        // The eight values are x and y radii for top-left, top-right, bottom-right and bottom-left
        // in turn. For example, radius 20 with both bottom corners off gives
        // {20,20,20,20,0,0,0,0}.
        clipPath.addRoundRect(clipRect, new float[]{lt, lt, rt, rt, rb, rb, lb, lb}, Path.Direction.CW);
        // Saving and then restoring to that count keeps the clip from reaching whatever is drawn
        // on this canvas after this view.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
