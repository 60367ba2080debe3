/*
 * Extends the platform date dialog so it can hide its year controls. The year views are looked up
 * by platform id names, since the picker's layout belongs to the platform. A name the device lacks
 * resolves to 0 and is skipped, and a view that is absent from the current picker layout is left
 * alone.
 */
package app.common.util;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * A date picker that can hide its year, for dates such as a birthday where only day and month
 * are asked; the listener still gets the year the dialog was opened with.
 */
public class YearHidableDatePickerDialog extends DatePickerDialog {

    private static final String[] YEAR_VIEW_IDS = {"year", "date_picker_header_year"};

    private final boolean hideYear;

    public YearHidableDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth, boolean hideYear) {
        super(context, listener, year, month, dayOfMonth);
        this.hideYear = hideYear;
        if (hideYear) {
            // The picker exists once the base constructor returns, so the year views can be hidden
            // here, before the dialog is shown.
            hideYearViews(getDatePicker());
        }
    }

    public boolean isYearHidden() {
        return hideYear;
    }

    private static void hideYearViews(DatePicker picker) {
        Resources system = Resources.getSystem();
        for (String name : YEAR_VIEW_IDS) {
            int id = system.getIdentifier(name, "id", "android");
            if (id == 0) {
                continue;
            }
            View yearView = picker.findViewById(id);
            if (yearView != null) {
                yearView.setVisibility(View.GONE);
            }
        }
    }
}
