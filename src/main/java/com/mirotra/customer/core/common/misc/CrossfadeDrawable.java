/*
 * Fades a new bitmap into an ImageView over the drawable it replaces, during the first 200 ms
 * after creation. setCrossfadeImage wraps the view's current drawable as the layer that fades out.
 * On every frame, draw compares elapsed uptime with the start time, and once the time has passed
 * it ends the transition and drops the old drawable. While the old drawable is still held, alpha,
 * bounds and colour filter changes are forwarded to it so both layers stay aligned. Optional white
 * triangles are painted over the top-left corner after the image.
 */
package com.mirotra.customer.core.common.misc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.widget.ImageView;

public final class CrossfadeDrawable extends BitmapDrawable {
    /**
     * Length of the fade in milliseconds. Elapsed time is divided by this, so 100 ms in gives a
     * factor of 0.5.
     */
    private static final float DURATION_MS = 200.0F;
    /**
     * One Paint is shared by every instance, so its colour is set again before each use in
     * drawCornerTriangles.
     */
    private static final Paint PAINT = new Paint();

    /**
     * Alpha requested through setAlpha. During the fade the new bitmap is drawn at a fraction of
     * this value and then restored to it.
     */
    int alpha = 255;
    /**
     * True from construction until the first draw after the duration has passed. It stays false
     * when the transition was skipped.
     */
    boolean transitioning;
    /**
     * uptimeMillis at construction, the zero point of the fade.
     */
    long startTime;
    private final float density;
    /**
     * Layer drawn beneath the new bitmap during the fade. It is null when the transition was
     * skipped and is set to null once the fade ends.
     */
    Drawable previousDrawable;
    private final boolean showCorners;

    public CrossfadeDrawable(Context context, Bitmap nextImage, Drawable previousDrawable, boolean skipTransition, boolean showDecoration) {
        super(context.getResources(), nextImage);
        this.showCorners = showDecoration;
        this.density = context.getResources().getDisplayMetrics().density;
        // When skipping, the previous drawable is not kept at all, so draw goes straight to the
        // plain bitmap.
        if (!skipTransition) {
            this.previousDrawable = previousDrawable;
            this.transitioning = true;
            this.startTime = SystemClock.uptimeMillis();
        }

    }

    private void drawCornerTriangles(Canvas canvas) {
        PAINT.setColor(Color.WHITE);
        // Sizes are dp scaled by screen density, e.g. 16 at density 2.0 gives 32 px.
        int triangleSize = (int)((float)16 * this.density);
        Point topLeftCorner = new Point(0, 0);
        Path topLeftTriangle = buildTrianglePath(topLeftCorner, triangleSize);
        canvas.drawPath(topLeftTriangle, PAINT);
        // A second, 15 dp triangle is painted at the same corner with the same white paint.
        triangleSize = (int)((float)15 * this.density);
        topLeftCorner = new Point(0, 0);
        topLeftTriangle = buildTrianglePath(topLeftCorner, triangleSize);
        canvas.drawPath(topLeftTriangle, PAINT);
    }

    /**
     * Builds a right triangle with its right angle at the given point and both legs running right
     * and down by the given length. The path is left open and is filled when drawn, since the
     * shared paint keeps its default style.
     */
    private static Path buildTrianglePath(Point topLeftCorner, int triangleSideLength) {
        Point topRightCorner = new Point(topLeftCorner.x + triangleSideLength, topLeftCorner.y);
        Point bottomLeftCorner = new Point(topLeftCorner.x, topLeftCorner.y + triangleSideLength);
        Path path = new Path();
        path.moveTo((float)topLeftCorner.x, (float)topLeftCorner.y);
        path.lineTo((float)topRightCorner.x, (float)topRightCorner.y);
        path.lineTo((float)bottomLeftCorner.x, (float)bottomLeftCorner.y);
        return path;
    }

    static void setCrossfadeImage(ImageView imageView, Context context, Bitmap nextImage, boolean skipTransition, boolean showDecoration) {
        // The view's current drawable becomes the fading-out layer of the new one.
        Drawable currentDrawable = imageView.getDrawable();
        // A running frame animation is stopped first, so it no longer advances once it is only the
        // background of the fade.
        if (currentDrawable instanceof AnimationDrawable) {
            ((AnimationDrawable)currentDrawable).stop();
        }

        imageView.setImageDrawable(new CrossfadeDrawable(context, nextImage, currentDrawable, skipTransition, showDecoration));
    }

    static void setAnimatedDrawable(ImageView imageView, Drawable drawable) {
        imageView.setImageDrawable(drawable);
        // The drawable is read back from the view rather than taken from the argument, and the
        // animation is started only if the view holds an AnimationDrawable.
        if (imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable)imageView.getDrawable()).start();
        }

    }

    @Override
    public void draw(Canvas canvas) {
        if (!this.transitioning) {
            super.draw(canvas);
        } else {
            // Example: 50 ms after creation gives 0.25, so the new bitmap is drawn at alpha 255 *
            // 0.25 = 63 over the old drawable.
            float normalized = (float)(SystemClock.uptimeMillis() - this.startTime) / DURATION_MS;
            if (normalized >= 1.0F) {
                // Once a full duration has elapsed, the old drawable is released and later frames
                // take the plain branch.
                this.transitioning = false;
                this.previousDrawable = null;
                super.draw(canvas);
            } else {
                Drawable previous = this.previousDrawable;
                if (previous != null) {
                    previous.draw(canvas);
                }

                // Calls super.setAlpha rather than this.setAlpha, so the fade neither overwrites
                // the stored alpha nor changes the old drawable's alpha.
                super.setAlpha((int)((float)this.alpha * normalized));
                super.draw(canvas);
                // Restores the requested alpha, so code outside draw sees the full value.
                super.setAlpha(this.alpha);
                // On these API levels the drawable asks to be redrawn itself, so the next frame
                // continues the fade.
                if (Build.VERSION.SDK_INT <= 10) {
                    this.invalidateSelf();
                }
            }
        }
        // Triangles are drawn last, so they sit on top of both the old and the new image.
        if (showCorners) {
            drawCornerTriangles(canvas);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Keeps the fading-out layer in the same rectangle as the new bitmap.
        Drawable previous = this.previousDrawable;
        if (previous != null) {
            previous.setBounds(bounds);
        }

        super.onBoundsChange(bounds);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        Drawable previous = this.previousDrawable;
        if (previous != null) {
            previous.setAlpha(alpha);
        }

        super.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        Drawable previous = this.previousDrawable;
        if (previous != null) {
            previous.setColorFilter(cf);
        }

        super.setColorFilter(cf);
    }
}
