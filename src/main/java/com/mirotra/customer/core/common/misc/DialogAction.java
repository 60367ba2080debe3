package com.mirotra.customer.core.common.misc;

import android.content.DialogInterface;

import i.n.b_2;

/**
 * A dialog button: its title, an optional message, the button position, a priority, and the
 * callback run with the dialog.
 */
public class DialogAction {
    private final String title;
    private final b_2<DialogInterface> action;
    private String message;
    private int buttonIndex;
    private int priority;

    public DialogAction(String title, String message, int buttonIndex, b_2<DialogInterface> action) {
        this.title = title;
        this.message = message;
        this.buttonIndex = buttonIndex;
        this.action = action;
    }

    /**
     * Message stays null, and button index and priority stay 0 until they are set.
     */
    public DialogAction(String title, b_2<DialogInterface> action) {
        this.title = title;
        this.action = action;
    }

    public b_2<DialogInterface> getAction() {
        return action;
    }

    public int getButtonIndex() {
        return buttonIndex;
    }

    public String getTitle() {
        return title;
    }

    public int getPriority() {
        return priority;
    }

    public void setButtonIndex(int buttonIndex) {
        this.buttonIndex = buttonIndex;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getMessage() {
        return message;
    }
}
