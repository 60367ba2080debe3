/*
 * Static helpers for Android views: null-tolerant visibility, enabled, selected and text setters,
 * margin and height setters, outline and transform resets, a delayed click-listener reattach, and
 * decimal parsing from an EditText. Many setters return early when nothing would change, which
 * avoids needless setLayoutParams calls and the layout pass they request.
 */
package com.mirotra.customer.core.common.misc;

import android.content.Context;
import android.graphics.Outline;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.helpers.DimenUtils;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.List;

public final class ViewUtils {

    /**
     * Detaches the listener at once and reattaches it 1000 ms later through
     * Application.mainHandler, so taps during that second do nothing. The listener is reattached
     * only if the weak reference still resolves.
     */
    public static void setClickListenerDelayed(View view, View.OnClickListener listener) {
        view.setOnClickListener(null);

        final WeakReference<View> viewWeakReference = new WeakReference<>(view);
        Application.mainHandler.postDelayed(() -> {
            if (viewWeakReference.get() != null) {
                view.setOnClickListener(listener);
            }
        }, 1000);
    }

    /**
     * Setting null removes the outline entirely; a view that already has no provider is left as it
     * is.
     */
    public static void clearOutlineProvider(View view) {
        if (view != null && view.getOutlineProvider() != null) {
            view.setOutlineProvider(null);
        }
    }
    /**
     * Inflates the check state view with match-parent width and wrap-content height.
     *
     * @param context Context which is used to inflate this view.
     * @return the inflated view.
     */
    public static View inflateCheckStateView(Context context) {
        // Inflating with a null root drops the layout root's layout_* attributes, so width and
        // height are set explicitly below.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.check_state_door_refrigerator, null, false);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Empty text gives 0.00; any other text is parsed as a double, so non-numeric input throws
     * NumberFormatException. The result is cut to two places toward zero, so "12.349" gives 12.34
     * and "-1.005" gives -1.00.
     */
    public static BigDecimal getDecimalValue(EditText editText) throws Exception {
        String text = editText.getText().toString();
        double val = TextUtils.isEmpty(text) ? 0.0 : Double.valueOf(text).doubleValue();
        BigDecimal decimalVal = BigDecimal.valueOf(val).setScale(2,
                BigDecimal.ROUND_DOWN);
        return decimalVal;
    }

    public static void resetTransforms(View view) {
        ViewCompat.setAlpha(view, 1f);
        ViewCompat.setScaleY(view, 1f);
        ViewCompat.setScaleX(view, 1f);
        ViewCompat.setTranslationY(view, 0f);
        ViewCompat.setTranslationX(view, 0f);
        ViewCompat.setRotation(view, 0f);
        ViewCompat.setRotationY(view, 0f);
        ViewCompat.setRotationX(view, 0f);
        // Moves the pivot to the centre of the measured size using integer division, so a height
        // of 101 px gives 50. An unmeasured view gets a pivot of 0,0.
        ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
        ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
        // Clears the animator interpolator and resets its start delay, so an earlier animation
        // setup does not carry over.
        final ViewPropertyAnimatorCompat animator = ViewCompat.animate(view);
        animator.setInterpolator(null);
        animator.setStartDelay(0L);
    }

    /**
     * Casts to FrameLayout.LayoutParams, so the view's params must be of that type or a
     * ClassCastException follows. An unchanged margin returns early without requesting layout. The
     * other margin setters follow the same rules.
     */
    public static void setTopMargin(View view, int margin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp.topMargin == margin) {
            return;
        }
        lp.topMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setRightMargin(View view, int margin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp.rightMargin == margin) {
            return;
        }
        lp.rightMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setLeftMargin(View view, int margin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp.leftMargin == margin) {
            return;
        }
        lp.leftMargin = margin;
        view.setLayoutParams(lp);
    }

    public static void setBottomMargin(View view, int margin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        if (lp.bottomMargin == margin) {
            return;
        }
        lp.bottomMargin = margin;
        view.setLayoutParams(lp);
    }

    /**
     * Works with any LayoutParams type, but the view must already have params; a height equal to
     * the current one returns early.
     */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp.height == height) {
            return;
        }
        lp.height = height;
        view.setLayoutParams(lp);
    }

    /**
     * Does nothing when the edit text is null or is not the grandchild of a TextInputLayout.
     */
    public static void setHintAnimationEnabled(EditText editText, boolean value) {
        if (editText == null) {
            return;
        }
        ViewParent inputLayout = editText.getParent();
        //checking group of hierarchy (editText -> layout -> group)
        if (inputLayout == null) {
            return;
        }
        //second level's parent
        ViewParent element = inputLayout.getParent();
        //second level's parent is layout which wraps all View stack
        if (!(element instanceof TextInputLayout)) {
            return;
        }
        ((TextInputLayout) element).setHintAnimationEnabled(value);
    }

    /**
     * Re-adds the view at child index 0, the first position in default drawing order. A view
     * without a parent is left alone.
     */
    public static void bringToFront(View v) {
        ViewGroup parent = ((ViewGroup) v.getParent());
        if (parent != null) {
            parent.removeView(v);
            parent.addView(v, 0);
        }
    }

    /**
     * GONE removes the view from layout, while makeInvisible keeps its space. hide, makeInvisible
     * and show all ignore a null view.
     */
    public static void hide(View view) {
        setVisibility(view, View.GONE);
    }

    public static void makeInvisible(View view) {
        setVisibility(view, View.INVISIBLE);
    }

    public static void show(View view) {
        setVisibility(view, View.VISIBLE);
    }

    public static void enable(View view) {
        if (view != null) {
            view.setEnabled(true);
        }
    }

    /**
     * Replaces any existing outline provider.
     */
    public static void replaceCircleOutline(View view, int radius) {
        setCircleOutline(view, radius, false);
    }

    /**
     * radius is used as both the oval's width and its height, in dp, so 40 gives a 40 by 40 dp
     * circle.
     */
    public static void setCircleOutline(View view, int radius, boolean onlyIfUnset) {
        setOvalOutline(view, radius, radius, onlyIfUnset);
    }

    /**
     * A View has the BACKGROUND provider by default, so onlyIfUnset skips only views whose
     * provider was set to null, for example by clearOutlineProvider. The oval starts at the
     * top-left corner and is converted from dp each time the outline is queried.
     */
    public static void setOvalOutline(View view, int width, int height, boolean onlyIfUnset) {
        if (view == null) {
            return;
        }

        if (onlyIfUnset && view.getOutlineProvider() != null) {
            return;
        }

        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, DimenUtils.dpToPx(width),
                        DimenUtils.dpToPx(height));
            }
        });
    }

    public static void setText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
        }
    }

    /**
     * The list and each button in it must be non-null; unlike the single-view setters, this method
     * has no null check.
     */
    public static void hideButtons(List<Button> buttonList) {
        for (Button button : buttonList) {
            button.setVisibility(View.GONE);
        }
    }

    public static void setEnabledState(View view, boolean isEnabled) {
        if (view != null) {
            view.setEnabled(isEnabled);
        }
    }

    /**
     * Skips setSelected when the view is null or its state already matches.
     */
    public static void setSelectedState(View view, boolean isSelected) {
        if (view == null || view.isSelected() == isSelected) {
            return;
        }
        view.setSelected(isSelected);
    }

    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Checks only the first child's visibility. If it already matches, the others are left
     * untouched, so a first child VISIBLE and a second GONE with visible=true changes nothing.
     * Views that are not groups, and empty groups, are ignored.
     */
    public static void setChildrenVisibility(View view, boolean visible) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        ViewGroup vg = (ViewGroup) view;
        int count = vg.getChildCount();
        if (count == 0) {
            return;
        }
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (vg.getChildAt(0).getVisibility() == visibility) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View child = vg.getChildAt(i);
            child.setVisibility(visibility);
        }
    }
}
