package com.mirotra.customer.core.common.misc;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Added items slide in horizontally and fade in; removed items fade out.
 */
public class SlideAlphaItemAnimator extends BaseItemAnimator {

    /**
     * Ends at translation 0 and alpha 1, matching the left offset and zero alpha set in
     * preAnimateAddImpl.
     */
    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder item, int index) {
        b.h.k.a0 viewPropertyAnimatorCompat = b.h.k.w.d(item.itemView);
        viewPropertyAnimatorCompat.m(0.f);
        viewPropertyAnimatorCompat.a(1.0f);
        viewPropertyAnimatorCompat.f(this.getAddDuration());
        viewPropertyAnimatorCompat.g(this.interpolator);
        viewPropertyAnimatorCompat.h(new AddAnimationListener(item));
        viewPropertyAnimatorCompat.j(getAddDelay(index));
        viewPropertyAnimatorCompat.l();
    }

    /**
     * Removal only fades out; there is no slide, unlike the add animation.
     */
    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder, int index) {
        b.h.k.a0 viewPropertyAnimatorCompat = b.h.k.w.d(holder.itemView);
        viewPropertyAnimatorCompat.a(0.f);
        viewPropertyAnimatorCompat.f(this.getRemoveDuration());
        viewPropertyAnimatorCompat.g(this.interpolator);
        viewPropertyAnimatorCompat.h(new RemoveAnimationListener(holder));
        viewPropertyAnimatorCompat.j(getRemoveDelay(index));
        viewPropertyAnimatorCompat.l();
    }


    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder item) {
        View itemView = item.itemView;
        // Starts one full root view width to the left, so the row slides in from the left edge.
        itemView.setTranslationX(-itemView.getRootView().getWidth());
        item.itemView.setAlpha(0.f);
    }

}
