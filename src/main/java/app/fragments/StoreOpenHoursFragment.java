/*
 * Builds a store's weekly opening-hours list from the parent's store stream. bindOpenHours groups
 * the general hours, and each service type's hours, by weekday, after merging intervals and
 * splitting overnight ones. It then walks the week from the locale's first weekday and, for each
 * day, adds a header and, through addDayHours, one general row plus one row per service type with
 * hours that day. Each row shows formatted hours and an open or closed icon computed for the
 * current moment in the store's time zone. A hint is appended when device and store raw offsets
 * differ, and the loading controller then switches to content.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;

import app.common.util.FormatUtils;
import app.common.util.LoadingController;
import app.store.status.StoreStatusSource;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.store.network.model.DateRange;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import rx.android.schedulers.AndroidSchedulers;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import rx.schedulers.Schedulers;

public class StoreOpenHoursFragment extends BaseFragment {

    private TextView errorLabel;

    private LoadingController stateManager;

    /**
     * The parent fragment must implement StoreStatusSource, or this cast throws
     * ClassCastException.
     */
    private StoreStatusSource getHostFragment() {
        return (StoreStatusSource) getParentFragment();
    }

    /**
     * Inflates with attachToRoot false so the row gets the parent's layout params, then adds it
     * once; the service-type label is set only when serviceType is non-null.
     */
    private void addHoursRow(LinearLayout layout, LayoutInflater inflater, List<DateRange> intervals, boolean isOpened, String serviceType) {
        View view = inflater.inflate(R.layout.store_li_hours, layout, false);

        TextView text = (TextView) view.findViewById(android.R.id.title);
        ImageView icon = view.findViewById(R.id.open_status);
        icon.setImageResource(isOpened ? R.drawable.ic_status_open : R.drawable.ic_status_closed);
        text.setText(FormatUtils.formatAllHours(intervals));
        if (serviceType != null) {
            ((TextView)view.findViewById(R.id.service_type)).setText(serviceType);
        }
        layout.addView(view);

    }

    /**
     * Only today's header gets the subtitle; other headers keep the subtitle as inflated.
     */
    private void addDayHeader(LinearLayout layout, LayoutInflater inflater, boolean isToday, String day) {
        View view = inflater.inflate(R.layout.common_li_title_detail_header, layout, false);
        ((TextView) view.findViewById(android.R.id.title)).setText(day);
        if (isToday)
            ((TextView) view.findViewById(R.id.subtitle)).setText(R.string.today);
        layout.addView(view);
    }

    /**
     * i is a Calendar day-of-week value (1 = Sunday to 7 = Saturday). The first loop only checks
     * whether any service type has hours on this day; if so, the general row is labelled with the
     * opened-tab string to set it apart from the typed rows that follow.
     */
    private void addDayHours(final LinearLayout layout, LayoutInflater inflater, int i, TimeZone timeZone, SparseArrayCompat<List<DateRange>> mainByDay, SparseArrayCompat<SparseArrayCompat<List<DateRange>>> byType) {
        boolean hasIntervals = false;
        OrderDto.OrderType[] values = OrderDto.OrderType.values();
        int length = values.length;

        for(int a = 0; a < length; ++a) {
            OrderDto.OrderType type = values[a];
            SparseArrayCompat<List<DateRange>> intervals = byType.get(type.id);
            List<DateRange> dayIntervals = intervals != null ? intervals.get(i) : null;
            if (dayIntervals != null && !dayIntervals.isEmpty()) {
                hasIntervals = true;
                break;
            }
        }

        // One timestamp is shared by all of this day's rows so their open states are judged at the
        // same moment.
        Date now = new Date();
        // Add first row -- default
        List<DateRange> dayIntervals = mainByDay.get(i);
        String label = hasIntervals ? this.getResources().getString(R.string.store_opened_tab) : null;
        this.addHoursRow(layout, inflater, dayIntervals, FormatUtils.isOpenAt(now, timeZone, dayIntervals, true, null), label);

        // then by service types
        for (OrderDto.OrderType type : OrderDto.OrderType.values()) {
            // Types appear in enum order; a type with no entry, or no intervals on this day, adds
            // no row.
            SparseArrayCompat<List<DateRange>> intervalsByday = byType.get(type.id);
            dayIntervals = intervalsByday != null ? intervalsByday.get(i) : null;
            if (dayIntervals != null && !dayIntervals.isEmpty()) {
                this.addHoursRow(layout, inflater, dayIntervals, FormatUtils.isOpenAt(now, timeZone, dayIntervals, true, null), this.getResources().getString(type.nameRes));
            }
        }

    }

    public static StoreOpenHoursFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putInt("layoutIdArg", R.layout.restaurants_f_open_hours);

        StoreOpenHoursFragment fragment = new StoreOpenHoursFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void bindOpenHours(View view, StoreDetails store) {

        final LinearLayout layout = view.findViewById(R.id.content_ui);
        final LayoutInflater inflater = getActivity().getLayoutInflater();
        // getWeekdays returns eight entries, with index 0 empty and 1 to 7 matching the Calendar
        // day constants, so dayNames.get(i) can take a Calendar day directly.
        final List<String> dayNames = Arrays.asList(new DateFormatSymbols().getWeekdays());
        final Calendar calendar = Calendar.getInstance();

        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
        int firstDayOfWeek = calendar.getFirstDayOfWeek();

        // Buckets per-service-type ranges by service type id; ranges without a type are dropped,
        // and a null list leaves the buckets empty.
        SparseArrayCompat<List<DateRange>> byServiceType = new SparseArrayCompat<>();
        if (store.openHoursByServiceType != null) {
            for (DateRange range : store.openHoursByServiceType) {
                if (range.serviceType == null)
                    continue;

                List<DateRange> ranges = byServiceType.get(range.serviceType.id);

                if (ranges == null) {
                    ranges = new ArrayList<>();

                    byServiceType.put(range.serviceType.id, ranges);
                }

                ranges.add(range);
            }
        }

        // Merges general hours, splits overnight intervals, then groups by weekday, giving a map
        // from day-of-week to interval lists.
        SparseArrayCompat<List<DateRange>> mainByDay =
                FormatUtils.groupByWeekday(
                        FormatUtils.splitOvernightIntervals(
                                FormatUtils.mergeIntervals(store.openHours)));


        // Service type id mapped to a day-of-week to intervals map, built with the same pipeline
        // as the general hours.
        SparseArrayCompat<SparseArrayCompat<List<DateRange>>> byServiceTypeDay = new SparseArrayCompat<>();

        for (int i = 0; i < byServiceType.size(); ++i) {
            int key = byServiceType.keyAt(i);
            List<DateRange> intervals = byServiceType.valueAt(i);

            SparseArrayCompat<List<DateRange>> dayToInterval = FormatUtils.groupByWeekday(
                    FormatUtils.splitOvernightIntervals(FormatUtils.mergeIntervals(intervals))
            );

            byServiceTypeDay.put(key, dayToInterval);
        }

        // Two loops cover the week starting at the locale's first day. With firstDayOfWeek 2
        // (Monday), the first loop covers 2 to 7 and the second covers 1, so Sunday comes last;
        // with 1, the second loop is empty.
        for (int i = firstDayOfWeek; i < dayNames.size(); ++i) {
            addDayHeader(layout, inflater, i == currentDay, dayNames.get(i));
            addDayHours(layout, inflater, i, store.getTimeZone(), mainByDay, byServiceTypeDay);
        }

        for (int i = 1; i < firstDayOfWeek; ++i) {
            addDayHeader(layout, inflater, i == currentDay, dayNames.get(i));
            addDayHours(layout, inflater, i, store.getTimeZone(), mainByDay, byServiceTypeDay);
        }

        // Compares only raw offsets, without daylight saving, between the device zone and a zone
        // built from the store's GMT offset; a difference appends the timezone_not_same_hint text
        // below the list.
        TimeZone deviceTimeZone = TimeZone.getDefault();
        int dstDevice = deviceTimeZone.getRawOffset();

        TimeZone internetTimeZone = TimeZone.getTimeZone(FormatUtils.formatGmtOffset(store.timeZone));
        int dstCloud = internetTimeZone.getRawOffset();
        if(dstDevice != dstCloud){
            TextView timeHintView = new TextView(getContext());
            timeHintView.setTextAppearance(getContext(), R.style.TextAppearance_Default_Light_XXSmall);
            timeHintView.setText(R.string.timezone_not_same_hint);
            timeHintView.setPadding(0, getResources().getDimensionPixelOffset(R.dimen.padding_small), 0, 0);

            layout.addView(timeHintView);
        }
        stateManager.showContent();
    }

    @Override
    protected void onViewReady(View view) {
        errorLabel = (TextView) findView(R.id.error_label);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Maps the four layout containers to the loading, content, error and empty states with
        // fade animations.
        stateManager = new LoadingController.StateLayoutBuilder().setLoadingView(view.findViewById(R.id.loading_ui))
                .setContentView(view.findViewById(R.id.content_ui))
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in)
                .setOutAnimation(R.anim.new_fade_out)
                .build();

        // Each emitted store runs bindOpenHours on the main thread after subscribing on the
        // computation scheduler; errors are printed, then shown in the error view.
        viewDisposables.add(getHostFragment().observeStore()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(store -> bindOpenHours(view, store), e -> {
                    e.printStackTrace();
                    errorLabel.setText(ApiHelper.toErrorMessageForFragment(e, this).getMessage());
                    stateManager.showError();
                }));
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    private static final String TAG = "StoreOpenHoursFragment";
}
