/*
 * Button that draws one floor-plan table as a flat coloured block, labelled with the table's
 * display name if asked. setTable binds the table and its Settings receiver together, and until
 * both are non-null a tap does nothing. The colour follows the view state through a
 * StateListDrawable. The label is worked out again whenever the table or the showText flag
 * changes, so the two setters can be called in either order.
 */
package com.mirotra.customer.core.common.views.floorplan;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import com.mirotra.customer.core.common.misc.Settings;
import com.mirotra.customer.core.common.network.Table;
import com.yumasoft.ypos.pizzeriyka.customer.R;

/**
 * One table on a floor plan. Tapping it reports the table to the plan's settings; while the
 * button is selected it shows in the accent colour.
 */
public class TableButton extends Button {

    private Table table;
    private Settings settings;
    private boolean showText;

    public TableButton(Context context) {
        super(context);
        init();
    }

    public TableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TableButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
        setAllCaps(false);
        // All minimums and the padding are set to zero so the button can shrink to whatever size
        // the plan gives its table, instead of the platform's minimum button size.
        setMinWidth(0);
        setMinHeight(0);
        setMinimumWidth(0);
        setMinimumHeight(0);
        setPadding(0, 0, 0, 0);

        // States are matched in the order they were added and the first match wins. So a selected
        // table stays in the accent colour even while pressed, and the empty state set, which
        // matches everything, has to come last.
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_selected},
                new ColorDrawable(ContextCompat.getColor(getContext(), R.color.accent)));
        background.addState(new int[]{android.R.attr.state_pressed},
                new ColorDrawable(ContextCompat.getColor(getContext(), R.color.primary_dark)));
        background.addState(new int[]{},
                new ColorDrawable(ContextCompat.getColor(getContext(), R.color.primary)));
        setBackground(background);
        setTextColor(ContextCompat.getColor(getContext(), R.color.white));

        setOnClickListener(v -> {
            if (settings != null && table != null) {
                settings.onTableSelected(this, table);
            }
        });
    }

    public Table getTable() {
        return table;
    }

    public void setTable(Table table, Settings settings) {
        this.table = table;
        this.settings = settings;
        updateText();
    }

    /**
     * Whether the table's name is written on the button.
     */
    public void setShowText(boolean showText) {
        this.showText = showText;
        updateText();
    }

    private void updateText() {
        // With showText off or no table bound, the text is cleared.
        setText(showText && table != null ? table.getDisplayName(getContext()) : null);
    }
}
