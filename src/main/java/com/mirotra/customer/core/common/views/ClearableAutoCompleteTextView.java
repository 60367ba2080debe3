/*
 * AutoCompleteTextView that shows a clear icon in its left or right compound drawable slot while
 * it is focused and holds text. Tapping that icon empties the field and notifies
 * OnClearTextListener. The view registers itself as its own touch, focus and text listener.
 * Outside listeners are stored and called after the view's own handling. The clear icon is the
 * drawable already in the chosen slot, or a tinted default.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import app.common.util.DrawableHelper;

import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * A {@link AutoCompleteTextView} with additional "clear text" button inside the view
 */
public class ClearableAutoCompleteTextView extends AutoCompleteTextView implements View.OnTouchListener, View.OnFocusChangeListener, TextChangeWatcher.TextChangeCallback {

    private Drawable clearIcon;

    private OnTouchListener touchListener;
    private OnFocusChangeListener focusChangeListener;
    private OnClearTextListener listener;

    /**
     * Selects the compound drawable slot of the icon by its array index; null means there is no
     * icon at all.
     */
    private IconLocation loc = IconLocation.RIGHT;

    public ClearableAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public ClearableAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Non-null whenever any drawable occupies the slot, which setClearIconVisible treats as "icon
     * shown".
     */
    private Drawable getDisplayedDrawable() {
        return loc != null ? getCompoundDrawables()[loc.idx] : null;
    }

    private void init() {
        // Registered through super because the overrides below only store outside listeners.
        super.setOnTouchListener(this);
        super.setOnFocusChangeListener(this);
        addTextChangedListener(new TextChangeWatcher(this, this));
        initIcon();
        setClearIconVisible(false);
    }

    private void initIcon() {
        clearIcon = null;
        // A drawable already placed in the slot, for example from XML, becomes the clear icon.
        if (loc != null)
            clearIcon = getCompoundDrawables()[loc.idx];

        if (clearIcon == null) {
            clearIcon = DrawableHelper.tintDrawableResource(R.drawable.ic_clear_black_24dp, R.color.icon_color_primary);
        }
        // Bounds must be set to use with compound drawables
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        // Make sure the view isn't smaller than the touch button
        int requiredHeight = getPaddingTop() + clearIcon.getIntrinsicHeight() + getPaddingBottom();
        // Example: padding 8 top and 8 bottom with a 24 px icon requires a minimum height of 40.
        if (getSuggestedMinimumHeight() < requiredHeight) {
            setMinimumHeight(requiredHeight);
        }
    }

    @Override public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // Shown on focus only when there is text to clear.
            setClearIconVisible(!TextUtils.isEmpty(getText()));
        } else {
            setClearIconVisible(false);
        }
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(view, hasFocus);
        }
    }

    @Override public void onTextChanged(EditText view, String text) {
        if (isFocused()) {
            // Text changes while unfocused, such as setText from code, leave the icon hidden.
            setClearIconVisible(!TextUtils.isEmpty(text));
        }
    }

    @Override public boolean onTouch(View view, MotionEvent e) {
        if (getDisplayedDrawable() != null) {
            int x = (int) e.getX();
            int y = (int) e.getY();

            // Hit area spans the icon plus its side padding; with the icon on the right, a width
            // of 300, right padding 16 and a 24 px icon, x from 260 to 300 counts as a tap.
            int left =
                    loc == IconLocation.LEFT ? 0 : (getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth());
            int right =
                    loc == IconLocation.LEFT ? (getPaddingLeft() + clearIcon.getIntrinsicWidth()) : getWidth();

            //Check for the CLEAR button
            boolean tappedClear = (x >= left && x <= right) && (y >= 0 && (y <= (getBottom() - getTop())));
            // Every event inside the area is consumed so the field does not react to it, but the
            // text is cleared only on ACTION_UP.
            if (tappedClear) {
                if (e.getAction() == MotionEvent.ACTION_UP) {
                    // delete button is tapped clear the text field
                    setText("");
                    if (listener != null) {
                        listener.didClearText();
                    }
                }
                return true;
            }
        }
        // Outside the icon the event goes to the outside listener, or is left unhandled when there
        // is none.
        if (touchListener != null) {
            return touchListener.onTouch(view, e);
        } else {
            return false;
        }
    }

    protected void setClearIconVisible(boolean visible) {
        Drawable[] compoundDrawables = getCompoundDrawables();
        // Compares against the slot's current state, so repeated calls with the same value do
        // nothing.
        boolean wasVisible = getDisplayedDrawable() != null;
        if (visible != wasVisible) {
            Drawable x = visible ? clearIcon : null;
            // Calls super so that initIcon does not run; otherwise hiding would leave the slot
            // empty and initIcon would replace clearIcon with the default.
            super.setCompoundDrawables(loc == IconLocation.LEFT ? x : compoundDrawables[0],
                    compoundDrawables[1],
                    loc == IconLocation.RIGHT ? x : compoundDrawables[2],
                    compoundDrawables[3]);
        }
    }

    @Override public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        super.setCompoundDrawables(left, top, right, bottom);
        // Drawables set from outside are re-read, so whatever lands in the chosen slot becomes the
        // new clear icon.
        initIcon();
    }

    public void setIconLocation(IconLocation loc) {
        // The icon already shown in the old slot is not moved; only later visibility changes use
        // the new slot.
        this.loc = loc;
        initIcon();
    }

    @Override public void setOnFocusChangeListener(OnFocusChangeListener f) {
        focusChangeListener = f;
    }

    @Override public void setOnTouchListener(OnTouchListener t) {
        touchListener = t;
    }

    public interface OnClearTextListener {
        void didClearText();
    }

    /**
     * Indices match the left, top, right, bottom order of getCompoundDrawables.
     */
    public enum IconLocation {
        LEFT(0), RIGHT(2);
        final int idx;

        IconLocation(int loc) {
            this.idx = loc;
        }
    }
}
