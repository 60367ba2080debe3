/*
 * Static helpers that build FrameLayout and LinearLayout params and set margins, converting dp to
 * pixels through DimenUtils.dpToPx. Every size goes through size, which passes the negative layout
 * constants through unchanged.
 */
package com.mirotra.customer.core.common.views;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import app.common.helpers.DimenUtils;

/**
 * Layout params built in code. Sizes and margins are in dp; negative sizes are the
 * MATCH_PARENT / WRAP_CONTENT constants and are passed through as they are.
 */
public class LayoutFactory {

    private LayoutFactory() {
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height) {
        return createFrame(width, height, Gravity.TOP | Gravity.START);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity) {
        return new FrameLayout.LayoutParams(size(width), size(height), gravity);
    }

    public static FrameLayout.LayoutParams createFrame(int width, float height, int gravity, float leftMargin, float topMargin, float rightMargin, float bottomMargin) {
        FrameLayout.LayoutParams params = createFrame(width, height, gravity);
        // Margins are converted from dp with no special case for negatives, unlike sizes.
        params.setMargins(DimenUtils.dpToPx(leftMargin), DimenUtils.dpToPx(topMargin),
                DimenUtils.dpToPx(rightMargin), DimenUtils.dpToPx(bottomMargin));
        return params;
    }

    public static LinearLayout.LayoutParams createLinear(int width, int height, float weight) {
        return new LinearLayout.LayoutParams(size(width), size(height), weight);
    }

    /**
     * Sets the view's margins, giving it margin params first when it has none.
     */
    public static void setMargins(View view, float left, float top, float right, float bottom) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        ViewGroup.MarginLayoutParams marginParams;
        // Existing MarginLayoutParams, including FrameLayout and LinearLayout params, which extend
        // it, are edited in place and keep their gravity or weight. Other params are copied into
        // plain MarginLayoutParams, which keeps only width and height.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            marginParams = (ViewGroup.MarginLayoutParams) params;
        } else if (params != null) {
            marginParams = new ViewGroup.MarginLayoutParams(params);
        } else {
            // A view with no params gets wrap-content in both directions.
            marginParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        marginParams.setMargins(DimenUtils.dpToPx(left), DimenUtils.dpToPx(top),
                DimenUtils.dpToPx(right), DimenUtils.dpToPx(bottom));
        // setLayoutParams is called even after an in-place edit so that the view requests a layout
        // with the new margins.
        view.setLayoutParams(marginParams);
    }

    private static int size(float value) {
        // Negative values are cast back unchanged, so -1 stays MATCH_PARENT and -2 stays
        // WRAP_CONTENT, while 48f becomes dpToPx(48).
        return value < 0 ? (int) value : DimenUtils.dpToPx(value);
    }
}
