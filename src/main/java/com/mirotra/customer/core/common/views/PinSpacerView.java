/*
 * Blank grid cell that reserves one key's height in the passcode pad and is kept out of clicks,
 * focus navigation and accessibility.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.common.helpers.DimenUtils;

/**
 * An empty cell of the passcode pad that keeps the keys of its row in their columns; it takes a
 * key's height and no touches.
 */
public class PinSpacerView extends View {

    public PinSpacerView(Context context) {
        super(context);
        init();
    }

    public PinSpacerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinSpacerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMinimumHeight(DimenUtils.dpToPx(PinButton.KEY_HEIGHT_DP));
        // Because it is not clickable, a touch on it is not consumed and no pressed state is
        // shown.
        setClickable(false);
        setFocusable(false);
        // Screen readers skip the gap and move straight from key to key.
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }
}
