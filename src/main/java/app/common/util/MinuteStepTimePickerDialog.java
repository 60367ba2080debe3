/*
 * Replaces the minute spinner of the platform time dialog with one that steps through multiples of
 * minuteStep, and reports the chosen time itself. The base dialog gets no listener, so onClick
 * handles the positive button: it reads the hour from the picker and turns the spinner index back
 * into minutes. onCreate must run before a click, since it looks up the picker and spinner by
 * their system ids; when either is missing, the platform picker is used as it is.
 */
package app.common.util;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * A time picker whose minutes move in fixed steps (with a step of 5: 00, 05, 10, ...). The
 * listener gets the real minute value, not the index of the step. Where the platform picker has
 * no minute spinner (clock mode), the chosen minute is rounded down to its step.
 */
public class MinuteStepTimePickerDialog extends TimePickerDialog {

    /**
     * Never below 1, so the divisions by it cannot be by zero.
     */
    private final int minuteStep;
    private final int initialMinute;
    private final OnTimeSetListener listener;
    private TimePicker timePicker;
    private NumberPicker minuteSpinner;

    public MinuteStepTimePickerDialog(Context context, int minuteStep, OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
        // A null listener keeps the base class from reporting the unstepped minute; this class
        // calls the listener itself in onClick.
        super(context, null, hourOfDay, minute, is24HourView);
        this.minuteStep = Math.max(minuteStep, 1);
        this.initialMinute = minute;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The picker is part of the window only once the dialog is created.
        Resources system = Resources.getSystem();
        int pickerId = system.getIdentifier("timePicker", "id", "android");
        timePicker = pickerId != 0 ? (TimePicker) findViewById(pickerId) : null;
        if (timePicker == null) {
            return;
        }
        int minuteId = system.getIdentifier("minute", "id", "android");
        minuteSpinner = minuteId != 0 ? (NumberPicker) timePicker.findViewById(minuteId) : null;
        if (minuteSpinner == null) {
            return;
        }
        // With step 5 this gives 12 entries, 00 to 55; with step 7 it gives 8 entries, 00 to 49,
        // since 60 / 7 drops the remainder.
        int steps = 60 / minuteStep;
        String[] values = new String[steps];
        for (int i = 0; i < steps; i++) {
            values[i] = String.format("%02d", i * minuteStep);
        }
        // The old labels are dropped before the range changes, so the spinner never holds labels
        // and a range that disagree.
        minuteSpinner.setDisplayedValues(null);
        minuteSpinner.setMinValue(0);
        minuteSpinner.setMaxValue(steps - 1);
        minuteSpinner.setDisplayedValues(values);
        // The start minute is rounded down to its step: 17 with step 5 gives index 3, which shows
        // as 15.
        minuteSpinner.setValue(initialMinute / minuteStep);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && listener != null) {
            if (timePicker == null) {
                return;
            }
            // Clearing focus makes a spinner that is being typed in commit its value before it is
            // read.
            timePicker.clearFocus();
            int minute;
            if (minuteSpinner != null) {
                // Index 3 with step 5 gives minute 15.
                minute = minuteSpinner.getValue() * minuteStep;
            } else {
                minute = (timePicker.getMinute() / minuteStep) * minuteStep;
            }
            listener.onTimeSet(timePicker, timePicker.getHour(), minute);
        } else {
            super.onClick(dialog, which);
        }
    }
}
