/*
 * Lets the user set an order date and time or choose "as soon as possible", keeping the choice in
 * one Calendar field that the date dialog, the time dialog, the ASAP switch and the confirm action
 * all read and change. onViewCreated seeds that calendar from the Gson-encoded "date" argument, or
 * from now() with the switch on when the argument is missing or not in the future. A date or time
 * earlier than now is not accepted; the switch is turned on instead, and onAsapToggled resets the
 * calendar to now. confirmTime reports null for a calendar before now, or the chosen Date, to the
 * menu presenter of a StoreMenuComponent host.
 */
package app.onboarding.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import app.common.utils.ApiLocator;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.MinuteStepTimePickerDialog;
import app.common.util.YearHidableDatePickerDialog;
import app.store.menu.StoreMenuComponent;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Calendar;
import java.util.Date;

public class EditTimeFragment extends BaseFragment {

    private static final String TAG = "EditTimeFragment";

    /**
     * Bound in onViewReady and shows the calendar's date, so it must be updated whenever the
     * calendar changes.
     */
    TextView dateView;

    TextView timeView;

    SwitchCompat asapSwitch;

    /**
     * The single source of the chosen moment; pickDate, pickTime, onAsapToggled and confirmTime
     * all work on this instance.
     */
    private Calendar calendar;

    private Toolbar toolbar;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private void pickDate() {

        // Today at midnight, passed as the picker's lower bound so earlier days cannot be
        // selected; milliseconds are left as now() returned them.
        Calendar min = now();

        min.set(Calendar.HOUR_OF_DAY, min.getMinimum(Calendar.HOUR_OF_DAY));
        min.set(Calendar.MINUTE, min.getMinimum(Calendar.MINUTE));
        min.set(Calendar.SECOND, min.getMinimum(Calendar.SECOND));

        showDatePicker(calendar.getTime(), min.getTime(), null,
                (datePicker, year, month, dayOfMonth) -> {
                    // Only year, month and day change, so the hour and minute already chosen
                    // survive, e.g. 18:30 on the 5th becomes 18:30 on the 7th.
                    calendar.set(year, month, dayOfMonth);

                    Calendar now = now();
                    // Today's date combined with an hour already past still lands here and falls
                    // back to ASAP.
                    if (calendar.before(now)) {
                        asapSwitch.setChecked(true);
                    } else {
                        asapSwitch.setChecked(false);
                        dateView.setText(FormatUtils.formatMediumDate(calendar.getTime()));
                    }
                });
    }

    private void pickTime() {

        TimePickerDialog timeDialog =
                new MinuteStepTimePickerDialog(
                        requireContext(),
                        5,
                        (view, hours, minutes) -> {
                            Calendar now = now();
                            boolean clearCheaked;
                            // The clock is compared with now only when the calendar is on today.
                            // With now at 14:20, picking 14:15 today turns ASAP on, while 14:20 is
                            // accepted; on any later day every time is accepted.
                            if (FormatUtils.isSameDay(calendar, now)) {
                                if (hours < now.get(Calendar.HOUR_OF_DAY)
                                        || hours == now.get(Calendar.HOUR_OF_DAY)
                                                && minutes < now.get(Calendar.MINUTE)) {
                                    clearCheaked = true;
                                } else {
                                    clearCheaked = false;
                                }
                            } else {
                                clearCheaked = false;
                            }
                            if (clearCheaked) {
                                asapSwitch.setChecked(true);
                            } else {
                                asapSwitch.setChecked(false);
                                // Seconds are left untouched; only hour and minute take the picked
                                // values.
                                calendar.set(Calendar.HOUR_OF_DAY, hours);
                                calendar.set(Calendar.MINUTE, minutes);
                                timeView.setText(FormatUtils.formatTimeOfDay(calendar.getTime()));
                            }
                        },
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        DateFormat.is24HourFormat(getContext()));

        setDialog(timeDialog);
        timeDialog.show();
    }

    private void showDatePicker(
            Date value, Date minDate, Date maxDate, DatePickerDialog.OnDateSetListener callback) {

        // Overwrites the shared calendar with value; pickDate passes the calendar's own time, so
        // the fields read below are the current choice.
        calendar.setTime(value);

        DatePickerDialog dialog =
                new YearHidableDatePickerDialog(
                        ApiLocator.wrapWithFormatFix(getContext()),
                        callback,
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH),
                        false);

        // A null bound leaves that side of the picker open; pickDate always passes null for the
        // maximum.
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }

        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }

        setDialog(dialog);
        dialog.show();
    }

    /**
     * Turning the switch off keeps the calendar as it is, so the labels still show the last time
     * until the user picks a new one.
     */
    private void onAsapToggled(boolean isChecked) {

        if (isChecked) {
            calendar = now();
            dateView.setText(FormatUtils.formatMediumDate(calendar.getTime()));
            timeView.setText(FormatUtils.formatTimeOfDay(calendar.getTime()));
        }
    }

    private Calendar now() {
        return Application.getComponent().getOrderModel().getCalendar();
    }

    /**
     * Returns null unless the host activity is a StoreMenuComponent, in which case confirmTime
     * reports nothing.
     */
    private OnTimeChosenListener findCallback() {
        FragmentActivity activity = getActivity();
        if (activity instanceof StoreMenuComponent) {
            return ((StoreMenuComponent) activity).getMenuPresenter();
        }
        return null;
    }

    public static EditTimeFragment newInstance(Date date, String toolbarTitle) {
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.common_f_time);
        // The date travels as a Gson JSON string and is read back with the same Gson in
        // onViewCreated.
        args.putString("date", JsonUtils.getGson().toJson(date));
        args.putString("title", toolbarTitle);
        EditTimeFragment f = new EditTimeFragment();
        f.setArguments(args);
        return f;
    }

    private void confirmTime() {

        Calendar now = now();

        // Any calendar already in the past, including one left over from ASAP, is reported as
        // null.
        Date chosenDate = (calendar.before(now)) ? null : calendar.getTime();

        OnTimeChosenListener callback = findCallback();
        if (callback != null) {
            callback.onTimeChosen(chosenDate);
        }
    }

    @Override
    protected void onViewReady(View view) {

        dateView = (TextView) findView(R.id.order_date);
        timeView = (TextView) findView(R.id.order_time);
        asapSwitch = (SwitchCompat) findView(R.id.order_asapSwitch);
        toolbar = (Toolbar) findView(R.id.app_toolbar);

        // The ASAP row flips the switch; its change listener is only attached later in
        // onViewCreated.
        setOnClickListener(R.id.order_date, v -> pickDate());
        setOnClickListener(R.id.order_time, v -> pickTime());
        setOnClickListener(R.id.order_asapRow, v -> asapSwitch.setChecked(!asapSwitch.isChecked()));
        setOnClickListener(R.id.order_timeDone, v -> confirmTime());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle b = getArguments();

        boolean asap;
        String title;
        Date date;

        // Seeded with now so that a missing, null or past date leaves the calendar on the current
        // time.
        calendar = now();

        if (b != null) {
            String dateString = b.getString("date");
            date = JsonUtils.getGson().fromJson(dateString, Date.class);
            title = b.getString("title");
            asap = false;

            if (!TextUtils.isEmpty(title)) {
                toolbar.setTitle(title);
            } else {
                toolbar.setTitle(R.string.edit_time_default_title);
            }

            // The passed date must be strictly later than now; an equal or earlier one selects
            // ASAP.
            if (date != null && date.after(calendar.getTime())) {
                calendar.setTime(date);
            } else {
                asap = true;
            }
        } else {
            asap = true;
        }

        toolbar.setNavigationIcon(
                DrawableHelper.tintDrawableResource(
                        R.drawable.ic_clear_black_24dp, R.color.icon_color_primary));
        toolbar.setNavigationOnClickListener(v -> requireActivity().onBackPressed());

        dateView.setText(FormatUtils.formatMediumDate(calendar.getTime()));
        timeView.setText(FormatUtils.formatTimeOfDay(calendar.getTime()));

        // The listener is attached before setChecked, so an initial ASAP value runs onAsapToggled
        // and resets the calendar to now.
        asapSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onAsapToggled(isChecked));
        asapSwitch.setChecked(asap);
    }

    /**
     * Implemented by the host's menu presenter; receives null for ASAP or the chosen order time.
     */
    public interface OnTimeChosenListener {

        void onTimeChosen(Date orderTime);
    }
}
