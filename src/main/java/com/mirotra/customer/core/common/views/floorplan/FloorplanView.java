/*
 * Lays out and draws a single floor plan: its tables as child buttons and its room outline as a
 * filled, stroked polygon. setFloorplan builds one TableButton for each table with a non-empty id,
 * in list order, and indexes them by table id. onLayout then scales the plan to fit the padded
 * area, centers it, places the buttons by walking the tables in that same order, and rebuilds the
 * wall path that onDraw paints. The id map is shared by reservation marking, selection and the
 * show-numbers switch, which all change existing buttons without rebuilding them.
 */
package com.mirotra.customer.core.common.views.floorplan;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import app.common.helpers.DimenUtils;
import com.mirotra.customer.core.common.misc.Settings;
import com.mirotra.customer.core.common.network.Floorplan;
import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.common.network.WallPoint;
import com.mirotra.customer.core.order.network.dto.ReservationDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class FloorplanView extends ViewGroup {

    private static final String LOG_TAG = "FloorplanView";

    /**
     * Plan currently shown; while it is null there are no buttons and no walls.
     */
    private Floorplan mFloorPlan;

    /**
     * Id of the button in the selected state, or null or empty for none; reset to null whenever a
     * different plan is set.
     */
    private String mSelectedTableId;

    private boolean mShowTableNumbers;

    private Paint floorPaint = new Paint();
    private Paint wallPaint = new Paint();
    /**
     * Wall outline in view pixels, rebuilt on every layout and left empty when there is nothing to
     * draw.
     */
    private Path wallPath = new Path();

    /**
     * Buttons keyed by table id. A duplicate id keeps only the last button in the map, so the
     * earlier one stays on screen but cannot be selected or marked as reserved.
     */
    private Map<String, TableButton> mTableViewsById;

    public FloorplanView(Context context) {
        this(context, null);
    }

    public FloorplanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloorplanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FloorplanView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mTableViewsById = new HashMap<>();

        wallPaint.setStyle(Paint.Style.STROKE);
        wallPaint.setStrokeWidth(DimenUtils.dpToPx(2.0F));
        wallPaint.setColor(getResources().getColor(R.color.bg_secondary));
        wallPaint.setAntiAlias(true);
        floorPaint.setColor(getResources().getColor(R.color.bg_grey_light));
        floorPaint.setStyle(Paint.Style.FILL);
        floorPaint.setAntiAlias(true);

        // A ViewGroup skips onDraw by default, so without this the floor and walls would not be
        // painted.
        setWillNotDraw(false);
    }

    public Floorplan getFloorPlan() {
        return mFloorPlan;
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        if (wallPath.isEmpty()) return;

        // The fill goes first and the stroke second, so the wall line sits on top of the floor
        // color.
        canvas.drawPath(wallPath, floorPaint);
        canvas.drawPath(wallPath, wallPaint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final Floorplan floor = mFloorPlan;
        // The path is reset before any early return, so a missing plan or size leaves it empty and
        // onDraw paints nothing.
        wallPath.reset();

        if (floor == null) {
            return;
        }
        if (floor.width == null || floor.height == null) {
            return;
        }
        final int tablesCount = getChildCount();

        final int pl = getPaddingLeft(), pt = getPaddingTop(), pr = getPaddingRight(), pb = getPaddingBottom();

        final int floorWidth = floor.width;
        final int floorHeight = floor.height;
        final int destWidth = r - l - pl - pr;
        final int destHeight = b - t - pt - pb;
        // scale that fits the floor plan into the available area
        final float finalScale = DimenUtils.getFitScale(floor.width, floor.height, destWidth, destHeight, 1.0F);
        // Margins that center the scaled plan. Example with l, t and padding all 0, an 800x600
        // area, a 400x200 plan and a fit scale of 2: dx = 0 and dy = (600 - 400) / 2 = 100. A
        // 30x10 table at (50, 20) is then laid out from (100, 140) to (160, 160).
        final float dx = (destWidth - finalScale * floorWidth) / 2;
        final float dy = (destHeight - finalScale * floorHeight) / 2;
        final int left = l + pl + Math.round(dx);
        final int top = t + pt + Math.round(dy);

        List<Table> tables = floor.tables;

        if (tables != null && !tables.isEmpty()) {
            // Children are matched to tables in order. Tables skipped in setFloorplan for an
            // empty id have no child, so they are skipped here as well.
            int childIndex = 0;
            for (int index = 0; (childIndex < tablesCount && index < floor.tables.size()); index++) {
                final Table table = floor.tables.get(index);
                if (TextUtils.isEmpty(table.id)) continue;
                final View tableView = getChildAt(childIndex++);
                final int x = left + Math.round(finalScale * table.x);
                final int y = top + Math.round(finalScale * table.y);
                // Bounds come from the scaled table rectangle, not from the child's LayoutParams
                // or a measure pass.
                tableView.layout(
                        x,
                        y,
                        x + Math.round(finalScale * table.width),
                        y + Math.round(finalScale * table.height));
            }
        }

        List<WallPoint> wallPoints = floor.wallPoints;
        if (wallPoints != null && !wallPoints.isEmpty()) {
            for (int i = 0; i < floor.wallPoints.size(); i++) {
                WallPoint wallPoint = floor.wallPoints.get(i);
                // The first point starts the outline, each later point adds a straight segment,
                // and close() joins the last point back to the first.
                if (i == 0) {
                    wallPath.moveTo(
                            left + Math.round(finalScale * wallPoint.x),
                            top + Math.round(finalScale * wallPoint.y));
                } else
                    wallPath.lineTo(
                            left + Math.round(finalScale * wallPoint.x),
                            top + Math.round(finalScale * wallPoint.y));
            }
            wallPath.close();
        }
    }

    /**
     * Asks for the plan's unscaled size plus padding, but no less than the suggested minimum, and
     * lets the parent's spec cap or override that. With no plan or no size, only padding and the
     * minimums count; the children are not measured here.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final Floorplan floor = mFloorPlan;
        int lWidth = 0;
        int lHeight = 0;

        if (floor != null) {
            lWidth = floor.width != null ? floor.width : 0;
            lHeight = floor.height != null ? floor.height : 0;
        }

        final int calculatedWidth = Math.max(lWidth + getPaddingLeft() + getPaddingRight(),
                getSuggestedMinimumWidth());
        final int calculatedHeight = Math.max(
                lHeight + getPaddingTop() + getPaddingBottom(),
                getSuggestedMinimumHeight());

        int resultWidth = resolveSizeAndState(calculatedWidth, widthMeasureSpec, 0);
        int resultHeight = resolveSizeAndState(calculatedHeight, heightMeasureSpec, 0);

        setMeasuredDimension(resultWidth, resultHeight);
    }

    public void setFloorplan(Floorplan floorplan, Settings settings, List<ReservationDto> reservations) {
        // Children are rebuilt only when the new plan differs by equals. An equal plan keeps its
        // buttons, selection and reserved marks, and only the reservations below are applied.
        if (!Objects.equals(mFloorPlan, floorplan)) {
            mFloorPlan = floorplan;
            mSelectedTableId = null;

            mTableViewsById.clear();
            removeAllViews();
            if (mFloorPlan != null) {
                if (mFloorPlan.tables != null && !mFloorPlan.tables.isEmpty()) {
                    for (Table table : mFloorPlan.tables) {
                        if (TextUtils.isEmpty(table.id)) continue;

                        TableButton tableView = new TableButton(getContext());
                        // Uses the current show-numbers flag, so new buttons match the last
                        // setShowTableNumbers call.
                        tableView.setShowText(mShowTableNumbers);

                        tableView.setTable(table, settings);
                        mTableViewsById.put(table.id, tableView);

                        // Children are added in table order, and onLayout relies on that order to
                        // pair each child with its table.
                        addView(tableView, new LayoutParams(
                                Math.round(table.width),
                                Math.round(table.height)));
                    }
                }
            }
            // Positions and the wall path are computed during layout, so a new plan needs both a
            // layout pass and a redraw.
            requestLayout();
            invalidate();
        }

        // Reserved marks are only ever added here; they go away only when a different plan
        // rebuilds the buttons.
        if (reservations == null || reservations.size() < 1) {
            return;
        }

        // tables reserved on this plan are shown black and disabled
        for (ReservationDto reservation : reservations) {
            // A null plan has no buttons, so its reservations are skipped.
            if (floorplan == null || reservation.tableIds == null || !Objects.equals(reservation.planId, floorplan.id)) continue;

            for (String tableId : reservation.tableIds) {
                // An id that has no button on this plan gives null and is ignored.
                Button b = mTableViewsById.get(tableId);
                if (b != null) {
                    b.setBackgroundColor(0xff000000);
                    b.setClickable(false);
                }
            }
        }
    }

    public void setSelectedTableId(String tableId) {
        // A repeat of the current id does nothing; null or an empty id clears the selection.
        if (Objects.equals(mSelectedTableId, tableId)) return;

        // The old button is unselected before the new id is stored. An id that has no button is
        // still stored, but nothing is highlighted.
        if (!TextUtils.isEmpty(mSelectedTableId)) {
            Button previous = mTableViewsById.get(mSelectedTableId);
            if (previous != null) previous.setSelected(false);
        }

        mSelectedTableId = tableId;

        if (!TextUtils.isEmpty(mSelectedTableId)) {
            Button current = mTableViewsById.get(mSelectedTableId);
            if (current != null) current.setSelected(true);
        }
    }

    /**
     * Updates the existing buttons in place; buttons built later read mShowTableNumbers in
     * setFloorplan.
     */
    public void setShowTableNumbers(boolean showTableNumbers) {
        if (mShowTableNumbers == showTableNumbers) return;

        mShowTableNumbers = showTableNumbers;

        if (!mTableViewsById.isEmpty()) {
            for (TableButton tb : mTableViewsById.values()) {
                tb.setShowText(showTableNumbers);
            }
        }
    }
    /**
     * Empty override: a press on the plan area neither sets this view's pressed state nor passes
     * it down to the table buttons.
     */
    @Override
    public void setPressed(boolean pressed) {
    }
}
