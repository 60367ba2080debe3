/*
 * Caches the display density and screen size in static fields. They are filled from the
 * application instance the first time a size is needed, or again whenever refreshMetrics is
 * called; dpToPx and getScreenSize read only that cache. The remaining helpers keep no state:
 * string lookups through the application instance, an aspect-fit scale, a shake animation that
 * chains itself step by step through animator listeners, a Play services check and QR bitmap
 * encoding.
 */
package app.common.helpers;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import app.common.util.AppLogger;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.mirotra.customer.core.common.application.Application;

/**
 * Display metrics, strings and QR bitmaps from the application context. The density and screen
 * size are read once and kept until refreshMetrics is called again.
 */
public class DimenUtils {

    private static final String TAG = "DimenUtils";

    // size in pixels of the QR bitmaps; image views scale them to their own bounds
    private static final int BARCODE_SIZE = 512;

    // number of translation steps of one shake, the last one back to the rest position
    private static final int SHAKE_STEPS = 6;
    private static final int SHAKE_STEP_MS = 50;

    private static float density;
    private static final Point screenSize = new Point();

    private DimenUtils() {
    }

    public static void refreshMetrics() {
        // Reads from the application instance, so the values come from the application's
        // resources, not from any activity's.
        Context context = Application.getInstance();
        density = context.getResources().getDisplayMetrics().density;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager or a display, the pixel size from the display metrics is used
        // instead.
        Display display = windowManager != null ? windowManager.getDefaultDisplay() : null;
        if (display != null) {
            display.getSize(screenSize);
        } else {
            screenSize.set(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
        }
    }

    private static void ensureMetrics() {
        // A density of 0 marks a cache that was never filled. After the first fill it stays until
        // refreshMetrics runs again, so a changed display is not picked up by itself.
        if (density == 0) {
            refreshMetrics();
        }
    }

    public static int dpToPx(float dp) {
        ensureMetrics();
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which gives 26.
        return Math.round(density * dp);
    }

    /**
     * A copy of the screen size in pixels.
     */
    public static Point getScreenSize() {
        ensureMetrics();
        // A new Point on each call, so callers can't alter the cached size.
        return new Point(screenSize);
    }

    /**
     * The scale that fits a srcWidth x srcHeight area into destWidth x destHeight keeping its
     * aspect ratio, never above maxScale.
     */
    public static float getFitScale(int srcWidth, int srcHeight, int destWidth, int destHeight, float maxScale) {
        // A zero or negative source has no usable ratio, so the largest allowed scale is returned.
        if (srcWidth <= 0 || srcHeight <= 0) {
            return maxScale;
        }
        // The smaller ratio is the one that fits both sides. For 200x100 into 100x100 the ratios
        // are 0.5 and 1.0, so 0.5, which is then capped at maxScale; a negative destination clamps
        // to 0.
        float scale = Math.min((float) destWidth / srcWidth, (float) destHeight / srcHeight);
        return Math.max(0, Math.min(scale, maxScale));
    }

    /**
     * Shakes the view sideways by offsetDp, flipping direction on each step. Callers start with
     * step 0; the view ends back at its rest position.
     */
    public static void shake(final View view, final float offsetDp, final int step) {
        if (view == null) {
            return;
        }
        // Each call negates offsetDp, so steps 0 to 4 move to +, -, +, -, + the offset. Step 5
        // returns to 0, and step 6 only resets the translation and stops.
        if (step >= SHAKE_STEPS) {
            view.setTranslationX(0);
            return;
        }
        float target = step == SHAKE_STEPS - 1 ? 0 : dpToPx(offsetDp);
        // Each step animates from wherever the view is now to its target, and the next step starts
        // only from onAnimationEnd, so steps never overlap.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", target);
        animator.setDuration(SHAKE_STEP_MS);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shake(view, -offsetDp, step + 1);
            }
        });
        animator.start();
    }

    public static String getString(int resId) {
        return Application.getInstance().getString(resId);
    }

    public static String getFormattedString(int resId, Object... args) {
        return Application.getInstance().getString(resId, args);
    }

    public static String format(int resId, Object... args) {
        return getFormattedString(resId, args);
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // Any result other than SUCCESS, such as an update being required, counts as unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * A QR code of the text, or null if it cannot be encoded.
     */
    public static Bitmap encodeToBitmap(String text) {
        try {
            // Encoder failures and invalid arguments both end as a logged error and a null bitmap,
            // so callers must handle null.
            return new BarcodeEncoder().encodeBitmap(text, BarcodeFormat.QR_CODE, BARCODE_SIZE, BARCODE_SIZE);
        } catch (WriterException | IllegalArgumentException e) {
            AppLogger.error(TAG, "cannot encode QR code: " + e);
            return null;
        }
    }

    public static Bitmap generateBarcode(String text) {
        return encodeToBitmap(text);
    }

    public static Bitmap createBarcodeBitmap(String text) {
        return encodeToBitmap(text);
    }
}
