/*
 * Clips the ImageView's own drawing to a rounded rectangle that fills the view, and only does so
 * while circle is true and radius is positive.
 */
package com.kwai.sdk.combus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.widget.ImageView;

/**
 * An ImageView whose corners are cut round. setCircle(true) turns the cutting on, setRadius
 * gives the corner radius in pixels.
 */
public class RoundImageView extends ImageView {

    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;
    private boolean circle;

    public RoundImageView(Context context) {
        super(context);
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * @param circle true to draw the image inside round corners of the set radius
     */
    public void setCircle(boolean circle) {
        this.circle = circle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of 0 or less turns clipping off even when circle is true.
        if (!circle || radius <= 0) {
            super.onDraw(canvas);
            return;
        }
        // The path is rebuilt from the current size on every draw, so a resize needs no extra
        // call; the fields are reused so drawing allocates nothing.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Restoring to the saved count keeps the clip from affecting anything drawn after the
        // image.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
