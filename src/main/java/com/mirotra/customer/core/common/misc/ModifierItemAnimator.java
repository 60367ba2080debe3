/*
 * Chooses per row, from its view type, between fading and sliding for a RecyclerView item
 * animator. preAnimateAddImpl puts an added row in its start state and animateAddImpl animates it
 * back, so the two must change the same property for each type. Removal animates away on that same
 * property. Durations, index-based delays, the interpolator and completion listeners all come from
 * the base animator.
 */
package com.mirotra.customer.core.common.misc;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.adapter.ModifierAdapter;

/**
 * Modifier group rows fade in and out, other rows slide horizontally.
 */
public class ModifierItemAnimator extends BaseItemAnimator {

    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder item, int index) {
        // The view type id is mapped back to the modifier adapter's item types, and only
        // ITEM_MODIFIER_GROUP fades.
        ModifierAdapter.ModifierItemType type = ModifierAdapter.ModifierItemType.getById(item.getItemViewType());
        if (type == ModifierAdapter.ModifierItemType.ITEM_MODIFIER_GROUP) {
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(item.itemView);
            // Only alpha is animated here, matching the alpha 0 start set in preAnimateAddImpl.
            viewPropertyAnimatorCompat.alpha(1.0f);
            viewPropertyAnimatorCompat.setDuration(this.getAddDuration());
            viewPropertyAnimatorCompat.setInterpolator(this.interpolator);
            viewPropertyAnimatorCompat.setListener(new AddAnimationListener(item));
            // The start delay is taken from the base animator for this row's index.
            viewPropertyAnimatorCompat.setStartDelay(getAddDelay(index));
            viewPropertyAnimatorCompat.start();
        } else {
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(item.itemView);
            // Slides back from the offset set in preAnimateAddImpl to the normal position.
            viewPropertyAnimatorCompat.translationX(0.f);
            viewPropertyAnimatorCompat.setDuration(this.getAddDuration());
            viewPropertyAnimatorCompat.setInterpolator(this.interpolator);
            viewPropertyAnimatorCompat.setListener(new AddAnimationListener(item));
            viewPropertyAnimatorCompat.setStartDelay(getAddDelay(index));
            viewPropertyAnimatorCompat.start();

        }
    }

    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder, int index) {
        ModifierAdapter.ModifierItemType type = ModifierAdapter.ModifierItemType.getById(holder.getItemViewType());
        if (type == ModifierAdapter.ModifierItemType.ITEM_MODIFIER_GROUP) {
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(holder.itemView);
            viewPropertyAnimatorCompat.alpha(0.f);
            viewPropertyAnimatorCompat.setDuration(this.getRemoveDuration());
            viewPropertyAnimatorCompat.setInterpolator(this.interpolator);
            viewPropertyAnimatorCompat.setListener(new RemoveAnimationListener(holder));
            viewPropertyAnimatorCompat.setStartDelay(getRemoveDelay(index));
            viewPropertyAnimatorCompat.start();
        } else {
            ViewPropertyAnimatorCompat viewPropertyAnimatorCompat = ViewCompat.animate(holder.itemView);
            // Moves the row one root-view width to the left, e.g. to -1080 px on a 1080 px wide
            // window, so it leaves on the left while added rows arrive from the right.
            viewPropertyAnimatorCompat.translationX(-1*holder.itemView.getRootView().getWidth());
            viewPropertyAnimatorCompat.setDuration(this.getRemoveDuration());
            viewPropertyAnimatorCompat.setInterpolator(this.interpolator);
            viewPropertyAnimatorCompat.setListener(new RemoveAnimationListener(holder));
            viewPropertyAnimatorCompat.setStartDelay(getRemoveDelay(index));
            viewPropertyAnimatorCompat.start();

        }
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder item) {
        ModifierAdapter.ModifierItemType type = ModifierAdapter.ModifierItemType.getById(item.getItemViewType());
        if (type == ModifierAdapter.ModifierItemType.ITEM_MODIFIER_GROUP) {
            ViewCompat.setAlpha(item.itemView, 0.f);
        } else {
            // Starts one root-view width to the right, off screen (e.g. +1080 px for a 1080 px
            // window); animateAddImpl then slides it to 0.
            ViewCompat.setTranslationX(item.itemView, item.itemView.getRootView().getWidth());
        }
    }

}
