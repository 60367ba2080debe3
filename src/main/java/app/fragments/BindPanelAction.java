/*
 * Wraps one later call to the fragment's updateModifierButtons as an rx Action0. It captures the
 * two buttons, the cart item and the label when constructed, so call() runs with exactly those
 * references.
 */
package app.fragments;

import android.widget.Button;
import android.widget.TextView;

import app.menu.model.CartItem;

import rx.functions.Action0;

public final class BindPanelAction implements Action0 {
    public final MenuItemFragment owner;
    public final Button firstButton;
    public final CartItem item;
    public final Button secondButton;
    public final TextView label;

    public BindPanelAction(MenuItemFragment owner, Button firstButton, CartItem item, Button secondButton, TextView label) {
        this.owner = owner;
        this.firstButton = firstButton;
        this.item = item;
        this.secondButton = secondButton;
        this.label = label;
    }

    @Override
    public final void call() {
        this.owner.updateModifierButtons(this.firstButton, this.item, this.secondButton, this.label);
    }
}
