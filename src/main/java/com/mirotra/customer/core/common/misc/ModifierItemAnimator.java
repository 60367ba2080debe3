package com.mirotra.customer.core.common.misc;

import androidx.recyclerview.widget.RecyclerView;

import app.cart.adapter.ModifierAdapter;

/**
 * Modifier group rows fade in and out, other rows slide horizontally.
 */
public class ModifierItemAnimator extends BaseItemAnimator {

    /**
     * Group rows fade in from the zero alpha set in preAnimateAddImpl; other rows slide back to
     * translation 0 from the root view's width, so the start state and this end state must change
     * together.
     */
    @Override
    protected void animateAddImpl(RecyclerView.ViewHolder item, int index) {
        ModifierAdapter.ModifierItemType type = ModifierAdapter.ModifierItemType.getById(item.getItemViewType());
        if (type == ModifierAdapter.ModifierItemType.ITEM_MODIFIER_GROUP) {
            // Animates alpha up to 1 over the add duration, delayed by the row's index so rows
            // appear one after another.
            b.h.k.a0 viewPropertyAnimatorCompat = b.h.k.w.d(item.itemView);
            viewPropertyAnimatorCompat.a(1.0f);
            viewPropertyAnimatorCompat.f(this.getAddDuration());
            viewPropertyAnimatorCompat.g(this.interpolator);
            viewPropertyAnimatorCompat.h(new AddAnimationListener(item));
            viewPropertyAnimatorCompat.j(getAddDelay(index));
            viewPropertyAnimatorCompat.l();
        } else {
            b.h.k.a0 viewPropertyAnimatorCompat = b.h.k.w.d(item.itemView);
            // Brings the row back to its laid-out position from the off-screen offset set before
            // the add.
            viewPropertyAnimatorCompat.m(0.f);
            viewPropertyAnimatorCompat.f(this.getAddDuration());
            viewPropertyAnimatorCompat.g(this.interpolator);
            viewPropertyAnimatorCompat.h(new AddAnimationListener(item));
            viewPropertyAnimatorCompat.j(getAddDelay(index));
            viewPropertyAnimatorCompat.l();

        }
    }

    /**
     * Group rows fade out; other rows slide left by the full root view width, so they leave the
     * screen whatever their own width.
     */
    @Override
    protected void animateRemoveImpl(RecyclerView.ViewHolder holder, int index) {
        ModifierAdapter.ModifierItemType type = ModifierAdapter.ModifierItemType.getById(holder.getItemViewType());
        if (type == ModifierAdapter.ModifierItemType.ITEM_MODIFIER_GROUP) {
            b.h.k.a0 viewPropertyAnimatorCompat = b.h.k.w.d(holder.itemView);
            viewPropertyAnimatorCompat.a(0.f);
            viewPropertyAnimatorCompat.f(this.getRemoveDuration());
            viewPropertyAnimatorCompat.g(this.interpolator);
            viewPropertyAnimatorCompat.h(new RemoveAnimationListener(holder));
            viewPropertyAnimatorCompat.j(getRemoveDelay(index));
            viewPropertyAnimatorCompat.l();
        } else {
            b.h.k.a0 viewPropertyAnimatorCompat = b.h.k.w.d(holder.itemView);
            // Negative offset moves the row out to the left, while added rows enter from the
            // right.
            viewPropertyAnimatorCompat.m(-1*holder.itemView.getRootView().getWidth());
            viewPropertyAnimatorCompat.f(this.getRemoveDuration());
            viewPropertyAnimatorCompat.g(this.interpolator);
            viewPropertyAnimatorCompat.h(new RemoveAnimationListener(holder));
            viewPropertyAnimatorCompat.j(getRemoveDelay(index));
            viewPropertyAnimatorCompat.l();

        }
    }

    /**
     * Sets the start state before the add animation runs; without it the row would be drawn in
     * place first and then jump.
     */
    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder item) {
        ModifierAdapter.ModifierItemType type = ModifierAdapter.ModifierItemType.getById(item.getItemViewType());
        if (type == ModifierAdapter.ModifierItemType.ITEM_MODIFIER_GROUP) {
            b.h.k.w.v0(item.itemView, 0.f);
        } else {
            b.h.k.w.S0(item.itemView, item.itemView.getRootView().getWidth());
        }
    }

}
