/*
 * Digit key of the passcode pad: a plain Button with centred text that is not forced to capitals,
 * a minimum height of KEY_HEIGHT_DP, and a haptic tick on every click.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.widget.Button;

import app.common.helpers.DimenUtils;

/**
 * A digit key of the passcode pad: a square-ish button with its digit in the middle that gives
 * haptic feedback when tapped.
 */
public class PinButton extends Button {

    /**
     * PinSpacerView uses this too, so empty cells match the keys' row height.
     */
    static final float KEY_HEIGHT_DP = 56f;

    public PinButton(Context context) {
        super(context);
        init();
    }

    public PinButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        // Both setters are needed: setMinHeight bounds the TextView's own text height, while
        // setMinimumHeight sets the View minimum that the parent measures against.
        setMinHeight(DimenUtils.dpToPx(KEY_HEIGHT_DP));
        setMinimumHeight(DimenUtils.dpToPx(KEY_HEIGHT_DP));
        setHapticFeedbackEnabled(true);
    }

    @Override
    public boolean performClick() {
        // The feedback fires before the click listener runs.
        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        return super.performClick();
    }
}
