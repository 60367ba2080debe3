/*
 * Describes one dialog button: its title, the action run with the dialog, an optional message, a
 * button index and a priority. Title and action are fixed at construction; index and priority can
 * be changed later through setters.
 */
package com.mirotra.customer.core.common.misc;

import android.content.DialogInterface;

import rx.functions.Action1;

public class DialogAction {
    private final String title;
    private final Action1<DialogInterface> action;
    private String message;
    private int buttonIndex;
    /**
     * Starts at 0 with either constructor; only setPriority changes it.
     */
    private int priority;

    public DialogAction(String title, String message, int buttonIndex, Action1<DialogInterface> action) {
        this.title = title;
        this.message = message;
        this.buttonIndex = buttonIndex;
        this.action = action;
    }

    /**
     * Leaves message null and buttonIndex at 0.
     */
    public DialogAction(String title, Action1<DialogInterface> action) {
        this.title = title;
        this.action = action;
    }

    public Action1<DialogInterface> getAction() {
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
