/*
 * Lets the user pick an order date and time, or choose the as-soon-as-possible option through a
 * switch, and reports the choice to the host's provideProfile().setOrderDate. selectedCalendar
 * holds the current choice. It starts at now and moves to a future date passed in the arguments;
 * after that, the date and time pickers and the switch change it. A pick that falls before now
 * turns the switch on instead of being kept, and turning the switch on resets the selection to
 * now. preventAsap hides the switch row and makes submitTime refuse a time that is not in the
 * future.
 */
package app.order.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.analytics.Analytics;
import app.common.utils.ApiLocator;
import app.common.util.FormatUtils;
import app.common.util.MinuteStepTimePickerDialog;
import app.common.util.ToastUtils;
import app.common.util.YearHidableDatePickerDialog;
import app.order.component.ComponentProvider;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.application.Application;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Calendar;
import java.util.Date;

public class EditOrderTimeFragment extends BaseFragment {

    private static final String TAG = "EditOrderTimeFragment";

    View asapRow;

    SwitchCompat asapSwitch;

    TextView dateText;

    TextView timeText;

    /**
     * Holds the current choice. It is created in onViewCreated and read by every picker and by
     * submitTime, so none of those can run before the view is set up.
     */
    private Calendar selectedCalendar;

    /**
     * Set from the "prevent_asap" argument; false when there are no arguments.
     */
    private boolean preventAsap;

    @Override
    protected String getLogTag() {
        return TAG;
    }

    public EditOrderTimeFragment(){

    }

    private void showDatePicker(
            Date initialDate,
            Date minDate,
            Date maxDate,
            DatePickerDialog.OnDateSetListener listener) {
        // This is the same object as selectedCalendar, so setting the initial date here also moves
        // the selection.
        final Calendar calendar = selectedCalendar;
        calendar.setTime(initialDate);
        final DatePickerDialog dialog = new YearHidableDatePickerDialog(ApiLocator.wrapWithFormatFix(getContext()),
                listener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH),
                false);
        // Either bound may be null, which leaves the picker unbounded on that side.
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTime());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTime());
        }
        // Handed to the base fragment through setDialog before it is shown.
        setDialog(dialog);
        dialog.show();
    }

    /**
     * Only turning the switch on has an effect: the selection resets to now and both texts show
     * it. Turning it off keeps the current selection and texts.
     */
    private void onAsapToggled(boolean isChecked) {
        if (isChecked) {
            Calendar cal = getNowCalendar();
            selectedCalendar = cal;
            final Date value = cal.getTime();
            dateText.setText(FormatUtils.formatDate(value));
            final Date value1 = selectedCalendar.getTime();
            timeText.setText(FormatUtils.formatTime(value1));
        }
    }

    private Calendar getNowCalendar() {
        return Application.getComponent().getOrderModel().getCalendar();
    }

    public static EditOrderTimeFragment newInstance(final Date date, String title, boolean preventAsap){
        final Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.order_f_time);
        if (date != null) {
            args.putLong("order_date", date.getTime());
        }
        args.putString("title",title);
        args.putBoolean("prevent_asap", preventAsap);
        EditOrderTimeFragment f = new EditOrderTimeFragment();
        f.setArguments(args);
        return f;
    }

    /**
     * Example with now at 12:00: a selection of 12:30 is sent as a Date, while 11:55 becomes null.
     * The null is sent on only when preventAsap is false; otherwise a toast asks for a future date
     * and nothing is sent. A selection equal to now is not before it, so it is kept.
     */
    private void submitTime() {
        Calendar now = getNowCalendar();
        Date orderDate = null;
        if(!selectedCalendar.before(now)){
            orderDate = selectedCalendar.getTime();
        }
        if (orderDate == null && preventAsap) {
            ToastUtils.showShortToast(this, R.string.all_toast_shouldBeFutureDate);
            return;
        }
        final ComponentProvider activity = (ComponentProvider) requireActivity();
        activity.provideProfile().setOrderDate(orderDate);
    }

    /**
     * The minimum date is the start of today, so today stays selectable and earlier days do not.
     */
    private void pickDate() {
        Calendar instance = getNowCalendar();
        instance.set(Calendar.HOUR_OF_DAY, instance.getMinimum(Calendar.HOUR_OF_DAY));
        instance.set(Calendar.MINUTE, instance.getMinimum(Calendar.MINUTE));
        instance.set(Calendar.SECOND, instance.getMinimum(Calendar.SECOND));
        final Date currentDate = selectedCalendar.getTime();
        showDatePicker(currentDate, instance.getTime(),null, (view, year, monthOfYear, dayOfMonth) -> {

            // Only year, month and day change; the selected hour and minute are kept.
            selectedCalendar.set(year, monthOfYear, dayOfMonth);

            Calendar now = getNowCalendar();
            // If the combined date and time has already passed, the switch is turned on and the
            // date text is not updated.
            if (selectedCalendar.before(now)) {
                asapSwitch.setChecked(true);
            } else {
                asapSwitch.setChecked(false);
                final Date value = selectedCalendar.getTime();
                dateText.setText(FormatUtils.formatDate(value));
            }
        });
    }

    private void pickTime() {
        TimePickerDialog dialog = new MinuteStepTimePickerDialog(requireContext(),5,
                (timePicker, hour, minute) -> {

            Calendar now = getNowCalendar();
            // A time can be in the past only on the same day as now. Example with now at 14:30:
            // picks of 14:25 and 13:50 turn the switch on and are discarded, while 14:30 or 15:00
            // are stored. On any other day every time is accepted.
            if (FormatUtils.isSameDay(selectedCalendar, now)) {
                if (hour < now.get(Calendar.HOUR_OF_DAY)
                        || hour == now.get(Calendar.HOUR_OF_DAY) && minute < now.get(Calendar.MINUTE)) {
                    asapSwitch.setChecked(true);
                    return;
                }
            }
            // A valid pick turns the switch off before the hour and minute are stored, so
            // onAsapToggled cannot overwrite the pick.
            asapSwitch.setChecked(false);
            selectedCalendar.set(Calendar.HOUR_OF_DAY, hour);
            selectedCalendar.set(Calendar.MINUTE, minute);
            final Date value = selectedCalendar.getTime();
            timeText.setText(FormatUtils.formatTime(value));
        }, selectedCalendar.get(Calendar.HOUR_OF_DAY),
                selectedCalendar.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getContext()));
        setDialog(dialog);
        dialog.show();
    }

    @Override
    protected void onViewReady(View v) {
        dateText = findView(R.id.order_date);

        timeText = findView(R.id.order_time);

        asapSwitch = findView(R.id.order_asapSwitch);

        asapRow = findView(R.id.order_asapRow);

        setOnClickListener(R.id.order_date, (view) -> {
            pickDate();
        });

        setOnClickListener(R.id.order_time, (view) -> {
            pickTime();
        });

        // Tapping the row toggles the switch, which goes through the same change listener as
        // touching the switch itself.
        setOnClickListener(R.id.order_asapRow, (view) -> {
            asapSwitch.setChecked(!asapSwitch.isChecked());
        });

        setOnClickListener(R.id.order_timeDone, (view) -> {
            submitTime();
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Analytics.logPageStart("mirotra.customer.order.deliveryTime");
        Bundle arguments = getArguments();
        boolean asap = true;
        selectedCalendar = getNowCalendar();

        if (arguments != null) {
            // getLong returns 0 when no date was passed, so the check also tests whether a date is
            // present. A date that is not after now is ignored and the switch stays on.
            long dateValue = arguments.getLong("order_date");
            if (dateValue > 0) {
                Date orderDate = new Date(dateValue);
                if (orderDate.after(selectedCalendar.getTime())) {
                    selectedCalendar.setTime(orderDate);
                    asap = false;
                }

            }
            String titleValue = arguments.getString("title");
            if (!TextUtils.isEmpty(titleValue)) {
                requireActivity().setTitle(titleValue);
            } else {
                requireActivity().setTitle(R.string.edit_time_default_title);
            }
            preventAsap = arguments.getBoolean("prevent_asap");
        }
        final Date currentDate = selectedCalendar.getTime();
        dateText.setText(FormatUtils.formatDate(currentDate));

        final Date currentTime = selectedCalendar.getTime();
        timeText.setText(FormatUtils.formatTime(currentTime));

        // The listener is attached before the initial setChecked, so the initial state goes
        // through onAsapToggled whenever it changes the switch.
        asapSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            onAsapToggled(isChecked);
        });
        asapSwitch.setChecked(asap);
        asapRow.setVisibility(preventAsap ? View.GONE : View.VISIBLE);
    }
}
