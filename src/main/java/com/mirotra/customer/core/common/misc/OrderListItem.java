/*
 * Data for one row of an order list: a title, an optional subtitle and quantity, a click action
 * that receives the DialogInterface, enabled and checkable flags, and a view type whose enum
 * constant carries the row's layout resource.
 */
package com.mirotra.customer.core.common.misc;

import android.content.DialogInterface;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.functions.Action1;

public class OrderListItem {
    private final String title;
    /**
     * transient keeps the action out of Java serialization and, by default, out of Gson.
     */
    private final transient Action1<DialogInterface> action;
    /**
     * Public and true by default; callers set it directly.
     */
    public boolean enabled = true;
    public boolean checkable = true;
    private OrderItemViewType viewType;
    private String subtitle;
    /**
     * Zero unless the quantity constructor or setQuantity sets it.
     */
    private int quantity;


    public OrderListItem(String title, String subtitle, int quantity, Action1<DialogInterface> action) {
        this.title = title;
        this.subtitle = subtitle;
        this.quantity = quantity;
        this.action = action;
        // Rows built with a quantity are SIMPLE until setViewType changes them.
        this.viewType = OrderItemViewType.SIMPLE;
    }


    public Action1<DialogInterface> getAction() {
        return action;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getTitle() {
        return title;
    }

    public OrderItemViewType getViewType() {
        return viewType;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setViewType(OrderItemViewType viewType) {
        this.viewType = viewType;
    }

    /**
     * Each constant carries the layout resource id for its row kind.
     */
    public enum OrderItemViewType {
        SIMPLE(R.layout.order_li_payment_instrument_simple),
        ADDRESS(R.layout.order_li_address),
        ADD_ADDRESS(R.layout.order_li_add_address),
        HINT(R.layout.order_li_hint),
        PAYMENT_INSTRUMENT(R.layout.order_li_payment_instrument);

        public final int layoutRes;

        OrderItemViewType(int layoutRes) {
            this.layoutRes = layoutRes;
        }
    }


    /**
     * Leaves subtitle null and quantity 0.
     */
    public OrderListItem(String title, Action1<DialogInterface> action) {
        this.title = title;
        this.action = action;
        this.viewType = OrderItemViewType.SIMPLE;
    }

    public OrderListItem(String title, Action1<DialogInterface> action, OrderItemViewType viewType) {
        this.title = title;
        this.action = action;
        this.viewType = viewType;
    }

    /**
     * Subtitle can only be given through this constructor and the first one, since it has no
     * setter.
     */
    public OrderListItem(String title, String subtitle, Action1<DialogInterface> action, OrderItemViewType viewType) {
        this.title = title;
        this.subtitle = subtitle;
        this.action = action;
        this.viewType = viewType;
    }

}
