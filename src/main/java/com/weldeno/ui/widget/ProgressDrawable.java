/*
 * Self-animating spinner drawable: start posts this Runnable on the host view, and each run
 * advances rotation, invalidates and reposts itself every 16 ms until stop clears the flag and
 * removes the pending post. draw paints an optional filled disc, then a stroked arc placed by the
 * trims and rotation, then a filled dot at the arc's end.
 */
package com.weldeno.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A turning arc with a dot at its head, redrawn on its host view while running.
 */
public class ProgressDrawable extends Drawable implements Animatable, Runnable {
    private final View parent;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    private int backgroundColor;
    /**
     * setColors must give at least one entry, as draw reads only colors[0].
     */
    private int[] colors = {0xff02b3ab};
    private int width, height, radius, strokeWidth;
    private float arrowScale;
    /**
     * Trims are fractions of a full turn; the defaults 0 and 0.8 draw a 288-degree arc.
     */
    private float startTrim, endTrim = 0.8f;
    private float rotation;
    private boolean running;

    public ProgressDrawable(Context context, View parent) {
        this.parent = parent;
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults in dp: 40 by 40 bounds, radius 20, stroke 2; at density 3 that is 120, 120, 60
        // and 6 pixels.
        setSizes((int) (40 * density), (int) (40 * density), (int) (20 * density), (int) (2 * density));
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setSizes(int width, int height, int radius, int strokeWidth) {
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.strokeWidth = strokeWidth;
        setBounds(0, 0, width, height);
    }

    public void setArrowScale(float scale) {
        arrowScale = scale;
    }

    public void setStartEndTrim(float start, float end) {
        startTrim = start;
        endTrim = end;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        float cx = getBounds().exactCenterX(), cy = getBounds().exactCenterY();
        if (backgroundColor != 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(backgroundColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        // The arc path sits one stroke width inside radius; with radius 60 and stroke 6 its radius
        // is 54.
        float r = radius - strokeWidth;
        arc.set(cx - r, cy - r, cx + r, cy + r);
        // Example: rotation 90 with trims 0 and 0.8 gives start 90 and sweep 288, so the head is
        // at 378 degrees.
        float start = rotation + startTrim * 360, sweep = (endTrim - startTrim) * 360;
        paint.setColor(colors[0]);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawArc(arc, start, sweep, false, paint);
        double head = Math.toRadians(start + sweep);
        paint.setStyle(Paint.Style.FILL);
        // Dot radius is half the stroke plus half of radius times arrowScale; with arrowScale 0 it
        // is just the stroke's half-width.
        canvas.drawCircle(cx + (float) (r * Math.cos(head)), cy + (float) (r * Math.sin(head)),
                strokeWidth / 2f + radius * arrowScale / 2, paint);
    }

    @Override
    public void start() {
        // The flag guard keeps a second start from queueing a second loop.
        if (!running) {
            running = true;
            parent.post(this);
        }
    }

    @Override
    public void stop() {
        running = false;
        parent.removeCallbacks(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        if (running) {
            // At 8 degrees per 16 ms frame, one turn takes 45 frames, about 720 ms.
            rotation = (rotation + 8) % 360;
            invalidateSelf();
            parent.postDelayed(this, 16);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
