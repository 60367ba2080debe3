/*
 * Hosts a FloorplanView child, looked up by id R.id.floorplan, and lets the user pan and
 * pinch-zoom it by changing that child's translation and scale, never its layout. Each touch that
 * reaches onTouchEvent goes first to a ScaleGestureDetector. If the scale listener runs for that
 * event, the event is used for zoom only; otherwise it is read as a one-finger drag. Drag and zoom
 * both work on the child's current transform. setFloorplan copies the child's scale into the
 * listener's running factor, so later pinches continue from the scale the view actually has.
 */
package com.mirotra.customer.core.common.views.floorplan;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.MotionEventCompat;

import app.common.util.AppLogger;
import app.common.utils.ApiLocator;
import com.mirotra.customer.core.common.misc.Settings;
import com.mirotra.customer.core.common.network.Floorplan;
import com.mirotra.customer.core.order.network.dto.ReservationDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.List;

/**
 * This class supports a small translation. On finger swiping apply translation AND this class has finery protection from big translations.
 * The second function is pinch-to-zoom (scaling).
 */
public class FloorplanParentView extends FrameLayout {
    private static final String LOG_TAG = "FloorplanParentView";

    /**
     * Largest step, in pixels, that one drag event may move the plan; init sets it from 30 dp.
     */
    private int maxSwipeDistance;
    private FloorplanView floorplanView;

    private ScaleGestureDetector mScaleDetector;
    private final ScaleListener mScaleGestureListener = new ScaleListener();
    /**
     * Set by onScale while mScaleDetector handles the current event and cleared before each call,
     * so onTouchEvent can tell whether this event was part of a pinch.
     */
    private boolean scaleInProcess;
    /**
     * Raw screen position of the tracked finger at the previous event; each drag delta is measured
     * from here.
     */
    private int mLastTouchX;
    private int mLastTouchY;
    /**
     * Pointer id of the finger that drives the drag; it is INVALID_POINTER_ID between gestures, so
     * a move with no preceding down never matches it.
     */
    private int mActivePointerId = MotionEvent.INVALID_POINTER_ID;

    public FloorplanParentView(Context context) {
        super(context);
        init();
    }

    public FloorplanParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloorplanParentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public FloorplanParentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mScaleDetector = new ScaleGestureDetector(getContext(), mScaleGestureListener);
        maxSwipeDistance = (int) ApiLocator.dipToPx(getContext(), 30);
    }

    /**
     * Both deltas must be within maxSwipeDistance or the whole step is dropped. With a 60 px
     * limit, (10, 70) is ignored and (10, 50) moves the plan by that amount at once, through a
     * zero-length animation.
     */
    private void moveTo(int translationDx, int translationDy) {
        if (translationDx == 0 && translationDy == 0) {
            return;
        }

        if (Math.abs(translationDx) <= maxSwipeDistance && Math.abs(translationDy) <= maxSwipeDistance) {
            getFloorplanView()
                    .animate()
                    .translationXBy(translationDx)
                    .translationYBy(translationDy)
                    .setDuration(0)
                    .start();
        } else {
            AppLogger.debug(LOG_TAG, String.format(" too strong touch for moving dx %s dy %s", translationDx, translationDy));
        }
    }

    /**
     * Clamps the accumulated zoom into [0.5, 2.0], so 2.4 becomes 2.0 and 0.3 becomes 0.5.
     */
    private float normalizeScale(float scaleFactor) {
        final float MIN_SCALING_FACTOR = 0.5f;
        final float MAX_SCALING_FACTOR = 2.0f;
        return Math.max(MIN_SCALING_FACTOR, Math.min(scaleFactor, MAX_SCALING_FACTOR));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) { // all touch events are handled
        // Children get the event first, and onTouchEvent is called here only if super reports it
        // unhandled. Returning true either way means this view keeps receiving the rest of every
        // gesture it sees.
        if (!super.dispatchTouchEvent(ev)) {
            onTouchEvent(ev);
        }
        return true;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        /**
         * Zoom accumulated across pinches: each step multiplies it by the detector's factor and
         * then clamps it. setFloorplan overwrites it from the child's scale so it stays in step
         * with the view.
         */
        public float scaleFactor = 1;

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Accepting every pinch start lets the onScale calls follow.
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            scaleFactor *= detector.getScaleFactor();
            scaleFactor = normalizeScale(scaleFactor);
            ViewGroup view = getFloorplanView();

            float scaleFocusX = detector.getFocusX();
            float scaleFocusY = detector.getFocusY();

            float centerX = view.getX() + view.getWidth() / 2;
            float centerY = view.getY() + view.getHeight() / 2;

            // Offset from the focus point to the view's center, worked out from the view's
            // position and its unscaled size.
            float dx = view.getWidth() / 2 - (scaleFocusX - view.getX());
            float dy = view.getHeight() / 2 - (scaleFocusY - view.getY());

            float oldxt = centerX - (dx * view.getScaleX());
            float newxt = centerX - (dx * scaleFactor);

            float oldyt = centerY - (dy * view.getScaleY());
            float newyt = centerY - (dy * scaleFactor);

            // The net shift is dx times (new scale - old scale). With dx = 100 and the scale going
            // from 1.0 to 1.5, the view moves 50 px, which offsets the movement that the scale
            // change gives the content at the focus point.
            view.animate().scaleX(scaleFactor).scaleY(scaleFactor).translationXBy(oldxt - newxt)
                    .translationYBy(oldyt - newyt).setDuration(0).start();
            scaleInProcess = true;
            return true;
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Cleared before the detector runs; if onScale fires during that call, no drag is applied
        // for this event.
        scaleInProcess = false;
        mScaleDetector.onTouchEvent(ev);
        if (scaleInProcess) {
            return true;
        }

        final int action = MotionEventCompat.getActionMasked(ev);
        final int pointerIndexForTouch = MotionEventCompat.getActionIndex(ev);
        // Deltas use the screen coordinates of the pointer at index 0.
        final int currXRaw = Math.round(ev.getRawX());
        final int currYRaw = Math.round(ev.getRawY());

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mLastTouchX = currXRaw;
                mLastTouchY = currYRaw;
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0); // first finger touch slot
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int pointerId = MotionEventCompat.getPointerId(ev, 0); // first finger touch slot
                // Drags only while the finger at index 0 is the tracked one.
                if (mActivePointerId == pointerId) { // if this is first finger
                    moveTo(currXRaw - mLastTouchX,
                            currYRaw - mLastTouchY);
                    // The last position is updated even when moveTo rejects the step, so an
                    // oversized jump is skipped rather than carried into the next move.
                    mLastTouchX = currXRaw;
                    mLastTouchY = currYRaw;
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndexForTouch);
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndexForTouch == 0 ? 1 : 0;
                    mLastTouchX = currXRaw;
                    mLastTouchY = currYRaw;
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // Ends tracking; a new drag needs a fresh ACTION_DOWN.
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
            }
        }
        return true;
    }

    /**
     * Looks up the child with id floorplan on first use and caches it, so a FloorplanView with
     * that id must already be a child by then. Table numbers are switched on once, at that first
     * lookup.
     */
    public FloorplanView getFloorplanView() {
        if (floorplanView == null) {
            FloorplanView floorplan = (FloorplanView) findViewById(R.id.floorplan);
            floorplan.setShowTableNumbers(true);

            floorplanView = floorplan;
        }
        return floorplanView;
    }

    public void setFloorplan(Floorplan floorplan, Settings settings, List<ReservationDto> reservations) {
        // The scale factor follows the view's current scale. The view transform is reset only when a
        // different plan is set; the same plan set again keeps the current translation and scale.
        mScaleGestureListener.scaleFactor = getFloorplanView().getScaleX();
        if (getFloorplanView().getFloorPlan() != floorplan) {
            getFloorplanView().setTranslationX(0);
            getFloorplanView().setTranslationY(0);
            getFloorplanView().setScaleX(1);
            getFloorplanView().setScaleY(1);
            mScaleGestureListener.scaleFactor = 1;
        }
        getFloorplanView().setFloorplan(floorplan, settings, reservations);
    }

    public void setSelectedTableId(String tableId) {
        getFloorplanView().setSelectedTableId(tableId);
    }

}
