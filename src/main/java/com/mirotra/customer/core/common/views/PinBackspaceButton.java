/*
 * Backspace key of the passcode pad that keeps its start compound drawable centred by working out
 * the start padding again after every layout pass. It takes the digit key's height, centred
 * gravity and haptic click from PinButton.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * The backspace key of the passcode pad: a key of the same size as the digits whose arrow icon
 * is drawn in the middle instead of at the start.
 */
public class PinBackspaceButton extends PinButton {

    public PinBackspaceButton(Context context) {
        super(context);
        init();
    }

    public PinBackspaceButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinBackspaceButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * This runs after PinButton's own private init, which already ran inside the super
     * constructor.
     */
    private void init() {
        setContentDescription(getContext().getString(R.string.pin_backspace));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The width is only known after layout, so the padding is worked out here. Setting padding
        // asks for a new layout, and the equality check in centerIcon limits that to one extra
        // pass.
        centerIcon();
    }

    /**
     * Pads the start so the icon, the only content, sits in the middle of the key.
     */
    private void centerIcon() {
        Drawable icon = getCompoundDrawablesRelative()[0];
        if (icon == null || getWidth() == 0) {
            return;
        }
        // Example: a 120 px key with a 24 px icon gets 48 px of start padding, so the icon spans
        // 48 to 72 around the middle at 60. An icon wider than the key gets 0.
        int padding = Math.max(0, (getWidth() - icon.getIntrinsicWidth()) / 2);
        if (getPaddingStart() != padding) {
            setPaddingRelative(padding, getPaddingTop(), getPaddingEnd(), getPaddingBottom());
        }
    }
}
