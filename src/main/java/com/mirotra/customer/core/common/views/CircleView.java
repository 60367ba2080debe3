/*
 * Frame layout that inflates circle_view and tints its circle background with the accent color
 * when on and a disabled color when off. The initial tint comes from a styled attribute;
 * setChecked changes it afterwards.
 */
package com.mirotra.customer.core.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class CircleView extends FrameLayout {
    private boolean checked;
    private final boolean enabled;
    private View circleView;

    public CircleView(Context context, AttributeSet attr) {
        super(context, attr);
        TypedArray a = context.getTheme().obtainStyledAttributes(attr,
                R.styleable.CircleView, 0, 0);
        // Reads the first attribute of the CircleView styleable, defaulting to false; it picks
        // only the initial tint and cannot be changed later.
        enabled = a.getBoolean(0, false);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = layoutInflater.inflate(R.layout.circle_view, this);
        circleView = root.findViewById(R.id.circle);
        // Without mutate, other views that share this drawable would change color as well.
        Drawable drawable = circleView.getBackground().mutate();
        circleView.setBackground(drawable);
        // The background drawable is mutated so that tinting it does not affect other views that
        // use the same drawable.
        drawable.setTint(enabled ? getResources().getColor(R.color.accent) : getResources().getColor(R.color.modifier_check_disabled));
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * From here on the tint follows checked, whatever enabled was at construction.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
        circleView.getBackground().setTint(checked ? getResources().getColor(R.color.accent) : getResources().getColor(R.color.modifier_check_disabled));
    }

    /**
     * Only forwards to the base view; the circle's tint is left unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
