/*
 * Item animator in which preAnimateAddImpl places a new row in its start state and animateAddImpl
 * returns it to rest. Durations, index-based delays, the interpolator and completion listeners are
 * taken from the base animator.
 */
package com.mirotra.customer.core.common.misc;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Added items slide in horizontally and fade in; removed items fade out.
 */
public class SlideAlphaItemAnimator extends BaseItemAnimator {

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder item, int index) {
        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(item.itemView);
        // Both properties animate together over the same duration, so the row slides and fades in
        // at once.
        viewPropertyAnimatorCompat.translationX(0.f);
        viewPropertyAnimatorCompat.alpha(1.0f);
        viewPropertyAnimatorCompat.setDuration(this.getAddDuration());
        viewPropertyAnimatorCompat.setInterpolator(this.interpolator);
        viewPropertyAnimatorCompat.setListener(new AddAnimationListener(item));
        viewPropertyAnimatorCompat.setStartDelay(getAddDelay(index));
        viewPropertyAnimatorCompat.start();
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder, int index) {
        ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(holder.itemView);
        // Only alpha changes on removal, so the row fades out in place without moving.
        viewPropertyAnimatorCompat.alpha(0.f);
        viewPropertyAnimatorCompat.setDuration(this.getRemoveDuration());
        viewPropertyAnimatorCompat.setInterpolator(this.interpolator);
        viewPropertyAnimatorCompat.setListener(new RemoveAnimationListener(holder));
        viewPropertyAnimatorCompat.setStartDelay(getRemoveDelay(index));
        viewPropertyAnimatorCompat.start();
    }


    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder item) {
        View itemView = item.itemView;
        // Starts one root-view width to the left, e.g. -1080 px on a 1080 px wide window, so the
        // row enters from the left edge.
        itemView.setTranslationX(-itemView.getRootView().getWidth());
        item.itemView.setAlpha(0.f);
    }

}
