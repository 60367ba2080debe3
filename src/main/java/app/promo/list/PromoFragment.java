/*
 * Loads one promo through an injected PromoLoader and renders it as a details screen with a flier
 * image, texts, valid dates and a weekly timetable. The fragment acts as the loader's view.
 * onCreate builds a Dagger component from this fragment and the promo id in the arguments, and
 * onViewCreated prepares a LoadingController and asks the loader to refresh. The loader then calls
 * back showProgress, showPromo or showError. In multi-tenant mode a tenant row lets the user apply
 * the promo, after which finishApply returns to the main screen, and the timetable lists only days
 * that have time periods, starting from the locale's first day of the week.
 */
package app.promo.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import javax.inject.Inject;

import androidx.collection.SparseArrayCompat;

import app.ui.base2.BaseFragment;
import app.common.util.LoadingController;
import app.common.util.ImageLoader;
import app.common.util.FormatUtils;
import app.common.util.ActivityLauncher;
import promo.inject.component.PromoDetailsInjector;
import promo.inject.component.PromoMembersInjector;
import promo.inject.module.PromoLoaderModule;
import promo.loader.PromoLoader;
import promo.loader.view.PromoLoaderView;
import app.common.utils.ApiLocator;
import app.analytics.Analytics;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.promo.network.model.PromoAward;
import com.mirotra.customer.core.store.network.model.DateRange;
import com.mirotra.customer.core.store.network.model.Image;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * displays promo details by promo id
 */
public class PromoFragment extends BaseFragment implements PromoLoaderView {
	private final static String TAG = "PromoFragment";

	@Override
	protected String getLogTag() {
		return "PromoFragment";
	}

	/**
	 * Set by the Dagger component in onCreate through PromoFragmentMembersInjector, and null until
	 * then.
	 */
	@Inject
	PromoLoader presenter;
	private PromoAward promo;

	private ImageView flierView;
	private TextView titleView;
	private TextView detailsView;
	private TextView awardTypeNameView;
	private TextView awardTypeDescriptionView;
	private TextView timePeriodTitleView;
	private TextView validDatesView;
	private LinearLayout timeTableLayout;
	private FrameLayout tenantRow;

	private TextView errorLabel;
	private LoadingController stateController;

	/**
	 * Built at most once per instance; when a component already exists, a later onCreate reuses it
	 * instead of building a new module.
	 */
	private PromoMembersInjector component;

	/**
	 * Stores the promo id under promo_id, which onCreate passes to PromoLoaderModule.
	 */
	public static Fragment newInstance(String id) {
		Bundle arguments = new Bundle();
		arguments.putInt("layoutIdArg", R.layout.promo_f);
		arguments.putString("promo_id", id);
		Fragment fragment = new PromoFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Creates the screen without a promo_id, so onCreate hands a null id to PromoLoaderModule.
	 */
	public static PromoFragment newEmptyInstance() {
		Bundle arguments = new Bundle();
		arguments.putInt("layoutIdArg", R.layout.promo_f);

		PromoFragment fragment = new PromoFragment();
		fragment.setArguments(arguments);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		// Both missing arguments and a missing key give a null id.
		String promoId = arguments != null ? arguments.getString("promo_id") : null;

		if (component == null) {
			component = PromoDetailsInjector.builder()
					.setModule(new PromoLoaderModule(this, promoId))
					.build();
		}
		// Injection must happen before onViewCreated, which calls presenter.refresh().
		component.inject(this);
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);
		// The state controller must exist before presenter.refresh(), because the loader's
		// callbacks showProgress, showPromo and showError all use it.
		stateController = new LoadingController.StateLayoutBuilder()
				.setLoadingView(root.findViewById(R.id.loading_ui))
				.setContentView(root.findViewById(R.id.content_ui))
				.setErrorView(root.findViewById(R.id.error_ui))
				.setInAnimation(R.anim.new_fade_in)
				.setOutAnimation(R.anim.new_fade_out)
				.build();

		Analytics.logPageStart("mirotra.customer.promo.details");

		presenter.refresh();
	}

	@Override
	protected void onViewReady(View view) {
		if (ApiLocator.isMultiTenant()) {
			// Only in multi-tenant setups is the tenant row clickable; tapping it asks the
			// presenter to apply the promo, and finishApply runs when that completes. In
			// single-tenant mode showPromo hides the row.
			setOnClickListener(R.id.promo_tenantRow, v -> presenter.applyPromo());
		}

		// showPromo and showError read these view fields when the loader delivers a result.
		flierView = (ImageView) findView(R.id.promo_flier);
		titleView = (TextView) findView(R.id.promo_title);
		detailsView = (TextView) findView(R.id.promo_details);
		awardTypeNameView = (TextView) findView(R.id.promo_awardTypeName);
		awardTypeDescriptionView = (TextView) findView(R.id.promo_awardTypeDescription);
		timePeriodTitleView = (TextView) findView(R.id.promo_time_period_title);
		timeTableLayout = (LinearLayout) findView(R.id.promo_timeTable);
		validDatesView = (TextView) findView(R.id.promo_validDates);
		tenantRow = (FrameLayout) findView(R.id.promo_tenantRow);
		errorLabel = (TextView) findView(R.id.error_label);
	}

	@Override
	public void showPromo(PromoAward promo) {
		// The loader may answer after the view is destroyed or the fragment detached; in that case
		// the result is dropped.
		if (!hasView() || getActivity() == null) return;

		Image flierImage = promo.imageDto;
		// A flier with an image id is loaded cropped at size 300, with the placeholder shown while
		// loading and on failure; without one, the placeholder itself is loaded through Picasso
		// into the same view.
		if (flierImage != null && flierImage.imageId != null) {
			RequestCreator requestCreator = ImageLoader.loadCroppedNoDensity(flierImage.imageId, 300, true);
			requestCreator.placeholder(R.drawable.promo_placeholder);
			requestCreator.error(R.drawable.promo_placeholder);
			requestCreator.into(flierView);
		} else {
			ImageLoader.getPicasso().load(R.drawable.promo_placeholder).into(flierView);
		}

		titleView.setText(promo.name);
		detailsView.setText(promo.description);
		awardTypeNameView.setText(FormatUtils.describePromo(promo, getContext()));
		awardTypeDescriptionView.setText(FormatUtils.describePromoApplicability(promo, getContext()));

		String validDates = FormatUtils.formatDateRange(promo.validFrom, promo.validTo, getContext());
		// The valid-dates line is hidden when FormatUtils returns null or empty text for the
		// range.
		if (!TextUtils.isEmpty(validDates)) {
			validDatesView.setText(validDates);
			validDatesView.setVisibility(View.VISIBLE);
		} else {
			validDatesView.setVisibility(View.GONE);
		}

		if (!ApiLocator.isMultiTenant()) tenantRow.setVisibility(View.GONE);

		List<DateRange> timePeriods = promo.timePeriods;
		// The timetable title is hidden when the promo has no time periods; otherwise rows are
		// appended to timeTableLayout.
		if (timePeriods != null && !timePeriods.isEmpty()) {
			addTimetable(promo);
		} else {
			timePeriodTitleView.setVisibility(View.GONE);
		}
		// Content is revealed only after every field is filled.
		stateController.showContent();
	}

	/**
	 * adds a row with the promo's time periods for the given week day, if that day has any
	 */
	private void addOpenHoursRow(SparseArrayCompat<List<String>> openHours, LinearLayout workTimetable, LayoutInflater inflater, List<String> shortWeekDays, int day) {
		// shortWeekDays comes from DateFormatSymbols.getShortWeekdays(), which is indexed by the
		// Calendar constants 1 (SUNDAY) to 7 (SATURDAY); day is one of those constants and is also
		// the key into openHours.
		String weekDay = shortWeekDays.get(day).toUpperCase();

		// The row is inflated for every day but added to the table only when openHours has a
		// non-empty list for that day; each period becomes its own text view in the row.
		final View itemView = inflater.inflate(R.layout.restaurants_li_open_hours, workTimetable, false);
		TextView workGraphicItemDay = (TextView) itemView.findViewById(R.id.workGraphicItemDay);
		workGraphicItemDay.setText(weekDay);
		LinearLayout workGraphicItemTimetable = (LinearLayout) itemView.findViewById(R.id.workGraphicItemTimetable);

		if (openHours.get(day) != null && !openHours.get(day).isEmpty()) {

			for (String timePeriod : openHours.get(day)) {
				TextView openHourTextView = (TextView) inflater.inflate(R.layout.store_li_timetable, workGraphicItemTimetable, false);
				openHourTextView.setText(timePeriod);
				workGraphicItemTimetable.addView(openHourTextView);
			}
			workTimetable.addView(itemView);
		}
	}

	private void addTimetable(PromoAward promo) {

		// getActivity() is non-null here because showPromo returns early when there is no
		// activity.
		LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		List<String> shortWeekDays = Arrays.asList(new DateFormatSymbols().getShortWeekdays());
		int weekFirstDay = Calendar.getInstance().getFirstDayOfWeek();

		// addOpenHoursRow looks these groups up with the same day index it uses for shortWeekDays.
		SparseArrayCompat<List<String>> openHours = FormatUtils.getWeekHours(promo.timePeriods);

		// start the week from the locale's first day, then wrap around
		for (int i = weekFirstDay; i < shortWeekDays.size(); i++) {
			addOpenHoursRow(openHours, timeTableLayout, layoutInflater, shortWeekDays, i);
		}
		// With MONDAY (2) as the first day, the first loop covers 2..7 (Monday to Saturday) and
		// this one covers 1 (Sunday). With SUNDAY (1) as the first day, the first loop covers 1..7
		// and this one runs zero times. Index 0 of the array is never used.
		for (int i = 1; i < weekFirstDay; i++) {
			addOpenHoursRow(openHours, timeTableLayout, layoutInflater, shortWeekDays, i);
		}
	}

	@Override
	public void showError(Throwable throwable) {
		stateController.showError();
		// The error text comes from ApiHelper's conversion of the throwable for this fragment.
		errorLabel.setText(ApiHelper.toErrorMessageForFragment(throwable, this).getText());
	}

	@Override
	public void showProgress() {
		stateController.showLoading();
	}

	@Override
	public void finishApply() {
		// After a promo is applied, returns to the main screen through openMainClearTop.
		ActivityLauncher.openMainClearTop(getContext());
	}

}
