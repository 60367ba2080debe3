/*
 * Base for RecyclerView item animators. animateRemove, animateAdd and animateMove only queue
 * holders; runPendingAnimations starts them; the listeners or endAnimation report each finish back
 * to RecyclerView. A holder sits in one of three pending lists until it starts, then in one of
 * three running lists until its animation ends, and dispatchAnimationsFinished fires once all six
 * lists are empty. A subclass must animate each row with ViewCompat.animate and
 * AddAnimationListener or RemoveAnimationListener, since only those take the holder off its
 * running list; otherwise isRunning stays true. Moves are animated here by translating the view
 * from its old place back to zero.
 */
package com.mirotra.customer.core.common.misc;

import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose subclasses give only the add and remove animations. Pending removals run
 * first, then moves, then additions; the index passed to the subclass is the row's place in its
 * batch, which getAddDelay/getRemoveDelay turn into a stagger.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * With an add duration of 120 ms, rows 0, 1, 2 and 3 start at 0, 30, 60 and 90 ms; the
     * division is integer division.
     */
    private static final long STAGGER_DIVISOR = 4;

    /**
     * Used for moves; subclasses may reuse or replace it for their own animations.
     */
    protected Interpolator interpolator = new DecelerateInterpolator();

    /**
     * Filled between layout passes and emptied by runPendingAnimations.
     */
    private final List<RecyclerView.ViewHolder> pendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> pendingAdditions = new ArrayList<>();
    private final List<MoveInfo> pendingMoves = new ArrayList<>();

    /**
     * Holders whose animation has started but not yet ended; isRunning checks these too.
     */
    private final List<RecyclerView.ViewHolder> addAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> removeAnimations = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> moveAnimations = new ArrayList<>();

    private static class MoveInfo {
        final RecyclerView.ViewHolder holder;
        final int fromX, fromY, toX, toY;

        MoveInfo(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
            this.holder = holder;
            this.fromX = fromX;
            this.fromY = fromY;
            this.toX = toX;
            this.toY = toY;
        }
    }

    public BaseItemAnimator() {
        // With change animations off, RecyclerView passes the same holder to animateChange for an
        // updated row.
        setSupportsChangeAnimations(false);
    }

    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder, int index);

    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder, int index);

    /**
     * Sets the start state of an added row before it is drawn.
     */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
    }

    protected long getAddDelay(int index) {
        // Row 0 always starts at once; the delay grows linearly with the index and has no cap.
        return index * getAddDuration() / STAGGER_DIVISOR;
    }

    protected long getRemoveDelay(int index) {
        return index * getRemoveDuration() / STAGGER_DIVISOR;
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ends any earlier animation of this holder, so it never sits in two lists at once.
        endAnimation(holder);
        pendingRemovals.add(holder);
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        // The start state is set before the first frame; otherwise the row would briefly appear in
        // its final state.
        preAnimateAddImpl(holder);
        pendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // Adds the current translation, so a row caught mid-move starts from where it is drawn.
        // This must come before endAnimation, which resets the translation to zero.
        fromX += (int) view.getTranslationX();
        fromY += (int) view.getTranslationY();
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // With no distance, the move is reported finished at once, and false tells RecyclerView
        // that no animation will run.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        if (deltaX != 0) {
            // Shifts the view back to its old place; for example, a move from y 100 to y 40 gives
            // deltaY -60 and translationY 60, which animateMoveImpl then brings to 0.
            view.setTranslationX(-deltaX);
        }
        if (deltaY != 0) {
            view.setTranslationY(-deltaY);
        }
        pendingMoves.add(new MoveInfo(holder, fromX, fromY, toX, toY));
        return true;
    }

    /**
     * Change animations are off, so the same holder comes back here and is moved into place.
     */
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromLeft, int fromTop, int toLeft, int toTop) {
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromLeft, fromTop, toLeft, toTop);
        }
        // Different holders get no animation: both are reported finished right away and false is
        // returned.
        dispatchChangeFinished(oldHolder, true);
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        return false;
    }

    @Override
    public void runPendingAnimations() {
        for (int i = 0; i < pendingRemovals.size(); i++) {
            RecyclerView.ViewHolder holder = pendingRemovals.get(i);
            removeAnimations.add(holder);
            // The index is the row's position within this batch of removals, not its adapter
            // position.
            animateRemoveImpl(holder, i);
        }
        pendingRemovals.clear();

        for (MoveInfo move : pendingMoves) {
            // Moves have no stagger of their own; they start as soon as this loop runs.
            animateMoveImpl(move);
        }
        pendingMoves.clear();

        for (int i = 0; i < pendingAdditions.size(); i++) {
            RecyclerView.ViewHolder holder = pendingAdditions.get(i);
            addAnimations.add(holder);
            // The index restarts at 0 for additions, so the first added row gets no delay whatever
            // was removed.
            animateAddImpl(holder, i);
        }
        pendingAdditions.clear();
    }

    private void animateMoveImpl(MoveInfo move) {
        RecyclerView.ViewHolder holder = move.holder;
        moveAnimations.add(holder);
        // ViewCompat.animate returns the view's single animator, the same one endAnimation
        // cancels.
        ViewPropertyAnimatorCompat animator = ViewCompat.animate(holder.itemView);
        animator.translationX(0.f);
        animator.translationY(0.f);
        animator.setDuration(getMoveDuration());
        animator.setInterpolator(interpolator);
        animator.setListener(new AnimationListener() {
            @Override
            public void onAnimationStart(View view) {
                dispatchMoveStarting(holder);
            }

            @Override
            public void onAnimationCancel(View view) {
                view.setTranslationX(0.f);
                view.setTranslationY(0.f);
            }

            @Override
            public void onAnimationEnd(View view) {
                // The animator belongs to the view, so the listener is detached to keep it from
                // firing on the row's later animations.
                animator.setListener(null);
                moveAnimations.remove(holder);
                dispatchMoveFinished(holder);
                dispatchFinishedWhenDone();
            }
        });
        animator.start();
    }

    /**
     * Puts a recycled row back to neutral alpha, translation and scale, so it does not keep a
     * half-finished fade or shift.
     */
    private static void resetView(View view) {
        view.setAlpha(1.f);
        view.setTranslationX(0.f);
        view.setTranslationY(0.f);
        view.setScaleX(1.f);
        view.setScaleY(1.f);
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        ViewCompat.animate(view).cancel();

        // Walks backwards, so removing an entry does not shift indexes still to be visited.
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            if (pendingMoves.get(i).holder == holder) {
                view.setTranslationX(0.f);
                view.setTranslationY(0.f);
                dispatchMoveFinished(holder);
                pendingMoves.remove(i);
            }
        }
        // remove returns true only when the holder was still pending, so its finish is reported
        // once.
        if (pendingRemovals.remove(holder)) {
            resetView(view);
            dispatchRemoveFinished(holder);
        }
        if (pendingAdditions.remove(holder)) {
            resetView(view);
            dispatchAddFinished(holder);
        }
        // Ending the last animation through this path still sends the final finished event.
        dispatchFinishedWhenDone();
    }

    @Override
    public void endAnimations() {
        for (int i = pendingMoves.size() - 1; i >= 0; i--) {
            RecyclerView.ViewHolder holder = pendingMoves.get(i).holder;
            holder.itemView.setTranslationX(0.f);
            holder.itemView.setTranslationY(0.f);
            dispatchMoveFinished(holder);
        }
        pendingMoves.clear();
        for (RecyclerView.ViewHolder holder : pendingRemovals) {
            resetView(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        pendingRemovals.clear();
        for (RecyclerView.ViewHolder holder : pendingAdditions) {
            resetView(holder.itemView);
            dispatchAddFinished(holder);
        }
        pendingAdditions.clear();

        // Running animations are only cancelled here; their listeners handle their own cleanup.
        cancelAll(removeAnimations);
        cancelAll(moveAnimations);
        cancelAll(addAnimations);
        // Sent unconditionally, unlike dispatchFinishedWhenDone.
        dispatchAnimationsFinished();
    }

    private static void cancelAll(List<RecyclerView.ViewHolder> holders) {
        for (int i = holders.size() - 1; i >= 0; i--) {
            ViewCompat.animate(holders.get(i).itemView).cancel();
        }
    }

    @Override
    public boolean isRunning() {
        return !pendingAdditions.isEmpty()
                || !pendingRemovals.isEmpty()
                || !pendingMoves.isEmpty()
                || !addAnimations.isEmpty()
                || !removeAnimations.isEmpty()
                || !moveAnimations.isEmpty();
    }

    private void dispatchFinishedWhenDone() {
        // Only the last animation to finish sees every list empty, so the event fires once per
        // batch.
        if (!isRunning()) {
            dispatchAnimationsFinished();
        }
    }

    /**
     * Empty methods, so the listeners below override only the callbacks they need.
     */
    private static class AnimationListener implements ViewPropertyAnimatorListener {
        @Override
        public void onAnimationStart(View view) {
        }

        @Override
        public void onAnimationEnd(View view) {
        }

        @Override
        public void onAnimationCancel(View view) {
        }
    }

    /**
     * Reports the add animation of one row to the RecyclerView; on cancel the row is put in its
     * end state.
     */
    protected class AddAnimationListener extends AnimationListener {
        private final RecyclerView.ViewHolder holder;

        public AddAnimationListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchAddStarting(holder);
        }

        @Override
        public void onAnimationCancel(View view) {
            // A cancelled add leaves the row fully visible and in place rather than stuck partway
            // through.
            resetView(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            // Detaches this listener from the view's shared animator so later animations do not
            // call it again.
            ViewCompat.animate(view).setListener(null);
            resetView(view);
            addAnimations.remove(holder);
            dispatchAddFinished(holder);
            dispatchFinishedWhenDone();
        }
    }

    /**
     * Reports the remove animation of one row; the row's view is reset for reuse afterwards.
     */
    protected class RemoveAnimationListener extends AnimationListener {
        private final RecyclerView.ViewHolder holder;

        public RemoveAnimationListener(RecyclerView.ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onAnimationStart(View view) {
            dispatchRemoveStarting(holder);
        }

        @Override
        public void onAnimationCancel(View view) {
            // A cancelled removal also puts the view back to neutral.
            resetView(view);
        }

        @Override
        public void onAnimationEnd(View view) {
            ViewCompat.animate(view).setListener(null);
            resetView(view);
            removeAnimations.remove(holder);
            dispatchRemoveFinished(holder);
            dispatchFinishedWhenDone();
        }
    }
}
