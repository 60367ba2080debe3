/*
 * Builds drawables for the UI: ripple backgrounds, drawables loaded with a theme, and tinted or
 * tinted-and-scaled copies of drawable resources. Resources come from the application instance
 * rather than from a caller's context, except where a theme attribute must be resolved through the
 * given context. Each tinting path mutates the loaded drawable, wraps it with DrawableCompat and
 * applies the tint in SRC_ATOP mode.
 */
package app.common.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.common.helpers.DimenUtils;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class DrawableHelper {
    /**
     * One anti-aliased paint is shared by every circle mask made here; each createRippleDrawable
     * call with circleMask set sets it to white.
     */
    private final static Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @NonNull
    public static Drawable createRippleDrawable(int rippleColor, boolean circleMask) {
        Drawable maskDrawable = null;
        if (circleMask) {
            paint.setColor(Color.WHITE);
            // The mask only limits where the ripple shows, so it draws a fixed 18dp-radius circle
            // at the centre of its bounds whatever their size; alpha and color filter calls are
            // ignored.
            maskDrawable = new Drawable() {

                @Override
                public void draw(@NonNull Canvas canvas) {
                    Rect b = getBounds();
                    canvas.drawCircle(b.centerX(), b.centerY(), DimenUtils.dpToPx(18f), paint);
                }

                @Override
                public void setAlpha(int i) {
                }

                @Override
                public void setColorFilter(@Nullable ColorFilter colorFilter) {
                }

                @Override
                public int getOpacity() {
                    return PixelFormat.UNKNOWN;
                }
            };
        }
        // A single empty state set matches every view state, so the ripple uses rippleColor in all
        // states.
        ColorStateList rippleColors = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        rippleColor
                }
        );
        // No content drawable is given, so only the ripple is drawn; when circleMask is false the
        // mask stays null and no circle limits it.
        return new RippleDrawable(rippleColors, null, maskDrawable);
    }

    public static Drawable getThemedDrawable(@DrawableRes int resId, @NonNull Resources.Theme theme) {
        return ResourcesCompat.getDrawable(Application.getInstance().getResources(), resId, theme);
    }

    public static int getThemeResourceId(@NonNull Context context, @AttrRes int attrResId) {
        // Attributes are read from the AppTheme style resource rather than from the context's
        // current theme; a missing attribute gives resource id 0.
        TypedArray a = context.getTheme().obtainStyledAttributes(R.style.AppTheme, new int[]{attrResId});
        int attributeResourceId = a.getResourceId(0, 0);
        // The TypedArray must be recycled so it goes back to the system pool.
        a.recycle();
        return attributeResourceId;
    }

    private static Drawable tintDrawableFromResource(@DrawableRes int src, @ColorRes int tintColorRes) {
        Resources resources = Application.getInstance().getResources();

        Drawable unwrappedDrawable = ResourcesCompat.getDrawable(resources, src, null);
        // Without mutate the tint would also reach other drawables loaded from the same resource,
        // since they share constant state.
        unwrappedDrawable.mutate();

        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        // SRC_ATOP keeps the drawable's own alpha and paints the tint only over its visible
        // pixels, so an icon keeps its shape and changes color.
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(wrappedDrawable, resources.getColor(tintColorRes));

        return wrappedDrawable;
    }

    private static Drawable tintDrawable(@DrawableRes int src, int tintColor) {
        Drawable tinted = ResourcesCompat.getDrawable(Application.getInstance().getResources(), src, null);
        tinted.mutate();

        Drawable wrappedDrawable = DrawableCompat.wrap(tinted);
        DrawableCompat.setTintMode(wrappedDrawable, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(wrappedDrawable, tintColor);

        return wrappedDrawable;
    }

    public static Drawable tintDrawableFromAttr(@NonNull Context context, @DrawableRes int resId, @AttrRes int tintColorRes) {
        // The attribute is resolved to a color value first, so here the tint is a color, not a
        // color resource id.
        return tintDrawable(resId, ThemeAttributes.getThemeColor(context, tintColorRes));
    }

    public static Drawable tintDrawableResource(@DrawableRes int src, @ColorRes int color) {
        return tintDrawableFromResource(src, color);
    }

    public static Drawable tintAndScaleDrawable(@DrawableRes int src, @ColorRes int tintColor, int width, int height) {
        Drawable drawable = tintDrawableFromResource(src, tintColor);
        // The drawable must be a BitmapDrawable after wrapping, or this cast throws. The scaled
        // bitmap is wrapped in a new drawable and tinted the same way before it is returned.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), width, height, false);
        Resources resources = Application.getInstance().getResources();
        Drawable scaledDrawable = new BitmapDrawable(resources, scaledBitmap);
        DrawableCompat.setTintMode(scaledDrawable, PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(scaledDrawable, resources.getColor(tintColor));
        return scaledDrawable;
    }
}
