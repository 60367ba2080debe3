/*
 * Frame layout that hosts the scanner preview, the status label and the switch button, with the
 * height available to its children capped.
 */
package com.mirotra.customer.core.common.misc.barcode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public class ViewFinderLayout extends FrameLayout {
    public ViewFinderLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Subtracts the action_button_height dimension from the offered height and passes the rest
        // as an AT_MOST limit. Example: if 1000 px are offered and the dimension is 150 px,
        // children may use at most 850 px.
        int h = View.MeasureSpec.getSize(heightMeasureSpec) - getResources().getDimensionPixelSize(R.dimen.action_button_height);
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
    }

    public ViewFinderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewFinderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
